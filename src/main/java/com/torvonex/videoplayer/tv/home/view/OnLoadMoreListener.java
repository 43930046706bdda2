package com.torvonex.videoplayer.tv.home.view;

import androidx.recyclerview.widget.RecyclerView;

import app.widget.RecyclerScrollListener;

/**
 * Load-more callback of a list: the same event as {@link RecyclerScrollListener} under the name
 * the player's bottom view implements, so it can be handed to VerticalRecyclerview directly.
 */
public interface OnLoadMoreListener extends RecyclerScrollListener {
    void onLoadMore(boolean isRefresh, RecyclerView recyclerView);

    @Override
    default void onVisibilityChanged(boolean isRefresh, RecyclerView recyclerView) {
        onLoadMore(isRefresh, recyclerView);
    }
}
