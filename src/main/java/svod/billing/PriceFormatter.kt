package svod.billing

import java.text.NumberFormat

internal class PriceFormatter {
    /**
     * Formats the price in its currency without fraction digits.
     * Returns null when the amount or the currency is missing.
     */
    fun formatPrice(price: Price): String? {
        val priceAmount = price.amount ?: return null
        val currencyCode = price.currency ?: return null

        // Uses the default locale's currency format. With no fraction digits, 9.99 rounds to 10.
        return NumberFormat.getCurrencyInstance().apply {
            maximumFractionDigits = 0
            currency = currencyCode
        }.format(priceAmount)
    }
}
