/*
 * Tracks one player's playback state, sends its events to registered listeners, and lets
 * PlayerManager decide which player may play. State lives in a stack of mutable records, and the
 * last entry is the current state. Each transition (start, pause, end, error, refused resume)
 * clears the stack and pushes a fresh record that keeps only position, duration and the
 * first-frame flag. Some notifications are posted to a Handler and run later on its looper.
 * Progress, ended, error, first-frame and the public notify methods reach listeners synchronously.
 * Subclasses plug in through onSeekTo, onBeforePause and canResumePlayback, and by overriding
 * stopInternal, startPlayback and pausePlayback.
 */
package app.model;

import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;

import ads.core.AdError2;
import app.ads.AdData;
import app.ads.UserTextListener;
import app.tracking.PlaybackParams;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BasePlayer {

    // Listeners
    private List<PlayerListener> listeners = new LinkedList<>();

    // State management
    private PlayerStateStack stateStack = new PlayerStateStack();
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the player. Every posted callback runs there, and release drops the ones still
     * pending.
     */
    private Handler handler = new Handler();
    /**
     * isPlaying, isPaused and isBuffering read these fields, not the state stack. The stack-backed
     * counterparts are isPlaybackStarted and isBufferingState. playing holds what setMuted set.
     */
    private boolean playing;
    private boolean paused;
    private boolean buffering;

    // Host
    private PlayerHost host;



    /**
     * One mutable snapshot of playback state. The stack's last instance is read and sometimes
     * written in place, and the setters return the builder so calls chain. Position starts at -1
     * and duration at 0 until updateProgress writes them.
     */
    private static class PlayerStateBuilder {
        long position = -1L;
        long duration;
        long bufferedPosition;
        boolean initialized;
        boolean playing;
        boolean paused;
        boolean buffering;
        boolean pendingResume;
        boolean resumeOnFocus;
        boolean hasError;
        Throwable error;
        boolean firstFrameRendered;

        /**
         * Copies all twelve fields, so the new record is an exact duplicate. onFocusLost uses it
         * to stack a resumeOnFocus variant over the paused record.
         */
        PlayerStateBuilder copyFrom(PlayerStateBuilder source) {
            this.position = source.position;
            this.duration = source.duration;
            this.bufferedPosition = source.bufferedPosition;
            this.initialized = source.initialized;
            this.playing = source.playing;
            this.paused = source.paused;
            this.buffering = source.buffering;
            this.pendingResume = source.pendingResume;
            this.resumeOnFocus = source.resumeOnFocus;
            this.hasError = source.hasError;
            this.error = source.error;
            this.firstFrameRendered = source.firstFrameRendered;
            return this;
        }

        /**
         * Carries over only position, duration and firstFrameRendered, and every other field keeps
         * its default. A transition built on it therefore drops buffering, bufferedPosition (back
         * to 0), pendingResume, resumeOnFocus, any error and the initialized mark.
         */
        PlayerStateBuilder copyProgressFrom(PlayerStateBuilder source) {
            this.position = source.position;
            this.duration = source.duration;
            this.firstFrameRendered = source.firstFrameRendered;
            return this;
        }

        PlayerStateBuilder setFirstFrameRendered(boolean rendered) {
            this.firstFrameRendered = rendered;
            return this;
        }

        /**
         * A null error clears hasError but leaves playing and paused untouched; a non-null one
         * forces both to false.
         */
        PlayerStateBuilder setError(Throwable error) {
            this.error = error;
            this.hasError = error != null;
            if (hasError) {
                this.playing = false;
                this.paused = false;
            }
            return this;
        }

        PlayerStateBuilder setBufferedPosition(long buffered) {
            this.bufferedPosition = buffered;
            return this;
        }

        PlayerStateBuilder setPosition(long position) {
            this.position = position;
            return this;
        }

        PlayerStateBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        PlayerStateBuilder setBuffering(boolean buffering) {
            this.buffering = buffering;
            return this;
        }

        PlayerStateBuilder setPendingResume(boolean pending) {
            this.pendingResume = pending;
            return this;
        }

        PlayerStateBuilder setResumeOnFocus(boolean resume) {
            this.resumeOnFocus = resume;
            return this;
        }

        PlayerStateBuilder markInitialized() {
            this.initialized = true;
            return this;
        }

        /**
         * Keeps playing and paused exclusive only when turning one on: setPlaying(false) leaves
         * paused as it was, and setPaused mirrors this.
         */
        PlayerStateBuilder setPlaying(boolean playing) {
            this.playing = playing;
            if (playing) {
                this.paused = false;
            }
            return this;
        }

        PlayerStateBuilder setPaused(boolean paused) {
            this.paused = paused;
            if (paused) {
                this.playing = false;
            }
            return this;
        }
    }

    /**
     * Holds records in order with the current one last. Transitions clear it and push one record,
     * so it normally has a single entry. onFocusLost is the only method that pushes onto a stack
     * that is not empty.
     */
    private static class PlayerStateStack {
        private LinkedList<PlayerStateBuilder> states = new LinkedList<>();

        PlayerStateBuilder getCurrentState() {
            if (states.isEmpty()) {
                // Reads never see an empty stack. After reset or release clear it, the next read
                // creates and stores a record with playing false, position -1 and duration 0.
                PlayerStateBuilder initialState = new PlayerStateBuilder().markInitialized();
                pushState(initialState);
                return initialState;
            }
            return states.getLast();
        }

        void pushState(PlayerStateBuilder builder) {
            states.add(builder);
        }

        void clearStates() {
            states.clear();
        }
    }

    /**
     * Stored by setHost and cleared by detach. This class calls none of its methods itself, so
     * callers reach it through getHost.
     */
    public interface PlayerHost {
        void onMediaSwitched(AdError2 error, AdData adData);
        void onMediaPrepared(PlaybackRange range, AdData adData);
        List<PlayInfo> getPlayInfoList(OnlineResource resource);
        List<com.google.android.exoplayer2.ui.AdOverlayInfo> getTrackList();
        AdData getPlaybackMedia();
        boolean isLocked();
        OnlineResource getCurrentResource();
        boolean isAutoPlay();
        boolean isControlsVisible();
        boolean isFullscreen();
        String getCurrentTitle();
        UserTextListener getRenderConfig();
        FrameLayout getVideoContainer();
        PlaybackParams getPlayerConfig();
        /**
         * Whether the play infos may be fetched again after a playback error.
         */
        default boolean canRetry() {
            return true;
        }
    }

    /**
     * Every callback has an empty default, so an implementation overrides only the events it
     * needs. Some callbacks carry the player and some do not.
     */
    public interface PlayerListener {
        default void onAttached(BasePlayer player) {
        }
        default void onReset() {
        }
        default void onPlayingChanged(BasePlayer player, boolean isPlaying) {
        }
        default void onError(BasePlayer player, Throwable error) {
        }
        default void onFirstFrameRendered(BasePlayer player) {
        }
        default void onEnded(BasePlayer player) {
        }
        default void onPaused(BasePlayer player) {
        }
        default void onPlayStarted(BasePlayer player, long position, long duration) {
        }
        default void onProgress(BasePlayer player, long position, long duration, long bufferedPosition) {
        }
        default void onReleased(BasePlayer player) {
        }
        default void onVideoSizeChanged(BasePlayer player, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        }
        default void onBufferingChanged(BasePlayer player, boolean isBuffering) {
        }
        default void onDecoderInitialized(BasePlayer player, int trackType, int timestampMs, int inputSize) {
        }
        default void onRepeatModeChanged(int repeatMode) {
        }
        default void onTimeChanged(BasePlayer player, long timeMs) {
        }
        default void onTracksChanged(BasePlayer player, TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        }
        default void onLoadingChanged(BasePlayer player, boolean isLoading) {
        }
        default void onPositionDiscontinuity(int reason) {
        }
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
        default void onRetry(BasePlayer player, boolean connected) {
        }
    }

    /**
     * Called by seekTo with the already clamped target, before seekTo pauses for the end case or
     * resumes.
     */
    protected void onSeekTo(long positionMs) {
    }

    /**
     * Runs only when pauseIfPlaying found the current record playing, and before pausePlayback
     * replaces that record.
     */
    protected void onBeforePause() {
    }

    /**
     * resumePlayback asks this before startPlayback; on true, it marks buffering after playback
     * starts. suspendPlayback also calls it from a posted runnable.
     */
    protected boolean canResumePlayback() {
        return false;
    }


    public int getRendererCount() {
        return 0;
    }

    public boolean hasVideo() {
        return false;
    }

    public boolean canSeek() {
        return false;
    }

    public boolean isSeekable() {
        return false;
    }

    public boolean isLive() {
        return false;
    }

    public void setMuted(boolean muted) {
        this.playing = muted;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isPlayerControlDecoder() {
        return false;
    }

    public void setPlayerControlDecoder(boolean playerControlDecoder) {
    }

    /**
     * How many times playback may be retried after an error; no limit unless a player sets one.
     */
    public int getRetryLimit() {
        return Integer.MAX_VALUE;
    }

    /**
     * Drops the playback state and the player, keeping host and listeners, which hear onReset.
     */
    public void reset() {
        stopInternal();
        // stopInternal runs first so it acts on the old record; after the clear, the next state
        // read builds a fresh initial record.
        stateStack.clearStates();
        for (PlayerListener listener : snapshotListeners()) {
            listener.onReset();
        }
    }

    /**
     * Listeners are iterated over a copy, so a callback may add or remove listeners without
     * breaking the loop. Posted runnables take the copy when they run, not when they are posted.
     */
    protected List<PlayerListener> snapshotListeners() {
        return new ArrayList<>(this.listeners);
    }

    /**
     * Delivered synchronously on the caller's thread, with isLoading evaluated once for all
     * listeners.
     */
    public void notifyLoadingChanged() {
        boolean isLoading = this.isLoading();
        for (PlayerListener listener : this.snapshotListeners()) {
            listener.onLoadingChanged(this, isLoading);
        }
    }

    /**
     * Reached only through the runnable that seekTo posts, so listeners hear the new time after
     * seekTo has returned.
     */
    private void notifyTimeChanged(long time) {
        for (PlayerListener listener : this.snapshotListeners()) {
            listener.onTimeChanged(this, time);
        }
    }

    protected void setBuffering(final boolean isBuffering) {
        // The flag goes onto the current record at once, so isBufferingState sees it immediately,
        // while listeners hear onBufferingChanged later on the handler.
        this.stateStack.getCurrentState().buffering = isBuffering;
        Log.e("NEWPlayer", "onBuffering: " + isBuffering);
        this.handler.post(new Runnable() {
            public void run() {
                for (PlayerListener listener : BasePlayer.this.snapshotListeners()) {
                    listener.onBufferingChanged(BasePlayer.this, isBuffering);
                }
            }
        });
    }

    /**
     * Stops at once through stopInternal. The canResumePlayback check waits for the handler and
     * runs only if the current record is still playing by then.
     */
    void suspendPlayback() {
        this.stopInternal();
        this.handler.post(new Runnable() {
            public void run() {
                if (BasePlayer.this.isPlaybackStarted()) {
                    BasePlayer.this.canResumePlayback();
                }
            }
        });
    }

    public void notifyRepeatModeChanged(int mode) {
        for (PlayerListener listener : this.snapshotListeners()) {
            listener.onRepeatModeChanged(mode);
        }
    }

    /**
     * Same test as hasStarted and the inverse of isStopped; all three read the current record,
     * unlike isPlaying.
     */
    public boolean isPlaybackStarted() {
        return this.stateStack.getCurrentState().playing;
    }

    public void notifyTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        for (PlayerListener listener : this.snapshotListeners()) {
            listener.onTracksChanged(this, trackGroups, trackSelections);
        }
    }

    public void notifyDecoderInitialized(int trackType, int timestampMs, int initializationDurationMs) {
        for (PlayerListener listener : this.snapshotListeners()) {
            listener.onDecoderInitialized(this, trackType, timestampMs, initializationDurationMs);
        }
    }

    public void notifyPlayerStateChanged(boolean playWhenReady, int playbackState) {
        for (PlayerListener listener : this.snapshotListeners()) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public void notifyVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.e("NEWPlayer", "onVideoSizeChanged");
        for (PlayerListener listener : this.snapshotListeners()) {
            listener.onVideoSizeChanged(this, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    public void notifyPositionDiscontinuity(int reason) {
        for (PlayerListener listener : this.snapshotListeners()) {
            listener.onPositionDiscontinuity(reason);
        }
    }

    public void handleFirstFrame() {
        Log.e("NEWPlayer", "onRenderedFirstFrame");
        // The flag survives pause and play because copyProgressFrom carries it, and stopInternal
        // clears it.
        this.stateStack.getCurrentState().setFirstFrameRendered(true);
        for (PlayerListener listener : this.snapshotListeners()) {
            listener.onFirstFrameRendered(this);
        }
    }

    protected void post(Runnable runnable) {
        this.handler.post(runnable);
    }

    public boolean isBuffering() {
        return this.buffering;
    }

    /**
     * onAttached is posted, so a listener added right after setHost in the same message still
     * receives it, because the snapshot is taken when the runnable runs.
     */
    public void setHost(PlayerHost host) {
        this.host = host;
        this.handler.post(new Runnable() {
            public void run() {
                for (PlayerListener listener : BasePlayer.this.snapshotListeners()) {
                    listener.onAttached(BasePlayer.this);
                }
            }
        });
    }

    /**
     * The base behaviour only clears firstFrameRendered on the current record. reset,
     * suspendPlayback, setPlayingState(true), a refused resumePlayback, onFocusLost(true),
     * handleError and release all go through it, so an override runs on each of those paths.
     */
    protected void stopInternal() {
        Log.e("NEWPlayer", "releaseInternal");
        this.stateStack.getCurrentState().setFirstFrameRendered(false);
    }

    public void addListener(PlayerListener listener) {
        this.listeners.add(listener);
    }

    public boolean isPlaying() {
        return this.playing;
    }

    protected boolean hasStarted() {
        return this.stateStack.getCurrentState().playing;
    }

    /**
     * Both values end in pauseIfPlaying. A true value only runs stopInternal before it, and
     * neither value starts playback.
     */
    public final void setPlayingState(boolean playWhenReady) {
        if (playWhenReady) {
            this.stopInternal();
        }
        this.pauseIfPlaying();
    }

    public final void pauseIfPlaying() {
        // A no-op unless the current record is playing, so onBeforePause and onPaused never fire
        // for a player that is already paused or stopped.
        if (!this.hasStarted()) {
            return;
        }
        onBeforePause();
        this.pausePlayback();
    }

    /**
     * 0 until updateProgress sets it; handleEnded may lower it to the last position.
     */
    public long getDuration() {
        return this.stateStack.getCurrentState().duration;
    }

    protected void pausePlayback() {
        Log.e("NEWPlayer", "onPaused");
        PlayerStateBuilder currentState = this.stateStack.getCurrentState();
        // The stack becomes one paused record with the old progress, so resumeOnFocus,
        // pendingResume, buffering and any error are dropped. onPaused is then posted.
        this.stateStack.clearStates();
        this.stateStack.pushState(new PlayerStateBuilder()
                .copyProgressFrom(currentState)
                .setPaused(true));
        this.handler.post(new Runnable() {
            public void run() {
                for (PlayerListener listener : BasePlayer.this.snapshotListeners()) {
                    listener.onPaused(BasePlayer.this);
                }
            }
        });
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void removeListener(PlayerListener listener) {
        this.listeners.remove(listener);
    }

    public long getBufferedPosition() {
        return this.stateStack.getCurrentState().bufferedPosition;
    }

    public long getPosition() {
        return this.stateStack.getCurrentState().position;
    }

    public PlayerHost getHost() {
        return this.host;
    }

    public void resumePlayback() {
        // Does nothing while the current record is playing; PlayerManager.requestPlay decides
        // whether this player may play.
        if (!isStopped()) {
            return;
        }
        if (PlayerManager.getInstance().requestPlay(this)) {
            boolean shouldShowBuffering = canResumePlayback();
            this.startPlayback();
            // Buffering must be set after startPlayback, because startPlayback builds its record
            // with copyProgressFrom, which would drop a buffering flag set earlier.
            if (shouldShowBuffering) {
                this.setBuffering(true);
            }
        } else {
            // When refused, the player stops and stores a paused record with resumeOnFocus, so a
            // later onFocusRecovered calls resumePlayback again.
            this.stopInternal();
            PlayerStateBuilder currentState = this.stateStack.getCurrentState();
            this.stateStack.clearStates();
            this.stateStack.pushState(new PlayerStateBuilder()
                    .copyProgressFrom(currentState)
                    .setPaused(true)
                    .setResumeOnFocus(true));
        }
    }

    protected boolean isStopped() {
        return !this.stateStack.getCurrentState().playing;
    }

    protected void startPlayback() {
        Log.e("NEWPlayer", "onPlayed");
        PlayerStateBuilder currentState = this.stateStack.getCurrentState();
        this.stateStack.clearStates();
        this.stateStack.pushState(new PlayerStateBuilder()
                .copyProgressFrom(currentState)
                .setPlaying(true));
        // The runnable captures the record object, so onPlayStarted reports the position and
        // duration it holds when the runnable runs. Updates from updateProgress in between are
        // seen, but a record created by a later transition is not.
        final PlayerStateBuilder playingState = this.stateStack.getCurrentState();
        this.handler.post(new Runnable() {
            public void run() {
                for (PlayerListener listener : BasePlayer.this.snapshotListeners()) {
                    listener.onPlayStarted(BasePlayer.this, playingState.position, playingState.duration);
                }
            }
        });
    }

    public void detach() {
        // Only the host and the PlayerManager binding are dropped; listeners and state stay, and
        // onReleased is posted to them.
        this.host = null;
        PlayerManager.getInstance().unbindPlayer(this);
        this.handler.post(new Runnable() {
            public void run() {
                for (PlayerListener listener : BasePlayer.this.snapshotListeners()) {
                    listener.onReleased(BasePlayer.this);
                }
            }
        });
    }

    void onFocusLost(boolean shouldStop) {
        Log.e("NEWPlayer", "onPlayerFocusLost" + hashCode());
        if (shouldStop) {
            stopInternal();
        }
        // These clears happen whether or not the player was playing. When shouldStop is true,
        // stopInternal has already cleared firstFrameRendered before the pause copies it.
        stateStack.getCurrentState()
            .setBufferedPosition(0L)
            .setBuffering(false);

        if (!hasStarted()) {
            return;
        }

        // pauseIfPlaying replaces the stack with a paused record whose resumeOnFocus is false, so
        // the copy pushed on top is what carries resumeOnFocus true. For example, playing at 5000
        // leaves a paused record at 5000 with a second record at 5000, flagged to resume, over it.
        pauseIfPlaying();
        stateStack.pushState(new PlayerStateBuilder()
            .copyFrom(stateStack.getCurrentState())
            .setResumeOnFocus(true));
    }

    void onFocusRecovered() {
        Log.e("NEWPlayer", "onPlayerFocusRecover" + hashCode());
        PlayerStateBuilder state = stateStack.getCurrentState();

        // resumeOnFocus comes from onFocusLost or a refused resumePlayback; even then,
        // resumePlayback may return early or be refused again.
        if (!state.resumeOnFocus) {
            return;
        }

        resumePlayback();
    }

    protected void updateProgress(final long position, final long duration, final long bufferedPosition) {
        final PlayerStateBuilder state = stateStack.getCurrentState();

        // pendingResume is set only when the position is within the duration. At 4000 of 10000 it
        // is set, so the next seekTo below the end calls resumePlayback. At 12000 of 10000 the
        // values are stored but pendingResume stays as it was. Position 0 with duration 0 also
        // sets it.
        if (position <= duration) {
            state.setPosition(position)
                .setDuration(duration)
                .setBufferedPosition(bufferedPosition)
                .setPendingResume(true);
        } else {
            state.setPosition(position)
                .setDuration(duration)
                .setBufferedPosition(bufferedPosition);
        }

        // Listeners are called synchronously with the values just stored.
        for (PlayerListener listener : snapshotListeners()) {
            listener.onProgress(this, state.position, state.duration, state.bufferedPosition);
        }
    }

    public boolean isBufferingState() {
        return stateStack.getCurrentState().buffering;
    }

    protected void handleEnded() {
        PlayerStateBuilder previousState = stateStack.getCurrentState();
        long endPosition = previousState.position;
        stateStack.clearStates();

        // The ended record is not playing and has pendingResume set, so a later seekTo short of
        // the end resumes playback.
        PlayerStateBuilder endedState = new PlayerStateBuilder()
            .copyProgressFrom(previousState)
            .setPendingResume(true);

        // A known last position replaces the duration: position 29800 with duration 30000 stores
        // duration 29800. A position of -1 or 0 leaves the duration as it was.
        if (endPosition > 0) {
            endedState.setDuration(endPosition);
        }

        stateStack.pushState(endedState);
        Log.e("NEWPlayer", "onEnded");

        // Delivered synchronously here, but when seekTo reaches the end, this whole method runs
        // from a posted runnable.
        for (PlayerListener listener : snapshotListeners()) {
            listener.onEnded(this);
        }
    }

    public void handleError(Throwable error) {
        error.printStackTrace();
        stopInternal();

        PlayerStateBuilder previousState = stateStack.getCurrentState();
        stateStack.clearStates();
        // The new record holds only progress and the error, so playing and paused are false and
        // resumeOnFocus and pendingResume are cleared.
        stateStack.pushState(new PlayerStateBuilder()
            .copyProgressFrom(previousState)
            .setError(error));

        for (PlayerListener listener : snapshotListeners()) {
            listener.onError(this, error);
        }
    }

    /**
     * When the duration is above 0, the target is clamped down to it. With a duration of 30000,
     * seeking to 45000 becomes 30000, equals the duration, and is treated as the end. Seeking to
     * 10000 calls onSeekTo and resumes if pendingResume is set. No clamping happens while the
     * duration is unknown (0).
     */
    public void seekTo(long position) {
        PlayerStateBuilder state = stateStack.getCurrentState();
        long targetPosition = position;
        long duration = state.duration;

        if (duration > 0 && targetPosition > duration) {
            targetPosition = duration;
        }

        // Only the current record is changed in place; bufferedPosition drops to 0 until the next
        // updateProgress.
        state.setPosition(targetPosition).setBufferedPosition(0L);
        final long timeMs = targetPosition;
        handler.post(() -> notifyTimeChanged(timeMs));

        if (duration > 0 && targetPosition == duration) {
            onSeekTo(targetPosition);
            // At the end, the player is paused now and handleEnded is posted, so the ended record
            // replaces the paused one after seekTo returns.
            pauseIfPlaying();
            handler.post(new Runnable() {
                public void run() {
                    handleEnded();
                }
            });
        } else {
            onSeekTo(targetPosition);
            // pendingResume is read from the record taken at the start of seekTo. It is cleared
            // before resumePlayback, which itself returns early if the record is already playing.
            if (state.pendingResume) {
                state.setPendingResume(false);
                resumePlayback();
            }
        }
    }

    public void release() {
        Log.e("NEWPlayer", "release");
        stopInternal();
        // Listeners are cleared and pending handler messages removed, so posted callbacks such as
        // onPaused never run after release. The stack is then emptied and PlayerManager forgets
        // the player.
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        stateStack.clearStates();
        PlayerManager.getInstance().removePlayer(this);
    }



}
