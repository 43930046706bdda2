/*
 * Contract for break parts that attach to a container and can supply a creative.
 */
package ad.vast

import ads.core.AdContainer

interface AdPart {
    fun attachTo(wrapper: AdContainer?)

    val title: String?

    fun isPlayable(): Boolean

    fun findFirstCreative(): AdPart?

    val priority: Int
}
