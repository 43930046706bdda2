/*
 * Fetches the user model and subscription status at the same time, maps them to an
 * ActiveSubscriptionBean, and hands the outcome to caller callbacks and a shared store. Each
 * instance starts its own ScopeRunner when built, and refreshAfter launches one job on it. Results
 * reach notifyResult, which ends the refreshing state and calls reportResult before onSuccess or
 * onError. reportResult updates SubscriptionStore, sends ad events and resets one shared timer,
 * which builds a new refresher once the stored subscription has expired.
 */
package app.subscription.refresh

import app.ads.AdManager
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.ActiveSubscriptionBean
import app.media.info.AppUserManager
import app.media.info.GsonHolder
import app.media.info.ServiceException
import svod.billing.StatusMapper
import kotlinx.coroutines.delay
import subscription.SubscriptionNotifier
import app.subscription.SubscriptionStore
import app.subscription.groups.ConfigManager
import app.subscription.groups.SubscriptionApi
import app.subscription.groups.SvodSubscriptionSource
import app.subscription.groups.TimeProvider
import coroutine.ScopeRunner
import work.SubscriptionDisabledException
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class SubscriptionStatusRefresher(
    private val onSuccess: (ActiveSubscriptionBean) -> Unit = {},
    private val onError: (Throwable) -> Unit = {},
    private val statusApi: SubscriptionApi = SubscriptionApi.create(),
    private val onRefreshing: (Boolean) -> Unit = {},
    private val scheduler: ScopeRunner = ScopeRunner.create {
        // A Throwable given to this lambda goes to notifyResult with no bean, so onError fires and
        // reportResult sees its status code.
        notifyResult(onSuccess, onError, onRefreshing, null, it)
    },
    private val forceRefresh: Boolean = false) {

    init {
        scheduler.start()
    }

    fun cancel() {
        scheduler.cancel()
    }

    fun refresh() {
        refreshAfter()
    }

    fun refreshAfter(refreshAfterMs: Long = 0) {
        // When canRun is false nothing is launched and onRefreshing is never called.
        if (!scheduler.canRun()) return
        scheduler.launch {
            // Refresh after the given refreshAfterMs time has passed.
            delay(refreshAfterMs)
            // Once we've waited for the given delay, we should start the refresh
            scheduler.launchOnMain { onRefreshing(true) }
            // With subscriptions switched off, the result is a SubscriptionDisabledException, and
            // reportResult then clears the stored subscription.
            if (!ConfigManager.Companion.instance.isSubscriptionEnabled()) {
                scheduler.launchOnMain { notifyResult(onSuccess, onError, onRefreshing, null, SubscriptionDisabledException()) }
                return@launch
            }
            // Both requests start before either is awaited, so they run at the same time.
            val userInfo = scheduler.asyncIo { statusApi.getUserModel() }
            val activePlanInfo = scheduler.asyncIo { statusApi.getSubscriptionStatus(forceRefresh) }
            val finalTask = scheduler.async {
                val user = userInfo.await()
                val status = activePlanInfo.await()
                // Failures while saving the raw status as JSON are swallowed, so mapping still
                // runs.
                runCatching { AppUserManager.getUserInfo()?.svod = GsonHolder.getGson().toJson(status) }
                val bean = StatusMapper(user).toActiveSubscription(status)
                AppUserManager.notifyUserState()
                scheduler.launchOnMain { notifyResult(onSuccess, onError, onRefreshing, bean) }
            }
            finalTask.await()
        }
    }

    companion object {
        val STATUS_NO_CONTENT = 204
        val STATUS_BAD_REQUEST = 400
        private val STATUS_SERVER_ERROR = 500
        private val RETRY_STATUS_CODES = arrayOf(STATUS_NO_CONTENT, STATUS_BAD_REQUEST, STATUS_SERVER_ERROR)
        val REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5)
        /**
         * This single-thread executor is shared by every instance, and scheduleRefresh removes the
         * old task first, so at most one timed refresh is pending.
         */
        val executor = ScheduledThreadPoolExecutor(1)
        private fun removeScheduledRefresh() = runCatching {
            executor.remove(refreshTask)
        }

        val refreshTask = Runnable {
            SubscriptionStatusRefresher().refresh()
        }

        private fun scheduleRefresh(bean: ActiveSubscriptionBean) {
            removeScheduledRefresh()
            runCatching {
                // An expired subscription gets no timer, and the earlier timer has already been
                // removed.
                if (bean.expirationMs < TimeProvider.now()) return
                // The delay runs past expiry by REFRESH_INTERVAL_MS. If expiry is 10 minutes away,
                // the task runs in 15 minutes (900000 ms).
                executor.schedule(
                    refreshTask,
                    bean.expirationMs - TimeProvider.now() + REFRESH_INTERVAL_MS,
                    TimeUnit.MILLISECONDS)
            }
        }

        private fun rescheduleFromActive() {
            val bean = SubscriptionStore.getActiveSubscription()
            if (bean == null) removeScheduledRefresh() else scheduleRefresh(bean)
        }

        /**
         * Stores the status that came with a sign-in at once, then asks the server for the
         * current one.
         */
        @JvmStatic
        fun refresh(bean: ActiveSubscriptionBean?, error: Throwable?) {
            // The sign-in status is stored before the server request starts, so listeners see it
            // at once.
            reportResult(bean, error)
            SubscriptionStatusRefresher().refresh()
        }

        /** Follows a change of the stored subscription with the timed refresh. */
        @JvmStatic
        fun onSubscriptionChanged(bean: ActiveSubscriptionBean?) {
            if (bean == null) removeScheduledRefresh() else scheduleRefresh(bean)
        }

        fun reportResult(bean: ActiveSubscriptionBean?, error: Throwable? = null) {
            var _bean = bean
            var shouldClearSub = _bean != null
            val errorCode = (error as? ServiceException)?.code ?: 0
            // A 204 or 400 ServiceException clears the store even with a null bean. A 500 does
            // not, so with the feature on, a logged-in user and null bean, the store is left alone
            // and only the timer is reset.
            if (error is ServiceException && (errorCode == STATUS_NO_CONTENT || errorCode == STATUS_BAD_REQUEST)) {
                shouldClearSub = true
            }
            // A disabled feature or a logged-out user always forces a null subscription, whatever
            // bean was passed.
            if (!ConfigManager.Companion.instance.isSubscriptionEnabled() || !AppUserManager.isLoggedIn()) {
                _bean = null
                shouldClearSub = true
            }
            if (shouldClearSub) {
                SubscriptionStore.setSubscription(_bean)
                SubscriptionNotifier.notifyIfChanged()

                val sdk = SvodSubscriptionSource.create()
                // With no bean or an inactive subscriber, the plain ad event is sent and the saved
                // svod JSON is dropped. An active subscriber gets the native event.
                if (_bean == null || !_bean.isActiveSubscriber) {
                    AdManager.sendEvent(sdk)
                    runCatching {
                        AppUserManager.getUserInfo()?.svod = null
                    }
                } else {
                    AdManager.sendNativeEvent(sdk)
                }
            }
            // This runs even when the store was not touched, so the timer always follows the
            // stored subscription.
            rescheduleFromActive()
        }

        private fun notifyResult(
            onSuccess: (ActiveSubscriptionBean) -> Unit,
            onError: (Throwable) -> Unit,
            onRefreshing: (Boolean) -> Unit,
            bean: ActiveSubscriptionBean?,
            error: Throwable? = null) {
            onRefreshing(false)
            reportResult(bean, error)
            // A null bean with no error still reaches onError, as a NullPointerException.
            if (bean != null) onSuccess(bean) else onError(error
                ?: NullPointerException("we received a null active sub bean from converter"))
        }
    }
}
