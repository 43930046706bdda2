/*
 * Loads and shows one app-open ad per instance. doLoad refuses a request through handleAdError
 * when any of these holds: the shared npa flag is set, an unexpired ad is already held, the last
 * failed load was under 1500 ms ago, or the block timer is running. Otherwise it records the start
 * time and calls AppOpenAd.load with loadCallback. A successful load stores the ad and its load
 * time and resets the block timer, while a failed load stamps lastRequestAt and blocks the timer
 * for retryable codes. show attaches showCallback, which drops the ad and clears npa after a
 * dismiss or a failed show, and each callback also sends an analytics event.
 */
package ads.dfp

import ads.sdk.AdController as AdManager
import analytics.Analytics
import analytics.AnalyticsEvent
import android.app.Activity
import android.content.Context
import android.os.Bundle
import ads.core2.AdMobRequestFactory
import ads2.AbstractAd
import app.ads5.BlockTimer
import app.navigation2.DeepLink2
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.torvitec.monetize.v2.MXAdError
import org.json.JSONObject
import java.util.Date

/**
 * Open ad loaded through AppOpenAd; config supplies id, type, orientation and an optional
 * noFillTimeoutInSec.
 */
class DfpOpenAd(
    private val context: Context,
    private val config: JSONObject,
    extra: Bundle,
    private val source: DeepLink2?,
) : AbstractAd(context, config.optString("id"), config.optString("type"), extra) {
    /**
     * Set by onAdLoaded and cleared after a dismiss or a failed show; a non-null value still
     * counts as ready only while isFresh holds.
     */
    private var loadedAd: AppOpenAd? = null
    /**
     * Wall-clock time of the last successful load, measured against the four-hour limit in
     * isFresh.
     */
    private var loadedAt: Long = 0
    /**
     * Time of the last failed load, reset to 0 on success; at 0 the gap check in doLoad always
     * passes, because the difference is the whole current time.
     */
    private var lastRequestAt: Long = 0
    /**
     * Set only when a request passes every guard, and sent with each analytics event for this load
     * and the show that follows it.
     */
    private var startTime: Long = 0
    override fun getExtrasJson(): JSONObject {
        return config
    }

    override fun doLoad() {
        if (npa) {
            handleAdError(MXAdError.createMXAdNpaError())
            return
        }

        if (isAdReady()) {
            handleAdError(MXAdError.createMXAdAlreadyLoadedError())
            return
        }

        // Throttles only after failures: a failure stamped at 10000 ms refuses a request at 11000
        // (gap 1000) but allows one at 11500 (gap 1500, not below the limit).
        if (System.currentTimeMillis() - lastRequestAt < 1500L) {
            handleAdError(MXAdError.createMXAdTooManyRequestedError())
            return
        }

        // getBlockTimer creates the timer on first use, so this check may be what builds it.
        if (getBlockTimer().isBlocked()) {
            handleAdError(MXAdError.createMXAdInBlockingError())
            return
        }
        startTime = System.currentTimeMillis()
        val adRequest = buildAdRequest()
        // 1 requests a portrait open ad, 2 a landscape one
        AppOpenAd.load(
            context,
            mId,
            adRequest,
            if (portraitLabel.equals(
                    orientation,
                    ignoreCase = true,
                )
            ) 1 else 2,
            loadCallback,
        )
    }

    /**
     * Without a consent config the request carries no extras. With one, npa is set to "1" only
     * when that config reports ready, and the bundle is merged for this ad type before it is
     * attached as AdMob network extras.
     */
    private fun buildAdRequest(): AdRequest {
        val builder = AdRequest.Builder()
        val providerConfig = AdManager.getInstance().getConsentConfig()
        if (providerConfig != null) {
            val extra = Bundle()
            if (providerConfig.isReady()) {
                extra.putString("npa", "1")
            }
            builder.addNetworkExtrasBundle(
                AdMobAdapter::class.java,
                AdMobRequestFactory.getInstance()
                    .mergeBundle(type, extra, providerConfig),
            )
        }
        return builder.build()
    }

    override fun getStartTime(): Long {
        return startTime
    }

    override fun isLoaded(): Boolean {
        return isAdReady()
    }

    private val showCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            super.onAdFailedToShowFullScreenContent(error)
            // Clearing the ad makes isAdReady false, so the next doLoad may request a new one.
            loadedAd = null
            setNpa(false)
            Analytics.track(
                AnalyticsEvent.NOT_SHOWN,
                Analytics.buildParams(this@DfpOpenAd, startTime, getAdUrl()),
            )
            notifyOpenFailed(error.code, error.message)
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            Analytics.track(
                AnalyticsEvent.SHOWN,
                Analytics.buildParams(this@DfpOpenAd, startTime, getAdUrl()),
            )
            onAdOpened()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            loadedAd = null
            setNpa(false)
            Analytics.track(
                AnalyticsEvent.CLOSED,
                Analytics.buildParams(this@DfpOpenAd, startTime, getAdUrl()),
            )
            onAdClosed()
        }

        override fun onAdClicked() {
            super.onAdClicked()
            Analytics.track(
                AnalyticsEvent.CLICKED,
                Analytics.buildParams(this@DfpOpenAd, startTime, getAdUrl()),
            )
            this@DfpOpenAd.onAdClicked()
        }
    }

    private val loadCallback: AppOpenAd.AppOpenAdLoadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            lastRequestAt = System.currentTimeMillis()
            // No fill, mediation no fill and internal errors start the block timer, and doLoad
            // then refuses requests until it ends; other codes only trigger the 1500 ms throttle.
            if (AdErrorUtil.isRetryableError(loadAdError)) {
                getBlockTimer().block()
            }
            Analytics.track(
                AnalyticsEvent.LOAD_FAIL,
                Analytics.buildErrorParams(this@DfpOpenAd, loadAdError.code.toString(), startTime, getAdUrl()),
            )
            handleAdError(MXAdError(loadAdError.code, loadAdError.message))
        }

        override fun onAdLoaded(ad: AppOpenAd) {
            super.onAdLoaded(ad)
            loadedAd = ad
            // Zeroing lifts the 1500 ms throttle, so a request made right after this ad is used is
            // not held back.
            lastRequestAt = 0
            loadedAt = Date().time
            Analytics.track(
                AnalyticsEvent.LOAD_SUCCESS,
                Analytics.buildParams(this@DfpOpenAd, startTime, getAdUrl()),
            )
            getBlockTimer().reset()
            onAdLoaded()
        }
    }

    /** Shows the loaded app-open ad over the activity; its show callback reports what follows. */
    override fun show(activity: Activity): Boolean {
        // Returns false without showing anything when no ad is held or the held ad is more than
        // four hours old.
        val ad = loadedAd?.takeIf { isAdReady() } ?: return false
        ad.fullScreenContentCallback = showCallback
        ad.show(activity)
        return true
    }

    private fun isAdReady(): Boolean {
        // An expired ad stays in loadedAd but counts as absent, so doLoad will replace it instead
        // of reporting it as already loaded.
        return loadedAd != null && isFresh(4)
    }

    private fun isFresh(numHours: Long): Boolean {
        // With numHours 4 the limit is 14400000 ms, so an ad loaded at time 1000 stays fresh until
        // the clock reaches 14401000.
        return Date().time - loadedAt < numHours * 3600000L
    }

    private fun getAdUrl(): String? {
        return source?.uri?.toString()
    }

    /**
     * Built once per instance and keyed by this ad's id, using the config's noFillTimeoutInSec or,
     * when the config lacks it, the controller's default.
     */
    override fun getBlockTimer(): BlockTimer {
        if (mBlockTimer == null) {
            val noFillTimeout: Int = config.optInt("noFillTimeoutInSec", AdManager.getInstance().getNoFillTimeoutInSec())
            mBlockTimer = BlockTimer.create(getId(), noFillTimeout.toLong())
        }
        return mBlockTimer!!
    }

    companion object {
        /**
         * Companion state, so one setNpa call affects every DfpOpenAd; while it is true, every
         * doLoad is refused.
         */
        private var npa = false
        fun setNpa(npa: Boolean) {
            DfpOpenAd.npa = npa
        }
    }

    private val portraitLabel = "portrait"
    private val landscapeLabel = "landscape"
    private var orientation = portraitLabel

    /**
     * Must stay below portraitLabel, because Kotlin runs initializers in declaration order and an
     * earlier block would read the label before it is set. Any value other than portrait, in any
     * letter case, makes doLoad request landscape.
     */
    init {
        orientation = config.optString("orientation", portraitLabel)
    }
}
