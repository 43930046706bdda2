package ad.tracking

import ad.vast.TrackingEvent
import ads.util.AdMacroResolver
import json4.SenderConfig
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Fires trackers that belong to no ad or break: the url is expanded with the shared macros and
 * requested once; the app's tracker hook of [config] gets the tracker too.
 */
class VastTrackerHolder(
    private val macroResolver: AdMacroResolver,
    private val config: SenderConfig,
    private val client: OkHttpClient
) {
    fun onTrackerEvent(event: TrackingEvent) {
        if (!event.canFire()) return
        event.markFired()
        val url = macroResolver.buildAdUrl(null, event.url)
        if (url.isNotBlank()) {
            try {
                client.newCall(Request.Builder().url(url).get().build()).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {}

                    override fun onResponse(call: Call, response: Response) {
                        response.close()
                    }
                })
            } catch (e: IllegalArgumentException) {
                // not an http(s) url
            }
        }
        config.sender?.track(event) { macroResolver.buildAdUrl(null, it) }
    }
}
