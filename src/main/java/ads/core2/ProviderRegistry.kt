package ads.core2

import ads.dfp.DfpOpenAdFactory
import ads.interstitial.AdProvider
import ads5.DfpRewardedAdFactory
import ads5.RewardedAdProvider
import app.net.AppConfig
import app.net.DeviceInfo
import com.google.android.gms.ads.MobileAds
import com.torvitec.monetize.v2.inappvideo.InAppVideoAdFactory
import com.torvitec.monetize.v2.nativead.internal.AdType

/**
 * The session's default ad sources: the render types its provider factory can build, the native
 * ad types, the interstitial and app-open providers and the rewarded one. The ads SDK and the request
 * parameters (DeviceInfo) are started on first use of one of them.
 */
internal class ProviderRegistry(
    private val appContext: AppContextProvider,
    adProviderFactory: AdProviderFactory,
    private val appConfig: AppConfig,
    settings: AdSettings2,
    debug: Boolean
) : AbstractAdSdk() {

    override val placementIds: MutableList<String> = RENDER_TYPES.filterTo(ArrayList()) {
        adProviderFactory.getAdFactory(it) != null
    }
    override val nativeSources: MutableList<AdType> = mutableListOf(
        AdType.MxAppInstallType(),
        AdType.AdmobAppInstallContentType(appContext.getLogger()),
        AdType.DfpAppInstallContentType(appContext.getLogger())
    )
    override val rewardedSources: MutableList<RewardedAdProvider> = mutableListOf(DfpRewardedAdFactory())
    override val interstitialSources: MutableList<AdProvider> =
        mutableListOf(AdProvider.DfpInterstitialProvider(), DfpOpenAdFactory())
    override val inAppVideoSources: MutableList<InAppVideoAdFactory> = mutableListOf()

    override fun onInitialize() {
        MobileAds.initialize(appContext.getApplication())
        DeviceInfo.init(appContext.getApplication(), appConfig)
    }

    companion object {
        private val RENDER_TYPES = listOf(
            "banner", "downloaded", "DFPInterstitialForeground", "DFPInterstitial", "musicRoll",
            "panelList", "panelNative", "rewarded", "trayNative", "videoDaiRoll",
            "videoRollFallback", "videoRoll", "OpenAd"
        )
    }
}
