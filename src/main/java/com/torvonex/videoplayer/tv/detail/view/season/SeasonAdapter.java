/*
 * Shows one focusable chip per season, labelled with the season's name. Each time a chip gains or
 * loses focus, the listener is told the chip's current adapter position.
 */
package com.torvonex.videoplayer.tv.detail.view.season;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import java.util.List;

/**
 * The season chips of the episodes screen: one focusable chip per season, named after it. A chip
 * taking or losing focus is reported with its position.
 */
public class SeasonAdapter extends RecyclerView.Adapter<SeasonAdapter.ViewHolder> {

    public interface OnFocusListener {
        void onFocusChanged(View view, boolean focus, int position);
    }

    private final Context context;
    /**
     * Kept by reference, so the count and labels read the caller's current list; a change to it
     * needs a notify call.
     */
    private final List<OnlineResource> seasons;
    private OnFocusListener focusListener;

    public SeasonAdapter(Context context, List<OnlineResource> seasons) {
        this.context = context;
        this.seasons = seasons;
    }

    public void setOnFocusListener(OnFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the context given at construction. The view is not attached here because
        // RecyclerView adds it itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.lb_item_season, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.textView.setText(seasons.get(position).getName());
        // The listener field is read when focus changes, so a listener set after binding still
        // receives events. getBindingAdapterPosition is read at that moment too, so the position
        // stays right after the list shifts. It may be NO_POSITION for a holder that is no longer
        // bound.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (focusListener != null) {
                focusListener.onFocusChanged(view, hasFocus, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return seasons.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The season layout's root must itself be a TextView, or this cast throws.
            textView = (TextView) itemView;
        }
    }
}
