/*
 * Runs device login. It fetches a short code and a token from the login API, shows the code (plus
 * a QR image on non-TV devices), then polls the token's status until the user signs in elsewhere.
 * Each round starts in onResume through requestLoginCode, which first clears the old countdown,
 * token and scheduled poll. A good code response starts a countdown whose end requests a fresh
 * code, and schedules the first status check two seconds later. Status checks run through one
 * reusable pendingRequest and reschedule themselves while the server answers waiting_for_login.
 * onStop tears the countdown and polling down.
 */
package com.torvonex.videoplayer.tv.login

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.UserModel
import app.base.BaseFragment2
import app.media.info.ApiUtil
import app.media.info.AppUserManager
import app.media.info.CountdownListener
import app.media.info.CountdownTimer
import app.media.info.JsonUtil
import app.resource2.MessageEvent
import app.analytics2.AnalyticsEvents
import app.ads.RemoteConfig
import app.glide.ScreenScaler
import app.util3.QrCodeEncoder
import app.util3.DeviceUtils
import app.subscription.groups.ConfigManager
import app.subscription.refresh.SubscriptionStatusRefresher
import app.executor.AppExecutor
import org.greenrobot.eventbus.EventBus
import logging.Logger
import org.json.JSONException
import org.json.JSONObject

class LoginFragment : BaseFragment2() {

    private var qrCodeLink: String? = null
    private var qrBitmap: Bitmap? = null
    private var token: String? = null
    /**
     * onViewCreated overwrites this from the "tag" value. resolveSourceLabel later replaces some
     * values with readable labels in place.
     */
    private var loginSource: String? = ""
    /**
     * Bound to the looper of the thread that constructs the fragment; the !! throws if that thread
     * has none. Every scheduled status poll goes through this handler.
     */
    private val handler = Handler(Looper.myLooper()!!)
    private var qrImage: ImageView? = null
    private var phoneImage: ImageView? = null
    private var dividerUp: ImageView? = null
    private var dividerDown: ImageView? = null
    private var orText: TextView? = null
    private var qrTitle: TextView? = null
    private var qrDescription1: TextView? = null
    private var qrDescription2: TextView? = null
    private lateinit var codeText: TextView
    private var loginTitle: TextView? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var expireText: TextView
    private var loginPoller: CountdownTimer? = null
    /**
     * The status request that refreshRunnable reuses. A new one is built only when this is null or
     * cancelled.
     */
    private var pendingRequest: AppExecutor.LoaderCallback? = null
    private val timeoutSeconds = 120

    /**
     * Runs on the handler thread two seconds after postStatusRefresh. It rebuilds the task only
     * when needed, then hands it to the executor.
     */
    private val refreshRunnable = Runnable {
        if (pendingRequest == null || pendingRequest!!.isCancelled) {
            pendingRequest = newStatusTask()
        }
        AppExecutor.execute(pendingRequest!!)
    }

    private val pollListener = object : CountdownListener {
        override fun onCountdownTick(formattedRemaining: String) {
            // Resources can only be read while attached, so ticks arriving after detach are
            // ignored.
            if (isAdded && context != null) {
                expireText.text = String.format(
                    resources.getString(R.string.expire_text),
                    formattedRemaining
                )
            }
        }

        override fun onCountdownFinished() {
            // A finished countdown fetches a new code only on a resumed screen; otherwise the next
            // onResume does it.
            if (isResumed) requestLoginCode()
        }
    }

    companion object {
        fun newInstance(tag: String?): LoginFragment {
            val args = Bundle().apply {
                // Stored as a Serializable so the getSerializable fallback in onViewCreated reads
                // it back.
                putSerializable("tag", tag)
            }
            return LoginFragment().apply {
                arguments = args
            }
        }
    }

