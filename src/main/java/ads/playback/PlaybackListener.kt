package ads.playback

import android.net.Uri
import android.os.Handler
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import ads.core.AdError2
import ad.tracking.AdEvent2
import f4.i1_2
import f4.w1_2
import i5.a_2

/**
 * Receives ad events and errors from both the IMA SDK listener interfaces and the ads.core ones,
 * through its four supertypes.
 */
interface PlaybackListener : AdEvent2.AdEventDispatcher, AdEvent.AdEventListener,
    AdError2.AdErrorListener, AdErrorEvent.AdErrorListener {

    /**
     * The host passed here is tied to the source being loaded.
     */
    fun loadSource(uri: Uri, host: AdsBehaviour.AdsHost)

    fun shouldRetry(player: i1_2, timeline: w1_2, window: w1_2.b_2): Boolean

    fun addListener(listener: AdEvent2.AdEventDispatcher)

    fun removeListener(listener: AdError2.AdErrorListener)

    fun canSeek(period: Int, expectedStartDurationMs: Int): Boolean

    fun onChunkLoaded(currentAdIndex: Int, currentAdInfo: Int, uri: Uri, variant: Int)

    fun onLoadStarted(player: i1_2)

    fun onLoadCompleted(player: i1_2, prevTimeline: w1_2, window: w1_2.b_2)

    fun getRetryDelay(
        player: i1_2,
        timeline: w1_2,
        window: w1_2.b_2,
        periodInfoElapsedRealtimeMs: Long
    ): Long

    fun registerCallback(host: AdsCallbacks.Listener, handler: Handler)

    fun reset()

    fun setPlaybackSpeeds(speeds: List<Float>)

    fun mapIndex(index: Int): Int

    fun isAvailable(currentAdIndex: Int, currentAdInfo: Int): Boolean

    fun calculateBitrate(period: Int, desiredBitrate: Double, player: i1_2, timeline: w1_2, window: w1_2.b_2): Int

    /**
     * The esLive flag is passed through as given; no behaviour is fixed here.
     */
    fun shouldSkip(value: Long, duration: Long, esLive: Boolean): Boolean

    fun getPeriodInfo(currentPeriodUid: Any, stateChangeNotificationTimeMs: LongArray): a_2

    fun release()

    fun seekTo(value: Long)

    fun getListener(): AdPlaybackListener

    /**
     * Fallbacks for implementations: onDetached does nothing, and shouldHandleSeek always returns
     * false whatever the indices.
     */
    object Helpers {

        fun onDetached(listener: PlaybackListener) {

        }

        fun shouldHandleSeek(listener: PlaybackListener, adGroupIndex: Int, adIndexInAdGroup: Int): Boolean {
            return false
        }
    }
}
