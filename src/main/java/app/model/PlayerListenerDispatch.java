package app.model;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Every method here has an empty body. Calling one never reaches the listener. BasePlayer notifies
 * its listeners directly, over a copied list, so these hooks have no effect on dispatch.
 */
public final class PlayerListenerDispatch {
    public static void dispatchReset(BasePlayer.PlayerListener listener) {
    }

    public static void dispatchPlayingChanged(BasePlayer.PlayerListener playerListener, BasePlayer simpleExoPlayer, boolean playing) {
    }

    public static void dispatchTimeChanged(BasePlayer.PlayerListener playerListener, BasePlayer simpleExoPlayer, long timeMs) {
    }

    public static void dispatchDecoderInitialized(BasePlayer.PlayerListener listener, BasePlayer playbackPipeline, int trackType, int decoderInitSum, int decoderInitCount) {
    }

    public static void dispatchVideoSizeChanged(BasePlayer.PlayerListener listener, BasePlayer playbackPipeline, int videoSignalWidth, int videoSignalHeight, int videoTrackAppliedTransformations, float pixelRatio) {
    }

    public static void dispatchTracksChanged(BasePlayer.PlayerListener listener, BasePlayer playbackPipeline, TrackGroupArray videoRenderersCount, com.google.android.exoplayer2.trackselection.TrackSelectionArray videoTracks) {
    }

    public static void dispatchPlayerStateChanged(BasePlayer.PlayerListener listener, boolean reportError, int videoSignalWidth) {
    }

    public static void dispatchAudioSessionChanged(BasePlayer.PlayerListener listener, int audioSessionId) {
    }

    public static void dispatchLoadingChanged(BasePlayer.PlayerListener listener, BasePlayer playbackPipeline, boolean hasVideo) {
    }

    public static void dispatchRenderedFirstFrame(BasePlayer.PlayerListener listener, BasePlayer simpleExoPlayer) {
    }

    public static void dispatchRepeatModeChanged(BasePlayer.PlayerListener listener, int repeatMode) {
    }
}
