/*
 * Navigation target that carries a PlayList as well as the resource held by the base class. Both
 * are fixed when the object is built and exposed as final fields.
 */
package navigation;

import android.app.Activity;

import app.resource2.VideoResource;
import app.tracking.PlaybackParams;
import com.torvonex.videoplayer.tv.home.model.bean.next.music.PlayList;

/**
 * A playlist navigation, which contains a playlist.
 */
public class PlaylistNavigation extends Navigation {

    public final PlayList playList;


    public PlaylistNavigation(PlayList playList, VideoResource info) {
        super(info);
        this.playList = playList;
    }

    @Override
    public void navigate(Activity activity, PlaybackParams tracker) {

    }

}
