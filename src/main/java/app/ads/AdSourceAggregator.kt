/*
 * Presents a list of ad sources as one source of placements and of native, rewarded, interstitial
 * and in-app video providers. Each list is built once, on the first read of its property, by
 * appending the matching list of every source in order. Later reads return that same mutable list,
 * so edits to it persist, and changes made in the sources afterwards are not seen. Strings put
 * into it are forwarded to the sources for initialization.
 */
package app.ads

import android.app.Application
import ads.core2.AbstractAdSdk
import ads.core2.AdProviderFactory
import ads.core2.AdSettings2
import ads.core2.AdSourceConfig
import ads.core2.AppContextProvider
import ads.core2.ProviderRegistry
import ads.core2.SourceListener
import ads.core2.SourceProvider
import ads.core2.StringSink
import ads.interstitial.AdProvider
import app.net.AppConfig
import com.torvitec.monetize.v2.inappvideo.InAppVideoAdFactory
import com.torvitec.monetize.v2.nativead.internal.AdType
import java.util.LinkedList
import ads5.RewardedAdProvider

class AdSourceAggregator(
  application: Application,
  appContext: AppContextProvider,
  adProviderFactory: AdProviderFactory,
  appConfig: AppConfig,
  settings: AdSettings2,
  debug: Boolean): AdSourceConfig, StringSink, SourceListener, SourceProvider {
  private val adSource = ProviderRegistry(appContext, adProviderFactory, appConfig,
    settings, debug)
  
  /**
   * Holds only the single ProviderRegistry, so each combined list equals that registry's list as
   * it was at first access.
   */
  private val adSources = listOf(adSource)
  
  /**
   * addAll copies the elements into a new LinkedList, so the aggregator's lists are separate
   * objects from the sources' lists.
   */
  private val placementIdList = lazy {
    LinkedList<String>().apply {
      adSources.forEach {
        addAll(it.placementIds)
      }
    }
  }
  private val nativeAds = lazy {
    LinkedList<AdType>().apply {
      adSources.forEach {
        addAll(it.nativeSources)
      }
    }
  }
  private val rewardedAds = lazy {
    LinkedList<RewardedAdProvider>().apply {
      adSources.forEach {
        addAll(it.rewardedSources)
      }
    }
  }
  private val interstitialAds = lazy {
    LinkedList<AdProvider>().apply {
      adSources.forEach {
        addAll(it.interstitialSources)
      }
    }
  }
  private val inAppVideoAds = lazy {
    LinkedList<InAppVideoAdFactory>().apply {
      adSources.forEach {
        addAll(it.inAppVideoSources)
      }
    }
  }
  
  /**
   * Reading value runs the lazy block on the first call; Kotlin's default lazy is synchronized, so
   * concurrent first reads build the list once.
   */
  override val placementIds: MutableList<String> get() {
    return placementIdList.value
  }
  
  override val nativeSources: MutableList<AdType> get() {
    return nativeAds.value
  }
  
  override val rewardedSources: MutableList<RewardedAdProvider> get() {
    return rewardedAds.value
  }
  
  override val interstitialSources: MutableList<AdProvider> get() {
    return interstitialAds.value
  }
  
  override val inAppVideoSources: MutableList<InAppVideoAdFactory> get() {
    return inAppVideoAds.value
  }
  
  /**
   * The key is ignored. The value goes to initIfMatching() of each source that is an AbstractAdSdk, and
   * other sources are skipped.
   */
  override fun putString(key: String, value: String) {
    adSources.forEach {
      (it as? AbstractAdSdk)?.initIfMatching(value)
    }
  }
}
