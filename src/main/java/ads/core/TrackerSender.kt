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

    /** The ad's own trackers and its errors (VAST errors too) are video ad events. */
    fun sendEvent(event: TrackingEvent, urlTransformer: (String) -> String?) = onVideoAdEvent(event, expander(urlTransformer))

    fun sendError(event: TrackingEvent, urlTransformer: (String) -> String?) = onVideoAdEvent(event, expander(urlTransformer))

    fun sendVastError(event: TrackingEvent, urlTransformer: (String) -> String?) = onVideoAdEvent(event, expander(urlTransformer))

    /** Ad break trackers and ad break errors are player events. */
    fun track(event: TrackingEvent, urlTransformer: (String) -> String?) = onPlayerEvent(event, expander(urlTransformer))

    fun trackError(event: TrackingEvent, urlTransformer: (String) -> String?) = onPlayerEvent(event, expander(urlTransformer))

    private fun expander(urlTransformer: (String) -> String?) = object : UnaryFunction<String, String> {
        override fun invoke(url: String): String = urlTransformer(url) ?: ""
    }
}


