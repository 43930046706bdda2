/*
 * A linear ad node that hands ad units, offsets, ordering and first-part lookup to an attached
 * AdContainer, falling back to its url or fixed defaults when none is attached. attachTo must run
 * before these calls give container-based answers. It links the container to the wrapper, makes
 * this node the parent of the container's children, and turns false autoPlay, skippable and
 * chainable flags into disable calls on the container.
 */
package ad.vast

import ads.core.AdContainer

import ads.core.Ad2

open class VastLinearAd(
    adId: String?, private var autoPlay: Boolean, var skippable: Boolean,
    var chainable: Boolean
) : VastAdNode(adId), AdPart {

    private var container: AdContainer? = null
    var url: String? = null

    fun getAdUnits(): List<Ad2> {
        val ads = ArrayList<Ad2>()
        if (!isTracked) {
            container?.let {
                ads.addAll(it.collectAds())
            }
        }

        return ads
    }

    override val title: String?
        get() = url

    override fun isPlayable(): Boolean = skippable

    /**
     * Without a container, e.g. a tracked ad gives 0 and an untracked one gives 1; priority reuses
     * this value.
     */
    override val sequence: Int
        get() = container?.podIndex ?: if (isTracked) 0 else 1

    fun resolveOffset(breakIndex: Int, startTime: Long, position: Int): Int {
        container?.let {
            return it.calculateOffset(breakIndex,
                startTime, position)
        }
        return 0
    }

    override fun findFirstCreative(): AdPart? {
        return if (!chainable) {
            null
        } else {
            // An unattached ad with a url is its own first creative; otherwise the container's
            // first part is used, or null when there is no container.
            if (url != null && container == null) this else container?.findFirstPart()
        }
    }

    override fun attachTo(container: AdContainer?) {
        if (container != null) {
            this.container = container
            container.linkWrapper(wrapper)
            container.getChildren()?.let { children ->
                for (node in children) {
                    node.parent = this
                    node.wrapper = container
                }
            }

            if (!autoPlay) {
                container.disableAutoPlay()
            }

            if (!isPlayable()) {
                container.disableSkip()
            }

            if (!chainable) {
                container.disableChaining()
            }
        } else {
            url = null
        }
    }

    override val priority: Int
        get() = sequence

    companion object
}
