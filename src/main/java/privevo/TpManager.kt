/*
 * Works out whether the user can be signed in through a partner single sign-on and reports each
 * outcome to a caller's ResultListener. connect stores weak references to the caller's
 * IntentSender and ResultListener, then startSsoCheck picks a path. On Android TV, an
 * AfsTokenFetcher returns an intent to handleSsoResult. Elsewhere, a validate-device intent goes
 * to the IntentSender when the partner package is installed. Tokens that arrive go through
 * tokenListener, which either reports no change or calls startAuth, and ssoListener then reports
 * success or retries failures. All flow state lives in this singleton, and reset clears the
 * references and cancels the SSO client before each new connect.
 */
package privevo

import afs.AfsTokenFetcher
import afs.TokenResultListener
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.ads.RemoteConfig
import app.media.info.AppUserManager
import app.media.info.JsonUtil
import app.payload.TrackingParams
import app.util3.AppInfo
import app.util3.DeviceUtils
import app.util3.ToastUtils
import callback.IntentSender
import callback.ResultListener
import callback.TokenCallback
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.TVApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import tp.auth.TpSettings
import tp.auth.TpManager as TpSsoClient
import tp.callback.TpListener
import java.lang.ref.WeakReference

object TpManager {
    private var currentToken: TrackingParams? = null
    /**
     * Weak references keep this object from holding the caller alive; once the referent is
     * collected, every onResult call is silently dropped.
     */
    private var resultListenerRef: WeakReference<ResultListener>? = null
    private var intentHandlerRef: WeakReference<IntentSender>? = null
    private var sourceFlag: Boolean = false
    /**
     * retryCount indexes retryDelays, so this limit must not exceed that array's size. Failures
     * one, two and three wait 1 s, 2 s and 4 s, and the fourth failure ends the flow.
     */
    private val MAX_TOKEN_RETRIES = 3
    private var retryCount = 0

    // Delay in seconds before each SSO retry
    private val retryDelays = intArrayOf(1, 2, 4)
    /**
     * Starts true, is overwritten by each connect, and is forced back to true by a successful
     * notifyResult.
     */
    private var isReady = true

    val tokenListener = object : TokenCallback {
        override fun onTokenReceived(trackingParams: TrackingParams?) {
            // A null or empty token logs out any session, reports false, clears the logged-in flag
            // and referrer, and stores the source if one came with the token.
            if (trackingParams == null || trackingParams.token == "") {
                CoroutineScope(Dispatchers.Main).launch {
                    if (AppInfo.isLoggedIn()) {
                        AppUserManager.logOut()
                    }
                    notifyResult(false)
                    TpSettings.setLoggedIn(false)
                    TpSettings.setReferrer("")
                    TpSettings.setToken(trackingParams?.source ?: "")
                }
            } else {
                // Same token as the stored session and still within the allowed time: nothing to do
                if (AppInfo.getStoredToken() == trackingParams.token && AppUserManager.isLoggedIn() && !TVApp.isLaunching
                    && System.currentTimeMillis() - AppInfo.getTokenTimestamp() <= RemoteConfig.partnerDataTtl
                ) {
                    // The time difference is in milliseconds, so partnerDataTtl is compared as
                    // milliseconds. A matching token during app launch still goes through
                    // authentication.
                    notifyResult(false)
                    return
                }
                TpSettings.setReferrer(trackingParams.token)
                TpSettings.setToken(trackingParams.source)
                // Kept so that retries call startAuth again with the same parameters.
                currentToken = trackingParams
                startAuth(trackingParams)
            }
        }
    }

