/*
 * Declares static methods, one per player event, each taking a BasePlayer.PlayerListener and that
 * event's arguments. None of them calls the listener or touches any state, and the class holds no
 * fields.
 */
package app.model;

import com.google.android.exoplayer2.source.TrackGroupArray;

public final class PlayerListenerDispatch {
    public static void dispatchReset(BasePlayer.PlayerListener listener) {
    }

    public static void dispatchPlayingChanged(BasePlayer.PlayerListener listener, BasePlayer player, boolean playing) {
    }

    public static void dispatchTimeChanged(BasePlayer.PlayerListener listener, BasePlayer player, long timeMs) {
    }

    /**
     * Its last two parameters are named for a sum and a count, while
     * PlayerListener.onDecoderInitialized takes a timestamp and an input size in those places.
     */
    public static void dispatchDecoderInitialized(BasePlayer.PlayerListener listener, BasePlayer player, int trackType, int decoderInitSum, int decoderInitCount) {
    }

    public static void dispatchVideoSizeChanged(BasePlayer.PlayerListener listener, BasePlayer player, int videoSignalWidth, int videoSignalHeight, int videoTrackAppliedTransformations, float pixelRatio) {
    }

    public static void dispatchTracksChanged(BasePlayer.PlayerListener listener, BasePlayer player, TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
    }

    public static void dispatchPlayerStateChanged(BasePlayer.PlayerListener listener, boolean playWhenReady, int playbackState) {
    }

    /**
     * PlayerListener declares no audio-session callback, so this method has no listener method to
     * match.
     */
    public static void dispatchAudioSessionChanged(BasePlayer.PlayerListener listener, int audioSessionId) {
    }

    public static void dispatchLoadingChanged(BasePlayer.PlayerListener listener, BasePlayer player, boolean isLoading) {
    }

    public static void dispatchRenderedFirstFrame(BasePlayer.PlayerListener listener, BasePlayer player) {
    }

    public static void dispatchRepeatModeChanged(BasePlayer.PlayerListener listener, int repeatMode) {
    }
}
