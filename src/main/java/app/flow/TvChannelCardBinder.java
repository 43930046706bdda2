package app.flow;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel;

import java.util.List;

/**
 * Binds TV channel items as cover slides, taking the posters from each channel's poster list and
 * inflating the feed cover slide layout.
 */
public class TvChannelCardBinder extends CoverSlideBinder<TVChannel, CoverSlideBinder.CoverViewHolder> {


    @Override
    protected List<Poster> getPosters(TVChannel item) {
        return item.posterList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feed_cover_slide;
    }
}
