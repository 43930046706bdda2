/*
 * Shows a scan-to-pay screen and watches for the subscription it leads to. newInstance packs the
 * tag, expiry date and feed into arguments, which onCreate reads back and onViewCreated uses to
 * fill the account and expiry labels. Depending on RemoteConfig, it either encodes a payment URL
 * into a QR image or hides the QR. On resume a SubscriptionStatusRefresher is built whose
 * callbacks reschedule checks until an unexpired subscription arrives or the retries run out. It
 * then swaps in the congratulation layout and starts a CountdownTimer whose finish posts the same
 * MessageEvent(14) as Continue, and onPause stops both pollers.
 */
package account

import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.BrowseFrameLayout
import androidx.lifecycle.lifecycleScope
import app.ads.RemoteConfig
import app.analytics2.AnalyticsEvents
import app.analytics2.EngagementTracker
import app.base.BaseFragment2
import org.greenrobot.eventbus.EventBus
import app.glide.ScreenScaler
import app.media.info.AppContextHolder
import app.media.info.AppUserManager
import app.media.info.CountdownListener
import app.media.info.CountdownTimer
import app.resource2.MessageEvent
import app.resource2.VideoResource
import app.subscription.groups.ConfigManager
import app.subscription.refresh.SubscriptionStatusRefresher
import app.util3.ImageUtils
import app.util3.QrCodeEncoder
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.ActiveSubscriptionBean
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScanAndPayFragment : BaseFragment2(), CountdownListener {

    /**
     * Filled on a background dispatcher by loadQrImage and read on the main one, so it holds the
     * last encoded code.
     */
    private var qrImage: ImageView? = null
    private var qrBitmap: Bitmap? = null
    private var refreshButton: Button? = null
    private var continueButton: Button? = null

    /**
     * Campaign tag taken from the arguments, distinct from the fragment tag that getTag() returns
     * in onDispatchKey.
     */
    private var tag: String? = null
    private var expiredDate: String? = null
    private var feed: VideoResource? = null
    private var scanPayLayout: ConstraintLayout? = null
    private var congratulationLayout: ConstraintLayout? = null
    private var expiryInfo: TextView? = null
    private var infoText: TextView? = null
    private var titleText: TextView? = null
    private var goldLogo: ImageView? = null
    private var browseLayout: BrowseFrameLayout? = null
    private var accountDetail: TextView? = null
    private var expireDetail: TextView? = null

    /**
     * Post-activation countdown; it stays null until showSubscriptionActive runs.
     */
    private var statusPoller: CountdownTimer? = null

    /**
     * Set only in populateCode, so it is read only on the QR path.
     */
    private lateinit var code: String
    private var subscriptionPoller: SubscriptionStatusRefresher? = null
    /**
     * Budget for automatic rechecks after an expired or failed result; it is never restored, not
     * even on a later onResume. Starting at 30 with a 10-second delay, automatic checks stop
     * roughly 300 seconds after the first miss.
     */
    private var retriesLeft: Int = 30
    private val retryDelayMs = 10000L
    private val pollInterval = 5
    /**
     * Parent job for QR encoding, replaced through getRequestJob once cancelled.
     */
    private var requestJob: CompletableJob = SupervisorJob()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These values stay null unless the fragment was built by newInstance.
        tag = arguments?.getSerializable("tag") as String?
        expiredDate = arguments?.getSerializable("expiredDate") as String?
        feed = arguments?.getSerializable("feed") as VideoResource?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan_pay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        scanPayLayout = view.findViewById(R.id.scan_pay_cl)
        congratulationLayout = view.findViewById(R.id.congratulation_screen_cl)

        scanPayLayout?.visibility = View.VISIBLE

        qrImage = view.findViewById(R.id.qr_image)
        titleText = view.findViewById(R.id.title)

        refreshButton = view.findViewById(R.id.bt_refresh)
        // Refresh gets the initial D-pad focus; onResume requests it again after returning.
        refreshButton?.requestFocus()
        refreshButton?.setOnClickListener { onRefreshClick(it) }
        refreshButton?.setOnFocusChangeListener { v, hasFocus -> onRefreshFocusChange(v, hasFocus) }

        continueButton = view.findViewById(R.id.bt_continue_watch)
        continueButton?.setOnClickListener { onContinueClick(it) }
        continueButton?.setOnFocusChangeListener { v, hasFocus -> onContinueFocusChange(v, hasFocus) }

        infoText = view.findViewById(R.id.info)
        expiryInfo = view.findViewById(R.id.info1)
        goldLogo = view.findViewById(R.id.gold_logo)

        // Swallow every key except back while shown under the "svodMask" tag.
        browseLayout = view.findViewById(R.id.browse_fl_scan_pay)
        browseLayout?.setOnDispatchKeyListener { v, keyCode, event ->
            onDispatchKey(
                v,
                keyCode, event
            )
        }

        accountDetail = view.findViewById(R.id.info_account_detail)
        expireDetail = view.findViewById(R.id.info_expire_detail)

        val appUserManager = AppUserManager

        // The phone is shown in preference to the email, and the line is hidden when both are
        // blank. Nothing here runs for a logged-out user, so the view keeps its layout state.
        if (appUserManager.isLoggedIn()) {
            var selectedAccountLabel = context?.resources?.getString(R.string.account_info_scan_pay)
            if (selectedAccountLabel != null) {
                selectedAccountLabel += " "
                val phone = appUserManager.getPhone()
                if (phone != "") {
                    showAccountDetail(phone, selectedAccountLabel)
                }
                else if (appUserManager.getEmail() != "") {
                    showAccountDetail(appUserManager.getEmail(), selectedAccountLabel)
                }
                else {
                    accountDetail?.visibility = View.GONE
                }
            }
        }

        if (expiredDate != null && expiredDate != "") {
            // The expiry date string is inserted into the resource template with String.format.
            expireDetail?.text = (resources.getString(R.string.account_info_scan_pay_expired)).format(expiredDate)
            expireDetail?.visibility = View.VISIBLE
        }
        else {
            expireDetail?.visibility = View.GONE
        }

        updatePaymentViews()

        AnalyticsEvents.sendSapPageViewed(feed?.id, tag, requireActivity().toString())

    }

    override fun onResume() {
        super.onResume()
        refreshButton?.requestFocus()

        // A new refresher is made on each resume because onPause cancels the previous one. Results
        // go to showSubscriptionActive and errors to handleSubscriptionError.
        subscriptionPoller = SubscriptionStatusRefresher(::showSubscriptionActive, ::handleSubscriptionError)

        // On the QR path the first check is scheduled only after the bitmap is shown, in
        // loadQrImage. Otherwise it is scheduled at once, 10 seconds out.
        if (RemoteConfig.isShowQrScannerPayment) {
            populateCode()
        } else {
            scheduleRefresh()
        }

    }

    override fun onPause() {
        super.onPause()
        statusPoller?.stop()
        subscriptionPoller?.cancel()
    }

    private fun populateCode() {
        code = buildPaymentUrl()
        // Cancelling marks the job cancelled, so the getRequestJob call in the launch below yields
        // a fresh SupervisorJob and the earlier encode is abandoned.
        if (getRequestJob().isActive) {
            getRequestJob().cancel()
        }
        // Encode on a background dispatcher, then switch back to main to show the image
        lifecycleScope.launch(Dispatchers.Default + getRequestJob()) {
            loadQrImage(code)
        }
    }

    /**
     * Appends whichever tracking values are non-null, each prefixed by an underscore. For example,
     * with base P, device d, session null and user u, the result is
     * P&utm_source=sap_d_u&external=1.
     */
    private fun buildPaymentUrl(): String {
        val trackingDeviceId = getDeviceTrackingId()
        val trackingSessionId = getSessionTrackingId()
        val trackingUserId = getUserTrackingId()

        var qrUrl = RemoteConfig.qrLinkPlanPage + "&utm_source=sap"

        if (trackingDeviceId != null) {
            qrUrl = qrUrl + "_" + trackingDeviceId
        }
        if (trackingSessionId != null) {
            qrUrl = qrUrl + "_" + trackingSessionId
        }
        if (trackingUserId != null) {
            qrUrl = qrUrl + "_" + trackingUserId
        }
        return "$qrUrl&external=1"
    }

    /**
     * Any exception from the lookup becomes null, which buildPaymentUrl then omits from the URL.
     */
    private fun getDeviceTrackingId(): String? {
        var userId: String? = null
        try {
            userId = EngagementTracker.getInstallMarket(requireContext())
        }
        catch (_: Exception) {}
        return userId
    }

    /**
     * Returns EngagementTracker.getManufacturer(), or null if it throws.
     */
    private fun getSessionTrackingId(): String? {
        var userId: String? = null
        try {
            userId = EngagementTracker.getManufacturer()
        }
        catch (_: Exception) {}
        return userId

    }

    /**
     * Returns EngagementTracker.getUuid, or null if it throws.
     */
    private fun getUserTrackingId(): String? {
        var userId: String? = null
        try {
            userId = EngagementTracker.getUuid(requireContext())
        }
        catch (_: Exception) {}
        return userId
    }

    private suspend fun loadQrImage(url: String) {
        // The same scaled value serves as both width and height, so the bitmap is square.
        val size = ScreenScaler.scale(220)
        qrBitmap = QrCodeEncoder.createQrBitmap(url, size, size)
        // The code is skipped when the request job is no longer active.
        if (!getRequestJob().isActive) {
            return
        }
        // Moved back to main dispatcher when done
        withContext(Dispatchers.Main) {
            // the bitmap could be null
            runCatching {
                qrBitmap?.let {
                    qrImage?.setImageBitmap(it)
                    scheduleRefresh()
                }
            }
        }
    }

    /**
     * Fires when the post-activation countdown set up in startStatusPolling ends, posting the same
     * event as the Continue button.
     */
    override fun onCountdownFinished() {
        EventBus.getDefault().post(MessageEvent(14))
    }

    override fun onCountdownTick(time: String) {}

    private fun scheduleRefresh() {
        scheduleStatusPoll(retryDelayMs)
    }

    /**
     * All scheduled checks go through the refresher, so nothing happens if onResume has not yet
     * created it.
     */
    private fun scheduleStatusPoll(delayMs: Long) {
        subscriptionPoller?.refreshAfter(delayMs)
    }

    private fun showSubscriptionActive(subscription: ActiveSubscriptionBean) {
        // A detached fragment is treated like an expired result: another check is queued while
        // retries remain, and no views are touched.
        if (!isAdded || subscription.isExpired()) {
            if (retriesLeft > 0) {
                scheduleStatusPoll(retryDelayMs)
                retriesLeft--
            }
            return
        }

        // Continue takes the focus before the scan layout (with Refresh) hides, so the focus does not
        // fall to the left menu, which would open it and leave this tab.
        congratulationLayout?.visibility = View.VISIBLE
        continueButton?.requestFocus()
        scanPayLayout?.visibility = View.GONE
        // Analytics fire once per successful activation result, before the countdown starts.
        AnalyticsEvents.sendCWRedirectionClicked(AppContextHolder.getObject("tabName") as String)
        AnalyticsEvents.sendSvodMembershipActivated(feed?.id, tag, AppUserManager.getSelectedProductId())
        startStatusPolling()

        expiryInfo?.text = String.format(resources.getString(R.string.membership_active_till), subscription.nextBillingDate)

        // A blank group logo leaves the gold logo view as the layout defines it.
        if (!TextUtils.isEmpty(subscription.subscriptionGroup.groupImageLogo))
            goldLogo?.let {
                ImageUtils.loadImage(requireContext(), subscription.subscriptionGroup.groupImageLogo, it, ImageUtils.defaultOptions())
            }
    }

    /**
     * The throwable is ignored; only the retry budget decides whether another check is queued.
     */
    private fun handleSubscriptionError(throwable: Throwable) {
        if (retriesLeft > 0) {
            scheduleStatusPoll(retryDelayMs)
            retriesLeft--
        }
    }

    private fun onRefreshClick(view: View) {
        // A manual refresh asks for an immediate check and does not spend retriesLeft. It is
        // ignored when ConfigManager is disabled.
        if (ConfigManager.getInstance().isEnabled()) {
            scheduleStatusPoll(0)
        }
    }

    private fun onRefreshFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            // Focused buttons take the svod text color and unfocused ones white; the Continue
            // handler below follows the same rule.
            refreshButton?.setTextColor(resources.getColor(R.color.svod_button_text))
        } else {
            refreshButton?.setTextColor(resources.getColor(R.color.white))
        }
    }

    private fun onContinueClick(view: View) {
        EventBus.getDefault().post(MessageEvent(14))
    }

    private fun onContinueFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            continueButton?.setTextColor(resources.getColor(R.color.svod_button_text))
        } else {
            continueButton?.setTextColor(resources.getColor(R.color.white))
        }
    }

    private fun startStatusPolling() {
        // The old timer is stopped first, so repeated successes leave only one countdown running.
        statusPoller?.stop()
        // pollInterval (5) is the countdown length passed to CountdownTimer.
        statusPoller = CountdownTimer(pollInterval)
        statusPoller?.setListener(this)
        statusPoller?.start()
    }

    private fun onDispatchKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false lets back reach normal handling. Returning true consumes the key,
            // which happens only when the fragment tag is exactly svodMask.
            return false
        }
        return getTag() == "svodMask"
    }

    /**
     * The label gets the dimmed color and the value the accent color. For a label "Account: " of
     * length 9, characters 0 to 9 are dim and the rest are accent. EXCLUSIVE_INCLUSIVE lets text
     * appended at the end of each span extend it.
     */
    private fun showAccountDetail(value: CharSequence?, labelText: String) {
        val fullText = labelText + value
        val spannableString = SpannableString(fullText)
        spannableString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.scan_and_pay_account_info)),
            labelText.length, fullText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.white_alpha_0_6)),
            0, labelText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        accountDetail?.text = spannableString
        accountDetail?.visibility = View.VISIBLE
    }

    /**
     * QR mode shows the image and Refresh with the QR strings. The other mode hides both and
     * builds a two-color title.
     */
    private fun updatePaymentViews() {
        if (RemoteConfig.isShowQrScannerPayment) {
            qrImage?.visibility = View.VISIBLE
            refreshButton?.visibility = View.VISIBLE
            titleText?.text = resources.getString(R.string.title_scan_pay_qr)

            infoText?.text = resources.getString(R.string.info_scan_pay_qr)
        } else {
            qrImage?.visibility = View.GONE
            refreshButton?.visibility = View.GONE
            infoText?.text = resources.getString(R.string.info_scan_pay_qr_amazon)

            // customize text view with 2 styles
            val part1 = resources.getString(R.string.title_scan_pay_qr_amazon)
            val part2 = resources.getString(R.string.mxplayer_plans)
            // The space belongs to the second span because it starts at part1.length.
            val fullText = "$part1 $part2"
            val spannableString = SpannableString(fullText)
            spannableString.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.scan_and_pay_account_info)),
                part1.length, fullText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            spannableString.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.white)),
                0, part1.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            titleText?.text = spannableString
        }
    }

    /**
     * A cancelled job cannot run new children, so a cancelled one is swapped for a fresh
     * SupervisorJob before being returned.
     */
    fun getRequestJob(): CompletableJob {
        if (requestJob.isCancelled) {
            requestJob = SupervisorJob()
        }
        return requestJob
    }

    companion object Factory {
        /**
         * Arguments are stored as Serializable, which is how onCreate casts them back.
         */
        fun newInstance(tag: String?, expiredDate: String?, videoResource: VideoResource?): ScanAndPayFragment {
            val bundle = Bundle()
            bundle.putSerializable("tag", tag)
            bundle.putSerializable("expiredDate", expiredDate)
            bundle.putSerializable("feed", videoResource)
            val fragment = ScanAndPayFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
