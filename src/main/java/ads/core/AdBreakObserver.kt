package ads.core

import ad.vast.AdBreak
import app.auth.PlaybackProgress

/**
 * Hears an ad break load (with the time left until it plays) or fail, and the content progress
 * that brings it on.
 */
interface AdBreakObserver {
    fun onAdBreakLoaded(breakData: AdBreak?, remainingTime: Long)

    fun onAdBreakError(breakData: AdBreak?, errorDetails: AdErrorDetails?)

    fun onProgress(progress: PlaybackProgress)
}
