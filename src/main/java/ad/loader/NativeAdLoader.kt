/*
 * Native ad slot controller that holds at most one native ad and answers from it whether the slot
 * can show something. It fills the slot through one ParallelAdProcessor, created on the first
 * load-ready call. Lifecycle callbacks update the held ad before passing on to the base
 * AdSlotController. Each request first records every remaining node's ad id and type in the
 * tracker's mediation config.
 */
package ad.loader

import android.net.Uri
import ads.core2.AdMobRequestFactory
import ads.core2.PanelLoader
import ads.extras.AdFilter
import ads.nativead.NativeAd
import ads.nativead.NativeAdEvents
import app.ads4.AdNode
import app.ads4.AdNodeChain
import app.navigation2.PanelAd
import app.navigation2.PanelNative
import ad.loader2.AdRequest
import ad.loader2.RequestSink
import com.torvitec.monetize.v2.Reason
import org.json.JSONObject

class NativeAdLoader<T : NativeAd>(
    chain: AdNodeChain<T>,
    events: NativeAdEvents<AdNode<T>>,
    requestSink: RequestSink,
    private val json: JSONObject,
    private val tracker: AdMobRequestFactory
) : AdSlotController<T>(chain, requestSink, events) {

    private var nativeAd: T? = null
    private var loading2 = false

    private var fillTask: ParallelAdProcessor<T>? = null

    override fun getBestAd(): T? {
        // Only a loaded ad counts; a held but unloaded ad yields null, which also makes
        // hasLoadedAd false.
        return nativeAd?.takeIf { it.isLoaded }
    }

    override fun hasLoadedAd(): Boolean {
        return bestAd != null
    }

    override fun hasPlayableAd(): Boolean {
        return isLoading || fillTask?.let { it.isRunning && !it.isEnabled } == true
    }

    override fun hasNoShowable(bottomLine: Boolean): Boolean {
        if (hasPlayableAd()) {
            return false
        }
        val ad = nativeAd?.takeIf { it.isLoaded } ?: return true
        // A loaded PanelAd blocks showing if it is exclusive, or if it is in all view and
        // bottomLine is set: with isExclusive false and isInAllView true, this returns false for
        // bottomLine false and true for bottomLine true.
        return ad is PanelAd && (ad.isExclusive || (bottomLine && ad.isInAllView))
    }

    override fun onLoadReady(node: AdNode<T>, enabled: Boolean, filter: AdFilter?) {
        (fillTask ?: ParallelAdProcessor<T>(node, enabled, filter, this, json, hasExpiring).also {
            fillTask = it
        }).run {
            setEnabled(enabled)
            run()
        }
    }

    override fun onClose(node: AdNode<T>, ad: NativeAd) {
        loading2 = true
        super.onClose(node, ad)
    }

    override fun onReward(node: AdNode<T>, ad: NativeAd, error: Int) {
        // Cleared before the base call, so getBestAd already returns null while the base handles
        // the reward.
        nativeAd = null
        super.onReward(node, ad, error)
    }

    override fun onImpression(node: AdNode<T>, ad: NativeAd) {
        loading2 = false
        super.onImpression(node, ad)
    }

    override fun onExpand(node: AdNode<T>, ad: NativeAd) {
        nativeAd = node.ad
        super.onExpand(node, ad)
    }

    override fun clearListener() {
        super.clearListener()
        fillTask?.release()
    }

    override fun failImpressedPanels(): Boolean {
        val ad = nativeAd
        // Only an in-all-view panel is failed with IMPRESSED and dropped; the return value always
        // comes from the base method.
        if (ad is PanelAd && ad.isInAllView) {
            (nativeAd as PanelAd).failWith(Reason.IMPRESSED)
            nativeAd = null
        }
        return super.failImpressedPanels()
    }

    override fun handle(request: AdRequest, filter: AdFilter?) {
        // Starts at the current node, or at the head when none is current, so earlier nodes are
        // not recorded; nothing is written while mediationConfig is null.
        var node = currentItem ?: head
        while (node != null) {
            tracker.mediationConfig?.putString(node.ad.id, node.ad.type)
            node = node.next
        }
        super.handle(request, filter)
    }

    companion object {
        /** The panel ad that the session's ad loader holds for the uri; null without one. */
        @JvmStatic
        fun createNativeAd(uri: Uri): PanelNative? = PanelLoader.load(uri)
    }
}
