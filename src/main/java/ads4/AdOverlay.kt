/*
 * Declares controls for an ad overlay that also tracks ad media.
 */
package ads4

import ads.core.AdMediaTracker

interface AdOverlay : AdMediaTracker {
    fun dismiss()
    fun setCallback(ad: ActiveAd)
    fun refresh()
    fun show()
}
