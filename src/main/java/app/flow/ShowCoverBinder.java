/*
 * Binds TvShow items as cover cards, taking posters from the show's poster list with
 * CoverSlideBinder's default layout and size.
 */
package app.flow;

import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow;

import java.util.List;

public class ShowCoverBinder extends CoverSlideBinder<TvShow, CoverSlideBinder.CoverViewHolder> {

    @Override
    protected List<Poster> getPosters(TvShow item) {
        return item.posterList();
    }

}
