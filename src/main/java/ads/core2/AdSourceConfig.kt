/*
 * Placement ids and per-format ad source lists that an SDK wrapper exposes; AdSourceRegistrar
 * registers the four source lists, and AbstractAdSdk matches tags against them.
 */
package ads.core2

import com.torvitec.monetize.v2.inappvideo.InAppVideoAdFactory
import com.torvitec.monetize.v2.nativead.internal.AdType
import ads.interstitial.AdProvider
import ads5.RewardedAdProvider

interface AdSourceConfig {
    val placementIds: MutableList<String>
    val nativeSources: MutableList<AdType>
    val rewardedSources: MutableList<RewardedAdProvider>
    val interstitialSources: MutableList<AdProvider>
    val inAppVideoSources: MutableList<InAppVideoAdFactory>

}
