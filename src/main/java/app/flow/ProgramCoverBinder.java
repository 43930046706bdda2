/*
 * Binds TVProgram items as cover cards in the feed_cover_slide layout, taking posters from the
 * program's poster list; everything else comes from CoverSlideBinder.
 */
package app.flow;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram;

import java.util.List;

public class ProgramCoverBinder extends CoverSlideBinder<TVProgram, CoverSlideBinder.CoverViewHolder> {

    @Override
    protected List<Poster> getPosters(TVProgram item) {
        return item.posterList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feed_cover_slide;
    }

}
