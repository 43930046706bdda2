/*
 * Cover binder for VideoResource items, using CoverSlideBinder's default layout and card size with
 * posters from the resource's poster list.
 */
package app.flow;

import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import app.resource2.VideoResource;

import java.util.List;

/**
 * Cover binder for episodes and short videos.
 */
public class ResourceCoverBinder extends CoverSlideBinder<VideoResource, CoverSlideBinder.CoverViewHolder> {

    @Override
    protected List<Poster> getPosters(VideoResource item) {
        return item.posterList();
    }

}
