/*
 * A FrameLayout base for a TV live or catch-up player screen that owns one Player, feeds its
 * callbacks into a bottom control panel, seek bar, title and status views, and sends playback
 * analytics. initViews must run first: it decides live mode (no program given), takes the EPG
 * segment from the load state, builds the player and looks up the child views. startPlaybackAt
 * then picks a PlayInfo through a CodecSelector, builds the seek-bar helper and sets the data
 * source. In live mode, raw HLS player positions are turned into offsets inside the EPG program
 * airing at that moment, and turned back again when seeking. Playback errors are first retried by
 * rebuilding the player up to three times, and then by rejecting the current PlayInfo.
 */
package live.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.analytics2.AnalyticsEvents;
import app.player.ui.AnimationHelper;
import app.base.BaseActivity;
import app.media.info.CollectionUtils;
import app.epg.ChannelDataLoader;
import app.epg.ChannelProgramLoader;
import app.epg.HlsTimeUtils;
import app.player4.ExoMediaPlayer;
import app.player4.ResetErrorListener;
import app.playback.Callback;
import app.playback.CodecSelector;
import app.playback.PreviewSeekBarHelper;
import app.stats.EventReporter;
import app.tracking.PlaybackParams;
import util.crypto.NetworkUtil;
import app.util3.ResourceTypeCodes;
import app.util3.TimeFormat;
import app.util3.ToastUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.text.Cue;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram;
import com.torvonex.videoplayer.tv.playback.live.ExoLivePlayerActivity;
import com.torvonex.videoplayer.tv.playback.live.view.LiveVideoPlayerBottomView;
import com.torvonex.videoplayer.tv.playback.view.MxSeekBar;
import com.torvonex.videoplayer.tv.playback.view.LbNextAndPreviousView;
import com.torvonex.videoplayer.tv.widget.ThumbsBar;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import player.CueListener;
import player.ErrorListener;
import player.Player;
import player.PlayerState;
import player.PlayStatusListener;
import player.PositionListener;
import player.ReadyListener;
import player.TrackInfo;

import resource.ResourceAdapter;

/**
 * Abstract base that subclasses supply a layout for; the views looked up in initViews must already
 * exist inside this view when it runs.
 */
