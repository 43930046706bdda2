/*
 * Maps a group's raw plans into product beans and returns them sorted by ascending priority. In
 * active-only mode it hides products of the active subscription's group at or below the active
 * product's priority, while products of other groups always pass.
 */
package svod.billing

import com.torvonex.videoplayer.tv.subscriptions.response.ResSvodGroupPlan
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.SubscriptionProductBean
import app.subscription.SubscriptionStore
import java.util.LinkedList

internal class ProductListBuilder(private val groupId: String?, private val activeOnly: Boolean) {

    /**
     * Negative when product1 has the lower priority, so sorting puts lower priorities first.
     */
    private fun comparePriority(
        product1: SubscriptionProductBean,
        product2: SubscriptionProductBean,
    ): Int = product1.priority - product2.priority

    fun buildProducts(plans: List<ResSvodGroupPlan>?): List<SubscriptionProductBean> {
        val products = LinkedList<SubscriptionProductBean>()
        // A null plan list yields an empty list.
        if (plans == null) return products

        val productMapper = ProductMapper(groupId)
        // Without an active subscription the priority is -1 and the group id is null.
        var activeSubscriptionProductPriority = SubscriptionStore.getActiveSubscription()?.subscriptionProduct?.priority ?: -1
        val activeSubscriptionGroupId = SubscriptionStore.getActiveSubscription()?.subscriptionGroup?.id

        plans.forEach { plan ->
            val product = productMapper.toProductBean(plan)
            // Products rejected by the mapper are skipped; e.g. with an active product of priority
            // 2 in this group, priority 3 is kept and 2 is dropped.
            if (product != null &&
                (!activeOnly || (groupId != activeSubscriptionGroupId || product.priority > activeSubscriptionProductPriority))) {
                products.add(product)
            }
        }

        products.sortWith { product1, product2 ->
            comparePriority(product1, product2)
        }

        return products
    }
}
