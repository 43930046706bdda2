/*
 * Slot controller that, before each request, records every remaining node's ad id and type in the
 * tracker's mediation config, and fills the slot with one SerialAdProcessor.
 */
package ad.loader

import ads.core2.AdMobRequestFactory
import ads.extras.AdFilter
import ads.nativead.NativeAd
import ads.nativead.NativeAdEvents
import app.ads4.AdNode
import app.ads4.AdNodeChain
import ad.loader2.AdRequest
import ad.loader2.RequestSink

class TrackingAdLoader<T : NativeAd>(
    chain: AdNodeChain<T>,
    events: NativeAdEvents<AdNode<T>>,
    requestSink: RequestSink,
    private val tracker: AdMobRequestFactory
) : AdSlotController<T>(chain, requestSink, events) {

    private var fillTask: SerialAdProcessor<T>? = null

    override fun handle(request: AdRequest, filter: AdFilter?) {
        var node = currentItem ?: head
        while (node != null) {
            // Ad access is null-safe here, so a node without an ad passes null id and type to
            // putString.
            tracker.mediationConfig?.putString(node.ad?.id, node.ad?.type)
            node = node.next
        }
        super.handle(request, filter)
    }

    override fun onLoadReady(node: AdNode<T>, enabled: Boolean, filter: AdFilter?) {
        (fillTask ?: SerialAdProcessor(node, filter, this, hasExpiring).also {
            fillTask = it
        }).run {
            setEnabled(enabled)
            run()
        }
    }
}
