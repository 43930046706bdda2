/*
 * On construction, hands every source in the config to the static register method of its ad type,
 * in the order native, interstitial, rewarded, in-app video. A null config registers nothing, and
 * placementIds is never read. The register methods can also be called later to add single sources.
 */
package ads.core2

import com.torvitec.monetize.v2.inappvideo.InAppVideoAdFactory
import com.torvitec.monetize.v2.nativead.internal.AdType
import ads.interstitial.AdProvider
import ads5.RewardedAdProvider

internal class AdSourceRegistrar (config: AdSourceConfig?) : AdRegistry {
    init {
        if (config != null) {
            for (nativeSource in config.nativeSources) {
                registerNative(nativeSource)
            }
            for (interstitialSource in config.interstitialSources) {
                registerInterstitial(interstitialSource)
            }
            for (rewardedSource in config.rewardedSources) {
                registerRewarded(rewardedSource)
            }
            for (inAppVideoSource in config.inAppVideoSources) {
                registerInAppVideo(inAppVideoSource)
            }

        }
    }
    fun registerNative(source: AdType) {
        AdType.register(source)
    }

    fun registerRewarded(source: RewardedAdProvider) {
        RewardedAdProvider.register(source)
    }

    fun registerInterstitial(source: AdProvider) {
        AdProvider.registerProvider(source)
    }

    fun registerInAppVideo(source: InAppVideoAdFactory) {
        InAppVideoAdFactory.register(source)
    }
}
