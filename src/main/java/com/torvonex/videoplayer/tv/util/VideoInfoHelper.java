package com.torvonex.videoplayer.tv.util;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow;

import app.resource2.VideoResource;

/**
 * Joins a show and an episode found in its detail: the episode learns its show, and the show the
 * season and episode numbers ("S1 E1") of the episode it starts with.
 */
public final class VideoInfoHelper {
    private VideoInfoHelper() {
    }

    /** An episode whose level infos named no show takes this one. */
    public static void applyTvShowInfo(OnlineResource show, VideoResource episode) {
        if (show instanceof TvShow && episode.getTvShow() == null) {
            episode.setTvShow((TvShow) show);
        }
    }

    /** Numbers below 1 mean the episode JSON had none, and the show's text stays as it was. */
    public static void applySeasonInfo(OnlineResource show, VideoResource episode) {
        if (show instanceof TvShow && episode.getSeasonNum() > 0 && episode.getEpisodeNum() > 0) {
            ((TvShow) show).setSeasonEpisode("S" + episode.getSeasonNum() + " E" + episode.getEpisodeNum());
        }
    }
}
