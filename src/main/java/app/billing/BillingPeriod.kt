package app.billing

/**
 * A paid period of an entitlement (product, start and end in epoch ms, quantity) as handed to the
 * ad session, which drops ads while it runs.
 */
data class BillingPeriod(
    val productId: String,
    val startTime: Long,
    val endTime: Long,
    val quantity: Int
) {
    companion object {
        /** Null for a blank product or a period that ends before it starts. */
        @JvmStatic
        fun create(productId: String?, startTime: Long, endTime: Long, quantity: Int): BillingPeriod? {
            if (productId.isNullOrBlank() || endTime < startTime) return null
            return BillingPeriod(productId, startTime, endTime, quantity)
        }
    }
}
