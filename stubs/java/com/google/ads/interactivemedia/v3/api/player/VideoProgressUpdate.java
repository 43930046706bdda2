// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate (the SDK is not served by any registry).
package com.google.ads.interactivemedia.v3.api.player;

public final class VideoProgressUpdate {
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1L, -1L);

    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }

    public long getCurrentTimeMs() { return currentTimeMs; }

    public long getDurationMs() { return durationMs; }

    public float getCurrentTime() { return currentTimeMs / 1000f; }

    public float getDuration() { return durationMs / 1000f; }

    @Override
    public boolean equals(Object o) {
        return o instanceof VideoProgressUpdate && ((VideoProgressUpdate) o).currentTimeMs == currentTimeMs
                && ((VideoProgressUpdate) o).durationMs == durationMs;
    }

    @Override
    public int hashCode() { return (int) (currentTimeMs * 31 + durationMs); }

    @Override
    public String toString() { return "VideoProgressUpdate [time=" + currentTimeMs + ", duration=" + durationMs + "]"; }
}
