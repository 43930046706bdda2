package ads4

import ads.core.FriendlyObstructionPurpose
import ads.core.ObstructionInfo
import android.view.View

/**
 * Holds a view with its obstruction purpose and optional reason.
 */
class FriendlyObstruction(
    override val view: View,
    override val purpose: FriendlyObstructionPurpose,
    override val detailedReason: String?
) : ObstructionInfo
