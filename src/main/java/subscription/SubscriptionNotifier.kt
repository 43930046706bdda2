/*
 * Tells weakly held listeners when the subscription from SubscriptionStore differs, by equals,
 * from the last one seen. Every read and write of listeners and lastBean happens in a task posted
 * to MainExecutor.
 */
package subscription

import app.ads5.MainExecutor
import app.subscription.SubscriptionStore
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.ActiveSubscriptionBean
import reference.EqualityWeakReference
import java.lang.ref.WeakReference

object SubscriptionNotifier {
    /**
     * A listener that nothing else holds can be collected, and it is then skipped when notifying.
     */
    private val listeners = HashSet<WeakReference<SubscriptionListener>>()
    private var lastBean: ActiveSubscriptionBean? = null

    private fun hasBeanChanged(): Boolean {
        val bean = SubscriptionStore.getSubscription()

        if (bean == lastBean) {
            return false
        }

        lastBean = bean
        return true
    }

    @JvmStatic
    fun notifyIfChanged() {
        MainExecutor.getInstance().execute {
            // The first check compares against a null lastBean, so a store that still returns null
            // notifies nobody.
            if (!hasBeanChanged()) return@execute
            listeners.forEach { ref ->
                ref.get()?.onChanged()
            }
        }
    }

    @JvmStatic
    fun addListener(listener: SubscriptionListener?): SubscriptionListener? {
        if (listener == null) return null
        MainExecutor.getInstance().execute {
            listeners.add(EqualityWeakReference(listener))
        }
        return listener
    }

    @JvmStatic
    fun removeListener(listener: SubscriptionListener?) {
        if (listener == null) return
        MainExecutor.getInstance().execute {
            listeners.remove(EqualityWeakReference(listener))
        }
    }

    /** Same as [addListener], under the name the browse screen uses. */
    @JvmStatic
    fun register(listener: SubscriptionListener?) {
        addListener(listener)
    }

    /** Same as [removeListener], under the name the browse screen uses. */
    @JvmStatic
    fun unregister(listener: SubscriptionListener?) {
        removeListener(listener)
    }
}
