/*
 * Runs one ExoPlayer playback session over a list of PlayInfo sources. canResumePlayback either
 * resumes the existing player or builds a new PlayerCore through the injected PlayerFactory. On a
 * new player it picks a source from the PlayInfoSelector, attaches the stored views and listeners,
 * and seeks to the start position. The controller is the player's AnalyticsListener: StartupGate
 * sets volume and runs a deferred start seek, StateLogger forwards buffering, PositionTimer sums
 * ready time, and a Handler loop polls progress every 100 ms. Errors pass through a chain of
 * recoveries before handleError: in-place re-prepare, one fallback-decoder restart, delayed HTTP
 * retries, moving to the next source, and one source refetch. stopInternal releases the player
 * while keeping the retry counters, and reset clears them.
 */
package app.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;

import app.ads.ThreadPools;
import app.media.info.ApiUtil;
import app.util3.AppInfo;
import util.crypto.NetworkUtil;
import app.util3.UrlBuilder;
import cdn.PlaybackInterceptor;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import logging.Logger;
import player.labels.LanguageNames;
import player.labels.SharedState;
import tracking.Tracker;

import java.util.List;

import org.json.JSONObject;

/**
 * Adapts BasePlayer's lifecycle hooks to an ExoPlayer instance and registers itself as the
 * AnalyticsListener of every player it creates.
 */
public class PlayerController extends BasePlayer implements AnalyticsListener {

    /**
     * Application context taken in the constructor; used for the track menus and for connectivity
     * checks.
     */
    private Context appContext;

    /**
     * Null between stopInternal and the next fresh start; most methods return early while it is
     * null.
     */
    private PlayerCore player;
    /**
     * A new instance is made for each created player, so its one-shot flags start over with every
     * player.
     */
    private StartupGate startupGate;
    /**
     * Set by onRenderedFirstFrame and not cleared in this class; once set, every resume of an
     * existing player reposts handleFirstFrame.
     */
    private boolean surfaceReady;
    /**
     * Position still to be applied when STATE_READY first arrives outside an ad. It is zeroed when
     * consumed, on stop, or when the first ready state shows the start seek already holds.
     */
    private long pendingSeekPosition;

    /**
     * Only one extra listener is stored; canResumePlayback adds it to each new player.
     */
    private AnalyticsListener externalListener;
    private View videoView;
    /**
     * Stored so a later player gets the same subtitle output attached.
     */
    private com.google.android.exoplayer2.text.TextOutput subtitleView;
    /**
     * Last group array seen; onTracksChanged compares it by reference to decide whether to rebuild
     * the menus.
     */
    private TrackGroupArray trackGroups;

    /**
     * The three menus are rebuilt in updateTrackSelections and are null for a track type that has
     * no groups.
     */
    private TrackSelectionMenu videoSelection;
    private TrackSelectionMenu audioSelection;
    private TrackSelectionMenu textSelectionMenu;

    private List<PlayInfo> playInfos;

    /**
     * Supplies the current source and can advance to the next. It is replaced by setPlayInfos, by
     * a PlaylistProvider on each fresh start, or by a successful refetch.
     */
    private PlayInfoSelector playQueue;

    /**
     * When set and no fallback restart is running, canResumePlayback opens the player with
     * decoderMode 2.
     */
    private boolean playerControlDecoder;
    private boolean playerDecodeFailed; // true while restarting with the fallback decoder

    /**
     * While true, a non-empty saved "video_subtitle" preference takes priority over SharedState in
     * applySubtitle.
     */
    private boolean useSavedSubtitle = true;

    /**
     * Volume set at STATE_READY while an ad plays, in place of 1.0.
     */
    private float quietVolume = 0.5f;

    private StateLogger stateLogger;
    private PlayerFactory playerFactory;
    private PositionTimer positionTimer = new PositionTimer();

    /**
     * Applied to each new player's track selector when non-null.
     */
    private DefaultTrackSelector.Parameters trackParameters;
    private PlayInfo currentPlayInfo;
    private RetryLimit retryLimit;
    /**
     * Applied to each new player through setSeekParameters when non-null.
     */
    private SeekParameters audioAttributes;
    private com.google.android.exoplayer2.audio.AudioListener audioListener;
    /**
     * Set to 1 during a fallback restart, to 2 when playerControlDecoder is set, and to 0
     * otherwise. The error path reuses it to ask playQueue for the source matching the decoder in
     * use.
     */
    private int decoderMode;
    /**
     * Optional hook that can rewrite a PlayInfo before it is opened or queried. It also receives
     * buffering changes and seek-processed events.
     */
    private PlaybackInterceptor seekListener;
    private PlayInfoRetry playInfoHandler = new PlayInfoRetry();
    private DecoderFallback decoderFallback = new DecoderFallback();
    private RetryScheduler retryScheduler = new RetryScheduler();

    public PlayerController(Context context, PlayerFactory playerFactory) {
        appContext = context.getApplicationContext();
        this.playerFactory = playerFactory;
    }

    /**
     * Skips the change when the track with the language's display name is already selected. When
     * no option matches the language code, subtitles are turned off by selecting null.
     */
    private void selectSubtitleByLanguage(String language) {
        String targetName = LanguageNames.localeDisplayName(language);
        if (textSelectionMenu.isSelected(targetName)) {
            return;
        }

        MediaSource result = textSelectionMenu.findOptionByLanguage(language);
        if (result != null) {
            textSelectionMenu.selectOption(result);
        } else {
            textSelectionMenu.selectOption(null);
        }
    }

    private void createAudioSelection(DefaultTrackSelector trackSelector, int renderer, com.google.android.exoplayer2.trackselection.TrackSelection trackSelection) {
        this.audioSelection = new TrackSelectionMenu(appContext, TrackSelectionMenu.MODE_AUDIO, trackSelector, renderer, trackSelection);
    }

