/*
 * Builds companion presenters for an ad. CompanionMatcher pairs the container and creative infos
 * with the ad, and each matched result becomes a static-resource or HTML renderer. Every renderer
 * shares the factory's coroutine scope, loader, event dispatcher and current companion helper.
 * setCompanion must be called before createRenderers for renderers to receive that helper.
 */
package ads4

import ui.control.Presenter
import ads.core.Ad2
import ads.core.AdContainer
import ads.core.CreativeInfo
import kotlinx.coroutines.CoroutineScope
import json4.EventSender
import app.serviceconn.CustomTabHelper
import ad.tracking.EventTrackerListener

class CreativeRendererFactory(
    private val mediaContext: CoroutineScope,
    private val resourceLoader: EventSender,
    private val adEventDispatcher: EventTrackerListener,
) {
    /**
     * Null until setCompanion is called. It is handed as-is to each renderer created afterwards;
     * earlier renderers keep the old value.
     */
    private var companion: CustomTabHelper? = null
    private val companionMatcher = CompanionMatcher()
    fun createRenderers(ad: Ad2, container: AdContainer, infos: List<CreativeInfo>): List<Presenter> {
        val renderers: MutableList<Presenter> = ArrayList()
        val results: List<AdLoadResult>? = companionMatcher.match(container, infos, ad)
        if (results != null && results.isNotEmpty()) {
            for (result: AdLoadResult in results) {
                // Resource types other than these two produce no renderer, and null or empty
                // results return an empty list.
                when (result.resourceType) {
                    "StaticResource" -> renderers.add(CompanionStaticResourceRenderer(result, mediaContext, companion, resourceLoader, adEventDispatcher))
                    "HTMLResource" -> renderers.add(CompanionHtmlRenderer(result, mediaContext, companion, resourceLoader, adEventDispatcher))
                }
            }
        }
        return renderers
    }

    fun setCompanion(companionHelper: CustomTabHelper) {
        companion = companionHelper
    }
}