public abstract class LiveVideoPlayerBaseView extends FrameLayout implements
        SeekBar.OnSeekBarChangeListener,
        Callback,
        Player.FirstFrameListener,
        Player.VideoSizeListener,
        Player.ProgressListener,
        PlayStatusListener,
        Player.VideoEventListener {
    private static final String TAG = "LiveVideoPlayerBaseView";
    protected Player player;
    public LiveVideoPlayerBottomView bottomView;
    public TextView titleView;
    public View progressView;
    /** Shown by the host once playback has failed for good. */
    public View errorView;
    /** Centre icon shown while the user holds playback paused. */
    protected View pauseView;
    protected TVProgram program;
    protected TVChannel channel;
    protected TVProgram fullProgram;
    protected LbNextAndPreviousView forwardButton;
    protected LbNextAndPreviousView backwardButton;
    protected boolean drawerShown = false;
    protected ReadyListener playStateListener;
    protected ImageView playButton;
    protected boolean barFocused = false;
    protected boolean barSeeking = false;
    protected boolean barTouched = false;
    /***
     * Init loaded channel
     */
    protected ChannelDataLoader.LoadState channelInfo;
    /**
     * Last progress value shown while the player was neither RELEASED nor COMPLETED; written in
     * onBufferProgress.
     */
    protected int lastProgress = 0;
    /**
     * Bar progress captured when the seek bar gains focus; set back to 0 when focus leaves.
     */
    protected int lastRelativeProgress = 0;
    protected Context context;
    protected MxSeekBar progressBar;
    protected ThumbsBar thumbsBar;
    protected View displayLayout;
    protected Drawable thumbFocused;
    protected Drawable thumbNormal;
    /**
     * Set when event type 8 arrives; the next different event reports the elapsed time through
     * reportProgressTime and clears it back to 0.
     */
    protected long eventStartTime = 0;
    /**
     * Sum of spans that start at event type 1 and end at the next different event;
     * reportPlaybackStats sends it and then zeroes it.
     */
    protected long watchedTime = 0;
    /**
     * Start of the open span counted into watchedTime, or 0 when no span is open.
     */
    protected long bufferStartTime = 0;
    protected TextView playTimeView;
    protected TextView durationView;
    /**
     * True only while handleKeyAction runs seekBy, so onProgressChanged can tell a key seek from a
     * focus-driven bar change and seek at once.
     */
    protected boolean seekingFromBar;
    /**
     * True when initViews received no program; it chooses channel or program data and turns on
     * position conversion.
     */
    protected boolean isLive = false;
    /**
     * Rebuilt on every startPlaybackAt and null before the first one, which is why most users
     * check it for null.
     */
    private PreviewSeekBarHelper progressController;
    /**
     * Message 1 hides the controls; scheduleHideControls posts it with a 3000 ms delay, and the
     * click, seek and destroy paths remove it.
     */
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hideControls();
                    break;
            }
        }
    };
    private PowerManager.WakeLock wakeLock;
    private TextView liveFlagView;
    protected View topBgView;
    protected View bottomBgView;
    /**
     * Snapshots taken in releasePlayer, so reports made while no player exists still carry the
     * last duration and position.
     */
    private int cachedDuration = 0;
    private int cachedPosition = 0;
    /**
     * Guards watchedTime so one open span is never added twice, once by onEvent and once by
     * reportPlaybackStats.
     */
    private boolean bufferingFlag = false;
    /**
     * Counts player rebuilds in retryPlayback; onEvent resets it to 0 when event type 1 arrives.
     */
    private int retryCount = 0;
    private ErrorListener playCompletedListener;
    private PositionListener playStateChangeListener;
    /**
     * EPG segment from the load state; it stays null when the state has no first segment, and then
     * every live conversion returns 0.
     */
    private ChannelProgramLoader.ProgramSegment epgProvider;
    /**
     * Rebuilt from the channel or program PlayInfo list in createPlayer and again in
     * startPlaybackAt, which discards any rejections made before.
     */
    private CodecSelector playInfoProvider;
    private boolean retryPending = false;
    /**
     * Restarts the 3 s hide timer before toggling, so a press keeps the panel on screen.
     */
    private final View.OnClickListener playClickListener = v -> {
        Log.d(TAG, "play or pause");
        scheduleHideControls();
        togglePlayPause();
    };
    /**
     * On focus gain the bar enters seeking mode; on focus loss the panel is shown again, playback
     * resumes if the user moved the bar and no drawer is open, and the seeking flags are cleared.
     */
    private final View.OnFocusChangeListener barFocusListener = (v, hasFocus) -> {
        barFocused = hasFocus;
        SeekBar seekBar = (AppCompatSeekBar) v;

        if (hasFocus) {
            barSeeking = true;
            // D-pad steps of 10000 progress units, ten seconds because positions are in
            // milliseconds (updateTimeText treats 3,600,000 as an hour).
            seekBar.setKeyProgressIncrement(10000);
            lastRelativeProgress = seekBar.getProgress();
            if (thumbFocused != null) {
                seekBar.setThumb(thumbFocused);
            }
            // Returns so the focus-loss cleanup below does not run on focus gain.
            return;
        }

        if (isBottomPanelVisible()) {
            showControls(false, true);
        }

        // barTouched is set in onProgressChanged, so a pass over the bar with no movement does not
        // resume playback.
        if (barTouched) {
            if (!drawerShown) {
                resumePlayback();
            }
        }

        lastRelativeProgress = 0;
        // Both flags cleared together so the next focus starts a fresh seek.
        barSeeking = barTouched = false;

        if (thumbNormal != null) {
            seekBar.setThumb(thumbNormal);
        }
    };
    /**
     * A click commits the pending seek target: it shows the loading spinner, seeks, cancels the
     * hide timer and hides the controls at once.
     */
    private final View.OnClickListener barClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (progressView.getVisibility() == View.GONE && player != null) {
                progressView.setVisibility(View.VISIBLE);
            }

            seekToBarPosition();
            uiHandler.removeMessages(1);
            hideControls();
        }
    };
    /**
     * Cue lists are ignored; component events only refresh the quality text on the bottom panel.
     */
    private final CueListener cueListener = new CueListener() {
        @Override
        public void onCues(List<Cue> cue) {
        }

        @Override
        public void onComponentEvent(int trackType) {
            if (bottomView != null) {
                bottomView.setQualityText(trackType);
            }
        }
    };

    public LiveVideoPlayerBaseView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns true when a retry was started, so onError does not pass the error on. The first
     * three calls rebuild the player at the current position. Later calls act only on errors that
     * isRetryableError accepts: they call next(), rejectCurrent() and next() again, and reload
     * from the current position when the two results differ. Example: on the fourth failure
     * retryCount is 3, so the rebuild branch is skipped.
     */
    private boolean retryPlayback(ExoPlaybackException error) {
        if (retryCount < 3) {
            int position = getPlayPosition();
            // Converted before releasePlayer because toProgramPosition needs the player's
            // manifest; once player is null it would return 0.
            if (isLive) {
                position = toProgramPosition(position);
            }
            releasePlayer();
            createPlayer(channel);
            startPlaybackAt(position);
            // Counted after a restart; the count returns to 0 only when onEvent sees event type 1.
            retryCount++;
            return true;
        }

        if (isRetryableError(error)) {
            PlayInfo previous = playInfoProvider.next();
            playInfoProvider.rejectCurrent();
            PlayInfo nextInfo = playInfoProvider.next();
            // Compared by reference; when the same PlayInfo object comes back, nothing is reloaded
            // and false is returned.
            if (previous != nextInfo) {
                int position = getPlayPosition();
                if (isLive) {
                    position = toProgramPosition(position);
                }
                if (player != null && nextInfo != null) {
                    player.setDataSource(nextInfo.getUri(), position);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps a program-relative target back to a player position. The current player position is
     * turned into absolute time, the EPG program at that time gives the base start, and the live
     * edge minus that start gives how far the program has aired. Example: start 1,000,000 and live
     * edge at 1,900,000 give liveDelta 900,000; a target of 300,000 maps to the relative time of
     * 1,300,000, while 1,200,000 is clamped to 1,900,000 with a toast. A non-HLS manifest, an
     * unset time or no program gives 0.
     */
    private long toAbsolutePosition(long position) {
        Object manifest = player.getCurrentManifest();
        if (!(manifest instanceof HlsManifest)) {
            return 0;
        }

        long currentUs = player.getPlayPosition();
        HlsManifest hlsManifest = (HlsManifest) manifest;
        long playTime = HlsTimeUtils.toAbsoluteTimeUs(hlsManifest, currentUs);
        if (C.TIME_UNSET == playTime) {
            return 0;
        }

        TVProgram current = epgProvider != null ? epgProvider.findProgramAt(playTime) : null;
        if (current == null) {
            return 0;
        }

        long programOffset = current.getStartTime().getMillis();
        long liveEdge = HlsTimeUtils.getLiveEdgeTimeUs(hlsManifest);
        long liveDelta = HlsTimeUtils.toAbsoluteTimeUs(hlsManifest, liveEdge) - programOffset;
        long target;
        // Targets past the aired part of the program are clamped to the live edge instead of
        // seeking beyond it.
        if (position > liveDelta) {
            target = HlsTimeUtils.toRelativeTimeUs(hlsManifest, programOffset + liveDelta);
            ToastUtils.show(getContext().getString(R.string.already_live));
        } else {
            target = HlsTimeUtils.toRelativeTimeUs(hlsManifest, programOffset + position);
        }
        Logger.log("positionReal: %d", target);
        return target;
    }

    /**
     * False whenever the device is offline; true for a renderer error caused by decoder
     * initialization, or an unexpected error whose cause is an IllegalStateException; false for
     * everything else.
     */
    private boolean isRetryableError(ExoPlaybackException exception) {
        if (!NetworkUtil.isConnected(context)) {
            return false;
        }
        if (exception.type == ExoPlaybackException.TYPE_RENDERER
                && exception.getRendererException() instanceof MediaCodecRenderer.DecoderInitializationException) {
            return true;
        }
        if (exception.type == ExoPlaybackException.TYPE_UNEXPECTED) {
            return exception.getUnexpectedException() instanceof IllegalStateException;
        }
        return false;
    }

    /**
     * Reads the live player when there is one, otherwise the snapshot taken by releasePlayer.
     */
    private int getCachedDuration() {
        return player == null ? cachedDuration : player.getDuration();
    }

    /**
     * Same fallback as getCachedDuration; in live mode the live value is made program-relative to
     * match the snapshot.
     */
    private int getCachedPosition() {
        if (player == null) {
            return cachedPosition;
        }

        int position = player.getPlayPosition();
        if (isLive) {
            position = toProgramPosition(position);
        }
        return position;
    }

    /**
     * Clears the five callbacks that createPlayer registers, so a dropped player no longer calls
     * into this view.
     */
    private void detachPlayerListeners() {
        if (player == null) {
            return;
        }

        player.setOnRenderedFirstFrameListener(null);
        player.setOnVideoEventChangedListener(null);
        player.setOnVideoSizeChangedListener(null);
        player.setPlayStatusListener(null);
        player.setOnProgressUpdateListener(null);
    }

    /**
     * For an ExoMediaPlayer with a callback set, calls that callback's onReady; other players are
     * left alone.
     */
    private void stopHeartbeat() {
        if (player instanceof ExoMediaPlayer) {
            ExoMediaPlayer.PlayerCallback callback = ((ExoMediaPlayer) player).callback;
            if (callback != null) {
                callback.onReady();
            }
        }
    }

    /**
     * mStartTime is set in initViews; the first rendered frame reports the elapsed time and zeroes
     * it, so later frames after a retry do not report again.
     */
    private void reportFirstFrame() {
        if (mStartTime != 0) {
            reportLiveDuration(System.currentTimeMillis() - mStartTime);
            mStartTime = 0;
        }
    }

    /**
     * Length of the EPG program airing at the current player position; live mode uses it as the
     * player duration. It returns 0 on a non-HLS manifest, an unset time or no matching program.
     */
    private long getRelativeDuration() {
        Object manifest = player.getCurrentManifest();
        if (!(manifest instanceof HlsManifest)) {
            return 0;
        }

        long currentUs = player.getPlayPosition();
        long playTime = HlsTimeUtils.toAbsoluteTimeUs((HlsManifest) manifest, currentUs);
        if (C.TIME_UNSET == playTime) {
            return 0;
        }

        TVProgram current = epgProvider != null ? epgProvider.findProgramAt(playTime) : null;
        if (current == null) {
            return 0;
        }

        return current.getDuration();
    }

    /**
     * Refreshes the LIVE / GO LIVE label from the raw player position and the playlist duration
     * divided by 1000, but only while the player is not playing and the position maps to absolute
     * time.
     */
    private void updateLiveState(int itemProgress) {
        Object manifest = player.getCurrentManifest();
        if (!(manifest instanceof HlsManifest)) {
            return;
        }

        HlsManifest hlsManifest = (HlsManifest) manifest;
        long playerPosition = player.getPlayPosition();
        long positionUs = HlsTimeUtils.toAbsoluteTimeUs(hlsManifest, playerPosition);
        if (C.TIME_UNSET != positionUs && !player.isPlaying()) {
            updateLiveLabel(playerPosition, hlsManifest.mediaPlaylist.durationUs / 1000);
        }
    }

    /**
     * The view is updated only when the name differs from the cached titleText.
     */
    private void updateTitle(TVProgram current) {
        if (!current.getName().equals(titleText)) {
            titleText = current.getName();
            titleView.setText(titleText);
        }
    }

    private void bindTitleView() {
        AnimationHelper.showTopPanel(topBgView, titleView);
    }

    /**
     * Turns a raw player position into an offset inside the EPG program airing then. Example:
     * absolute time 5,000,000 inside a program starting at 4,400,000 gives 600,000. It also
     * updates the title as a side effect, and it returns 0 when there is no fullProgram, no
     * player, no HLS manifest, no absolute time or no program.
     */
    public int toProgramPosition(int channelPosition) {
        if (fullProgram == null || player == null) {
            return 0;
        }

        Object manifest = player.getCurrentManifest();
        if (!(manifest instanceof HlsManifest)) {
            return 0;
        }

        long channelPlayTime = HlsTimeUtils.toAbsoluteTimeUs((HlsManifest) manifest, channelPosition);
        if (C.TIME_UNSET == channelPlayTime) {
            return 0;
        }

        TVProgram current = epgProvider != null ? epgProvider.findProgramAt(channelPlayTime) : null;
        if (current == null) {
            return 0;
        }

        updateTitle(current);
        // The long difference is narrowed to int.
        return (int) (channelPlayTime - current.getStartTime().getMillis());
    }

    public boolean isBottomPanelVisible() {
        return bottomView != null && bottomView.getVisibility() == VISIBLE;
    }

    /**
     * Hides the bottom panel, top bar and operate panel together; the uiHandler timer ends here.
     */
    public void hideControls() {
        if (bottomView != null) {
            AnimationHelper.hideBottomView(bottomView);
        }
        hideTopBar();
        AnimationHelper.hideOperatePanel(bottomBgView);
    }

    /**
     * Needs a non-null channelInfo and the inflated layout. The start time is taken first so
     * reportFirstFrame measures from here, and the mode and EPG fields are set before
     * createPlayer, which reads them.
     */
    public void initViews(TVChannel channel, TVProgram program, ChannelDataLoader.LoadState channelInfo) {
        mStartTime = System.currentTimeMillis();
        this.program = program;
        this.channel = channel;
        this.channelInfo = channelInfo;
        // A null program means live channel playback; a program means catch-up of that program.
        isLive = program == null;
        if (channelInfo.getFirstSegment() != null) {
            // init provider
            epgProvider = channelInfo.getFirstSegment();
            fullProgram = epgProvider.getCurrentProgram();
        }
        createPlayer(this.channel);

        bottomView = findViewById(R.id.live_operate_panel);
        topBgView = findViewById(R.id.live_video_player_top_bg);
        bottomBgView = findViewById(R.id.live_video_player_bottom_bg);

        titleView = findViewById(R.id.live_video_title);
        ageView = findViewById(R.id.live_video_age);
        playTimeView = bottomView.findViewById(R.id.live_play_time_txt_view);
        durationView = bottomView.findViewById(R.id.live_play_duration_txt_view);
        // Placeholder until onBufferProgress writes a real duration.
        durationView.setText("--/--");
        progressBar = bottomView.findViewById(R.id.live_play_progress_bar);

        progressBar.setOnSeekBarChangeListener(this);

        progressBar.setOnFocusChangeListener(barFocusListener);

        // Max stays 0 until onBufferProgress sees a player duration that differs from it.
        progressBar.setProgress(0);
        progressBar.setMax(0);

        if (context != null) {
            thumbFocused = context.getResources().getDrawable(R.drawable.video_player_progress_thumb_focused);
            thumbNormal = context.getResources().getDrawable(R.drawable.video_player_progress_thumb);
        }

        playButton = bottomView.findViewById(R.id.live_play_bt);
        playButton.setOnClickListener(playClickListener);
        displayLayout = bottomView.findViewById(R.id.live_video_display_layout);

        progressView = findViewById(R.id.live_progress);
        errorView = findViewById(R.id.live_error_view);
        pauseView = findViewById(R.id.live_pause_view);

        this.progressBar.setOnClickListener(barClickListener);

        forwardButton = findViewById(R.id.live_forwardButtton);
        backwardButton = findViewById(R.id.live_backwardButton);

        thumbsBar = findViewById(R.id.live_thumbs_row);

        liveFlagView = findViewById(R.id.exo_live_flag_text);
        // Catch-up starts with the GO LIVE tag; live mode keeps the layout's default and lets
        // updateLiveLabel switch it.
        if (!isLive) {
            liveFlagView.setText(R.string.golive_tag_text);
            liveFlagView.setBackground(getResources().getDrawable(R.drawable.live_tv_golive_bg));
        }
    }

    /**
     * Does nothing when the argument is null or a player already exists, so a rebuild must go
     * through releasePlayer or destroyPlayer first, as retryPlayback does.
     */
    public void createPlayer(TVChannel aChannel) {
        if (aChannel == null) {
            return;
        }
        if (player != null) {
            return;
        }
        if (isLive) {
            playInfoProvider = new CodecSelector(channel.playInfoList());
        } else {
            playInfoProvider = new CodecSelector(program.playInfoList());
        }
        // The first PlayInfo from the selector is passed on with no null check.
        PlayInfo info = playInfoProvider.next();
        player = new ExoMediaPlayer(info, isLive);
        player.setMXComponentListener(cueListener);
        player.initialize();
        player.setOnProgressUpdateListener(this);
        player.setPlayStatusListener(this);
        player.setOnVideoEventChangedListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnRenderedFirstFrameListener(this);
    }

    public boolean isPlaybackReady() {
        return player != null && player.isPrepared();
    }

    /**
     * Start time for the first-frame report; 0 means it has already been sent.
     */
    private long mStartTime;

    public boolean isPlaying() {
        return player != null && player.isPaused();
    }

    public boolean isLiveMode() {
        return isLive;
    }

    /**
     * With no player the state is IDLE, so this is false.
     */
    public boolean hasPlaybackError() {
        return getPlayState() == PlayerState.ERROR;
    }

    public void showPauseView() {
        if (pauseView != null) {
            pauseView.setVisibility(VISIBLE);
        }
    }

    public void hidePauseView() {
        if (pauseView != null) {
            pauseView.setVisibility(GONE);
        }
    }

    /**
     * Sets the pending seek target that a click on the progress bar applies.
     */
    public void setStartPosition(int position) {
        // Has no effect until startPlaybackAt has created the progress helper.
        if (progressController != null) {
            progressController.setStartProgress(progressBar, position);
        }
    }

    public boolean isBarFocused() {
        return barFocused;
    }

    public void updateLiveLabel(long position, long duration) {
        // Shows GO LIVE when position is more than 50000 behind duration. Example: position=100000
        // and duration=160000 gives 150000 < 160000, so GO LIVE is shown. The text is compared
        // first so the background is only replaced on a change.
        if (position + 50 * 1000 < duration) {
            if (!TextUtils.equals("GO LIVE", liveFlagView.getText())) {
                liveFlagView.setText("GO LIVE");
                Drawable drawable = getResources().getDrawable(R.drawable.live_tv_golive_bg);
                liveFlagView.setBackground(drawable);
            }
        } else {
            if (!TextUtils.equals("LIVE", liveFlagView.getText())) {
                liveFlagView.setText("LIVE");
                Drawable drawable = getResources().getDrawable(R.drawable.textview_rounded_corner);
                liveFlagView.setBackground(drawable);
            }
        }
    }

    /**
     * play() is called first, and the state read after it picks the action: STARTED pauses, PAUSED
     * or RELEASED resumes, COMPLETED or STOPPED calls isLooping, and any other state does nothing
     * more.
     */
    protected void togglePlayPause() {
        if (player == null) {
            return;
        }

        player.play();

        PlayerState playState = player.getState();
        if (playState == PlayerState.STARTED) {
            pausePlayback();
        } else if (playState == PlayerState.PAUSED || playState == PlayerState.RELEASED) {
            resumePlayback();
        } else if (playState == PlayerState.COMPLETED || playState == PlayerState.STOPPED) {
            player.isLooping();
        }
    }

    /**
     * Calls the player's stop() and swaps the button to the play icon, even when there is no
     * player.
     */
    public void pausePlayback() {
        if (player != null) {
            player.stop();
        }
        if (playButton != null) {
            playButton.setImageResource(R.drawable.icon_av_play);
        }
    }

    public boolean isLocalStreamReady() {
        return player != null
                && player instanceof ExoMediaPlayer
                && ((ExoMediaPlayer) player).isLooping();
    }

    /**
     * The order matters: duration and position are snapshotted while the player still exists
     * (toProgramPosition needs it), then the field is cleared so the cached getters fall back to
     * the snapshots. The wake lock is not touched here.
     */
    public void releasePlayer() {
        if (player == null) {
            return;
        }

        player.pause();
        detachPlayerListeners();
        cachedDuration = player.getDuration();
        cachedPosition = isLive
                ? toProgramPosition(player.getPlayPosition())
                : player.getPlayPosition();
        player = null;
    }

    /**
     * Safe to call repeatedly; the field is cleared even when no lock was held.
     */
    protected void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }

    /**
     * Passes focus back to what the bottom panel last had focused.
     */
    public void showBottomView() {
        if (bottomView != null) {
            bottomView.restoreFocus();
        }
    }

    /**
     * Moves the bottom panel's focus to its play button.
     */
    public void hideBottomView() {
        if (bottomView != null) {
            bottomView.focusPlayButton();
        }
    }

    /**
     * Focuses the bar and tells the helper a key is held, before any seek keys arrive.
     */
    public void requestProgressFocus() {
        if (progressBar != null) {
            progressBar.requestFocus();
        }
        if (progressController != null) {
            progressController.markKeyHeld();
        }
    }

    /**
     * Hides the pause icon; a STOPPED player gets isLooping() instead of start(), and with no
     * player only the icon changes. Any exception from the icon swap is swallowed.
     */
    public void resumePlayback() {
        hidePauseView();
        if (player == null || player.getState() != PlayerState.STOPPED) {
            if (player != null) {
                player.start();
            }
        } else {
            player.isLooping();
        }

        try {
            if (playButton != null) {
                playButton.setImageResource(R.drawable.icon_av_pause);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Right or fast-forward fades the forward arrow, left or rewind the backward one; other keys
     * skip that step. The flag around seekBy lets any onProgressChanged raised during it seek
     * immediately.
     */
    public void handleKeyAction(int keyCode, int repeatCount) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                forwardButton.fadeOutAndHide();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                backwardButton.fadeOutAndHide();
                break;
        }

        seekingFromBar = true;
        if (progressController != null) {
            progressController.seekBy(keyCode, repeatCount);
        }
        seekingFromBar = false;
    }

    /**
     * Moves the bar to the full duration, shows that duration, tells the completion listener and
     * resets the seek helper.
     */
    @Override
    public void onStarted() {
        Log.d(TAG, "onCompleted");
        progressBar.setProgress(getDuration());
        durationView.setText(TimeFormat.formatDuration(getDuration()));
        if (playCompletedListener != null) {
            playCompletedListener.onComplete();
        }

        if (progressController != null) {
            progressController.reset();
        }
    }

    /**
     * Applies the helper's stored target; in live mode toAbsolutePosition may yield 0 when mapping
     * fails, and the player then seeks to 0.
     */
    public void seekToBarPosition() {
        if (player == null || progressController == null) {
            return;
        }

        int targetPosition = progressController.getStartProgress();
        if (isLive) {
            player.seekTo((int) toAbsolutePosition(targetPosition));
        } else {
            player.seekTo(targetPosition);
        }
    }

    @Override
    public void onPaused() {

        Log.d(TAG, "onStarted");

        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(GONE);
        }

        if (playStateListener != null) {
            playStateListener.onReady();
        }
    }

    /**
     * Needs a player; it is called from onPrepared in live mode. A non-HLS manifest leaves the
     * position unchanged.
     */
    public void seekToLiveEdge() {
        Object manifest = player.getCurrentManifest();
        if (!(manifest instanceof HlsManifest)) {
            return;
        }

        long liveEdgeUs = HlsTimeUtils.getLiveEdgeTimeUs((HlsManifest) manifest);
        player.seekTo((int) liveEdgeUs);
    }

    /**
     * The throwable is cast to ExoPlaybackException. A declined retry is passed to
     * playCompletedListener, which must have been set by then.
     */
    @Override
    public void onError(String message, Throwable throwable) {
        Log.d(TAG, "onError");
        if (retryPlayback((ExoPlaybackException) throwable)) {
            return;
        }
        playCompletedListener.onError(message, throwable);
        Log.e(TAG, message);
    }

    /**
     * The context must be an ExoLivePlayerActivity, because the adapter constructor takes one.
     */
    public void showResourcePicker(BaseActivity context, List<OnlineResource> resourceList) {
        ResourceAdapter adapter = new ResourceAdapter((ExoLivePlayerActivity) context, this);
        bottomView.bindData(context, resourceList, adapter);
    }

    /**
     * Hides the spinner once the buffered point passes the play position or play is within 2000 ms
     * of the end. Example: duration 600,000 at 50 percent gives 300,000; a play position of
     * 250,000 is behind it, so the spinner is hidden. In live mode both values are
     * program-relative.
     */
    @Override
    public void onProgress(int percent) {
        int duration = getDuration();
        int playPos = getPlayPosition();
        if (isLive) {
            playPos = toProgramPosition(playPos);
        }
        if (duration > 0 && playPos > 0) {
            int currentPos = percent * duration / 100;
            if (progressView != null) {
                if (currentPos > playPos || playPos > duration - 2000) {
                    if (progressView.getVisibility() == View.VISIBLE) {
                        progressView.setVisibility(GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {

    }

    /**
     * cancelDelay true keeps the panel up with no timer; false starts the 3 s hide timer. show
     * only matters when the panel was hidden, where it moves focus to the play button.
     */
    public void showControls(boolean cancelDelay, boolean show) {
        if (bottomView == null) {
            return;
        }

        if (bottomView.getVisibility() != VISIBLE && show) {
            bottomView.focusPlayButton();
        }
        AnimationHelper.showBottomView(bottomView);
        bindTitleView();
        AnimationHelper.showOperatePanel(bottomBgView);

        if (cancelDelay) {
            uiHandler.removeMessages(1);
        } else {
            scheduleHideControls();
        }
    }

    @Override
    public void onDone() {
        Log.d(TAG, "onStopSeek");
    }

    /**
     * Shows the spinner, sets the title, rebuilds the PlayInfo selector and seek helper, then
     * loads the first PlayInfo at position. When the selector yields null, nothing is loaded and
     * the spinner stays up.
     */
    public void startPlaybackAt(long position) {
        if (player == null) {
            return;
        }

        if (progressView != null && progressView.getVisibility() == GONE) {
            progressView.setVisibility(View.VISIBLE);
        }

        if (player.isPaused()) {
            pausePlayback();
        }

        if (playButton != null) {
            playButton.setImageResource(R.drawable.icon_av_pause);
        }

        if (titleView != null) {
            // Starts from the channel name, then prefers the current EPG program in live mode or
            // the given program in catch-up.
            titleText = channel.getName();
            if (isLive) {
                if (fullProgram != null) {
                    titleText = fullProgram.getName();
                }
            } else if (program != null) {
                titleText = program.getName();
            }
            titleView.setText(titleText);
        }
        if (isLive) {
            playInfoProvider = new CodecSelector(channel.playInfoList());
        } else {
            playInfoProvider = new CodecSelector(program.playInfoList());
        }

        PlayInfo playInfo = playInfoProvider.next();
        // Created before the data source is set, because onBufferProgress calls the helper with no
        // null check.
        progressController = createProgressController();
        if (playInfo != null) {
            Log.d(TAG, "play codec : " + playInfo.getCodec() + "  play Profile : " + playInfo.getProfile());
            player.setDataSource(playInfo.getUri(), (int) position);
            retryPending = false;
        }
    }

    /**
     * In live mode the value becomes a program offset, the label is refreshed and the player
     * duration is set to the program length. The views change only when the value differs from the
     * bar. Example: progress 600,000 on a bar at 590,000 hides the spinner, resyncs the max if
     * needed, moves the bar and writes the time text.
     */
    @Override
    public void onBufferProgress(int progress) {
        if (isLive) {
            progress = toProgramPosition(progress);
            updateLiveState(progress);
            player.setDuration(getRelativeDuration());
        }
        if (progressBar != null && progressBar.getProgress() != progress) {
            if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                progressView.setVisibility(GONE);
            }

            if (player != null && player.getState() != PlayerState.RELEASED && player.getState() != PlayerState.COMPLETED) {
                lastProgress = progress;
            }

            if (player != null && progressBar.getMax() != player.getDuration()) {
                progressBar.setMax(player.getDuration());
                progressController.setPendingPosition(player.getDuration());
            }
            // The bar is not moved while the user is seeking, so the pending target stays where
            // they put it.
            if (!barSeeking) {
                progressBar.setProgress(progress);
            }

            if (player != null) {
                durationView.setText(TimeFormat.formatDuration(player.getDuration()));
            }
            updateTimeText(progress);
        }
    }

    /**
     * Event 8 opens a timer that the next different event closes and reports. The event then goes
     * to both listeners. Event 1 resets the retry count, opens a watch span and takes a full wake
     * lock; any other event closes an open span once.
     */
    @Override
    public void onEvent(int eventType) {
        Log.d(TAG, "onEventChanged: eventType : " + eventType);

        if (eventType == 8) {
            eventStartTime = System.currentTimeMillis();
        } else {
            if (eventStartTime != 0) {
                reportProgressTime(System.currentTimeMillis() - eventStartTime);
                eventStartTime = 0;
            }
        }

        PositionListener stateChangeListener = playStateChangeListener;
        if (stateChangeListener != null) {
            stateChangeListener.onPositionChanged(eventType);
        }

        ResetErrorListener resetErrorListener = this.resetErrorListener;

        if (resetErrorListener != null) {
            resetErrorListener.onStateChanged(eventType);
        }

        if (eventType == 1) {
            retryCount = 0;
            bufferStartTime = System.currentTimeMillis();
            bufferingFlag = false;
        } else {
            if (bufferStartTime != 0) {
                if (!bufferingFlag) {
                    watchedTime = watchedTime + (System.currentTimeMillis() - bufferStartTime);
                    bufferingFlag = true;
                }
                bufferStartTime = 0;
            }
        }

        // Acquiring releases any earlier lock first, so repeated event 1 calls never stack locks.
        if (eventType == 1) {
            acquireWakeLock(true);
        }

    }

    public void hideTopBar() {

        AnimationHelper.hideTopPanel(topBgView, titleView);
    }

    /**
     * Passes the value straight to the bottom panel's quality text.
     */
    public void setBottomBarPosition(int position) {
        if (bottomView != null) {
            bottomView.setQualityText(position);
        }
    }

    /**
     * Passes the track to the player; does nothing when there is no player.
     */
    public void selectTrack(TrackInfo info) {
        if (player != null) {
            player.addTrack(info);
        }
    }

    @Override
    public void onResumed() {
        Log.d(TAG, "onPreparing");
    }

    /**
     * Removes before posting so only one hide is pending and each call restarts the 3 s countdown.
     */
    protected void scheduleHideControls() {
        Log.d(TAG, "removeMessages");
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Resets the player but keeps the reference and listeners, unlike releasePlayer and
     * destroyPlayer.
     */
    public void stopPlayer() {
        if (player == null) {
            return;
        }
        player.reset();
    }

    /**
     * Releasing first leaves wakeLock null, so a new lock is always built here. true selects a
     * full lock that wakes the device and stays on briefly after release. false selects a
     * partial lock.
     */
    protected void acquireWakeLock(boolean holdScreenOn) {
        releaseWakeLock();

        if (wakeLock == null && context != null) {

            PowerManager manager = (PowerManager) context.getApplicationContext().getSystemService(
                    Context.POWER_SERVICE);

            wakeLock = manager.newWakeLock(
                    holdScreenOn
                            ? PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE
                                    | PowerManager.FULL_WAKE_LOCK
                            : PowerManager.PARTIAL_WAKE_LOCK,
                    "MXPlayer:Video");
        }

        // The lock is acquired with no timeout; it is held until releaseWakeLock runs.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Unlike releasePlayer, this takes no snapshot of duration and position, cancels the hide
     * timer and releases the wake lock.
     */
    public void destroyPlayer() {
        if (player == null) {
            return;
        }

        uiHandler.removeMessages(1);

        player.pause();
        detachPlayerListeners();
        player = null;

        releaseWakeLock();
    }

    /**
     * In live mode playback jumps to the live edge and the duration becomes the current program's
     * length before the spinner is hidden.
     */
    @Override
    public void onPrepared() {
        Log.d(TAG, "onPrepared");
        if (isLive) {
            seekToLiveEdge();
            player.setDuration(getRelativeDuration());
        }
        if (progressView != null && progressView.getVisibility() == VISIBLE) {
            progressView.setVisibility(GONE);
        }
    }

    /**
     * Ignored unless a key seek is running, or the bar is focused and the helper exists. It marks
     * the bar as touched, stores the target and updates the time text in the listed states.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d(TAG, "onProgressChanged");

        if (!seekingFromBar && (!barFocused || progressController == null)) {
            return;
        }

        barTouched = true;
        if (progressController != null) {
            progressController.setStartProgress(seekBar, progress);
        }

        if (player != null && player.isPaused() && !seekingFromBar) {
            pausePlayback();
        }
        if (!seekingFromBar) {
            // cancelDelay is true so the panel stays up while the user moves the bar.
            showControls(true, false);
        }

        if (player != null) {
            PlayerState state = player.getState();
            if (state == PlayerState.PREPARING
                    || state == PlayerState.PREPARED
                    || state == PlayerState.STARTED
                    || state == PlayerState.PAUSED
                    || state == PlayerState.COMPLETED
                    || state == PlayerState.BUFFERING_START) {
                updateTimeText(progress);
            }
        }

        // Focus-driven changes only store the target, which a bar click applies; key seeks apply
        // right away.
        if (seekingFromBar) {
            seekToBarPosition();
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        reportFirstFrame();
    }

    /**
     * Hours are shown once the duration reaches 3,600,000 ms; for example a 5,400,000 duration
     * formats with hours.
     */
    protected void updateTimeText(int progress) {
        playTimeView.setText(TimeFormat.formatDurationWithHours(progress, player.getDuration() >= 60 * 60 * 1000));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStopTrackingTouch");
    }

    /**
     * The getters below return 0, IDLE or a new empty list when there is no player.
     */
    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public int getPlayPosition() {
        return player == null ? 0 : player.getPlayPosition();
    }

    public PlayerState getPlayState() {
        return player == null ? PlayerState.IDLE : player.getState();
    }

    public List<TrackInfo> getTrackInfos() {
        return player == null ? new ArrayList<>() : player.getTrackInfos();
    }

    /**
     * Shows the loading spinner when a player exists.
     */
    @Override
    public void onStopped() {
        if (progressView.getVisibility() == GONE && player != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        Log.d(TAG, "onBuffering");
    }

    /**
     * An empty track list hides the quality button. Otherwise text tracks and any non-audio tracks
     * are skipped, and each audio track marked selected is passed to selectTrack.
     */
    @Override
    public void onCompleted() {
        Log.d(TAG, "onTrackInfoAcquired");

        if (player == null) {
            return;
        }

        Log.d(TAG, "onTrackInfoAcquired");
        List<TrackInfo> infoList = player.getTrackInfos();
        if (CollectionUtils.isEmpty(infoList)) {
            bottomView.hideQualityButton();
            return;
        }

        for (int i = 0; i < infoList.size(); i++) {
            TrackInfo track = infoList.get(i);
            if (!track.getMimeType().equals("text")) {
                if (track.getMimeType().equals("audio")) {
                    // Applies only when the first entry of the whole list is audio; an audio track
                    // at a later index is not marked.
                    if (i == 0) {
                        track.setSelected(true);
                    }
                    if (track.isSelected()) {
                        selectTrack(track);

                    }
                }
            }
        }
    }

    /**
     * Resumes, cancels the timer, hides the controls and then runs stopHeartbeat.
     */
    @Override
    public void onBuffering() {
        Log.d(TAG, "onSeekCOmpleted");
        resumePlayback();
        uiHandler.removeMessages(1);
        hideControls();
        stopHeartbeat();
    }

    /**
     * Read by the focus listener to keep playback paused while a drawer is open.
     */
    public void setDrawerShow(boolean show) {
        this.drawerShown = show;
    }

    public void setOnPlayCompletedListener(ErrorListener listener) {
        playCompletedListener = listener;
    }

    public void setOnPlayStateChangeListener(PositionListener listener) {
        playStateChangeListener = listener;
    }

    public void setOnStartedListener(ReadyListener listener) {
        playStateListener = listener;
    }

    /**
     * Receives every event type from onEvent when set.
     */
    private ResetErrorListener resetErrorListener;

    public void setResetErrorOnStateChangeListener(ResetErrorListener listener) {
        this.resetErrorListener = listener;
    }

    /**
     * Sends the time taken by an event-8 span, using the channel in live mode or the program
     * otherwise; nothing is sent with no player.
     */
    public void reportProgressTime(long time) {
        if (isLive) {
            if (player != null) {
                EventReporter.reportVideoLoad(channel, getCachedDuration(),
                        getCachedPosition(), time, player.isPlaying(),
                        ResourceTypeCodes.codeOf(channel.getType()));
            }
        } else {
            if (player != null) {
                EventReporter.reportVideoLoad(program, getCachedDuration(),
                        getCachedPosition(), time, player.isPlaying(),
                        ResourceTypeCodes.codeOf(program.getType()));
            }
        }
    }

    /**
     * Sends the startup time for the channel or program; it is skipped when that item or the
     * player is missing.
     */
    public void reportLiveDuration(long time) {
        if (isLive) {
            if (channel != null && player != null) {
                AnalyticsEvents.sendPlayerEnter(channel.getId(), time, player.isPlaying(), ResourceTypeCodes.codeOf(channel.getType()),"liveplayer");
            }
        } else {
            if (program != null && player != null) {
                AnalyticsEvents.sendPlayerEnter(program.getId(), time, player.isPlaying(), ResourceTypeCodes.codeOf(program.getType()),"liveplayer");
            }
        }
    }

    /**
     * Picks the channel in live mode, otherwise the program; there is no player or null check.
     */
    public void reportEvent(String event) {
        if (isLive) {
            EventReporter.reportVideoLevel(channel, event);
        } else {
            EventReporter.reportVideoLevel(program, event);
        }
    }

    /**
     * Closes any open watch span before sending. Example: span opened at 10,000, now 70,000,
     * watchedTime 20,000 gives 80,000 sent. The total and flag are then reset.
     */
    public void reportPlaybackStats(PlaybackParams playback, String event) {
        if (!bufferingFlag && bufferStartTime != 0) {
            watchedTime = watchedTime + (System.currentTimeMillis() - bufferStartTime);
            bufferingFlag = true;
        }
        if (isLive) {
            EventReporter.reportPlayEnd(channel, getCachedDuration(),
                    getCachedPosition(), watchedTime,
                    "liveplayer", playback, null, event);
        } else {
            EventReporter.reportPlayEnd(program, getCachedDuration(),
                    getCachedPosition(), watchedTime,
                    "liveplayer", playback, null, event);
        }
        watchedTime = 0;
        bufferingFlag = false;
    }

    /**
     * Called on each startPlaybackAt, so the helper holds the player current at that moment;
     * subclasses may override it.
     */
    protected PreviewSeekBarHelper createProgressController() {
        return new PreviewSeekBarHelper(player, progressBar, this);
    }

    /**
     * Any exception, including a missing player or PlayInfo, gives null.
     */
    public Uri getPlayInfoUri() {
        try {
            String uriString = player.getPlayInfo().getUri();
            return Uri.parse(uriString);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Last title written to titleView, compared in updateTitle to skip updates that change
     * nothing.
     */
    private String titleText;
    protected TextView ageView;
}
