package com.torvonex.videoplayer.tv.newplay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ui.AdOverlayInfo;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.ad.AdState;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;
import com.torvonex.videoplayer.tv.playback.view.PlayerHud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ad.tracking.AdEvent2;
import ads.core.AdError2;
import app.adfree.AdFreeChecker;
import app.adparams.AdParamsParser;
import app.ads.AdData;
import app.ads.AdUris;
import app.ads.AdUrlFactory;
import app.model.BasePlayer;
import app.model.PlaybackRange;
import app.model.PlayerController;
import app.model.PlayerManager;
import app.player.settings.PlayerSettingFragment;
import app.resource2.VideoResource;
import app.tracking.FromFactory;
import app.tracking.PlaybackParams;

/**
 * NewPlayActivity's player: a PlayerHud over one PlayerController, built by the first
 * startPlayback. A preloaded player (the "video" and banner pages) or one asked to autoplay starts
 * as soon as its view is in place; the detail pages start theirs through the activity. Until the
 * player is built it plays the activity's current video, since the preload is made before the
 * detail names it.
 */
public class PlayerFragment extends Fragment implements BasePlayer.PlayerHost, PlayerSettingFragment.DismissListener {
    public long startPosition;
    public View contentView;
    public MediaSessionCompat playbackSession;
    /** The error prompt while it shows. */
    public Dialog overlayDialog;
    /** The settings panel (quality) while it shows. */
    public PlayerSettingFragment overlayPanel;

    private VideoResource video;
    private boolean startOnView;
    private PlayerController player;
    private PlayerHud hud;

