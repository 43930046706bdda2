/*
 * Carries a single optional AdInfo request as an immutable value with data-class equality.
 */
package ads4

import ads.core.AdInfo

data class AdRequestTask(
    val request: AdInfo?,
)
