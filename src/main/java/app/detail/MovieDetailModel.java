/*
 * Detail model for movies, keyed by a link built from the current resource's type and id, that
 * fills in a missing show rating after each applied detail.
 */
package app.detail;

import app.resource2.VideoResource;
import app.tv.bean.VideoDetail;
import app.util3.UrlBuilder;

public class MovieDetailModel extends BaseDetailModel {

    private MovieDetailModel(VideoResource videoResource) {
        super(videoResource);
    }

    @Override
    protected String getDetailKey() {
        return UrlBuilder.buildDetailLink(getCurrentResource().getType().typeName(), getCurrentResource().getId());
    }

    public static PlayDetailModel create(VideoResource videoResource) {
        return new MovieDetailModel(videoResource);
    }

    @Override
    public void applyDetail(VideoDetail videoDetail) {
        super.applyDetail(videoDetail);
        VideoResource videoResource = getCurrentResource();
        // When the resource has a show without a rating, the resource's own rating is copied onto
        // it; a rating the show already has is kept.
        if (videoResource != null && videoResource.getTvShow() != null) {
            if (videoResource.getTvShow().getRating() == null) {
                videoResource.getTvShow().setRating(videoResource.getRating());
            }
        }
    }
}
