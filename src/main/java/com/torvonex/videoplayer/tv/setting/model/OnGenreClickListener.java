/*
 * Reports a clicked item by group and item index, and passes on a scroll-to-top request.
 */
package com.torvonex.videoplayer.tv.setting.model;

public interface OnGenreClickListener {
    void onGenreItemClick(int genreIndex, int itemIndex);

    void onScrollListTop();
}
