package ads.core

import ad.tracking.AdEvent2

/**
 * The ads manager of one content playback: plays its ad breaks at their cue points and reports
 * ad events and errors to the registered listeners.
 */
interface Ad3 {
    fun addAdListener(listener: AdError2.AdErrorListener)

    fun removeAdListener(listener: AdError2.AdErrorListener)

    fun addEventListener(listener: AdEvent2.AdEventDispatcher)

    fun removeEventListener(listener: AdEvent2.AdEventDispatcher)

    /** Ad break start times in seconds; -1 for the post-roll. */
    fun getAdCuePoints(): List<Float>

    fun onAdsManagerLoaded(settings: AdsSettings)

    fun start()

    fun pause()

    fun resume()

    fun discardAdBreak()

    fun destroy()
}
