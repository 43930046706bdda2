/*
 * Declares the callbacks an ad playback component receives: IMA ad events and errors through its
 * two supertypes, plus chunk loads, timeline loads, state changes, finish and speed changes.
 * NoOpListener implements all of them with empty bodies, so it can be passed wherever a listener
 * is required but no reaction is wanted.
 */
package ads.playback

import android.net.Uri
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ads.AdPlaybackState

interface AdPlaybackListener : AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    fun setCallback(host: AdsBehaviour.AdsHost)

    fun onChunkLoad(timestamp: Int, uri: Uri, duration: Int)

    /**
     * The callback receives an AdPlaybackState and a Long and returns an Int; the window may be
     * null.
     */
    fun onLoad(player: Player, timeline: Timeline, window: Timeline.Window?, callback: Function2<AdPlaybackState, Long, Int>)

    fun onStateChanged(state: Int)

    fun onFinished()

    fun onSpeedsChanged(speeds: List<Float>)

    /**
     * Being an object, this is one shared instance; every override, including the nullable IMA
     * handlers below, drops its input.
     */
    object NoOpListener : AdPlaybackListener {

        override fun setCallback(host: AdsBehaviour.AdsHost) {
        }

        override fun onChunkLoad(timestamp: Int, uri: Uri, duration: Int) {
        }

        override fun onLoad(
            player: Player,
            timeline: Timeline,
            window: Timeline.Window?,
            callback: Function2<AdPlaybackState, Long, Int>
        ) {
        }

        override fun onStateChanged(state: Int) {
        }

        override fun onFinished() {
        }

        override fun onSpeedsChanged(speeds: List<Float>) {
        }

        override fun onAdError(adError: AdErrorEvent?) {
        }

        override fun onAdEvent(event: AdEvent?) {
        }
    }
}
