/*
 * Base for an ad SDK wrapper that runs the subclass's onInitialize at most once per instance. A
 * caller can start it directly with initialize, or through initIfMatching, which starts it only
 * when a tag is a substring of the name of one of the configured native, interstitial, rewarded or
 * in-app video sources. Both entry points synchronize on the instance, so the once-only flag is
 * checked and set under the same lock.
 */
package ads.core2

import com.torvitec.monetize.v2.inappvideo.InAppVideoAdFactory
import com.torvitec.monetize.v2.nativead.internal.AdType
import ads.interstitial.AdProvider
import logging.Logger
import ads5.RewardedAdProvider

internal abstract class AbstractAdSdk : AdSourceConfig {
    abstract override val nativeSources: MutableList<AdType>
    abstract override val rewardedSources: MutableList<RewardedAdProvider>
    abstract override val interstitialSources: MutableList<AdProvider>
    abstract override val inAppVideoSources: MutableList<InAppVideoAdFactory>
    /**
     * Guarded by the instance lock through the two synchronized entry points; once it is true,
     * both entry points return at once.
     */
    private var initialized = false
    private val placementIdList: List<String> = emptyList()
    private val nativeSourceList: List<AdType> = emptyList()
    private val interstitialSourceList: List<AdProvider> = emptyList()
    private val rewardedSourceList: List<RewardedAdProvider> = emptyList()
    private val inAppVideoSourceList: List<InAppVideoAdFactory> = emptyList()

    /**
     * Case-sensitive substring test: a source named "admobNative" matches the query "Native" but
     * not "native".
     */
    fun matches(type: String, query: String): Boolean {
        return type.contains(query, false)
    }

    @Synchronized
    fun initialize() {
        if (initialized) return
        // Set before onInitialize runs, so an exception thrown there still leaves the SDK marked
        // initialized, and no later call runs it again.
        initialized = true
        val time = System.currentTimeMillis()
        onInitialize()
        Logger.log("AdSdk %s init time taken ==>%s", this.javaClass.name, (System.currentTimeMillis() - time))

    }

    @Synchronized
    fun initIfMatching(tag: String?) {
        if (initialized) return
        if (tag == null) return
        if (!hasMatchingSource(tag)) return
        Logger.log("AdSdk before sdk init==>%s", tag)
        initialize()
    }

    /**
     * Checks native, interstitial, rewarded and then in-app video sources, and returns true on the
     * first name that contains the tag; with all four lists empty it returns false. Interstitial
     * keys and in-app video types must be non-null here.
     */
    fun hasMatchingSource(tag: String): Boolean {
        for (nativeSource in nativeSources) {
            if (matches(nativeSource.getTypeName(), tag)) {
                return true
            }
        }
        for (interstitialSource in interstitialSources) {
            if (matches(interstitialSource.key!!, tag)) {
                return true
            }
        }
        for (rewardedSource in rewardedSources) {
            if (matches(rewardedSource.type, tag)) {
                return true
            }
        }
        for (inAppVideoSource in inAppVideoSources) {
            if (matches(inAppVideoSource.type!!, tag)) return true
        }
        return false
    }

    protected abstract fun onInitialize()
}
