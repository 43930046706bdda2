/*
 * Binds HomeCard items into the feed_continue_slide layout, taking covers from each card's poster
 * list; CoverSlideBinder does the loading, progress and click handling.
 */
package app.flow;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;

import java.util.List;

import app.tv.bean.HomeCard;

public class ContinueCoverBinder extends CoverSlideBinder<HomeCard, CoverSlideBinder.CoverViewHolder> {

    @Override
    protected List<Poster> getPosters(HomeCard item) {
        return item.posterList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feed_continue_slide;
    }

}