    private void createTextSelection(DefaultTrackSelector trackSelector, int renderer, com.google.android.exoplayer2.trackselection.TrackSelection trackSelection) {
        this.textSelectionMenu = new TrackSelectionMenu(appContext, TrackSelectionMenu.MODE_SUBTITLE, trackSelector, renderer, trackSelection);
    }

    /**
     * Rebuilds the menus from the selector's mapped track info. While an ad plays, or when there
     * is no mapped info, it returns early and the previous menus stay.
     */
    private void updateTrackSelections(com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        if (player == null || isLoading()) {
            return;
        }

        DefaultTrackSelector trackSelector = player.getTrackSelector();
        com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return;
        }

        // Cleared first, so a track type missing from the new tracks ends with a null menu rather
        // than the old one.
        videoSelection = null;
        audioSelection = null;
        textSelectionMenu = null;

        // trackSelections is indexed by renderer, the same index used for getTrackGroups and
        // getRendererType.
        for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
            com.google.android.exoplayer2.trackselection.TrackSelection trackSelection = trackSelections.get(rendererIndex);

            // A renderer with no groups, for example a text renderer on a stream without
            // subtitles, gets no menu.
            if (trackGroups.length == 0) {
                continue;
            }

            // renderer track types: 1 audio, 2 video, 3 text
            int trackType = player.getPlayer().getRendererType(rendererIndex);
            // Only the video menu needs a non-null selection. The audio and text menus are built
            // even when their renderer has nothing selected.
            if (trackType == C.TRACK_TYPE_VIDEO) {
                if (trackSelection != null) {
                    createVideoSelection(trackSelector, rendererIndex, trackSelection);
                }
            } else if (trackType == C.TRACK_TYPE_AUDIO) {
                createAudioSelection(trackSelector, rendererIndex, trackSelection);
            } else if (trackType == C.TRACK_TYPE_TEXT) {
                createTextSelection(trackSelector, rendererIndex, trackSelection);
            }
        }
    }

    private void createVideoSelection(DefaultTrackSelector trackSelector, int renderer, com.google.android.exoplayer2.trackselection.TrackSelection trackSelection) {
        this.videoSelection = new TrackSelectionMenu(appContext, TrackSelectionMenu.MODE_QUALITY, trackSelector, renderer, trackSelection);
    }

    /**
     * A SurfaceView is made visible first, because onFocusLost may have hidden it. A TextureView
     * is made opaque before it is attached, and any other View type is not attached.
     */
    private void setVideoOutput(View videoView2) {
        boolean isSurfaceView = videoView2 instanceof SurfaceView;

        if (isSurfaceView) {
            videoView2.setVisibility(View.VISIBLE);
        }

        // getVideoComponent returns null for a player without video support, in which case nothing
        // is attached.
        com.google.android.exoplayer2.ExoPlayer.VideoComponent videoPlayer = player.getPlayer().getVideoComponent();
        if (videoPlayer != null) {
            if (videoView2 instanceof TextureView) {
                TextureView textureView = (TextureView) videoView2;
                textureView.setOpaque(true);
                videoPlayer.setVideoTextureView(textureView);
            } else if (isSurfaceView) {
                videoPlayer.setVideoSurfaceView((SurfaceView) videoView2);
            }
        }
    }

    private void setSubtitleOutput(com.google.android.exoplayer2.text.TextOutput subtitleView2) {
        com.google.android.exoplayer2.ExoPlayer.TextComponent subtitlePlayer = player.getPlayer().getTextComponent();
        if (subtitlePlayer != null) {
            subtitlePlayer.addTextOutput(subtitleView2);
        }
    }

    /**
     * Mirrors setVideoOutput. The view is detached from the player but its visibility is not
     * changed.
     */
    private void clearVideoOutput(View videoView2) {
        com.google.android.exoplayer2.ExoPlayer.VideoComponent videoPlayer = player.getPlayer().getVideoComponent();
        if (videoPlayer != null) {
            if (videoView2 instanceof TextureView) {
                TextureView textureView = (TextureView) videoView2;
                videoPlayer.clearVideoTextureView(textureView);
            } else if (videoView2 instanceof SurfaceView) {
                SurfaceView surfaceView = (SurfaceView) videoView2;
                videoPlayer.clearVideoSurfaceView(surfaceView);
            }
        }
    }

    /**
     * Removes only the given output; other text outputs on the player stay attached.
     */
    private void clearSubtitleOutput(com.google.android.exoplayer2.text.TextOutput subtitleView2) {
        com.google.android.exoplayer2.ExoPlayer.TextComponent subtitlePlayer = player.getPlayer().getTextComponent();
        if (subtitlePlayer != null) {
            subtitlePlayer.removeTextOutput(subtitleView2);
        }
    }

    /**
     * setRepeatMode(REPEAT_MODE_ONE) is used while paused and setRepeatMode(REPEAT_MODE_OFF) otherwise. Nothing happens when there is no player.
     */
    private void applyAudioFocus(boolean forcedPause) {
        if (player == null)
            return;

        if (forcedPause) {
            player.getPlayer().setRepeatMode(Player.REPEAT_MODE_ONE);
        } else {
            player.getPlayer().setRepeatMode(Player.REPEAT_MODE_OFF);
        }
    }

    /**
     * Only errors with type == TYPE_SOURCE qualify. The whole cause chain is searched for an com.google.android.exoplayer2.source.BehindLiveWindowException.
     */
    private boolean isDecoderError(com.google.android.exoplayer2.ExoPlaybackException error) {
        if (error.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }

        Throwable e = error.getSourceException();
        while (e != null) {
            if (e instanceof com.google.android.exoplayer2.source.BehindLiveWindowException) {
                return true;
            }
            e = e.getCause();
        }

        return false;
    }

    /**
     * Decides whether onPlayerError advances to the next source. It returns false when offline.
     * When online, it returns true for renderer errors from decoder initialization and for
     * unexpected errors caused by IllegalStateException, and false for any other error, including
     * source errors.
     */
    private boolean isRetryableError(com.google.android.exoplayer2.ExoPlaybackException error) {
        if (!NetworkUtil.isConnected(appContext)) {
            return false;
        }

        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            Throwable exception = error.getRendererException();
            if (exception instanceof com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) {
                return true;
            }
        } else if (error.type == ExoPlaybackException.TYPE_UNEXPECTED) {
            return error.getUnexpectedException() instanceof IllegalStateException;
        }

        return false;
    }

    /**
     * Nothing is forwarded while an ad plays, so the hook only sees buffering of the main content.
     */
    private void forwardBufferingToSeekListener(boolean buffering) {
        if (seekListener != null && !isLoading()) {
            seekListener.onLoadingChanged(buffering);
        }
    }

    /**
     * The position is read and zeroed before the seek so it is applied at most once; a value of 0
     * or less causes no seek.
     */
    private void seekToPendingPosition() {
        long position = pendingSeekPosition;
        pendingSeekPosition = 0;
        if (position > 0) {
            player.getPlayer().seekTo(position);
        }
    }

    /**
     * Requests the resource's detail URL with "?fields=playInfo" and parses its playInfo array.
     * Any exception from the request or the parsing is printed and yields null.
     */
    public static List<PlayInfo> loadPlayInfos(OnlineResource resource) {
        try {
            String json = ApiUtil.getString(UrlBuilder.detailUrl(resource.getType().typeName(), resource.getId()) + "?fields=playInfo");
            return PlayInfo.fromJson(new JSONObject(json).optJSONArray("playInfo"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces both the list and the selector built from it; canResumePlayback reads only the
     * selector.
     */
    public void setPlayInfos(List<PlayInfo> infos) {
        playInfos = infos;
        playQueue = new PlayInfoSelector(infos);
    }

    @Override
    protected boolean canResumePlayback() {
        super.canResumePlayback();

        // Polling is started before the branch, so both the resume path and the fresh-start path
        // report progress.
        startPositionUpdates();

        // With an existing player this is a resume: playback is re-enabled and false is returned
        // because no player was created.
        if (player != null) {
            player.getPlayer().setPlayWhenReady(true);
            if (surfaceReady) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        handleFirstFrame();
                    }
                });
            }
            return false;
        }

        // When a provider is set, it replaces the queue on every fresh start, overriding
        // setPlayInfos.
        if (playlistProvider != null) {
            playQueue = playlistProvider.getPlaylist();
        }

        // The factory gets the selector's default entry, which need not be the source opened
        // below.
        PlayInfo playInfo = playQueue.getDefault();

        stateLogger = new StateLogger();
        startupGate = new StartupGate();
        player = playerFactory.create(appContext, getHost(), playInfo);

        // Example: during a fallback restart playerDecodeFailed is true, so the mode is 1 even if
        // playerControlDecoder is also set. Without a fallback, playerControlDecoder true gives 2,
        // and neither flag gives 0.
        decoderMode = 0;
        if (playerDecodeFailed) {
            decoderMode = 1;
        } else if (playerControlDecoder) {
            decoderMode = 2;
        }
        Logger.i(TAG, "doPlay: decoder: %d", decoderMode);

        this.currentPlayInfo = playQueue.getCurrent(decoderMode == 1);

        // A missing source or an empty URI stops polling and reports a plain Exception through
        // handleError; false is returned.
        if (this.currentPlayInfo == null || TextUtils.isEmpty(this.currentPlayInfo.getUri())) {
            stopPositionUpdates();
            handleError(new Exception("playInfo is Null."));
            return false;
        }

        // The rewritten PlayInfo replaces currentPlayInfo, so getCurrentPlayInfo reports the URI
        // that was actually opened.
        if (seekListener != null) {
            currentPlayInfo = seekListener.rewriteUri(currentPlayInfo);
        }

        player.open(currentPlayInfo, decoderMode);

        if (playlistProvider != null) {
            playlistProvider.onPlaylistApplied();
        }

        // Settings stored on the controller outlive any single player, so each one is reapplied
        // here after open.
        if (audioAttributes != null) {
            player.getPlayer().setSeekParameters(audioAttributes);
        }

        if (audioListener != null) {
            player.getPlayer().addAudioListener(audioListener);
        }

        if (trackParameters != null) {
            getTrackSelector().setParameters(trackParameters);
        }

        // The controller is always registered; the external listener is added only when one is
        // stored.
        player.getPlayer().addAnalyticsListener(this);
        if (externalListener != null) {
            player.getPlayer().addAnalyticsListener(externalListener);
        }

        if (videoView != null) {
            setVideoOutput(videoView);
        }

        if (subtitleView != null) {
            setSubtitleOutput(subtitleView);
        }

        applyAudioFocus(isPaused());

        // A muted player (isPlaying) starts at volume 0 and stays there; StartupGate raises the others at STATE_READY.
        if (isPlaying()) {
            player.getPlayer().setVolume(0);
        }

        // The start position is kept in pendingSeekPosition as well. If STATE_READY first arrives
        // while isLoading() is true, StartupGate seeks to it again later.
        long startPos = getPosition();
        pendingSeekPosition = startPos;
        if (startPos > 0) {
            player.getPlayer().seekTo(startPos);
        }

        // Each listener is told that playback started, with the position and duration taken at
        // this point.
        for (PlayerListener callback : snapshotListeners()) {
            callback.onPlayStarted(this, getPosition(), getDuration());
        }

        return true;
    }

    /**
     * Releases the player and cancels any queued fetch or retry. The fallback and retry counters
     * are kept, so onPlayerError, which calls this first, can still limit its attempts.
     */
    @Override
    protected void stopInternal() {
        super.stopInternal();

        stopPositionUpdates();
        audioSelection = null;
        videoSelection = null;
        pendingSeekPosition = 0;

        // Done while player is still non-null; once the player is released the reference is
        // dropped.
        detachListeners();

        if (player != null) {
            player.release();
            player = null;
            // Folds any open timing interval into elapsedMs and stops timing.
            positionTimer.reset();
        }

        stateLogger = null;
        playInfoHandler.cancelFetch();
        retryScheduler.cancelRetry();
    }

    /**
     * Unbinds the views from the current player but keeps the player. clearVideoView and
     * clearSubtitleView also null the stored fields, so a later player does not get these views.
     */
    @Override
    public void detach() {
        super.detach();

        clearVideoView(videoView);
        clearSubtitleView(subtitleView);
        if (player != null) {
            player.detach();
        }
    }

    @Override
    protected void onBeforePause() {
        super.onBeforePause();
        // A queued refetch or HTTP retry would call canResumePlayback, so both are cancelled
        // before pausing.
        playInfoHandler.cancelFetch();
        retryScheduler.cancelRetry();
        if (player != null && player.getPlayer() != null) {
            player.getPlayer().setPlayWhenReady(false);
        }
    }

    /**
     * Seeks both the PlayerCore and the underlying player, then stores the position. StartupGate
     * can then repeat the seek if the first ready state comes during an ad. Nothing happens when
     * there is no player.
     */
    @Override
    protected void onSeekTo(long milliseconds) {
        if (player == null)
            return;

        player.seekTo(milliseconds);
        player.getPlayer().seekTo(milliseconds);
        pendingSeekPosition = milliseconds;
        startPositionUpdates();
    }

    @Override
    void onFocusLost(boolean canDuck) {
        super.onFocusLost(canDuck);

        // Only a loss that allows ducking hides a SurfaceView; the view stays attached to the
        // player.
        if (canDuck && videoView instanceof SurfaceView) {
            videoView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    void onFocusRecovered() {
        super.onFocusRecovered();

        if (videoView instanceof SurfaceView) {
            videoView.setVisibility(View.VISIBLE);
        }
    }

    public PlayInfo getCurrentPlayInfo() {
        return currentPlayInfo;
    }

    /**
     * Replaces the stored listener and adds the new one to the current player if there is one; the
     * new listener is also added to later players.
     */
    public void addExternalListener(AnalyticsListener externalListener) {
        this.externalListener = externalListener;
        if (this.player != null && this.player.getPlayer() != null) {
            this.player.getPlayer().addAnalyticsListener(externalListener);
        }
    }

    /**
     * The stored listener is nulled whichever instance is passed.
     */
    public void removeExternalListener(AnalyticsListener externalListener) {
        if (this.player != null && this.player.getPlayer() != null) {
            this.player.getPlayer().removeAnalyticsListener(externalListener);
        }
        this.externalListener = null;
    }

    /**
     * Removes this controller and the stored external listener from the current player.
     */
    private void detachListeners() {
        if (this.player != null && this.player.getPlayer() != null) {
            this.player.getPlayer().removeAnalyticsListener(this);
            this.player.getPlayer().removeAnalyticsListener(externalListener);
        }
    }

    public DefaultTrackSelector getTrackSelector() {
        return player != null ? player.getTrackSelector() : null;
    }

    /**
     * Returns -1 when there is no player. The rewrite hook runs first, so support is checked
     * against the URI that would actually be opened.
     */
    public int getFormatSupport(PlayInfo playInfo, int rendererCapabilities) {
        if (player == null)
            return -1;

        if (seekListener != null) {
            playInfo = seekListener.rewriteUri(playInfo);
        }
        return player.getFormatSupport(playInfo, rendererCapabilities);
    }

    @Override
    public boolean hasVideo() {
        // True whenever a player exists, whether or not the stream has a video track.
        return player != null;
    }

    private void startPositionUpdates() {
        // Any queued update is removed first, so repeated calls never run two polling loops at
        // once.
        stopPositionUpdates();
        positionHandler.post(positionUpdater);
    }

    /**
     * This clears everything on positionHandler. Only positionUpdater is posted to it.
     */
    private void stopPositionUpdates() {
        // Also removes any update that is already queued, which ends the polling loop.
        positionHandler.removeCallbacksAndMessages(null);
    }

    private Handler positionHandler = new Handler();

    /**
     * Reposts itself every 100 ms while isPlaybackStarted() is true. Once that is false the loop
     * ends until startPositionUpdates runs again.
     */
    private Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            updatePosition();
            if (isPlaybackStarted()) {
                positionHandler.postDelayed(positionUpdater, 100L);
            }
        }
    };

    @Override
    public void release() {
        super.release();

        // Only the view references are dropped here; the player itself is handled by the base
        // class and stopInternal.
        videoView = null;
        subtitleView = null;
        playInfoHandler.cancelFetch();
        retryScheduler.cancelRetry();
    }

    @Override
    public void reset() {
        // The recovery counters are cleared before the base reset, so the next session can use
        // each recovery again.
        playInfoHandler.resetRetry();
        decoderFallback.resetFallback();
        retryScheduler.resetScheduler();
        super.reset();
    }

    public SimpleExoPlayer getExoPlayer() {
        return player != null ? player.getPlayer() : null;
    }

    /**
     * Stores the view for later players and attaches it at once if a player exists.
     */
    public void setVideoView(View videoView) {
        this.videoView = videoView;
        if (this.player != null) {
            setVideoOutput(videoView);
        }
    }

    public void setSubtitleView(com.google.android.exoplayer2.text.TextOutput subtitleView) {
        this.subtitleView = subtitleView;
        if (this.player != null) {
            setSubtitleOutput(subtitleView);
        }
    }

    /**
     * The argument, not the stored field, is removed from the player; the field is nulled in both
     * cases.
     */
    public void clearSubtitleView(com.google.android.exoplayer2.text.TextOutput subtitleView) {
        this.subtitleView = null;
        if (this.player != null) {
            clearSubtitleOutput(subtitleView);
        }
    }

    public void clearVideoView(View videoView) {
        this.videoView = null;
        if (this.player != null) {
            clearVideoOutput(videoView);
        }
    }

    public void setSeekListener(PlaybackInterceptor seekListener) {
        this.seekListener = seekListener;
    }

    @Override
    public void setHost(PlayerHost playerHost) {
        super.setHost(playerHost);
        if (player != null) {
            player.setHost(playerHost);
        }
    }

    @Override
    public boolean isLoading() {
        // True only while the player is playing an ad. This check makes position polling, track
        // menus, buffering forwarding and the start seek skip ad playback.
        return player != null && player.getPlayer() != null && player.getPlayer().isPlayingAd();
    }

    public boolean isReady() {
        // True only in STATE_READY; false when there is no player.
        return player != null && player.getPlayer().getPlaybackState() == Player.STATE_READY;
    }

    @Override
    public int getRetryLimit() {
        // Returns Integer.MAX_VALUE when there is no player. Otherwise it returns the injected
        // RetryLimit's value, or the base class value when no limit is set.
        if (player == null) {
            return Integer.MAX_VALUE;
        }
        RetryLimit limit = retryLimit;
        if (limit == null) {
            return super.getRetryLimit();
        }
        return limit.getLimit();
    }

    /**
     * Lets the owner set a custom retry limit; getRetryLimit falls back to the base class value
     * when none is set.
     */
    public interface RetryLimit {

        int getLimit();

    }

    /**
     * Allows one restart with decoder mode 1 after an unexpected error, until reset clears the
     * flag.
     */
    private class DecoderFallback {

        private boolean fallbackUsed;

        /**
         * Clears playerDecodeFailed at entry. It refuses when the fallback was already used, when
         * the queue cannot switch decoder, or when the error is not TYPE_UNEXPECTED, and returns
         * true only when it restarted playback.
         */
        public boolean tryFallbackDecoder(AnalyticsListener.EventTime eventTime, com.google.android.exoplayer2.ExoPlaybackException error) {
            playerDecodeFailed = false;

            if (fallbackUsed) {
                return false;
            }
            if (!playQueue.canSwitchDecoder()) {
                return false;
            }

            if (error.type != ExoPlaybackException.TYPE_UNEXPECTED) {
                return false;
            }

            // playerDecodeFailed is true only for the duration of this synchronous
            // canResumePlayback call, so that call picks decoderMode 1. It is cleared straight
            // after so later restarts use the normal mode. fallbackUsed limits this to one
            // attempt until resetFallback clears it.
            fallbackUsed = true;
            playerDecodeFailed = true;
            canResumePlayback();
            playerDecodeFailed = false;
            return true;
        }

        public void resetFallback() {
            fallbackUsed = false;
            playerDecodeFailed = false;
        }

    }

    /**
     * Refetches the source list from the host once after a source error and restarts playback with
     * the new list.
     */
    private class PlayInfoRetry {

        private int retryCount;
        private com.google.android.exoplayer2.ExoPlaybackException lastError;
        private AsyncTask<Void, Void, List<PlayInfo>> fetchTask;

        @SuppressLint("StaticFieldLeak")
        private void fetchPlayInfo(PlayerHost host, OnlineResource resource) {
            // The host lookup runs on the network executor; onPostExecute applies the result on
            // the thread that started the task.
            AsyncTask<Void, Void, List<PlayInfo>> task = new AsyncTask<Void, Void, List<PlayInfo>>() {
                @Override
                protected List<PlayInfo> doInBackground(Void... voids) {
                    try {
                        return host.getPlayInfoList(resource);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(List<PlayInfo> list) {
                    // An empty or failed fetch sends the first stored error back through
                    // onPlayerError. retryCount is already 1 there, so tryRecover declines and the
                    // chain ends at handleError unless an earlier recovery applies.
                    if (list == null || list.isEmpty()) {
                        onPlayerError(null, lastError);
                    } else {
                        playInfos = list;
                        playQueue = new PlayInfoSelector(playInfos);

                        boolean softDecoder = decoderMode == 1;
                        // The returned source is not used; canResumePlayback asks the new selector
                        // again.
                        playQueue.getCurrent(softDecoder);
                        canResumePlayback();
                    }
                }
            };

            fetchTask = task;
            task.executeOnExecutor(ThreadPools.getNetworkExecutor());
        }

        /**
         * Allows one refetch per reset: retryCount 0 passes and then 1 blocks. Only TYPE_SOURCE
         * errors qualify, and lastError keeps the first error seen so a failed refetch reports it.
         */
        public boolean tryRecover(PlayerHost host, com.google.android.exoplayer2.ExoPlaybackException error, OnlineResource resource) {
            boolean exceedMaxRetryCount = retryCount >= 1;
            if (exceedMaxRetryCount) {
                return false;
            }

            if (error.type != ExoPlaybackException.TYPE_SOURCE) {
                return false;
            }

            if (lastError == null) {
                lastError = error;
            }

            retryCount++;
            fetchPlayInfo(host, resource);
            return true;
        }

        public void cancelFetch() {
            if (fetchTask != null) {
                // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a cancelled
                // fetch never restarts playback.
                fetchTask.cancel(true);
                fetchTask = null;
            }
        }

        public void resetRetry() {
            retryCount = 0;
            lastError = null;
            cancelFetch();
        }

    }

    private boolean seekable;
    private boolean loading;

    @Override
    public boolean isSeekable() {
        return seekable;
    }

    @Override
    public boolean canSeek() {
        return loading;
    }

    /**
     * Retries a transient HTTP source failure after a delay by calling canResumePlayback again.
     */
    private class RetryScheduler {

        private Handler retryHandler = new Handler();
        private Runnable retryTask = new Runnable() {
            @Override
            public void run() {
                retryCount++;
                canResumePlayback();
            }
        };
        private int retryCount;
        /**
         * Example: two failures separated by a successful retry mean two posts, each 1000 ms after
         * its error; a third error is declined.
         */
        private long retryDelayMs = 1000;

        /**
         * Up to two retries are made, 1000 ms apart, and only for errors whose h() is a
         * com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException. retryCount is counted when retryTask runs, so a cancelled retry is not
         * counted.
         */
        public boolean shouldRetry(AnalyticsListener.EventTime eventTime, com.google.android.exoplayer2.ExoPlaybackException error) {
            if (retryCount >= 2) {
                return false;
            }

            if (error.type != ExoPlaybackException.TYPE_SOURCE) {
                return false;
            }

            // Bad response codes and wrong content types are HttpDataSourceException subclasses,
            // so they are ruled out before the general check. Such failures are not retried.
            if (error.getSourceException() instanceof com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException) {
                return false;
            }
            if (error.getSourceException() instanceof com.google.android.exoplayer2.upstream.HttpDataSource.InvalidContentTypeException) {
                return false;
            }
            if (error.getSourceException() instanceof com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException) {
                // Any queued retry is removed first, so at most one is pending.
                cancelRetry();
                retryHandler.postDelayed(retryTask, retryDelayMs);
                return true;
            }

            return false;
        }

        public void cancelRetry() {
            retryHandler.removeCallbacks(retryTask);
        }

        public void resetScheduler() {
            retryCount = 0;
            cancelRetry();
        }

    }

    private VideoSize videoSize;

    @Override
    public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The last reported size is stored; listeners get the same values.
        videoSize = new VideoSize(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        notifyVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    /**
     * Target speed for main content; applyPlaybackSpeed forces 1.0 while an ad plays.
     */
    private float playbackSpeed = 1.0f;

    /**
     * Sets parameters only when the current speed differs, so repeated track changes cause no
     * extra calls. Example: a speed of 1.5 during an ad becomes 1.0, and the next call after the
     * ad restores playbackSpeed.
     */
    public void applyPlaybackSpeed() {
        if (player == null) {
            return;
        }
        float speed = player.getPlayer().getPlaybackParameters().speed;
        if (player.getPlayer().isPlayingAd()) {
            if (speed == 1.0f) {
                return;
            }
            player.getPlayer().setPlaybackParameters(new PlaybackParameters(1.0f));
            return;
        }
        if (speed == playbackSpeed) {
            return;
        }
        player.getPlayer().setPlaybackParameters(new PlaybackParameters(playbackSpeed));
    }

    @Override
    public void onSeekProcessed(AnalyticsListener.EventTime eventTime) {
        if (seekListener != null) {
            seekListener.onSeekProcessed();
        }
    }

    /**
     * Skipped during ads. An unknown duration (C.TIME_UNSET is negative) or a negative position
     * skips the update, and the buffered position is clamped at 0. Exceptions are logged, so a
     * failure does not escape the polling Runnable.
     */
    private void updatePosition() {
        try {
            if (!isLoading()) {
                long duration = player.getPlayer().getDuration();
                long position = player.getPlayer().getCurrentPosition();
                long bufferedPosition = Math.max(0, player.getPlayer().getBufferedPosition());
                if (duration <= 0 || position < 0) {
                    return;
                }
                updateProgress(position, duration, bufferedPosition);
            }
        } catch (Exception e) {
            Logger.error(TAG, e, "Exception");
        }
    }

    public void play() {
        if (player == null) {
            return;
        }
        // Does nothing when there is no player; it does not start a new one.
        this.player.play();
    }

    private PlaylistProvider playlistProvider;

    /**
     * Lets another component supply the queue for each fresh start. onPlaylistApplied is called
     * after the new player has opened.
     */
    public static interface PlaylistProvider {

        PlayInfoSelector getPlaylist();

        void onPlaylistApplied();

    }

    @Override
    public void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, int state) {
        Logger.i(TAG, "onPlaybackStateChanged %d", state);
        // Both helpers react to STATE_READY: StartupGate for volume and the deferred seek,
        // PositionTimer to open a new interval.
        startupGate.handlePlaybackState(state);
        positionTimer.onPlaybackState(state);
    }

    @Override
    public void onPositionDiscontinuity(AnalyticsListener.EventTime eventTime, int reason) {
        Logger.i(TAG, "onPositionDiscontinuity %d", reason);
        notifyPositionDiscontinuity(reason);
    }

    @Override
    public boolean isPlayerControlDecoder() {
        return playerControlDecoder;
    }

    @Override
    public void setPlayerControlDecoder(boolean playerControlDecoder) {
        this.playerControlDecoder = playerControlDecoder;
    }

    public TrackSelectionMenu getAudioSelection() {
        return audioSelection;
    }

    public TrackSelectionMenu getTextSelection() {
        return textSelectionMenu;
    }

    public TrackSelectionMenu getVideoSelection() {
        return videoSelection;
    }

    @Override
    public void onRepeatModeChanged(AnalyticsListener.EventTime eventTime, int repeatMode) {
        notifyRepeatModeChanged(repeatMode);
    }

    /**
     * Position polling restarts on playWhenReady or STATE_READY. STATE_ENDED triggers handleEnded.
     */
    @Override
    public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
        // StateLogger runs first, so buffering is forwarded before state listeners are notified.
        stateLogger.logPlayerState(playWhenReady, playbackState);

        startupGate.handleReadyState(playWhenReady, playbackState);
        positionTimer.onPlayWhenReadyChanged(eventTime, playWhenReady, playbackState);
        notifyPlayerStateChanged(playWhenReady, playbackState);

        if (playWhenReady || playbackState == Player.STATE_READY) {
            startPositionUpdates();
        }
        if (playbackState == Player.STATE_ENDED) {
            handleEnded();
        }
    }

    @Override
    public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object surface, long renderTimeMs) {
        // Stored so that a later resume of this player reposts handleFirstFrame.
        surfaceReady = true;
        handleFirstFrame();
    }

    @Override
    public void onDecoderInputFormatChanged(AnalyticsListener.EventTime eventTime, int audioSessionId, Format decoderInput) {
        if (decoderInput != null) {
            int w = decoderInput.width;
            int h = decoderInput.height;
            // Width and height are -1 (Format.NO_VALUE) for formats without video dimensions, so
            // only video formats notify.
            if (w != -1 && h != -1) {
                notifyDecoderInitialized(audioSessionId, w, h);
            }
        }
    }

    @Override
    public void onPlayerError(AnalyticsListener.EventTime eventTime, com.google.android.exoplayer2.ExoPlaybackException error) {
        // A behind-live-window error is recovered in place: the player returns to its default
        // position and prepares again, without a stop.
        if (isDecoderError(error)) {
            player.getPlayer().seekToDefaultPosition();
            player.getPlayer().prepare(); // auto retry
            return ;
        }

        Log.e(TAG, "onPlayerError: " + error.getMessage());

        // The player is released before any recovery, so every path below that resumes builds a
        // new player through canResumePlayback.
        stopInternal();

        PlayInfo current = getCurrentPlayInfo();
        PlayerHost interaction = getHost();

        // Recoveries are tried in order, and each needs a host: fallback decoder, delayed HTTP
        // retry, next source for retryable errors, then a source refetch.
        if (interaction != null && decoderFallback.tryFallbackDecoder(eventTime, error)) {
            return ;
        }

        if (interaction != null && retryScheduler.shouldRetry(eventTime, error)) {
            return ;
        }

        // Example: a decoder initialization failure while online advances the queue. If getCurrent
        // then returns the same instance, for example at the last source, the error goes on to
        // handleError.
        if (interaction != null && isRetryableError(error)) {
            PlayInfo playback = playQueue.getCurrent(decoderMode == 1);
            playQueue.moveToNext();
            if (playback != playQueue.getCurrent(decoderMode == 1)) {
                canResumePlayback();
                return ;
            }
        } else if (interaction != null) {
            OnlineResource resource = interaction.getCurrentResource();
            // A refetch needs the host to allow retries and to have a current resource; listeners
            // are told whether the device is online.
            if (interaction.canRetry() && resource != null && playInfoHandler.tryRecover(interaction, error, resource)) {
                for (PlayerListener callback : snapshotListeners()) {
                    callback.onRetry(this, NetworkUtil.isConnected(appContext));
                }
                return ;
            }
        }

        // Reported only when the error message is exactly that class name.
        if ("java.lang.IllegalArgumentException".equals(error.getMessage())) {
            Tracker.reportException(error);
        }

        handleError(error);
    }

    /**
     * Sets volume at STATE_READY and applies the start position at most once per player, after any
     * ad has finished.
     */
    private class StartupGate {
        private boolean rampedUp;
        private boolean pendingSeek;

        /**
         * STATE_READY is the state isReady() tests for. Volume becomes quietVolume while isLoading()
         * is true and 1.0 otherwise.
         */
        private void handleReadyState(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {
                if (!player.getPlayer().isPlayingAd()) {
                    if (!isPlaying()) {
                        player.getPlayer().setVolume(1.0f);
                    }
                } else {
                    if (!isPlaying()) {
                        player.getPlayer().setVolume(quietVolume);
                    }
                }
            }

            // rampedUp is one-shot per player, because a new StartupGate is made with every new
            // player. If the first STATE_READY arrives while not loading, the start seek already
            // holds, so the pending position is dropped. If it arrives while loading, the seek is
            // deferred to handlePlaybackState.
            if (rampedUp) {
                return;
            }

            if (playbackState == Player.STATE_READY) {
                if (!player.getPlayer().isPlayingAd()) {
                    pendingSeekPosition = 0;
                    rampedUp = true;
                    return;
                }
                pendingSeek = true;
            }
        }

        /**
         * state is the playback state, which is compared against STATE_READY here. The deferred seek runs
         * on the first STATE_READY seen outside an ad.
         */
        private void handlePlaybackState(int state) {
            if (state == Player.STATE_READY && !isPlaying()) {
                if (player.getPlayer().isPlayingAd()) {
                    player.getPlayer().setVolume(quietVolume);
                } else {
                    player.getPlayer().setVolume(1.0f);
                }
            }

            if (rampedUp) {
                return;
            }

            // Runs the seek stored by canResumePlayback or onSeekTo once the content, not an ad,
            // reaches STATE_READY; rampedUp then blocks any repeat.
            if (pendingSeek && state == Player.STATE_READY && !player.getPlayer().isPlayingAd()) {
                rampedUp = true;
                pendingSeek = false;
                seekToPendingPosition();
            }
        }
    }

    /**
     * Turns playback states into buffering updates for the base class and the seek hook.
     */
    private class StateLogger {

        /**
         * STATE_BUFFERING sets buffering, STATE_READY and STATE_ENDED clear it, and any other state leaves it
         * unchanged.
         */
        private void logPlayerState(boolean playWhenReady, int playbackState) {
            Log.d(TAG, "onPlayerStateChanged: " + playWhenReady + " " + playbackState);

            if (playbackState == Player.STATE_BUFFERING) {
                forwardBufferingToSeekListener(true);
                setBuffering(true);
            } else if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED) {
                forwardBufferingToSeekListener(false);
                setBuffering(false);
            }
        }
    }

    /**
     * Listener that is also given the PlayerCore when one is created.
     */
    public interface ControllerPlayer extends AnalyticsListener {

        void onPlayerCreated(PlayerCore player);

    }

    /**
     * Wraps the ExoPlayer instance and its track selector; canResumePlayback calls open once on
     * each new core before anything else is applied.
     */
    public interface PlayerCore {

        void open(PlayInfo playInfo, int decodeMode);

        void release();

        void detach();

        SimpleExoPlayer getPlayer();

        DefaultTrackSelector getTrackSelector();

        void play();

        void seekTo(long positionMs);

        int getFormatSupport(PlayInfo info, int trackType);

        void setHost(PlayerHost host);

    }

    /**
     * Called once per fresh start with the application context, the current host and the queue's
     * default entry.
     */
    public interface PlayerFactory {

        PlayerCore create(Context context, PlayerHost host, PlayInfo playInfo);

    }

    /**
     * Chooses a subtitle in this order: the saved preference language, then the SharedState source
     * title, then off. With no shared source, a true isSelectionAvailable() leaves the selection
     * unchanged; otherwise subtitles are turned off.
     */
    private void applySubtitle() {
        if (textSelectionMenu == null) {
            return;
        }

        if (useSavedSubtitle) {
            String savedSubtitle = AppInfo.getPreferences(TVApp.getApp())
                    .getString("video_subtitle", "");
            if (!TextUtils.isEmpty(savedSubtitle)) {
                selectSubtitleByLanguage(savedSubtitle);
                return;
            }
        }

        MediaSource info = SharedState.getSource();
        if (info == null) {
            if (textSelectionMenu.isSelectionAvailable()) {
                return;
            }
            textSelectionMenu.selectOption(null);
            return;
        }

        if (textSelectionMenu.isSelected(info.title)) {
            return;
        }

        // When no option has the shared source's title, subtitles are turned off.
        MediaSource result = textSelectionMenu.findOptionByName(info.title);
        if (result != null) {
            textSelectionMenu.selectOption(result);
        } else {
            textSelectionMenu.selectOption(null);
        }
    }

    @Override
    public void onTracksChanged(AnalyticsListener.EventTime eventTime, TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        // The menus and subtitle choice are rebuilt only when the group array instance changes.
        // The speed, position and listener updates below run on every call.
        if (this.trackGroups != trackGroups) {
            this.trackGroups = trackGroups;
            updateTrackSelections(trackSelections);
            applySubtitle();
            notifyLoadingChanged();
        }
        applyPlaybackSpeed();
        if (player != null) {
            updatePosition();
        }
        notifyTracksChanged(trackGroups, trackSelections);
    }

    /**
     * Sums wall-clock time spent ready with playWhenReady outside ads. A startedAt of 0 means no
     * interval is open.
     */
    private class PositionTimer {
        private boolean running;
        private long startedAt;
        private long elapsedMs;

        /**
         * Closes any open interval into elapsedMs. Example: an interval opened at 10000 ms and
         * closed at 12500 ms adds 2500.
         */
        private void accumulateElapsed() {
            if (startedAt != 0) {
                elapsedMs += SystemClock.elapsedRealtime() - startedAt;
                startedAt = 0;
            }
        }

        /**
         * On STATE_READY the current interval is closed, and a new one opens only while running
         * and not in an ad, so ad time is left out.
         */
        private void onPlaybackState(int playbackState) {
            if (playbackState == Player.STATE_READY) {
                accumulateElapsed();
                if (!player.getPlayer().isPlayingAd() && running) {
                    startedAt = SystemClock.elapsedRealtime();
                }
            }
        }

        /**
         * Called from stopInternal; the total in elapsedMs is kept, and only the running flag and
         * any open interval are ended.
         */
        public void reset() {
            running = false;
            accumulateElapsed();
        }

        /**
         * The third argument is the playback state. Timing starts only when playWhenReady is true
         * and the state is STATE_READY, and then only if not loading.
         */
        public void onPlayWhenReadyChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int reason) {
            // Every change first closes the open interval, so a pause or state change never counts
            // time twice.
            running = false;
            accumulateElapsed();

            if (!playWhenReady) {
                return;
            }

            if (reason == 4) {
                return;
            }

            if (reason != 3) {
                return;
            }

            running = true;
            if (!player.getPlayer().isPlayingAd()) {
                startedAt = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * Immutable record of the last size from onVideoSizeChanged.
     */
    public static class VideoSize {

        public VideoSize(int width, int height, int rotationDegrees, float pixelRatio) {
            this.width = width;
            this.height = height;
            this.rotationDegrees = rotationDegrees;
            this.pixelRatio = pixelRatio;
        }

        public final int width;
        public final int height;
        public final int rotationDegrees;
        public final float pixelRatio;

    }

    private static final String TAG = "NEWPlayer";

}
