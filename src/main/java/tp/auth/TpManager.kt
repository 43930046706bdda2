/*
 * Runs a partner single sign-on request and reports the outcome to a registered listener. setup
 * stores the config and listener, builds the request payload and posts loginRunnable on the
 * handler. That runnable starts an SsoCallback on AppExecutor unless one is still running. The
 * callback posts the payload; on completion it saves the returned profile, sends a login analytics
 * event, optionally refreshes subscription status and calls onSuccess, or else calls onFailure.
 * The request, listener and task fields are shared across these steps, so setup must run before
 * any callback executes.
 */
package tp.auth

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.analytics2.AnalyticsEvents
import app.executor.AppExecutor
import app.executor.AppExecutor.LoaderCallback
import app.media.info.AppUserManager
import app.media.info.ApiUtil
import app.media.info.ServiceException
import app.payload.TrackingParams
import app.payload.TrackingPayloadBuilder
import app.subscription.groups.ConfigManager
import app.subscription.refresh.SubscriptionStatusRefresher
import app.util3.HomeNavigator
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.UserModel
import org.json.JSONObject
import tp.callback.TpListener
import logging.Logger

object TpManager {
    private var listener: TpListener? = null
    private var config: TrackingParams? = null
    private var request: TrackingPayloadBuilder? = null
    private var task: LoaderCallback? = null
    /**
     * Bound to the looper of the thread that first touches TpManager. That thread must have a
     * looper or the !! throws, and loginRunnable runs on it.
     */
    private val handler = Handler(Looper.myLooper()!!)
    private val loginRunnable: Runnable = object : Runnable {
        override fun run() {
            // Leaves an unfinished task running and starts a new callback only when there is none
            // or the last one finished.
            if (task == null || task!!.isFinished) {
                task = newCallback()
                AppExecutor.execute(task)
            }
        }
    }

    /**
     * Removes a pending runnable and cancels only an unfinished task. A finished task stays
     * referenced until the runnable replaces it.
     */
    private fun cancelTask() {
        handler.removeCallbacks(loginRunnable)
        if (task != null && !task!!.isFinished) {
            task!!.cancel(true)
            task = null
        }
    }

    private fun newCallback(): SsoCallback {
        return SsoCallback()
    }

    private fun refreshRequest() {
        // A null config yields a builder with an empty token and source; nothing here rejects it.
        request = TrackingPayloadBuilder(config?.token.orEmpty(), config?.source.orEmpty())
        handler.post(loginRunnable)
    }

    private fun saveLoginInfo(json: JSONObject) {
        Log.d("TpManager", json.toString())
        // For example, a device that HomeNavigator does not report as TV is still saved as TV
        // while TVApp is not launching.
        val isTv: Boolean = HomeNavigator.isTv() || !TVApp.isLaunching
        AppUserManager.saveProfile(json, isTv)
        Log.i("TpManager", "saving login info with $isTv login")
    }

    fun setup(config: TrackingParams?, listener: TpListener?) {
        TpManager.listener = listener
        TpManager.config = config
        // If a callback is still running, the posted runnable starts no new one.
        refreshRequest()
    }

    fun cancel() {
        cancelTask()
    }

    class SsoCallback : LoaderCallback() {
        private var responseBody = ""
        override fun execute() {
            val requestBody = request!!.toJson()
            Log.i("TpManager", "TpApiManager - fetching sso API with request body as: $requestBody")
            // Kept so onComplete can parse the response after execute returns.
            responseBody = ApiUtil.postStringWithHeaders(SSO_SERVICE_URL, requestBody, false)
        }

        override fun onComplete(exception: Exception?) {
            if (exception is ServiceException) {
                val statusCode = exception.code
                val error: String = exception.detail ?: ""
                Log.i("TpManager", "TpApiManager - StatusCodeException error fetching sso api with statusCode=$statusCode and error: ${exception.message}")
                listener!!.onFailure(statusCode, error)
            } else {
                // A non-service failure in execute leaves responseBody empty, so JSONObject throws
                // and the catch reports status 0.
                try {
                    val json = JSONObject(responseBody)
                    saveLoginInfo(json)
                    AnalyticsEvents.sendLoginSucceed("tp_sso")
                    Log.i("TpManager", "sso success")
                    if (ConfigManager.getInstance().isEnabled()) {
                        SubscriptionStatusRefresher.refresh(UserModel.getSvodStatus(), null)
                    }
                    // listener must be non-null here and on every failure path, so setup needs a
                    // listener.
                    listener!!.onSuccess()
                } catch (e: Exception) {
                    Logger.error(e.message, e)
                    Log.i("TpManager", "TpApiManager - Exception error fetching sso api with error(statusCode=0): ${e.message}")
                    listener!!.onFailure(0, "")
                }
            }
        }
    }

    private const val SSO_SERVICE_URL = "https://api.tvapp.example/v1/tv/partner-login"

}
