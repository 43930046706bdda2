/*
 * Turns a combined plans-and-payment response into an array of group beans. Each raw group goes
 * through SubscriptionGroupMapper, and groups it rejects are dropped.
 */
package svod.billing

import com.torvonex.videoplayer.tv.subscriptions.response.ResSvodPlansPaymentCombined
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.SubscriptionGroupBean
import app.subscription.SubscriptionStore
import java.util.LinkedList

internal class GroupListMapper(private val activeOnly: Boolean = false) {

    private fun isEmptyResponse(plansPayments: ResSvodPlansPaymentCombined): Boolean {
        // A message in the response marks it as empty even when groups are present.
        return plansPayments.message != null || plansPayments.groups.isNullOrEmpty()
    }

    fun toGroupBeans(plansPayment: ResSvodPlansPaymentCombined): Array<SubscriptionGroupBean> {
        if (isEmptyResponse(plansPayment)) {
            return emptyArray()
        }

        val groups = LinkedList<SubscriptionGroupBean>()
        val subscriptionGroupMapper = SubscriptionGroupMapper(activeOnly)
        // With no active subscription the priority is -1, so in active-only mode every mapped
        // group with priority zero or more passes.
        val activeSubscriptionGroupPriority = SubscriptionStore.getActiveSubscription()?.subscriptionGroup?.priority ?: -1

        plansPayment.groups?.forEach { group ->
            val bean = subscriptionGroupMapper.toGroupBean(group)
            // In active-only mode a group is kept only at or above the active group's priority,
            // e.g. active 2 keeps 2 and 3 and drops 1.
            if (bean != null && (!activeOnly || bean.priority >= activeSubscriptionGroupPriority)) {
                groups.add(bean)
            }
        }

        return groups.toTypedArray()
    }
}
