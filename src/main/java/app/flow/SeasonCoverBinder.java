/*
 * Binds TvSeason items as cover cards, taking posters from the season's poster list with
 * CoverSlideBinder's default layout and size.
 */
package app.flow;

import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvSeason;

import java.util.List;

public class SeasonCoverBinder extends CoverSlideBinder<TvSeason, CoverSlideBinder.CoverViewHolder> {

    @Override
    protected List<Poster> getPosters(TvSeason item) {
        return item.posterList();
    }

}