    private val ssoListener = object : TpListener {
        private fun retryTokenFetch() {
            startAuth(currentToken)
        }

        override fun onSuccess() {
            retryCount = 0
            notifyResult(true)
            TpSettings.setLoggedIn(true)
            TpSettings.setExpiry(System.currentTimeMillis())
        }

        override fun onFailure(code: Int, message: String?) {
            // A 401 never retries. The retry is posted to the main looper before the counter is
            // incremented, so the delay uses the old index, for example retryDelays[0] for the
            // first failure.
            if (code != 401 && retryCount < MAX_TOKEN_RETRIES) {
                Handler(Looper.getMainLooper()).postDelayed(
                    { retryTokenFetch() },
                    retryDelays[retryCount] * 1000L
                )
                retryCount += 1
                return
            }

            CoroutineScope(Dispatchers.Main).launch {
                // Logs out on every non-401 failure, but on a 401 only when a session exists.
                if (code == 401 && AppInfo.isLoggedIn() || code != 401) {
                    AppUserManager.logOut()
                }
                if (code != 401) {
                    // Shows the server's message when one can be parsed, and otherwise the
                    // fallback string resource.
                    val errorMessage = parseErrorMessage(message)
                    if (errorMessage == "") {
                        ToastUtils.showToast(R.string.sso_failed_tp)
                    } else {
                        ToastUtils.showToast(errorMessage)
                    }
                }
                notifyResult(false)
                TpSettings.setLoggedIn(false)
                // The retry counter returns to 0 here, once retries are spent or on a 401, and on
                // success.
                retryCount = 0
            }
        }
    }

