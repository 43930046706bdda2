/*
 * Keeps the current subscription in memory and mirrors it to a private SharedPreferences file as a
 * serialized string. The value is read lazily on first access, guarded by the loaded flag. Each
 * setter writes it straight back with a blocking commit. The getters and setters are synchronized
 * on the object, so their reads and writes of the cached subscription do not interleave.
 */
package app.subscription

import android.content.Context
import android.content.SharedPreferences
import app.ads5.MainExecutor
import app.subscription.refresh.SubscriptionStatusRefresher
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.ActiveSubscriptionBean
import java.io.Closeable

object SubscriptionStore : Closeable {
    private val prefs: SharedPreferences = TVApp.getApp().getSharedPreferences(StoreKeys.subscriptionsPrefsName, Context.MODE_PRIVATE)
    private val executor = MainExecutor.getInstance()
    private var loaded = false
    private var subscription: ActiveSubscriptionBean? = null

    @JvmStatic
    @Synchronized
    fun getActiveSubscription(): ActiveSubscriptionBean? {
        if (!loaded) {
            loadSubscription()
        }
        val current = subscription
        // A stored subscription that is not active yields null here; getSubscription returns it
        // regardless.
        return if (current != null && current.isActiveSubscriber) {
            subscription
        } else {
            null
        }
    }

    @JvmStatic
    @Synchronized
    fun getSubscription(): ActiveSubscriptionBean? {
        if (!loaded) {
            loadSubscription()
        }
        return subscription
    }

    private fun loadSubscription() {
        // Set first, so the preferences are read once and later calls use the cached value.
        loaded = true
        val subscriptionBean = prefs.getString(StoreKeys.subscriptionKey, "")
        subscription = ActiveSubscriptionBean.deserialize(subscriptionBean)
    }

    private fun saveSubscription() {
        val subscriptionBean = ActiveSubscriptionBean.serialize(subscription)
        // commit writes synchronously on the calling thread, while the caller still holds the
        // lock.
        prefs.edit().putString(StoreKeys.subscriptionKey, subscriptionBean).commit()
    }

    @Synchronized
    fun clearSubscription() {
        subscription = null
        saveSubscription()
        loaded = true
        // Only clearing notifies the refresher; setSubscription does not.
        SubscriptionStatusRefresher.onSubscriptionChanged(subscription)

    }

    override fun close() {
        saveSubscription()
    }

    @Synchronized
    fun setSubscription(sub: ActiveSubscriptionBean?) {
        subscription = sub
        saveSubscription()
        loaded = true
    }
}
