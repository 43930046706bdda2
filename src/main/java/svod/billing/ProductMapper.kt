/*
 * Converts one raw plan into a display-ready product bean, formatting the list price, final price
 * and billing interval. Plans missing a currency, name, product id, formatted price or time unit
 * map to null.
 */
package svod.billing

import com.torvonex.videoplayer.tv.subscriptions.response.ResSvodGroupPlan
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.SubscriptionProductBean

internal class ProductMapper(private val groupId: String?) {

    private fun hasMissingFields(
        name: String?,
        productId: String?,
        listPrice: String?,
        price: String?,
        interval: String?
    ): Boolean {
        // Any null or empty value among the checked fields marks the plan as incomplete.
        return name.isNullOrEmpty() || productId.isNullOrEmpty() || price.isNullOrEmpty() || interval.isNullOrEmpty()
    }

    fun toProductBean(plan: ResSvodGroupPlan?): SubscriptionProductBean? {
        plan ?: return null
        val currency = plan.currency ?: return null

        val priceFormatter = PriceFormatter()
        val intervalFormatter = IntervalFormatter()

        // The list price is formatted only when its text differs from the final price, e.g. list
        // "12" with price "10" is shown, "10" with "10" gives null.
        val listPrice =
            if (plan.listPrice != plan.price) priceFormatter.formatPrice(Price.create(plan.listPrice, currency)) else null
        val price = priceFormatter.formatPrice(Price.create(plan.price, currency))
        val duration = Duration.create(plan.duration, plan.timeUnit)
        val interval = intervalFormatter.formatDuration(duration)

        val name = plan.name
        val productId = plan.productId

        // Runs after formatting, so a price whose amount is empty also rejects the plan; the raw
        // time unit is checked, not the formatted interval.
        if (hasMissingFields(name, productId, listPrice, price, plan.timeUnit)) return null

        // The non-null assertions rest on the check above; displayDuration can still be null when
        // the unit is unknown.
        return SubscriptionProductBean(
            name = name!!,
            id = productId!!,
            displayListPrice = listPrice,
            displayFinalPrice = price!!,
            displayDuration = interval,
            duration = plan.timeUnit!!,
            currency = currency,
            finalPrice = plan.price,
            groupId = groupId.orEmpty(),
            priority = plan.priority,
        )
    }
}