    /**
     * Returns the "message" field of a JSON body, or "" when the message is null, not JSON, or has
     * no such field. The code field is only logged.
     */
    private fun parseErrorMessage(message: String?): String {
        var errorMessage: String? = null
        var errorCode = -1
        if (message != null) {
            try {
                val obj = JSONObject(message)
                errorMessage = JsonUtil.optStringOrNull(obj, "message")
                errorCode = JsonUtil.optIntOrMinusOne(obj, "code")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        val finalMessage = errorMessage ?: ""
        Log.i("TpManager", "Error code: $errorCode and Error message: $finalMessage")
        return finalMessage
    }

    private fun isPackageInstalled(packageName: String): Boolean {
        val pm: PackageManager = TVApp.getApp().packageManager
        return try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Acts only when the stored device type is CLOSED and the app is not launching. It reports
     * false before switching to OPEN, and its callers then set OPEN again themselves.
     */
    private fun setOpenIfClosed() {
        if (AppInfo.getDeviceType() == "CLOSED") {
            if (!TVApp.isLaunching) {
                notifyResult(false)
                TpSettings.setState("OPEN")
                Log.i("TpManager", "setDeviceAndSourceType: open - previously closed")
            }
        }
    }

    fun reset() {
        intentHandlerRef = null
        resultListenerRef = null
        TpSsoClient.cancel()
    }

    fun connect(
        intentHandler: IntentSender, resultListener: ResultListener, isReady: Boolean, sourceFlag: Boolean,
        isMovieLaunchRequest: Boolean
    ) {
        // While the app is busy, a call that is not a movie launch reports false to the listener
        // from the previous connect, if still alive. The arguments passed here are not stored.
        if (!TVApp.isIdle) {
            if (!isMovieLaunchRequest) {
                resultListenerRef?.get()?.onResult(false, isReady, sourceFlag)
                return
            }
        }
        reset()
        intentHandlerRef = WeakReference(intentHandler)
        resultListenerRef = WeakReference(resultListener)
        this.isReady = isReady
        this.sourceFlag = sourceFlag

        startSsoCheck()
        TVApp.isIdle = false
    }

    private fun sendValidateIntent() {
        val intent = Intent("com.tataskymore.validate.device")
        // The intent is bound to the partner package only on DeviceUtils.isSkyBox() devices whose
        // source type is TSATV. Otherwise it stays implicit.
        if (DeviceUtils.isSkyBox()) {
            if (AppInfo.getSourceType() == "TSATV") {
                intent.setPackage("tv.accedo.studio.paytv.tatasky")
            }
        }
        intentHandlerRef?.get()?.handleIntent(intent)
        Log.i("TpManager", "fetching Token for ATV")
    }

    private fun startSsoCheck() {
        // Android TV always uses the AFS path. Other devices decide by whether the partner package
        // is installed.
        if (DeviceUtils.isAndroidTv(TVApp.instance)) {
            fetchTokenForAfs()
            return
        }
        if (isPackageInstalled("tv.accedo.studio.paytv.tatasky")) {
            TpSettings.setState("CLOSED")
            TpSettings.setProfile("TSATV")
            sendValidateIntent()
        } else {
            setOpenIfClosed()
            TpSettings.setState("OPEN")
            // Without the package, a validate intent is still sent during launch. Otherwise false
            // is reported at once, with isReady false.
            if (TVApp.isLaunching) {
                sendValidateIntent()
            } else {
                resultListenerRef?.get()?.onResult(false, false, sourceFlag)
            }
        }
    }

    private fun fetchTokenForAfs() {
        val tokenFetcher = AfsTokenFetcher(TVApp.getApp(), ssoResultHandler)
        try {
            Log.i("TpManager", "fetching Token for AFS")
            tokenFetcher.fetchToken()
        } catch (e: Exception) {
            Log.i("TpManager", "error fetching token: " + e.message)
            setOpenIfClosed()
            TpSettings.setState("OPEN")
            Log.i("TpManager", "setDeviceAndSourceType: open")
            resultListenerRef?.get()?.onResult(false, false, sourceFlag)
        }
    }

    private val ssoResultHandler: TokenResultListener =
        TokenResultListener { resultCode, intent -> handleSsoResult(resultCode, intent) }

    /**
     * A true result sets isReady permanently until the next connect. A false result passes on
     * whatever isReady already holds.
     */
    private fun notifyResult(shouldLaunch: Boolean) {
        if (shouldLaunch) {
            isReady = true
        }
        resultListenerRef?.get()?.onResult(shouldLaunch, isReady, sourceFlag)
    }

    private fun startAuth(token: TrackingParams?) {
        // cancel runs before setup, and every attempt and retry uses the shared ssoListener, so
        // all results reach the same callbacks.
        TpSsoClient.cancel()
        TpSsoClient.setup(token, ssoListener)
    }

    private fun handleSsoResult(resultCode: Int, intent: Intent) {
        var token = ""
        var deviceType = ""
        var dsn = ""

        // 1 carries the token data, 0 carries an error message
        if (resultCode == 1) {
            token = intent.getStringExtra("TOKEN") ?: ""
            deviceType = intent.getStringExtra("DEVICE_TYPE") ?: ""
            dsn = intent.getStringExtra("DSN") ?: ""
        } else if (resultCode == 0) {
            intent.getStringExtra("ERROR")?.let {
                Log.i("TpManager", it)
            }
        }

        // The token itself is never logged, only whether it was empty.
        val loggedToken = if (token == "") "" else "<hidden>"
        Log.i("TpManager", "token=$loggedToken - deviceType=$deviceType - dsn=$dsn")

        // Only a CLOSED device type from the fetcher selects the TSMOREFS profile. Error results
        // leave deviceType empty and so go to OPEN.
        if (deviceType == "CLOSED") {
            TpSettings.setState("CLOSED")
            TpSettings.setProfile("TSMOREFS")
            Log.i("TpManager", "setDeviceAndSourceType: closed afs")
        } else {
            setOpenIfClosed()
            TpSettings.setState("OPEN")
            Log.i("TpManager", "setDeviceAndSourceType: open")
        }

        // Outside DeviceUtils.isSkyBox() devices and app launch, the fetched token is dropped and
        // false is reported. Otherwise even an empty token is forwarded, which makes tokenListener
        // take its logout path.
        if (!DeviceUtils.isSkyBox() && !TVApp.isLaunching) {
            resultListenerRef?.get()?.onResult(false, false, sourceFlag)
        } else {
            tokenListener.onTokenReceived(TrackingParams(token, deviceType, dsn))
        }
    }

    fun isClosed(): Boolean {
        return AppInfo.getDeviceType() == "CLOSED"
    }

    fun hasValidSession(): Boolean {
        return AppInfo.isLoggedIn()
    }

    /**
     * Repeats startSsoCheck's package check to refresh the stored state, but sends no intent and
     * notifies no listener. It does nothing on Android TV.
     */
    fun updateStatus() {
        if (DeviceUtils.isAndroidTv(TVApp.instance)) {
            return
        }
        if (isPackageInstalled("tv.accedo.studio.paytv.tatasky")) {
            TpSettings.setState("CLOSED")
            TpSettings.setProfile("TSATV")
            Log.i("TpManager", "setDeviceAndSourceType: closed atv")
        } else {
            TpSettings.setState("OPEN")
            Log.i("TpManager", "setDeviceAndSourceType: open")
        }
    }
}
