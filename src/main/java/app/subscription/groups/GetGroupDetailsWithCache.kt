/*
 * Loads one subscription group by id, from a cached request when available and otherwise from the
 * group plans API. fetchGroupDetails sets the loading flag and launches on the runner. A cached
 * ConfigValues goes straight to ApiCallBack; otherwise GroupDetailsDataFetcher.load fetches the
 * plans on IO, serializes them to JSON and passes them through the cache handler. ApiCallBack
 * picks the group whose id matches and reports success or error on the main thread, then clears
 * the loading flag.
 */
package app.subscription.groups

import android.content.Context
import com.torvonex.videoplayer.tv.subscriptions.response.ResSvodPlansPaymentCombined
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.SubscriptionGroupBean
import app.ads.ThreadPools
import coroutine.ScopeRunner
import app.playback.api.ResultCallback
import svod.billing.GroupListMapper
import app.netcache.CachedRequest
import app.media.info.GsonHolder
import app.config.ConfigValues
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

/**
 * The default runner is built with a lambda that forwards errors to onError, and results reach the
 * caller through launchOnMain.
 */
class GetGroupDetailsWithCache(
    private val onSuccess: (SubscriptionGroupBean) -> Unit = {},
    private val onError: (Throwable) -> Unit = {},
    private val api: SubscriptionApi = SubscriptionApi.create(),
    private val runner: ScopeRunner = ScopeRunner.create { error -> onError(error) },
    private val onLoading: (Boolean) -> Unit = {}
) {

    // Set when a fetch starts and cleared through setLoading when it ends or the runner refuses
    // work; fetchGroupDetails ignores calls while it is set rather than queueing them.
    private var loading = false

    companion object {

        fun create(
            onSuccess: (SubscriptionGroupBean) -> Unit,
            onError: (Throwable) -> Unit,
        ): GetGroupDetailsWithCache = GetGroupDetailsWithCache(onSuccess, onError)
    }

    init {
        this.runner.start()
    }

    fun fetchGroupDetails(context: Context, groupId: String) {
        // A request made while another is in flight is dropped, even if its groupId differs.
        if (this.loading) return

        if (!runner.canRun()) {
            loading = false
            return
        }
        loading = true
        runner.launch {
            val fetcher = GroupDetailsDataFetcher(ThreadPools.getNetworkExecutor(), context)
            // A non-null result from getRequest is used without calling the API; null falls
            // through to load.
            val config = fetcher.getRequest()
            val callback = ApiCallBack(groupId)
            if (config != null) {
                callback.onSuccess(config)
                fetcher.markDone()
            } else {
                fetcher.load(callback)
            }
        }
    }

    /**
     * Fetcher for the subscription group list; [load] requests the group plans
     * from the API and delivers them as JSON.
     */
    inner class GroupDetailsDataFetcher(executor: Executor, context: Context)
        : CachedRequest(executor, WeakReference(context), "https://api.streaming.example/v1/svod/subscribe/groups", null, "getGroups") {

        /**
         * onLoading(true) is posted to the main thread first. A failure in the API call or in the
         * JSON handoff surfaces at the await below and goes to callback.onFailure.
         */
        override fun load(callback: ResultCallback?) {
            // Handler that passes the fetched JSON on to the callback
            val handler = CachedRequest.create(this, callback)

            if (!runner.canRun()) {
                setLoading(false)
                return
            }
            runner.launch {
                runner.launchOnMain { onLoading(true) }

                val plansDeferred = runner.asyncIo {
                    api.getGroupPlans()
                }

                // Awaits the IO fetch first, so fetchAndDeliver only receives fully fetched plans.
                val finalDeferred = runner.async {
                    val group = plansDeferred.await()
                    val json = GsonHolder.getGson().toJson(group)
                    handler.fetchAndDeliver(json)
                }

                // A refresh with no callback (markDone) notifies nothing, not even its failure.
                runCatching { finalDeferred.await() }.onFailure { callback?.onFailure(it) }

            }

        }

    }


    /**
     * Callback called by the data fetcher:
     * - onSuccess: parses the groups and reports the one matching [groupId] to onSuccess(...),
     *   or a NullPointerException to onError(...) if there is none
     * - onFailure: reports the error to onError(...)
     */
    inner class ApiCallBack(private val groupId: String) : ResultCallback {

        override fun onFailure(throwable: Throwable) {
            if (!runner.canRun()) {
                setLoading(false)
                return
            }
            runner.launchOnMain {
                onError(throwable)
                setLoading(false)
            }
        }

        /**
         * The ConfigValues is turned back into JSON, parsed as ResSvodPlansPaymentCombined and
         * mapped to beans. For groups with ids A, B and C and a groupId of B, bean B goes to
         * onSuccess; a groupId of D matches nothing and sends a NullPointerException to onError.
         */
        override fun onSuccess(configValues: ConfigValues) {
            if (!runner.canRun()) {
                setLoading(false)
                return
            }
            runner.launch {
                val combined = GsonHolder.getGson()
                    .fromJson(configValues.toJson().toString(), ResSvodPlansPaymentCombined::class.java)
                val bean: SubscriptionGroupBean? = GroupListMapper().toGroupBeans(combined)
                    .firstOrNull { it.isIdEqualTo(groupId) }

                if (bean == null) {
                    runner.launchOnMain {
                        onError(NullPointerException())
                        setLoading(false)
                    }
                } else {
                    runner.launchOnMain {
                        onSuccess(bean)
                        setLoading(false)
                    }
                }
            }


        }
    }

    // Called whenever a fetch ends or is refused, so that the next fetchGroupDetails call is not
    // dropped.
    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

}
