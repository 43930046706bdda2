/*
 * Describes a purchased product's entitlement through accessors for product, time span, quantity
 * and renewal flags, plus JSON output. The default getBillingPeriod and the converter both build a
 * BillingPeriod from the same four accessors, the first through BillingPeriod.create, whose result
 * may be null, the second through the constructor.
 */
package app.subscription.groups

import app.billing.BillingPeriod
import org.json.JSONObject

interface Entitlement {
    fun getBillingPeriod(): BillingPeriod? {
        val productId = getProductId()
        val startTime = getStartTime()
        val endTime = getEndTime()
        val quantity = getQuantity()
        return BillingPeriod.create(productId, startTime, endTime, quantity)
    }

    fun getEndTime(): Long
    fun getProductId(): String
    fun getQuantity(): Int
    fun getStartTime(): Long
    fun isAutoRenew(): Boolean
    fun isRecurring(): Boolean
    fun toJson(): JSONObject

    object EntitlementConverter {
        /** The period of [entitlement] from its own accessors. */
        @JvmStatic
        fun toBillingPeriod(entitlement: Entitlement): BillingPeriod = BillingPeriod(
            entitlement.getProductId(), entitlement.getStartTime(),
            entitlement.getEndTime(), entitlement.getQuantity())
    }
}
