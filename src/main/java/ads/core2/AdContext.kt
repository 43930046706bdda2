package ads.core2

import android.app.Application
import adparams.RequestModifier
import ads.nativead.JsonTransformer
import ads.sdk.AdEventListener
import app.billing.BillingPeriod
import app.navigation2.TransitionListener
import app.playback.api.ClientSession
import com.google.android.gms.ads.mediation.MediationExtrasReceiver
import provider.BundleProvider
import java.util.concurrent.Executor

/**
 * The settings of one ad session, as built by AdConfigBuilder. The product id and billing period of
 * the user's subscription are kept here for the ad requests' targeting.
 */
interface AdContext {
    val adConfigUrl: String?
    val isAutoLoad: Boolean
    val currentUrl: String?
    val adNetworkConfig: AdEventListener?
    val activityClass: Class<out MediationExtrasReceiver>?
    val loadTime: Long
    val sizeSpec: adevents.AdEventListener?
    val placement: TransitionListener?
    val language: String?
    val mediation: AdProviderFactory
    val region: String?
    val listener: RequestModifier?
    val requestId: String?
    val isCached: Boolean
    val extras: BundleProvider?
    val ppid: String?
    val isDebugMode: Boolean
    val tracker: JsonTransformer?
    val responseInfo: UriMatcher2?
    val isReady: Boolean
    val analytics: ClientSession?
    val jsonFetcher: JsonFetcher?
    val localConfigResId: Int
    val adUnitId: String?
    val application: Application
    val executor: Executor

    fun updateProductId(productId: String?)

    fun updateBillingPeriod(billingPeriod: BillingPeriod?)
}
