/*
 * Groups ads under one container wrapper and reports their count and list to the break that owns
 * the pod. attachTo stores the wrapper and deactivates it when the pod is inactive. refresh then
 * reads the wrapper's ads and count, and getOffset asks the wrapper to number its ads. Without a
 * wrapper, the pod counts as one ad when it has a title and as none otherwise.
 */
package ad.vast

import ads.core.AdContainer

import ads.core.Ad2

class AdPod(
    private val adPodId: String?,
    private var active: Boolean,
    private val required: Boolean
) : AdPart {
    override var title: String? = null
    private var parentWrapper: AdContainer? = null
    var podSize: Int = 0
        private set
    /**
     * the ads of the attached wrapper, filled in by refresh()
     */
    var adList: List<Ad2> = ArrayList()
        private set

    override fun attachTo(wrapper: AdContainer?) {
        // A null wrapper clears the title but keeps any wrapper that was set earlier.
        if (wrapper != null) {
            parentWrapper = wrapper
            if (!active) {
                wrapper.deactivate()
            }

            if (!isPlayable()) {
                parentWrapper!!.markUnplayable()
            }
        } else {
            title = null
        }
    }

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun setParentWrapper(parentWrapper: AdContainer?) {
        this.parentWrapper = parentWrapper
    }

    fun getOffset(breakIndex: Int, startTime: Long, offset: Int): Int {
        val wrapper = parentWrapper
        // Returns 0 when there is no wrapper, so the caller's running index does not move.
        return wrapper?.assignPodInfo(breakIndex, startTime, offset) ?: 0
    }

    fun refresh() {
        if (parentWrapper != null) {
            adList = parentWrapper!!.collectAds()
        }

        podSize =
            if (parentWrapper != null) parentWrapper!!.countAds() else if (title != null) 1 else 0
    }

    override fun isPlayable(): Boolean {
        return true
    }


    override fun findFirstCreative(): AdPart? {
        // Only required pods can supply a creative, and a titled pod without a wrapper is its own
        // creative.
        if (!required) return null
        if (this.title != null && parentWrapper == null) return this

        return if (parentWrapper != null) parentWrapper!!.findFirstCreative() else null
    }

    override val priority: Int
        get() = 0

    companion object
}
