/*
 * Detail model for a TV show together with its current episode. create falls back to the episode
 * found in history when none is given. applyDetail then fills a missing show rating from the
 * episode and copies the show's request id onto the episode. Last, it merges the episode's show
 * into this one.
 */
package app.detail;

import app.history.HistoryRepository;
import app.resource2.VideoResource;
import app.tv.bean.VideoDetail;
import app.util3.UrlBuilder;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow;

public class TvShowDetailModel extends BaseDetailModel {

    private TvShow tvShow;

    private TvShowDetailModel(TvShow tvShow, VideoResource videoResource) {
        super(videoResource);
        this.tvShow = tvShow;
    }

    @Override
    protected String getDetailKey() {
        // No show gives an empty key; no episode gives the show's direct play URL; otherwise the
        // link comes from the episode's type and id.
        if (tvShow == null) {
            return "";
        }
        final OnlineResource onlineResource = getCurrentResource();
        if (onlineResource == null) {
            return tvShow.getDirectPlayUrl();
        }
        return UrlBuilder.buildDetailLink(onlineResource.getType().typeName(), onlineResource.getId());
    }

    public static PlayDetailModel create(TvShow tvShow, VideoResource videoResource) {
        if (tvShow != null && videoResource == null) {
            // History is consulted only when a show is given without an episode.
            videoResource = HistoryRepository.getInstance().findByChannelId(tvShow.getId());
        }
        return new TvShowDetailModel(tvShow, videoResource);
    }

    private void syncTvShow(VideoResource videoResource) {
        if (videoResource.getTvShow() != null) {
            tvShow.cloneFrom(videoResource.getTvShow());
            // The episode's own show holds only id, name and poster: it takes the merged profile,
            // which the detail page shows and the watchlist stores.
            videoResource.setTvShow(tvShow);
        }
    }

    @Override
    public void applyDetail(VideoDetail videoDetail) {
        super.applyDetail(videoDetail);
        VideoResource videoResource = getCurrentResource();
        if (videoResource == null || tvShow == null) {
            return;
        }
        if (tvShow.getRating() == null) {
            tvShow.setRating(videoResource.getRating());
        }
        // Runs before syncTvShow, which replaces the episode's show object.
        videoResource.setRequestId(tvShow.getRequestId());
        syncTvShow(videoResource);
    }
}
