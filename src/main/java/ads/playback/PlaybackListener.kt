/*
 * Declares the contract for a component that resolves ad sources, decides whether and when to
 * retry loading, maps and checks ad indices, picks bitrates and skips, and builds the
 * AdPlaybackState for a set of ad group times. getListener exposes the AdPlaybackListener it pairs
 * with, and registerCallback attaches a host together with the Handler its callbacks run on.
 * reset, release and seekTo act on its playback state. Only Helpers carries code here.
 */
package ads.playback

import android.net.Uri
import android.os.Handler
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import ads.core.AdError2
import ad.tracking.AdEvent2
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ads.AdPlaybackState

/**
 * Receives ad events and errors from both the IMA SDK listener interfaces and the ads.core ones,
 * through its supertypes and onError.
 */
interface PlaybackListener : AdEvent2.Listener, AdEvent.AdEventListener,
    AdErrorEvent.AdErrorListener {

    fun onError(error: AdError2)

    fun loadSource(uri: Uri, callback: AdsResponseSource.Callback)

    /**
     * All three arguments are nullable, so implementations must decide retries even before a
     * player or timeline exists.
     */
    fun shouldRetry(player: Player?, timeline: Timeline?, window: Timeline.Window?): Boolean

    fun addListener(listener: AdEvent2.Listener?)

    fun removeListener(listener: AdError2.AdErrorListener?)

    fun canSeek(adGroupIndex: Int, adIndexInAdGroup: Int): Boolean

    fun onChunkLoaded(currentAdIndex: Int, currentAdInfo: Int, uri: Uri, variant: Int)

    fun onLoadStarted(player: Player)

    fun onLoadCompleted(player: Player?, prevTimeline: Timeline?, window: Timeline.Window?)

    /**
     * Unlike shouldRetry, every argument here is non-null, and the elapsed realtime is in
     * milliseconds.
     */
    fun getRetryDelay(
        player: Player,
        timeline: Timeline,
        window: Timeline.Window,
        periodInfoElapsedRealtimeMs: Long
    ): Long

    fun registerCallback(host: AdsBehaviour.AdsHost, handler: Handler)

    fun reset()

    fun setPlaybackSpeeds(speeds: List<Float>)

    fun mapIndex(index: Int): Int

    fun isAvailable(adGroupIndex: Int, adIndexInAdGroup: Int): Boolean

    fun calculateBitrate(podIndex: Int, timeOffsetSeconds: Double, player: Player, timeline: Timeline, window: Timeline.Window): Int

    fun shouldSkip(value: Long, duration: Long, esLive: Boolean): Boolean

    /**
     * adGroupTimesUs holds one start time per ad group in microseconds, matching the unit
     * AdPlaybackState uses.
     */
    fun getPeriodInfo(adsId: Any, adGroupTimesUs: LongArray): AdPlaybackState

    fun release()

    fun seekTo(value: Long)

    fun getListener(): AdPlaybackListener

    object Helpers {

        fun onDetached(listener: PlaybackListener) {

        }

        /**
         * Returns false for any listener and indices; none of the arguments are read.
         */
        fun shouldHandleSeek(listener: PlaybackListener, adGroupIndex: Int, adIndexInAdGroup: Int): Boolean {
            return false
        }
    }
}
