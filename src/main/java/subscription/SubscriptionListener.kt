/*
 * Callback that SubscriptionNotifier runs when the stored subscription changes.
 */
package subscription

fun interface   SubscriptionListener {
    fun onChanged()
}
