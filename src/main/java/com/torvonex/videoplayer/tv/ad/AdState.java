package com.torvonex.videoplayer.tv.ad;

/**
 * Whether a video ad holds the screen. The legacy player (newplay.PlayerFragment) sets it when an
 * ad break pauses the content and clears it when the content resumes or the player goes.
 */
public final class AdState {
    public static boolean isAdPlaying;

    private AdState() {
    }
}
