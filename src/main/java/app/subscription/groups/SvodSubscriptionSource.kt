/*
 * Presents the current SVOD subscription from SubscriptionStore as an Entitlement. Each call
 * rereads the store, so results follow the latest stored subscription.
 */
package app.subscription.groups

import app.billing.BillingPeriod
import org.json.JSONObject
import app.subscription.SubscriptionStore

internal class SvodSubscriptionSource private constructor() : Entitlement {

    companion object {

        @JvmStatic
        fun create(): Entitlement = SvodSubscriptionSource()
    }

    override fun getProductId(): String {
        return "svod"
    }

    override fun isAutoRenew(): Boolean {
        // True only when adConfig holds an excludeFilter object with a non-empty uri array; a
        // missing subscription, bad JSON or absent keys give false.
        return (toJson().optJSONObject("excludeFilter")?.optJSONArray("uri")?.length() ?: 0) != 0
    }

    override fun getQuantity(): Int {
        // Gives 1 only when ads are enabled on the platform and isAutoRenew is true, otherwise 0.
        return if (PurchaseGroupManager.getInstance().isAdEnabledOnPlatform && isAutoRenew()) 1 else 0
    }

    override fun isRecurring(): Boolean {
        return SubscriptionStore.getSubscription()?.isActiveSubscriber ?: false
    }

    override fun getBillingPeriod(): BillingPeriod {
        return Entitlement.EntitlementConverter.toBillingPeriod(this)
    }


    override fun getEndTime(): Long {
        return SubscriptionStore.getSubscription()?.expirationMs ?: 0
    }

    override fun getStartTime(): Long {
        return SubscriptionStore.getSubscription()?.startMs ?: 0
    }

    override fun toJson(): JSONObject {
        return runCatching {
            // An absent or unparseable adConfig yields an empty JSONObject rather than an
            // exception.
            JSONObject(SubscriptionStore.getSubscription()?.subscriptionGroup?.adConfig ?: "")
        }.getOrDefault(JSONObject())
    }
}
