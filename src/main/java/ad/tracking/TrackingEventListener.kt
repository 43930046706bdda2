/*
 * Fires SDK-wide custom trackers for player ad events. The tracker map is parsed from
 * sdk_trackers.xml once, on first use. Each event whose type maps to a TrackingEventType sends
 * every tracker listed for it through the request's trackerSender, with macros filled from the
 * event's params.
 */
package ad.tracking

import ads.util.AdMacroResolver
import ad.vast.TrackingEvent
import ad.vast.TrackingEventType
import ads.core.AdRequest
import android.util.Log
import app.vast.VastParser
import json4.SenderConfig

class TrackingEventListener(
    private val macroResolver: AdMacroResolver,
    private val senderConfig: SenderConfig,
    private val request: AdRequest
) : AdEvent2.AdEventListener {

    private val trackersLazy: Lazy<Map<TrackingEventType, List<TrackingEvent>>?> =
        lazy<Map<TrackingEventType, List<TrackingEvent>>?> {
            VastParser.parseCustomTracking(VastParser.createParser(), senderConfig.openXml("sdk_trackers.xml"))
        }

    private fun replaceMacros(url: String, params: @JvmSuppressWildcards Map<String, String>?): String {
        return macroResolver.buildAdUrl(null, url, params)
    }

    override fun onAdEvent(event: AdEvent2) {
        // Events with no mapped type send nothing but still load the trackers.
        val eventType = TrackingEventType.fromValue(event.getType())
        eventType?.let {
            networkConfig?.get(it)?.forEach { t ->
                try {
                    // A failing tracker is logged and the rest still send.
                    request.trackerSender?.sendEvent(t, { replaceMacros(it, event.getParams()) })
                } catch (e: Exception) {
                    Log.e("AdEventTracker", "e ", e)
                }
            }
        }
        // ensures the custom trackers are loaded
        networkConfig
    }

    private val networkConfig: Map<TrackingEventType, List<TrackingEvent>>?
        get() = trackersLazy.value

}
