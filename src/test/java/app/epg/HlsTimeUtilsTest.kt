/*
 * Tests HlsTimeUtils against a live media playlist parsed by ExoPlayer's HlsPlaylistParser. It
 * covers the live edge offset and the conversions between playlist-relative and absolute times,
 * which need the playlist to carry a program date-time.
 */
package app.epg

import android.app.Application
import android.net.Uri
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HlsTimeUtilsTest {

    /**
     * Parses the playlist text and wraps it in an HlsManifest through its non-public constructor,
     * reached by reflection, with no master playlist.
     */
    private fun manifest(playlist: String): HlsManifest {
        val media = HlsPlaylistParser().parse(Uri.parse("https://live.example/index.m3u8"),
            playlist.trimIndent().byteInputStream()) as HlsMediaPlaylist
        val ctor = HlsManifest::class.java.getDeclaredConstructor(HlsMasterPlaylist::class.java, HlsMediaPlaylist::class.java)
        ctor.isAccessible = true
        return ctor.newInstance(null, media)
    }

    private val live = """
        #EXTM3U
        #EXT-X-VERSION:3
        #EXT-X-TARGETDURATION:6
        #EXT-X-MEDIA-SEQUENCE:10
        #EXT-X-PROGRAM-DATE-TIME:2026-01-01T00:00:00.000Z
        #EXTINF:6.0,
        a.ts
        #EXTINF:6.0,
        b.ts
        #EXTINF:6.0,
        c.ts
        #EXTINF:6.0,
        d.ts
        #EXTINF:6.0,
        e.ts
    """

    @Test
    fun liveEdgeIsTheThirdSegmentFromTheEndAndTimesShiftByTheProgramDateTime() {
        val m = manifest(live)
        // Five 6 s segments: the third from the end starts 12 s in.
        assertEquals(12_000L, HlsTimeUtils.getLiveEdgeTimeUs(m))
        // The expected start in milliseconds is what the conversions add and subtract, so both
        // directions must agree: the absolute time of 5 is startMs + 5, and the relative time of
        // that value is 5 again.
        val startMs = m.mediaPlaylist.startTimeUs / 1000L
        assertEquals(startMs + 5L, HlsTimeUtils.toAbsoluteTimeUs(m, 5L))
        assertEquals(5L, HlsTimeUtils.toRelativeTimeUs(m, startMs + 5L))
    }

    @Test
    fun withoutProgramDateTimeNoAbsoluteTimeExists() {
        // With the date-time line removed, both conversions return the same fixed sentinel instead
        // of a shifted time.
        val m = manifest(live.replace("#EXT-X-PROGRAM-DATE-TIME:2026-01-01T00:00:00.000Z\n", ""))
        assertEquals(-9223372036854775807L, HlsTimeUtils.toAbsoluteTimeUs(m, 5L))
        assertEquals(-9223372036854775807L, HlsTimeUtils.toRelativeTimeUs(m, 5L))
    }
}
