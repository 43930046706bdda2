package ad.tracking

import ad.vast.AdEventSet
import ads.core.AdErrorDetails
import android.util.Log
import android.view.View
import com.iab.omid.library.partner.adsession.AdSession

/**
 * Opens a verification session for one resource on the ad's view and follows the ad's playback
 * in it; the session is started by the first player event and finished by [release].
 */
class PixelTracker(
    private val factory: VerificationSessionFactory,
    private val view: View,
    override val adEventSet: AdEventSet,
    private val isDisplay: Boolean
) : IAdPixelTracker {
    private var session: AdSession? = factory.createSession(view.context, adEventSet, !isDisplay)
    private var owner: AdEventTracker? = null
    private var started = false

    /** The last player event the session got, with the playback metrics. */
    var lastEvent: String? = null
        private set
    var duration = 0f
        private set
    var volume = 0f
        private set
    var skipOffset = 0L
        private set

    override fun hasVerification(): Boolean = session != null

    override fun attach(tracker: AdEventTracker) {
        owner = tracker
    }

    private fun event(name: String) {
        val s = session ?: return
        if (!started) {
            s.start()
            started = true
        }
        lastEvent = name
    }

    override fun setMetrics(duration: Float, volume: Float, skipOffset: Long) {
        this.duration = duration
        this.volume = volume
        this.skipOffset = skipOffset
        event("start")
    }

    override fun loaded() = event("loaded")
    override fun firstQuartile() = event("firstQuartile")
    override fun midpoint() = event("midpoint")
    override fun thirdQuartile() = event("thirdQuartile")
    override fun complete() = event("complete")
    override fun click() = event("click")
    override fun buffering(started: Boolean) = event(if (started) "bufferStart" else "bufferFinish")
    override fun pause() = event("pause")
    override fun resume() = event("resume")
    override fun skip() = event("skipped")

    override fun volumeChange(volume: Float) {
        this.volume = volume
        event("volumeChange")
    }

    override fun recordError(details: Map<String, String>, code: AdErrorDetails.AdErrorCode) {
        if (session == null) return
        Log.w("PixelTracker", "verification error ${code.value}: $details")
        lastEvent = "error"
    }

    /** Finishes the session once; later events are ignored. */
    override fun release() {
        session?.finish()
        session = null
        owner = null
    }
}
