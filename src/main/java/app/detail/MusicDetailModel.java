/*
 * Detail model for a track within a playlist, and the base class starts with no resource. The
 * detail key combines the playlist's type and id with the parent resource's id, or with null when
 * there is no parent. After each applied detail, the current resource takes the playlist's request
 * id and a PlaylistNavigation is pushed onto the NavigationStack. Playback neighbours come from
 * the base class's createPlaybackPair and are wrapped as playlist navigations.
 */
package app.detail;

import android.util.Log;
import android.util.Pair;

import app.resource2.VideoResource;
import app.tv.bean.VideoDetail;
import app.util3.UrlBuilder;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.music.PlayList;

import navigation.Navigation;
import navigation.NavigationStack;
import navigation.PlaylistNavigation;

public class MusicDetailModel extends PlayDetailModel {

    private PlayList playList;
    private VideoResource parentResource;

    private MusicDetailModel(PlayList playList, VideoResource parentResource) {
        super(null);
        this.playList = playList;
        this.parentResource = parentResource;
    }

    @Override
    protected String getDetailKey() {
        String key = UrlBuilder.buildDetailUrlWithMusic(playList.getType().typeName(),
                playList.getId(),
                parentResource != null ? parentResource.getId() : null);
        Log.d("ExoPlayDetailModel jdoe", "ret: " + key);
        return key;
    }

    @Override
    protected Navigation toPlaybackItem(VideoResource videoResource) {
        // Every neighbour keeps the playlist, so moving to it stays within the same list.
        return new PlaylistNavigation(playList, videoResource);
    }

    public static PlayDetailModel create(PlayList playList, VideoResource parentResource) {
        return new MusicDetailModel(playList, parentResource);
    }

    @Override
    public void applyDetail(VideoDetail videoDetail) {
        super.applyDetail(videoDetail);
        OnlineResource resource = getCurrentResource();
        if (playList != null && resource != null) {
            // Tagging is skipped when there is no playlist or no current resource yet.
            resource.setRequestId(playList.getRequestId());
        }
        NavigationStack navigationStack = NavigationStack.getInstance();
        navigationStack.pushIfChanged(new PlaylistNavigation(playList, getCurrentResource()));
    }

    @Override
    public Pair<Navigation, Navigation> getPlaybackPair() {
        return createPlaybackPair();
    }
}
