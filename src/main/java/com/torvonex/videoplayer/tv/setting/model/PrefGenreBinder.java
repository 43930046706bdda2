/*
 * Renders each Genre as a row with a title and a four-column grid of its GenreItem entries, using
 * nested MultiTypeAdapter lists. A click inside a grid goes from the item binder to the row's
 * InnerViewHolder. That holder records itself as the current row and forwards the click, with its
 * group index, to the OnGenreClickListener. The caller can then call notifyGenreItemChanged to
 * redraw one item of that recorded row.
 */
package com.torvonex.videoplayer.tv.setting.model;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.tv.setting.SpacingDecoration;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.MultiTypeAdapter;

public class PrefGenreBinder extends ItemViewBinder<Genre, PrefGenreBinder.InnerViewHolder> {


    private static final String TAG = "PrefGenreBinder";
    private OnGenreClickListener onGenreClickListener;
    /**
     * Holds the holder of the most recently clicked row (before any click, the most recently
     * created one), so notifyGenreItemChanged reaches just that row.
     */
    private InnerViewHolder innerViewHolder;

    public PrefGenreBinder(OnGenreClickListener onGenreClickListener) {
        this.onGenreClickListener = onGenreClickListener;
    }

    public void notifyGenreItemChanged(int itemIndex) {
        if (innerViewHolder != null) {
            innerViewHolder.notifyGenreItemChanged(itemIndex);
        }
    }

    @Override
    protected void onBindViewHolder(InnerViewHolder holder, Genre item) {
        Log.d(TAG, "onBindViewHolder: " + this + " " + item);
        // Titles containing "Genres" show only the first space-separated word, so "Movie Genres"
        // becomes "Movie"; other titles are shown whole.
        if (item.title.contains("Genres")) {
            String[] split = item.title.split(" ");
            String s = split[0];
            holder.title.setText(s);
        } else {
            holder.title.setText(item.title);
        }

        holder.onBind(item, getPosition(holder));
    }

    @Override
    protected InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder.");
        View view = inflater.inflate(R.layout.item_setting_genre, parent, false);
        innerViewHolder = new InnerViewHolder(view);
        return innerViewHolder;
    }


    public class InnerViewHolder extends RecyclerView.ViewHolder implements OnGenreItemClickListener {

        TextView title;
        MultiTypeAdapter adapter;
        RecyclerView recyclerView;
        int genreIndex;

        /**
         * The layout manager and spacing decoration are set once here, so rebinding a recycled
         * holder does not stack another decoration.
         */
        public InnerViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4));
            recyclerView.addItemDecoration(new SpacingDecoration());
        }

        public void notifyGenreItemChanged(int index) {
            adapter.notifyItemChanged(index);
        }

        /**
         * Each bind makes a fresh adapter, so a recycled holder drops the previous group's items.
         * The item binder gets this holder as its listener, along with the adapter position. The
         * new ArrayList holds the same GenreItem objects, so status changes on them also show in
         * the Genre.
         */
        public void onBind(Genre item, int position) {
            adapter = new MultiTypeAdapter();
            adapter.register(GenreItem.class, new PrefGenreItemBinder(this, position));
            recyclerView.setAdapter(adapter);
            // The group index comes from the Genre's index field, not the adapter position, and is
            // what click callbacks report.
            genreIndex = item.index;
            ArrayList<GenreItem> items = new ArrayList<>(Arrays.asList(item.list));
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onGenreItemClick(int position) {
            // Set before forwarding, so a notifyGenreItemChanged call made from inside the
            // listener already targets this row.
            innerViewHolder = this;
            onGenreClickListener.onGenreItemClick(genreIndex, position);
        }

        @Override
        public void onScrollListTop() {
            onGenreClickListener.onScrollListTop();
        }
    }

}
