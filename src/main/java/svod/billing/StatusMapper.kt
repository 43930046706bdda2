/*
 * Builds the active-subscription bean for a user from a subscription status response. The status
 * is validated against the user first, then its group is wrapped in a combined response and run
 * through GroupListMapper, so the group and its plan are mapped the same way as in the plan list.
 * Dates, paid price and flags are then formatted, with missing flags defaulting to false and a
 * missing state code to 0. A missing group, plan, start or expiration makes the result null.
 */
package svod.billing

import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.subscriptions.response.ResSvodPlansPaymentCombined
import com.torvonex.videoplayer.tv.subscriptions.response.ResSvodSubscriptionStatus
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.ActiveSubscriptionBean
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.SubscriptionGroupBean
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.UserModel

internal class StatusMapper(private val user: UserModel) {

    /**
     * True when the array is empty or the first group has no first plan.
     */
    private fun hasNoPlans(groups: Array<SubscriptionGroupBean>): Boolean {
        val plans = groups.getOrNull(0)?.plans
        val group = groups.getOrNull(0)
        val plan = if (group != null && plans != null) {
            plans.getOrNull(0)
        } else null

        return plan == null
    }

    fun toActiveSubscription(status: ResSvodSubscriptionStatus?): ActiveSubscriptionBean? {
        status ?: return null
        // Rejects a status for another user, one lacking a group, plans, start or expiration, or
        // one carrying a non-blank message.
        if (isStatusInvalid(user, status)) return null

        val plansPayment = ResSvodPlansPaymentCombined(arrayOf(status.group ?: return null))
        // A default mapper does not filter by priority, so the group is lost only if it has a
        // blank id or no mappable products.
        val groups = GroupListMapper().toGroupBeans(plansPayment)
            if (hasNoPlans(groups)) return null

        val group = groups[0] ?: return null
        val plan = groups[0].plans[0] ?: return null

        val renewalState = status.stateCode ?: 0
        // The auto-renew flag feeds both the auto-renewable and the cancellable fields of the
        // bean.
        val canManageAutorenew = status.autoRenew ?: false
        val billingInfo = PriceFormatter().formatPrice(Price.create(status.paidPrice, status.paidCurrency))
        // The status's active flag becomes the activeSubscriber field.
        val showSubscribeCTA = status.active ?: false
        val showUpgradeCTA = status.upgradeAvailable ?: false
        val subscriptionState = status.subState
        val subscriptionStartDate = status.start ?: return null
        val subscriptionExpireDate = status.expiration ?: return null
        // The start and expiration milliseconds are formatted as the current start date and the
        // next billing date.
        val subscriptionStartDateString = DateFormatter().formatDate(status.start ?: return null)
        val subscriptionExpireDateString = DateFormatter().formatDate(status.expiration ?: return null)
        val totalRenewalCount = status.totalRenewals
        val trialConsumed = status.trialConsumed ?: false
        val upgradeCtaString = TVApp.getApp().getString(R.string.upgrade_your_svod_plan)
        // A missing or empty paid price or currency is shown as an empty string.
        val billingInfoString = billingInfo ?: ""

        return ActiveSubscriptionBean(
            activeSubscriber = showSubscribeCTA,
            isAutoReneweable = canManageAutorenew,
            isUpgradable = showUpgradeCTA,
            isCancellable = canManageAutorenew,
            userStateCode = renewalState,
            userSubState = subscriptionState,
            startMs = subscriptionStartDate,
            expirationMs = subscriptionExpireDate,
            currentStartDate = subscriptionStartDateString,
            nextBillingDate = subscriptionExpireDateString,
            totalRenewals = totalRenewalCount,
            trialConsumed = trialConsumed,
            upgradeTitle = upgradeCtaString,
            subscriptionProduct = plan,
            subscriptionGroup = group,
            displayPaidPrice = billingInfoString,
            userModel = user,
        )
    }
    
    /**
     * Any null user or status counts as invalid; a blank message is allowed, while any non-blank
     * one invalidates the status.
     */
    fun isStatusInvalid(user: UserModel?, status: ResSvodSubscriptionStatus?): Boolean {
        return user == null || status == null || user.userId != status.userId || status.group == null ||
                status.start == null || status.group?.plans.isNullOrEmpty() || status.expiration == null ||
                !status.message.isNullOrBlank()
    }
}
