/*
 * Implements AdContext as a snapshot of an AdConfigBuilder, filling gaps with defaults: fixed
 * strings for language and region, the AsyncTask thread pool for the executor, and a factory-built
 * mediation provider. Only three values can change after construction: the adapter class through
 * setAdapterClass, and the product id and billing period through their update methods. The
 * companion create returns the instance typed as AdContext.
 */
package ads.core2

import android.app.Application
import android.os.AsyncTask
import ads.common.AdConfigSource
import adparams.RequestModifier
import ads.sdk.AdEventListener
import ads.nativead.JsonTransformer
import app.navigation2.AdRequestInfo
import app.navigation2.TransitionListener
import app.playback.api.ClientSession
import app.billing.BillingPeriod
import com.google.android.gms.ads.mediation.MediationExtrasReceiver
import provider.BundleProvider
import java.util.concurrent.Executor

/**
 * Every property is copied from the builder once, during construction, so reassigning a builder
 * field later has no effect here.
 */
class AppSettings(
    builder: AdConfigBuilder
) : AdContext {
    override val adConfigUrl: String? = builder.adConfigUrl
    override val isAutoLoad: Boolean = builder.isDebugEnabled
    override val currentUrl: String? = builder.requestId
    override val adNetworkConfig: AdEventListener? = builder.networkConfig
    /**
     * The setter is private, so setAdapterClass is the only way to change it from outside.
     */
    override var activityClass: Class<out MediationExtrasReceiver>? = builder.activityClass
        private set
    override val loadTime: Long = builder.timeoutMillis
    override val sizeSpec: adevents.AdEventListener? = builder.sizeSpec
    override val placement: TransitionListener? = builder.placement
    /**
     * Uses builder.country, or "global_config" when that is null.
     */
    override val language: String? = builder.country ?: "global_config"
    /**
     * The mediation provider is built once, here, from builder.mediation.
     */
    override val mediation: AdProviderFactory = AdRendererFactory.create(
        builder.mediation
    )
    /**
     * Uses builder.language, or "ad_config" when that is null.
     */
    override val region: String? = builder.language ?: "ad_config"
    override val listener: RequestModifier? = builder.listener
    override val requestId: String? = builder.userAgent
    override val isCached: Boolean = builder.isKeepAlive
    override val extras: BundleProvider? = builder.extras
    override val ppid: String? = builder.label
    /**
     * testMode is compared with == true, so a null value counts as false; because &&
     * short-circuits, DebugCheck.isDebuggable runs only when testMode is true.
     */
    override val isDebugMode: Boolean =
        builder.testMode == true && DebugCheck.isDebuggable(builder.application)
    override val tracker: JsonTransformer? = builder.tracker
    override val responseInfo: UriMatcher2? = builder.responseInfo
    override val isReady: Boolean = builder.isCached
    override val analytics: ClientSession? = builder.analytics
    /**
     * Declared after analytics, so that property is already assigned when passed in; moved above
     * it, this would receive null.
     */
    override val jsonFetcher: JsonFetcher? = AnalyticsJsonFetcher(analytics)
    override val localConfigResId: Int = builder.localConfigResId
    override val adUnitId: String? = builder.slotName
    override val application: Application = builder.application
    /**
     * A null builder executor falls back to AsyncTask's shared thread pool.
     */
    override val executor: Executor = builder.executor ?: AsyncTask.THREAD_POOL_EXECUTOR
    private val adFactory: AdCreator<*>? = builder.adType
    private val pendingUris: ArrayList<String>? = builder.keywords
    private val config: AdConfigSource? = builder.callback
    private val sourceId: String? = builder.region
    private val adContext: AdRequestInfo? = builder.adRequest
    private val endpoint: String? = builder.adUnitId
    private val fallbackUrl: String? = builder.pageUrl
    private val retryLimit: Int? = builder.versionCode

    /**
     * The subscription's product id and billing period, kept for the ad requests' targeting.
     */
    var productId: String? = null
        private set
    /**
     * Starts null like productId and changes only through updateBillingPeriod.
     */
    var billingPeriod: BillingPeriod? = null
        private set

    /**
     * Passing null clears the stored product id.
     */
    override fun updateProductId(productId: String?) {
        this.productId = productId
    }

    override fun updateBillingPeriod(billingPeriod: BillingPeriod?) {
        this.billingPeriod = billingPeriod
    }

    fun setAdapterClass(adapterClass: Class<out MediationExtrasReceiver>?) {
        this.activityClass = adapterClass
    }

    companion object {
        fun create(
            builder: AdConfigBuilder
        ): AdContext {
            return AppSettings(
                builder
            )
        }
    }
}
