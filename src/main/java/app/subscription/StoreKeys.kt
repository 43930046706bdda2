/*
 * Names the preferences file and key under which SubscriptionStore persists the subscription.
 */
package app.subscription

internal object StoreKeys {
    val subscriptionsPrefsName = "mx_subscriptions"
    val subscriptionKey = "subscription_key"
}
