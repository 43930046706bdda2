/*
 * Pairs companion creatives with a container's companion slots by exact width and height, making
 * one AdLoadResult for each matched pair, tied to the main ad.
 */
package ads4

import ad.vast.VastCreative as CompanionAdData
import ads.core.AdContainer
import ads.core.AdContainer2
import ads.core.Ad2
import ads.core.CreativeInfo
import java.util.ArrayList

class CompanionMatcher {

    private fun sameSize(companionSlot: AdContainer2, creative: CreativeInfo): Boolean{
        return companionSlot.height == creative.height && companionSlot.width == creative.width
    }

    /**
     * Returns null when either the creative list or the slot list is null or empty, and an empty
     * list when nothing matches. Each slot takes every remaining creative of its size, and each
     * matched creative is removed, so it is used once. Example: slots 300x250 and 728x90 with
     * creatives 300x250, 300x250 and 728x90 give two results for the first slot and one for the
     * second.
     */
    fun match(
        container: AdContainer,
        companionAds: List<CreativeInfo>?,
        mainAd: Ad2
    ): List<AdLoadResult>? {
        if (companionAds != null && companionAds.isNotEmpty()) {
            val companionSlots = container.getCompanionSlots()
            if(companionSlots!=null && companionSlots.isNotEmpty()) {
                val result: MutableList<AdLoadResult> = ArrayList()
                val remainingCompanions = companionAds.toMutableList()
                for (companionSlot in container.getCompanionSlots()) {
                    val creativeIterator = remainingCompanions.iterator()
                    while (creativeIterator.hasNext()) {
                        val companionCreative = creativeIterator.next()
                        if (sameSize(companionSlot, companionCreative)) {
                            // A creative that is not a VastCreative gets the placeholder type
                            // string.
                            val companionData = companionCreative as? CompanionAdData
                            val resType = companionData?.resourceType ?: "NoResouceFound"
                            result.add(
                                AdLoadResult(mainAd, companionSlot, companionCreative, resType)
                            )
                            creativeIterator.remove()
                        }
                    }
                }
                return result
            }
        }
        return null
    }
}
