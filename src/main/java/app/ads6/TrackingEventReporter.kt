/*
 * Turns ad tracking callbacks into analytics events. Each event URL first goes through the
 * caller's transformer. Its query parameters become the event's params, and the ad source's params
 * are added on top. Video lifecycle events use the tertiary engagement filter and all others the
 * secondary one. Every event is marked immediate before Analytics.track.
 */
package app.ads6

import ad.vast.TrackingEvent as TrackerEvent
import ads.core.TrackerSender
import android.net.UrlQuerySanitizer
import android.text.TextUtils
import app.ads.AdData
import analytics.Analytics
import analytics.AnalyticsEvent
import app.analytics2.EngagementTracker
import app.functional.UnaryFunction

internal class TrackingEventReporter(private val adData: AdData) : TrackerSender {

    companion object {
        /**
         * Names that onVideoAdEvent prefixes, e.g. "mute" is tracked as "video_ad_mute".
         */
        private val prefixedEvents = setOf("mute", "unmute", "playerExpand", "playerCollapse", "skip_shown")
        /**
         * Matched against the final name, so prefixed names like "video_ad_mute" fall to the
         * secondary filter.
         */
        private val videoEvents = setOf("start", "complete", "pause", "resume", "Error")
    }

    private fun trackEvent(name: String, payload: String) {
        val customParams = LinkedHashMap<String, String>()
        val sanitizer = UrlQuerySanitizer()
        // Without this the sanitizer keeps only registered parameters, and none are registered
        // here.
        sanitizer.allowUnregisteredParamaters = true
        sanitizer.parseUrl(payload)
        val unfiltered = sanitizer.parameterSet
        for (key in unfiltered) {
            val value = sanitizer.getValue(key)
            // skip values that are still unexpanded "[macro]" placeholders
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)
                    && !(value.startsWith("[") && value.endsWith("]"))) {
                customParams[key] = value
            }
        }
        // Added last, so ad source params overwrite URL parameters with the same key.
        customParams.putAll(adData.adSource.params)

        val eventFilter = if (videoEvents.contains(name)) {
            EngagementTracker.getTertiaryEventFilter()
        } else {
            EngagementTracker.getSecondaryEventFilter()
        }
        val event: AnalyticsEvent = AnalyticsEvent(name, eventFilter)
        event.params.putAll(customParams)
        Analytics.track(EngagementTracker.addImmediateFlag(event))
    }

    override fun onVideoAdEvent(event: TrackerEvent, urlTransformer: UnaryFunction<in String, String>) {
        val prefix = if (prefixedEvents.contains(event.name.value)) "video_ad_" else ""
        trackEvent(prefix + event.name.value, urlTransformer.invoke(event.url))
    }

    override fun onPlayerEvent(event: TrackerEvent, urlTransformer: UnaryFunction<in String, String>) {
        trackEvent(event.name.value, urlTransformer.invoke(event.url))
    }
}