    private final BasePlayer.PlayerListener playerListener = new BasePlayer.PlayerListener() {
        @Override
        public void onEnded(BasePlayer p) {
            if (getActivity() instanceof NewPlayActivity) {
                ((NewPlayActivity) getActivity()).switchToDetail(video, false);
            }
        }

        @Override
        public void onError(BasePlayer p, Throwable error) {
            if (overlayDialog != null || getActivity() == null) return;
            overlayDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.opps_error_subtitle)
                    .setPositiveButton(R.string.exit_mx_player, (d, w) -> exitPlayer())
                    .setOnDismissListener(d -> overlayDialog = null)
                    .show();
        }
    };

    public static PlayerFragment newInstance(VideoResource video, OnlineResource context, long watchAt, boolean isPreload,
                                             boolean autoPlay, OnlineResource cardItem, String source, Boolean tpSource) {
        PlayerFragment fragment = new PlayerFragment();
        fragment.video = video;
        fragment.startPosition = watchAt;
        fragment.startOnView = isPreload || autoPlay;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playbackSession = new MediaSessionCompat(requireContext(), "NewPlayActivity");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hud = new PlayerHud(requireContext());
        hud.setId(View.generateViewId());
        contentView = hud;
        return hud;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        if (startOnView) startPlayback(startPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
        AdState.isAdPlaying = false;
        playbackSession.release();
    }

    /** Builds the player on the first call; called before the view exists it starts with the view. */
    public void startPlayback(long position) {
        startPosition = position;
        if (hud == null) {
            startOnView = true;
            return;
        }
        if (player == null) {
            video = getVideo();
            player = new PlayerManager.Builder()
                    .setActivity(getActivity())
                    .setContext(requireContext())
                    .setListener(this)
                    .setPlayInfoSource(video)
                    .setAutoPlay(true)
                    .build();
            player.addListener(playerListener);
            hud.attach(player, video);
        }
        player.seekTo(position);
        player.resumePlayback();
        hud.requestFocus();
    }

    public VideoResource getVideo() {
        if (player == null && getActivity() instanceof NewPlayActivity && ((NewPlayActivity) getActivity()).videoResource != null) {
            video = ((NewPlayActivity) getActivity()).videoResource;
        }
        return video;
    }

    public PlayerHud getHud() {
        return hud;
    }

    public boolean isPlayable() {
        return player != null;
    }

    /** Keys go to the default handling until the player's view is in place. */
    public boolean isKeyInputBlocked() {
        return getView() == null;
    }

    /** A control of the player (the seek bar after a long press) holds the focus. */
    public boolean isOverlayFocused() {
        return hud != null && hud.findFocus() != null && hud.findFocus() != hud;
    }

    public void moveFocusLeft() {
        moveFocus(View.FOCUS_LEFT);
    }

    public void moveFocusRight() {
        moveFocus(View.FOCUS_RIGHT);
    }

    private void moveFocus(int direction) {
        View next = hud.findFocus() == null ? null : hud.findFocus().focusSearch(direction);
        if (next != null) next.requestFocus();
    }

    /** OK belongs to a focused control rather than to play/pause. */
    public boolean consumesKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER && isOverlayFocused();
    }

    public boolean isPromptShowing() {
        return overlayDialog != null;
    }

    public boolean isMenuShowing() {
        return overlayPanel != null;
    }

    public boolean isSettingsShowing() {
        return overlayPanel != null;
    }

    public boolean isPanelShowing() {
        return overlayPanel != null;
    }

    /** Live streams have no seeking: their play/pause key only toggles. */
    public boolean isSimpleToggleMode() {
        return player != null && player.isLive();
    }

    public void pause() {
        if (hud != null) hud.pause();
    }

    public void stopPlayback() {
        pause();
    }

    /** Back or escape in the player: NewPlayActivity decides where it goes. */
    public void exitPlayer() {
        if (getActivity() instanceof NewPlayActivity) ((NewPlayActivity) getActivity()).handleBackPressed();
    }

    /** The quality panel over the player; a second menu press while it shows does nothing. */
    public void showMenu() {
        if (overlayPanel != null || player == null) return;
        overlayPanel = new PlayerSettingFragment.Builder()
                .setSource(getPlayerConfig())
                .setResource(video)
                .setPlayerState(player)
                .build(0);
        getChildFragmentManager().beginTransaction().add(hud.getId(), overlayPanel).commit();
    }

    @Override
    public void onDismiss(@NonNull PlayerSettingFragment fragment) {
        getChildFragmentManager().beginTransaction().remove(fragment).commit();
        overlayPanel = null;
        requestPlayerFocus();
    }

    /** The player stands in front but has stopped (paused by onPause). */
    public boolean needsRefresh() {
        return player != null && !isHidden() && !player.isPlaying();
    }

    public void refreshPlayer() {
        if (player == null) {
            startPlayback(startPosition);
        } else {
            hud.play();
        }
    }

    public void setResumePosition(long position) {
        startPosition = position;
        if (player != null) player.seekTo(position);
    }

    public void requestPlayerFocus() {
        if (hud != null) hud.requestFocus();
    }

    public long getCurrentPosition() {
        return hud == null ? startPosition : hud.getCurrentPosition();
    }

    /** Leaving for the detail page: the position goes into the watch history first. */
    public void prepareForDetail() {
        if (hud != null) hud.saveProgress();
    }

    /** What is playing: the title, the stream and the position in ms. */
    public List<String> getInfoList() {
        List<String> info = new ArrayList<>();
        if (video == null) return info;
        info.add(video.getName());
        if (player != null && player.getCurrentPlayInfo() != null) info.add(player.getCurrentPlayInfo().getUri());
        info.add(String.valueOf(getCurrentPosition()));
        return info;
    }

    // BasePlayer.PlayerHost: the player's questions about this screen.

    @Override
    public void onMediaSwitched(AdError2 error, AdData adData) {
    }

    /** An ad break that pauses the content marks AdState until the content resumes. */
    @Override
    public void onMediaPrepared(PlaybackRange range, AdData adData) {
        if (range == null) return;
        if (range.getItem().getType() == AdEvent2.AdEventType.CONTENT_PAUSE_REQUESTED) {
            AdState.isAdPlaying = true;
        } else if (range.getItem().getType() == AdEvent2.AdEventType.CONTENT_RESUME_REQUESTED) {
            AdState.isAdPlaying = false;
        }
    }

    @Override
    public List<PlayInfo> getPlayInfoList(OnlineResource resource) {
        return resource instanceof VideoResource ? ((VideoResource) resource).playInfoList() : null;
    }

    @Override
    public List<AdOverlayInfo> getTrackList() {
        return Collections.emptyList();
    }

    /** The pre-roll, unless the viewer's plan is ad-free. */
    @Override
    public AdData getPlaybackMedia() {
        if (AdFreeChecker.getInstance().isAdFree(video)) return null;
        return AdUrlFactory.buildAdData(video, video.getId(),
                AdParamsParser.parse(AdUris.VIDEO_ADS_URI.buildUpon().appendPath("videoRoll").build()));
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public OnlineResource getCurrentResource() {
        return video;
    }

    @Override
    public boolean isAutoPlay() {
        return true;
    }

    @Override
    public boolean isControlsVisible() {
        return hud != null && hud.isControlsShowing();
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public String getCurrentTitle() {
        return "player";
    }

    @Override
    public app.ads.UserTextListener getRenderConfig() {
        return null;
    }

    @Override
    public FrameLayout getVideoContainer() {
        return hud;
    }

    /** Where the viewer came from, ending with this playback (the play reports read a first entry). */
    @Override
    public PlaybackParams getPlayerConfig() {
        return FromFactory.forPlayer(getActivity() instanceof NewPlayActivity ? ((NewPlayActivity) getActivity()).feedContainer : null)
                .append(FromFactory.INSTANCE.createPlayback(getVideo()));
    }
}
