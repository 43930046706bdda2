/*
 * Represents an amount and a currency parsed from text on every property read, with empty text
 * giving null.
 */
package svod.billing

import android.text.TextUtils
import java.math.BigDecimal
import java.util.Currency

internal interface Price {
    val amount: BigDecimal?
    val currency: Currency?

    companion object PriceFactory {
        fun create(amount: String?, currencyCode: String?) : Price = PriceValue(amount, currencyCode)

        private class PriceValue(private val amountText: String?, private val currencyCode: String?) :
            Price {
            override val amount: BigDecimal?
                get() = if (TextUtils.isEmpty(amountText)) {
                    null
                } else {
                    // Non-numeric text makes the BigDecimal constructor throw
                    // NumberFormatException instead of returning null.
                    BigDecimal(amountText)
                }

            override val currency: Currency?
                get() = if (TextUtils.isEmpty(currencyCode)) {
                    null
                } else {
                    // An unknown currency code makes Currency.getInstance throw
                    // IllegalArgumentException.
                    Currency.getInstance(currencyCode)
                }
        }
    }
}
