/*
 * Item-level form of OnGenreClickListener, carrying only the item index within one group.
 */
package com.torvonex.videoplayer.tv.setting.model;

public interface OnGenreItemClickListener {
    void onGenreItemClick(int itemIndex);

    void onScrollListTop();
}
