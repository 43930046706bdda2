package com.torvonex.videoplayer.tv.playback.view;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.Objects;

import app.ads.ThreadPools;
import app.history2.HistoryManager;
import app.model.BasePlayer;
import app.model.PlayerController;
import app.resource2.VideoResource;
import player.PlayerState;

/**
 * The legacy player's screen (newplay.PlayerFragment): the video surface with a bar of controls
 * (pause mark, seek bar, time) at the bottom. It drives one PlayerController; NewPlayActivity
 * hands it the remote's keys.
 */
public class PlayerHud extends FrameLayout {
    private static final int HIDE_DELAY_MS = 5000;

    private final SurfaceView videoView;
    private final LinearLayout controls;
    private final TextView pausedView;
    private final SeekBar seekBar;
    private final TextView timeView;
    private final Runnable hideControls;
    private PlayerController player;
    private VideoResource video;
    private boolean completed;

    public PlayerHud(Context context) {
        super(context);
        setFocusable(true);
        videoView = new SurfaceView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controls = new LinearLayout(context);
        controls.setVisibility(GONE);
        pausedView = new TextView(context);
        pausedView.setText("II");
        pausedView.setVisibility(GONE);
        seekBar = new SeekBar(context);
        // A held D-pad key on the focused bar (startLongSeek) moves 10 s a step.
        seekBar.setKeyProgressIncrement(10000);
        timeView = new TextView(context);
        controls.addView(pausedView);
        controls.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        controls.addView(timeView);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        hideControls = () -> controls.setVisibility(GONE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    completed = false;
                    player.seekTo(progress);
                    scheduleHideControls();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /** The player this screen shows and controls, and the video it plays (for its progress). */
    public void attach(PlayerController player, VideoResource video) {
        this.player = player;
        this.video = video;
        player.setVideoView(videoView);
        player.addListener(new BasePlayer.PlayerListener() {
            @Override
            public void onEnded(BasePlayer p) {
                completed = true;
            }
        });
    }

    private SimpleExoPlayer exo() {
        return player == null ? null : player.getExoPlayer();
    }

    private long position() {
        return exo() == null ? 0 : Math.max(0, exo().getCurrentPosition());
    }

    /** 0 while the length is not known yet. */
    private long duration() {
        return exo() == null ? 0 : Math.max(0, exo().getDuration());
    }

    /** keep: show the bar as it is now (paused); autoHide: hide it again after five seconds. */
    public void showControls(boolean keep, boolean autoHide) {
        removeCallbacks(hideControls);
        seekBar.setMax((int) duration());
        seekBar.setKeyProgressIncrement(10000);
        seekBar.setProgress((int) position());
        timeView.setText(format(position()) + " / " + format(duration()));
        controls.setVisibility(VISIBLE);
        if (autoHide && !keep) {
            scheduleHideControls();
        }
    }

    private static String format(long ms) {
        long s = ms / 1000;
        return String.format(java.util.Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    public void scheduleHideControls() {
        removeCallbacks(hideControls);
        postDelayed(hideControls, HIDE_DELAY_MS);
    }

    public boolean isControlsShowing() {
        return controls.getVisibility() == VISIBLE;
    }

    /** A long press hands focus to the seek bar, so the held key keeps moving it. */
    public void startLongSeek() {
        seekBar.setFocusable(true);
        seekBar.requestFocus();
    }

    /** Left and rewind (21, 89) go back by step ms, right and fast-forward forward. */
    public void seekByKey(int keyCode, int step) {
        if (player == null) return;
        boolean back = keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND;
        long target = position() + (back ? -step : step);
        if (duration() > 0) target = Math.min(target, duration());
        completed = false;
        player.seekTo(Math.max(0, target));
        showControls(false, true);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isPaused() {
        return !isPlaying();
    }

    public boolean isCompleted() {
        return completed;
    }

    public void play() {
        if (player == null) return;
        pausedView.setVisibility(GONE);
        player.resumePlayback();
    }

    public void pause() {
        if (player != null) player.pauseIfPlaying();
    }

    public void showPausedState() {
        pausedView.setVisibility(VISIBLE);
    }

    /** From the start again after the end. */
    public void restart() {
        completed = false;
        if (player != null) player.seekTo(0);
    }

    public PlayerState getPlayState() {
        if (player == null) return PlayerState.IDLE;
        if (completed) return PlayerState.COMPLETED;
        if (!player.isReady()) return PlayerState.PREPARING;
        return player.isPlaying() ? PlayerState.STARTED : PlayerState.PAUSED;
    }

    public long getCurrentPosition() {
        return position();
    }

    public void releaseSurface() {
        if (player != null) player.clearVideoView(videoView);
    }

    public void onHostPause() {
        pause();
    }

    public void onHostRestart() {
        if (player != null) player.setVideoView(videoView);
    }

    /** Saves the position into the watch history (local and, logged in, the server's). */
    public void saveProgress() {
        final VideoResource v = video;
        final long pos = position(), dur = duration();
        if (v == null || pos <= 0 || pos >= dur) return;
        ThreadPools.getNetworkExecutor().execute(() ->
                HistoryManager.INSTANCE.saveProgress(v, (int) dur, (int) pos, Objects.toString(v.getAgeBuckets(), "")));
    }
}