    interface LoginListener {
        fun onLoginSuccess()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    private fun bindViews(view: View) {
        // These three views are required and throw if missing. The rest are nullable and only
        // touched through safe calls.
        codeText = view.findViewById<TextView>(R.id.txtCode)!!
        progressBar = view.findViewById<ProgressBar>(R.id.progressBar)!!
        expireText = view.findViewById<TextView>(R.id.expireText)!!
        qrImage = view.findViewById(R.id.qr_image)
        phoneImage = view.findViewById(R.id.tv_phone_image)
        dividerUp = view.findViewById(R.id.divider_view_up)
        orText = view.findViewById(R.id.or_text)
        dividerDown = view.findViewById(R.id.divider_view_down)
        qrTitle = view.findViewById(R.id.qRTitle)
        qrDescription1 = view.findViewById(R.id.qrDescription1)
        qrDescription2 = view.findViewById(R.id.qrDescription2)
        loginTitle = view.findViewById(R.id.loginTitle)

        // Only these two raw tags get the check-style title. They are read before
        // resolveSourceLabel runs, and neither is remapped by it.
        if ("svod_tab" == loginSource || "svodMask" == loginSource) {
            loginTitle?.text = resources.getString(R.string.login_to_check)
        } else {
            loginTitle?.text = resources.getString(R.string.login_to_continue)
        }

        val webUrl = RemoteConfig.webLoginLabel
        val orGoTo = "Or go to $webUrl and follow the same steps"
        val spannable = SpannableString(orGoTo)
        // The text splits into three coloured ranges. "Or go to " is 9 characters, so with a
        // 6-character label the ranges are 0–9 (white), 9–15 (accent) and 15 to the end (white).
        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.white)),
            0, 9, 0x22
        )
        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.scan_and_pay_account_info)),
            9, "Or go to $webUrl".length, 0x22
        )
        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.white)),
            "Or go to $webUrl".length, orGoTo.length, 0x22
        )
        view.findViewById<TextView>(R.id.instruction)?.text = spannable

        updateQrVisibility()
    }

    private fun resolveSourceLabel(): String? {
        // This rewrites loginSource itself, so later calls return the already mapped label. Tags
        // not listed are returned unchanged.
        when (loginSource) {
            "loginMask", "appExit" -> loginSource = "popup shown on appOpen"
            "playBackLoginMask" -> loginSource = "popup shown before playback"
        }
        return loginSource
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A "tag" on the activity intent takes precedence; the fragment argument is used only when
        // that is absent.
        loginSource = activity?.intent?.getSerializableExtra("tag") as String?
        if (loginSource == null) {
            loginSource = arguments?.getSerializable("tag") as String?
        }
        bindViews(view)
        AnalyticsEvents.sendLoginShown(resolveSourceLabel())
    }

    override fun onResume() {
        super.onResume()
        requestLoginCode()
    }

    override fun onStop() {
        super.onStop()
        // Stops the countdown, clears the token and drops any scheduled poll, so no polling
        // continues while the screen is stopped.
        resetLoginState()
        cancelPendingRequest()
    }

    override fun onDestroy() {
        cancelPendingRequest()
        super.onDestroy()
    }

    private fun requestLoginCode() {
        // Clears the previous round before fetching, so an old countdown or poll cannot outlive
        // the code it belongs to.
        resetLoginState()
        progressBar.visibility = View.VISIBLE

        AppExecutor.execute(object : AppExecutor.LoaderCallback() {
            private var body: String? = null

            override fun onComplete(exception: Exception?) {
                // onResume requests a new code, so a result arriving while not resumed is dropped.
                if (!isResumed) return
                if (exception != null) {
                    Logger.error(exception.message, exception)
                    return
                }
                try {
                    // A response missing "code" or "token" throws JSONException. Nothing after the
                    // failing read then runs, and no countdown or polling starts.
                    val obj = JSONObject(body)
                    val code = obj.getString("code")
                    // The token must be set before postStatusRefresh, because the status task
                    // reads it in the background and skips the request while it is empty.
                    token = obj.getString("token")
                    qrCodeLink = JsonUtil.optStringOrNull(obj, "qrCodeLink")
                    codeText.text = code
                    downloadQrBitmap(qrCodeLink)
                    startLoginPoller()
                    postStatusRefresh()
                } catch (e: JSONException) {
                    Logger.error(e.message, e)
                }
                // The progress bar is hidden after the parse attempt, whether it succeeded or hit
                // a JSONException.
                progressBar.visibility = View.INVISIBLE
            }

            override fun doInBackground() {
                body = ApiUtil.getString("https://api.example/v1/tv/login/code")
            }
        })
    }

    private fun resetLoginState() {
        stopLoginPoller()
        // An empty token makes any status task that runs before the next code arrives send no
        // request.
        token = ""
        cancelStatusRefresh()
    }

    private fun updateQrVisibility() {
        // TV devices show the phone image and hide every QR-related view. Other devices show the
        // reverse set.
        if (DeviceUtils.isTv(TVApp.instance)) {
            qrImage?.visibility = View.GONE
            phoneImage?.visibility = View.VISIBLE
            dividerUp?.visibility = View.GONE
            orText?.visibility = View.GONE
            dividerDown?.visibility = View.GONE
            qrTitle?.visibility = View.GONE
            qrDescription1?.visibility = View.GONE
            qrDescription2?.visibility = View.GONE
        } else {
            qrImage?.visibility = View.VISIBLE
            phoneImage?.visibility = View.GONE
            dividerUp?.visibility = View.VISIBLE
            orText?.visibility = View.VISIBLE
            dividerDown?.visibility = View.VISIBLE
            qrTitle?.visibility = View.VISIBLE
            qrDescription1?.visibility = View.VISIBLE
            qrDescription2?.visibility = View.VISIBLE
        }
    }

    /**
     * The QR bitmap is built off the main thread into the qrBitmap field, then shown in onComplete
     * only if one was produced.
     */
    private fun downloadQrBitmap(link: String?) {
        AppExecutor.execute(object : AppExecutor.LoaderCallback() {
            override fun onComplete(exception: Exception?) {
                if (exception != null) {
                    Logger.error(exception.message, exception)
                    return
                }
                try {
                    if (qrBitmap != null) {
                        qrImage?.setImageBitmap(qrBitmap)
                    }
                } catch (_: Exception) {
                }
            }

            override fun doInBackground() {
                // The bitmap is square; both sides come from ScreenScaler.scale(220).
                val size = ScreenScaler.scale(220)
                qrBitmap = QrCodeEncoder.instance.createQrBitmap(link, size, size)
            }
        })
    }

    private fun newStatusTask(): AppExecutor.LoaderCallback {
        return object : AppExecutor.LoaderCallback() {
            private var body: String? = null

            /**
             * A result arriving after the fragment is detached is dropped, and no further poll is
             * scheduled.
             */
            override fun onComplete(exception: Exception?) {
                if (!isAdded) return
                try {
                    val obj = JSONObject(body)
                    val status = obj.getString("status") ?: return
                    Log.d("LoginFragment", "Token STATUS=$status")
                    if (status == "ok") {
                        saveLoginData(obj)
                        AnalyticsEvents.sendLoginSucceed(resolveSourceLabel())
                        // The subscription status is refreshed only when the ConfigManager
                        // instance reports enabled.
                        if (ConfigManager.getInstance().isEnabled()) {
                            SubscriptionStatusRefresher.refresh(UserModel.getSvodStatus(), null)
                        }
                        // Which event is posted depends on source and subscription state. An
                        // svod_tab source posts 16 with an active subscription and 15 without it;
                        // any other source posts 12.
                        if (loginSource == "svod_tab") {
                            if (AppUserManager.hasActiveSubscription()) {
                                EventBus.getDefault().post(MessageEvent(16))
                            } else {
                                EventBus.getDefault().post(MessageEvent(15))
                            }
                        } else {
                            EventBus.getDefault().post(MessageEvent(12))
                        }
                        // The Login tab's host is the home screen, which is no LoginListener.
                        (requireActivity() as? LoginListener)?.onLoginSuccess()
                    } else if (status == "waiting_for_login") {
                        postStatusRefresh()
                    }
                } catch (e: Exception) {
                    // A missing body or missing "status" field lands here and only logs, so
                    // polling stops for this code.
                    Logger.error(e.message, e)
                }
            }

            override fun doInBackground() {
                // With an empty token no request is made, body stays null, and onComplete's
                // JSONObject call fails into its catch.
                if (!TextUtils.isEmpty(token)) {
                    Log.d("LoginFragment", "Getting Token STATUS")
                    body = ApiUtil.getStringWithHeaders("https://api.example/v1/tv/login/status?token=$token", false)
                }
            }
        }
    }

    private fun saveLoginData(obj: JSONObject) {
        Log.d("LoginFragment", "Login data received")
        AppUserManager.saveProfile(obj)
    }

    /**
     * Removing before posting keeps at most one refresh pending. Repeated calls just restart the
     * two-second (2000 ms) delay.
     */
    private fun postStatusRefresh() {
        handler.removeCallbacks(refreshRunnable)
        handler.postDelayed(refreshRunnable, 2000)
    }

    private fun startLoginPoller() {
        // Any running countdown is stopped before it is replaced, so only one countdown ever
        // drives pollListener.
        loginPoller?.stop()
        loginPoller = CountdownTimer(timeoutSeconds).apply {
            setListener(pollListener)
            start()
        }
    }

    private fun cancelStatusRefresh() {
        handler.removeCallbacks(refreshRunnable)
    }

    private fun stopLoginPoller() {
        loginPoller?.stop()
        // Touches the lateinit expireText, so this may only run after bindViews has assigned it.
        expireText.text = ""
    }

    private fun cancelPendingRequest() {
        // Nulling the field after cancelling makes refreshRunnable build a fresh task next time. A
        // task already cancelled keeps its reference, but refreshRunnable replaces it too.
        if (pendingRequest != null && !pendingRequest!!.isCancelled) {
            pendingRequest?.cancel(true)
            pendingRequest = null
        }
    }
}
