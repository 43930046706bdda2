/*
 * Requests a header bid through AdFetcher and reports the outcome to an
 * AdConfigListener.TimerCallback once success, error or timeout arrives. load records the start
 * time, fills in the AdSettings2 values and the show info, registers the result callback, starts
 * the fetch and schedules a main-thread timeout. onConfigReady may come before or after the
 * outcome: before, the callback is stored for notifyResult; after, the stored result is delivered
 * at once. notifyResult cancels the pending timeout, calls onLoaded or onTick, logs analytics and
 * clears the callback.
 */
package ads.bidding

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import ads6.AdConfigListener
import ads6.PubmaticConfig
import app.ads3.AdFetcher
import app.ads3.AdRequest
import app.ads3.AdRequestCallback
import app.ads3.AdSettings2
import app.ads3.AdUtils
import app.ads3.TargetingConfig
import app.adconfig.CacheMode
import com.google.gson.Gson
import org.json.JSONObject
import analytics.Analytics
import analytics.AnalyticsEvent
import com.google.gson.reflect.TypeToken
import java.util.HashMap

class MediationLoader(
    private val config: PubmaticConfig,
    private val params: Map<String, String>?
) : AdConfigListener {
    /**
     * Set in load and reset to 0 after reporting; the elapsed time passed to the callback is
     * measured from it.
     */
    private var startTime: Long = 0L
    /**
     * Targeting parameter string for the won bid; null or empty means no bid, and the callback
     * then gets onTick.
     */
    private var adId: String? = null
    private val handler = Handler(Looper.getMainLooper())
    private var callback: AdConfigListener.TimerCallback? = null
    /**
     * Once set, late success or error results are ignored, because the timeout has already
     * reported.
     */
    private var timedOut = false
    /**
     * Set by the first outcome, so that a later onConfigReady is answered immediately instead of
     * being stored.
     */
    private var loaded = false

    companion object {

    }

    fun load(context: Context) {
        startTime = System.currentTimeMillis()
        val adFetcher = AdFetcher(context)
        val adRequest = AdRequest(
            config.pubId,
            config.profileId,
            config.adUnitId,
            AdRequest.Size(1280, 720)
        )

        val settings = AdSettings2.getInstance()
        settings.linearity = AdSettings2.Linearity.LINEAR
        val cacheMode = CacheMode(context)
        cacheMode.siteUrl = "https://www.streamsite.example"
        cacheMode.category = "IAB-1"
        // Store URL is built from this app's own package name.
        cacheMode.storeUrl = "https://play.google.com/store/apps/details?id=${context.packageName}&hl=en_IN"
        settings.cacheMode = cacheMode


        // Request params go in before fetch is called below.
        settings.customParams = buildRequestParams(config)

        applyShowInfo(adRequest)

        // The callback is registered before fetch so that the outcome has a listener.
        adFetcher.load(object : AdRequestCallback {
            override fun onSuccess(targetingConfig: TargetingConfig) {
                if (timedOut) return

                targetingConfig.targeting?.also {
                    // Every '?' is removed from the appended string, leaving only the parameter
                    // text as adId.
                    adId = AdUtils.appendParams("", it).replace("?", "")
                }

                notifyResult(callback)
            }

            // An error still reports, so a waiting callback receives onTick with the elapsed time.
            override fun onError(code: Int, message: String) {
                if (timedOut) return
                notifyResult(callback)
            }

        })

        adFetcher.fetch(adRequest)

        // Give up waiting for the bid once the configured timeout passes
        if (config.timeoutMilli > 0) {
            // With timeoutMilli zero or negative nothing is scheduled, and only the fetch outcome
            // ends the wait.
            handler.postDelayed({
                onTimeout()
            }, config.timeoutMilli)
        }
    }

    /**
     * Parses the builder's JSON into the request; a parse failure is only printed, and the fetch
     * goes ahead without show info.
     */
    private fun applyShowInfo(adRequest: AdRequest) {
        if (params == null) {
            return
        }
        try {
            adRequest.showInfo = JSONObject(
                BidRequestBuilder.buildUrl(
                    params["showname"],
                    params["genre"]
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fixed pwt values go in first, then genre and title from params, then config.json entries.
     * Because putAll runs last, config values replace equal keys; for example, {"pwtdly":"2"}
     * overrides "0".
     */
    private fun buildRequestParams(config: PubmaticConfig): Map<String, String> {
        val map = HashMap<String, String>()
        map["pwtvapi"] = "7"
        map["pwtmnbr"] = "140000"
        map["pwtvmnd"] = "6"
        map["pwtplbk"] = "1"
        map["pwtprots"] = "3,6"
        map["pwtskp"] = "1"
        map["pwtdly"] = "0"

        if (params != null) {
            if (!TextUtils.isEmpty(params["genre"]))
                map["pwtgenre"] = params["genre"]!!
            if (!TextUtils.isEmpty(params["showname"]))
                map["pwttitle"] = params["showname"]!!
        }

        // The TypeToken carries the generic map type to Gson, which erasure would otherwise lose.
        val type = object : TypeToken<Map<String, String?>?>() {}.type
        val customParams = Gson()
            .fromJson<Map<String, String>>(config.json.toString(), type)
        map.putAll(customParams)

        return map
    }

    /**
     * If the outcome is already in, it is reported straight to the new callback; otherwise the
     * callback waits for notifyResult.
     */
    override fun onConfigReady(newCallback: AdConfigListener.TimerCallback) {
        if (loaded && newCallback != null) {
            notifyResult(newCallback)
        } else {
            callback = newCallback
        }
    }

    /**
     * Marks the loader as timed out first, so fetch results arriving later return early.
     */
    private fun onTimeout() {
        timedOut = true
        notifyResult(callback)
    }

    private fun notifyResult(cb: AdConfigListener.TimerCallback?) {
        loaded = true
        // Clears the pending timeout so it cannot report a second time.
        handler.removeCallbacksAndMessages(null)
        // With no callback yet, only loaded is recorded, and onConfigReady delivers the result
        // later.
        if (cb == null) {
            return
        }
        // For example, startTime 1000 and now 1350 give since = 350 ms.
        val since = System.currentTimeMillis() - startTime
        if (!TextUtils.isEmpty(adId)) {
            cb.onLoaded(adId!!, since)
            val eventParams = Analytics.buildParams(
                "pubmatic",
                since,
                config.adUnitId,
                "videoRoll",
                true
            )
            Analytics.track(AnalyticsEvent.MEDIATION_AD_LOAD, eventParams)
        } else {
            cb.onTick(since)
            val eventParams = Analytics.buildParams(
                "pubmatic",
                since,
                config.adUnitId,
                "videoRoll",
                false
            )
            Analytics.track(AnalyticsEvent.MEDIATION_AD_LOAD, eventParams)
        }
        // Clearing the callback keeps a later notifyResult from reporting to the same listener
        // again.
        callback = null
        startTime = 0
    }
}
