/*
 * Detail model for a TV season. It starts with no resource, keys itself by the season's type and
 * id, and tags the current resource with the season's request id after each applied detail.
 */
package app.detail;

import app.tv.bean.VideoDetail;
import app.util3.UrlBuilder;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvSeason;

public class SeasonDetailModel extends BaseDetailModel {
    private TvSeason season;

    @Override
    public void applyDetail(VideoDetail videoDetail) {
        super.applyDetail(videoDetail);
        OnlineResource resource = getCurrentResource();
        // Skipped while no resource has been set.
        if (season != null && resource != null) {
            resource.setRequestId(season.getRequestId());
        }
    }

    private SeasonDetailModel(TvSeason season) {
        super(null);
        this.season = season;
    }

    @Override
    protected String getDetailKey() {
        return UrlBuilder.buildDetailLink(season.getType().typeName(), season.getId());
    }

    public static PlayDetailModel create(TvSeason season) {
        return new SeasonDetailModel(season);
    }
}
