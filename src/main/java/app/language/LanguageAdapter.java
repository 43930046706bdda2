/*
 * Binds LanguageItem titles into rows of a RecyclerView and reports clicks to an
 * OnLanguageClickListener. onCreateViewHolder inflates each row, and the holder looks up its title
 * view. onBindViewHolder sets the title, asks the first row for focus, and attaches a click
 * handler that captures that holder and position. setListener must be called before any row can be
 * clicked, because the handler calls the listener directly.
 */
package app.language;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.glide.ScreenScaler;
import app.language.model.LanguageItem;
import app.media.info.AppContextHolder;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.layout.TVTextView;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    private List<LanguageItem> languages;

    private Context context;
    private int itemWidth;

    private OnLanguageClickListener listener;

    public static class LanguageViewHolder extends RecyclerView.ViewHolder {

        public TVTextView titleView;

        public LanguageViewHolder(View parentView) {
            super(parentView);
            titleView = parentView.findViewById(R.id.tv_language);
        }

    }

    public LanguageAdapter(Context context, List<LanguageItem> languages) {
        this.context = context;
        this.languages = languages;
        this.itemWidth = ScreenScaler.getScaledDimension(
                AppContextHolder.getAppContext(),
                R.dimen.dimens_106px);
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onBindViewHolder(final LanguageViewHolder holder, final int position) {
        String language = languages.get(position).getTitle();
        holder.titleView.setText(language);

        if (position == 0) {
            // Position 0 requests focus on every bind, so the first language is focused when the
            // list appears and again whenever that row is rebound.
            holder.itemView.requestFocus();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the holder together with the position captured when this row was bound.
                listener.onItemClick(holder, position);
            }
        });
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View parentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_splash_language, parent, false);
        return new LanguageViewHolder(parentView);
    }

    public void setListener(OnLanguageClickListener listener) {
        this.listener = listener;
    }

    public interface OnLanguageClickListener {
        void onItemClick(LanguageViewHolder holder, int position);
    }
}
