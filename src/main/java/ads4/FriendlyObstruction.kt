/*
 * Holds a view, its obstruction purpose and an optional reason, and returns each one unchanged
 * through ObstructionInfo.
 */
package ads4

import ads.core.FriendlyObstructionPurpose
import ads.core.ObstructionInfo
import android.view.View

class FriendlyObstruction(
    private val view: View,
    private val purpose: FriendlyObstructionPurpose,
    private val detailedReason: String?
) : ObstructionInfo {
    override fun getView(): View = view
    override fun getPurpose(): FriendlyObstructionPurpose = purpose
    override fun getDetailedReason(): String? = detailedReason
}
