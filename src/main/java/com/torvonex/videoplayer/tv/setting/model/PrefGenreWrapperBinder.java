/*
 * Adapts GenreWrapper rows to the PrefGenreBinder layout by delegating view creation and binding
 * to one inner PrefGenreBinder built with the given listener, handing it each wrapper's genre.
 */
package com.torvonex.videoplayer.tv.setting.model;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import me.drakeet.multitype.ItemViewBinder;

public class PrefGenreWrapperBinder extends ItemViewBinder<GenreWrappers.GenreWrapper, PrefGenreBinder.InnerViewHolder> {
    private static final String TAG = "PrefGenreBinder";

    /**
     * A single delegate is shared by all rows, so notifyGenreItemChanged reaches the same binder
     * that bound them.
     */
    private PrefGenreBinder prefGenreBinder;

    /**
     * Holds only the most recently created holder; each onCreateViewHolder call overwrites it.
     */
    private PrefGenreBinder.InnerViewHolder innerViewHolder;

    public PrefGenreWrapperBinder(OnGenreClickListener onGenreClickListener) {
        prefGenreBinder = new PrefGenreBinder(onGenreClickListener);
    }


    public void notifyGenreItemChanged(int index) {
        prefGenreBinder.notifyGenreItemChanged(index);

    }


    @Override
    protected void onBindViewHolder(@NonNull PrefGenreBinder.InnerViewHolder holder, @NonNull GenreWrappers.GenreWrapper wrapper) {
        Log.d(TAG, "onBindViewHolder: " + this + " " + wrapper);
        prefGenreBinder.onBindViewHolder(holder, wrapper.getGenre());

    }

    @NonNull
    @Override
    protected PrefGenreBinder.InnerViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder.");
        innerViewHolder = prefGenreBinder.onCreateViewHolder(inflater, parent);
        return innerViewHolder;
    }
}
