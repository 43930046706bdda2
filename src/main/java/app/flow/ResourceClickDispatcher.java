/*
 * Handles card events for a flow. Each event is first forwarded to the hosting Activity when it
 * implements ResourceActionListener, and a play event is then routed by resource type. Movies and
 * shows open detail. Episodes and seasons open detail or the video player. Channels and programs
 * start the live player with any saved watch position. Short videos open the video player. Types
 * outside these groups are only forwarded, and every launch starts from the Activity given at
 * construction.
 */
package app.flow;

import android.app.Activity;
import android.view.View;

import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.playback.live.ExoLivePlayerActivity;

import app.db.ContinueWatchDbUtils;
import app.media.info.ResourceFlowCopier;
import app.media.info.ResourceTypes;
import app.resource2.VideoResource;
import app.tracking.PlaybackParams;
import app.tv.bean.HomeCard;
import player.launcher.PlayerNavHelper;

public class ResourceClickDispatcher implements ResourceActionListener<OnlineResource> {
    private final PlaybackParams fromStack;
    private ContinueWatchDbUtils progressRecord;
    private OnlineResource resource;
    private boolean allowDetail;
    private final boolean playInline;
    private final boolean allowPlay;
    private Activity activity;
    public ResourceClickDispatcher(Activity activity, OnlineResource container, boolean allowDetail,
                                   boolean allowPlay, PlaybackParams fromStack, boolean playInline){
        this.activity=activity;
        this.resource= ResourceFlowCopier.copyResource(container);
        this.allowDetail=allowDetail;
        this.allowPlay=allowPlay;
        this.fromStack = fromStack;
        this.playInline = playInline;
    }

    /**
     * Delegates with playInline false, then fetches the ContinueWatchDbUtils instance from TVApp.
     * Only this constructor sets progressRecord, which the live branch of onItemPlay reads.
     */
    public ResourceClickDispatcher(Activity activity, OnlineResource container, boolean allowDetail,
                                   boolean allowPlay, PlaybackParams fromStack) {
        this(activity, container, allowDetail, allowPlay, fromStack, false);

        progressRecord = ContinueWatchDbUtils.getInstance(TVApp.instance);
    }

    /**
     * A VideoResource goes to launchVideoPlayer. The source label is "detail" only for movie
     * videos and null otherwise. Any other resource goes through startPlayer with "detail" and
     * "card".
     */
    private void openDetail(OnlineResource item, PlaybackParams fromStack) {
        if (item instanceof VideoResource) {
            String from = null;
            if (ResourceTypes.isMovieVideo(item.getType())) {
                from = "detail";
            }
            player.launcher.PlayerNavHelper.launchVideoPlayer(activity, item, fromStack, true, false, from);
        } else {
            player.launcher.PlayerNavHelper.startPlayer(activity, item, "detail", fromStack, true, false, "card");
        }
    }

    /**
     * A VideoResource item goes straight to the video player. Otherwise the feed player is
     * launched with container cast to VideoResource, so container must then be one.
     */
    private void openVideo(OnlineResource container, OnlineResource item, PlaybackParams fromStack) {
        if (item instanceof VideoResource) {
            player.launcher.PlayerNavHelper.launchVideoPlayer(activity, item, fromStack, false, false, "video");
        } else {
            player.launcher.PlayerNavHelper.launchFeedPlayer(activity, item, (VideoResource) container, fromStack, 0, "video", false, "card");
        }
    }

    /**
     * Clicks are only forwarded; navigation happens in onItemPlay.
     */
    @Override
    public void onItemClick(OnlineResource container, OnlineResource item, int position, View view, PlaybackParams fromStack) {

        if(activity instanceof ResourceActionListener){
            ((ResourceActionListener<OnlineResource>) activity).onItemClick(container,item,position,view,fromStack);
        }

    }

    @Override
    public void onItemPlay(OnlineResource container, OnlineResource item, int position, PlaybackParams fromStack) {

        if(activity instanceof ResourceActionListener){
            ((ResourceActionListener<OnlineResource>) activity).onItemPlay(container,item,position,fromStack);
        }

        //播放影片
        ResourceType type = item.getType();
        // The movie and show checks run before the episode, live and short-video checks, and every
        // branch returns once it has launched.
        boolean isMovie = ResourceTypes.isMovieVideo(type);
        boolean isShow = ResourceTypes.isTvShow(type) ||
                ResourceTypes.isOriginalTvShow(type);
        if (isMovie || isShow) {
            openDetail(item, fromStack);
            return;
        }
        boolean isEpisode = ResourceTypes.isTvEpisode(type) || ResourceTypes.isTvSeason(type);
        // Example: a HomeCard with a TV episode type opens detail rather than the episode, and a
        // plain season also opens detail; only a non-HomeCard episode reaches openVideo.
        if (isEpisode) {
            if (item instanceof HomeCard) {
                openDetail(item, fromStack);
                return;
            }
            if (ResourceTypes.isTvSeason(type)) {
                openDetail(item, fromStack);
                return;
            }
            openVideo(item, container, fromStack);
            return;
        }
        boolean isLive = ResourceTypes.isTvChannel(type) || ResourceTypes.isTvProgram(type);
        if (isLive) {
            // Resume position stays 0 unless the continue-watch store holds a record for this id,
            // in which case its stored watchAt is used.
            long resumePos = 0;
            if (progressRecord.isHaveWatchData(item.getId())) {
                resumePos = progressRecord.getWatchAt(item.getId());
            }
            ExoLivePlayerActivity.start(activity, item, fromStack, resumePos, false, "card");
            return;
        }

        boolean isShortVideo = ResourceTypes.isShortVideo(type);
        if (isShortVideo) {
            // A HomeCard is replaced by a new VideoResource that carries only its id and the
            // SHORT_VIDEO type.
            if (item instanceof HomeCard) {
                OnlineResource videoResource = new VideoResource();
                videoResource.setId(item.getId());
                videoResource.setType(ResourceType.FeedType.SHORT_VIDEO);
                openVideo(videoResource, container, fromStack);
            } else {
                openVideo(item, container, fromStack);
            }
            return;
        }

    }

    /**
     * Focus loss and selection are only forwarded to the Activity.
     */
    @Override
    public void onItemFocusLost(int position, View view, PlaybackParams fromStack) {
        if (activity instanceof ResourceActionListener) {
            ((ResourceActionListener<OnlineResource>) activity).onItemFocusLost(position, view, fromStack);
        }
    }

    @Override
    public void onItemSelect(OnlineResource container, OnlineResource resource, int position, PlaybackParams fromStack) {
        if (activity instanceof ResourceActionListener) {
            ((ResourceActionListener<OnlineResource>) activity).onItemSelect(container, resource, position, fromStack);
        }
    }

    /**
     * The interface marks this callback deprecated; it does nothing here.
     */
    @Override
    public void onFlowChanged(ResourceFlow flow, int position) {

    }
}
