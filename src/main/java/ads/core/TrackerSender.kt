package ads.core

import ad.vast.TrackingEvent
import app.functional.UnaryFunction

/**
 * Receives the tracking pixels of an ad as they fire, with the function that expands the
 * pixel's macros: video ad events and player events.
 */
interface TrackerSender {
    fun onVideoAdEvent(event: TrackingEvent, urlTransformer: UnaryFunction<in String, String>)

    fun onPlayerEvent(event: TrackingEvent, urlTransformer: UnaryFunction<in String, String>)
}


