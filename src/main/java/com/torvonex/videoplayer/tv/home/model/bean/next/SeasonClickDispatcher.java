/*
 * Season-click dispatch entry point; its body is empty, so calling it changes nothing.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

public final class SeasonClickDispatcher {
    public static void dispatchSeasonClick(VideoSeason.OnSeasonClickedListener clickedListener, VideoSeason season, int position) {}
}
