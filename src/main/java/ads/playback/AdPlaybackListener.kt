package ads.playback

import android.net.Uri
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import f4.i1_2
import f4.w1_2
import i5.a_2
import app.functional.p_2

/**
 * Joins the IMA SDK event and error listeners with playback callbacks, so one object can receive
 * both.
 */
interface AdPlaybackListener : AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    fun setCallback(host: AdsCallbacks.Listener)

    fun onChunkLoad(adGroupIndex: Int, uri: Uri, adGroupIndex1: Int)

    fun onLoad(player: i1_2, timeline: w1_2, window: w1_2.b_2, callback: p_2<a_2, Long, Int>)

    fun onStateChanged(state: Int)

    fun onFinished()

    fun onSpeedsChanged(speeds: List<Float>)

    /**
     * Shared singleton in which every callback, including the IMA ones, does nothing.
     */
    object NoOpListener : AdPlaybackListener {

        override fun setCallback(host: AdsCallbacks.Listener) {
        }

        override fun onChunkLoad(adGroupIndex: Int, uri: Uri, adGroupIndex1: Int) {
        }

        override fun onLoad(
            player: i1_2,
            timeline: w1_2,
            window: w1_2.b_2,
            callback: p_2<a_2, Long, Int>
        ) {
        }

        override fun onStateChanged(state: Int) {
        }

        override fun onFinished() {
        }

        override fun onSpeedsChanged(speeds: List<Float>) {
        }

        // The IMA parameters are nullable, and null is ignored like any other event.
        override fun onAdError(adError: AdErrorEvent?) {
        }

        override fun onAdEvent(event: AdEvent?) {
        }
    }
}
