package resource;

import android.view.View;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.playback.live.ExoLivePlayerActivity;

import app.media.info.ResourceTypes;
import app.tracking.PlaybackParams;
import live.player.LiveVideoPlayerBaseView;
import shelf.ShelfListener;

/**
 * Takes the card events of the channel shelf under the live player. Playing a channel or program
 * card pauses the current player and reopens the live player on that card.
 */
public class ResourceAdapter implements ShelfListener {
    private final ExoLivePlayerActivity activity;
    private final LiveVideoPlayerBaseView playerView;

    public ResourceAdapter(ExoLivePlayerActivity activity, LiveVideoPlayerBaseView playerView) {
        this.activity = activity;
        this.playerView = playerView;
    }

    /**
     * The card binders report a card taking focus here; only a click (onItemPlay) switches.
     */
    @Override
    public void onItemClick(OnlineResource container, OnlineResource item, int section, View view, PlaybackParams fromStack) {
    }

    @Override
    public void onItemPlay(OnlineResource container, OnlineResource item, int position, PlaybackParams fromStack) {
        if (item == null || !(ResourceTypes.isTvChannel(item.getType()) || ResourceTypes.isTvProgram(item.getType()))) {
            return;
        }
        playerView.pausePlayback();
        ExoLivePlayerActivity.start(activity, item, fromStack, 0, false, "liveplayer");
        activity.finish();
    }

    @Override
    public void onItemFocusLost(int position, View view, PlaybackParams fromStack) {
    }

    @Override
    public void onItemSelect(OnlineResource container, OnlineResource item, int position, PlaybackParams fromStack) {
    }

    @Override
    public void onFlowChanged(ResourceFlow relevance, int position) {
    }
}
