package app.epg;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.hls.HlsManifest;

import java.util.List;

import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;

public class HlsTimeUtils
{
    // Start time of the third segment from the end, or of the first one when there are fewer than three.
    public static long getLiveEdgeTimeUs(final HlsManifest manifest) {
        final List<HlsMediaPlaylist.Segment> segments = manifest.mediaPlaylist.segments;
        if (segments != null) {
            if (!segments.isEmpty()) {
                final int size = segments.size();
                // With 5 segments this reads index 2; with 1 or 2 segments it reads index 0.
                final long startTime = segments.get((size >= 3) ? (size - 3) : 0).relativeStartTimeUs;
                return startTime / 1000L;
            }
        }
        // Also returned by both converters below when their check fails.
        return C.TIME_UNSET;
    }
    
    public static long toAbsoluteTimeUs(final HlsManifest manifest, final long time) {
        final HlsMediaPlaylist playlist = manifest.mediaPlaylist;
        if (!playlist.hasProgramDateTime) {
            return C.TIME_UNSET;
        }
        return playlist.startTimeUs / 1000L + time;
    }
    
    public static long toRelativeTimeUs(final HlsManifest manifest, final long time) {
        final HlsMediaPlaylist playlist = manifest.mediaPlaylist;
        if (!playlist.hasProgramDateTime) {
            return C.TIME_UNSET;
        }
        // Inverse of toAbsoluteTimeUs: subtracts the same offset that one adds.
        return time - playlist.startTimeUs / 1000L;
    }
}
