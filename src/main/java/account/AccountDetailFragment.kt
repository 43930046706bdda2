/*
 * Shows either the signed-in user's account details or their current subscription plan, depending
 * on the "tag" argument that onCreate reads from the arguments. onCreateView inflates the binding,
 * and onViewCreated then calls initUI to fill in the screen. In "tab" mode it shows the name,
 * phone and email fields. In "svod_tab" mode, when SVOD is enabled, it starts a
 * SubscriptionStatusRefresher whose callbacks either fill the plan card or add a
 * ScanAndPayFragment into the container. Logout goes through a confirmation dialog, and
 * onDestroyView cancels the poller.
 */
package account

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.analytics2.AnalyticsEvents
import app.base.BaseFragment
import app.subscription.SubscriptionStore
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.ActiveSubscriptionBean
import app.subscription.groups.ConfigManager
import app.account.ui.AccountDetailsBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import privevo.TpManager as PartnerManager
import app.subscription.refresh.SubscriptionStatusRefresher
import app.media.info.AppUserManager
import app.util3.DeviceUtils
import app.util3.ImageUtils

class AccountDetailFragment : BaseFragment() {
    /**
     * Holds the mode read in onCreate: "tab" or "svod_tab". A null or any other value falls into
     * the else branches of every check.
     */
    private var tag: String? = null
    /**
     * Set in onCreateView. showPaymentFragment dereferences it with !!, so that method must only
     * run while the view exists.
     */
    private var binding: AccountDetailsBinding? = null
    private var nameView: TextView? = null
    private var emailView: TextView? = null
    private var mobileView: TextView? = null
    private var logoutView: TextView? = null
    private var loginTitleView: TextView? = null
    /**
     * Created only in "svod_tab" mode with SVOD enabled. Otherwise it stays null and the cancel
     * call in onDestroyView does nothing.
     */
    private var poller: SubscriptionStatusRefresher? = null

    private fun showPaymentFragmentDefault() {
        // An empty date is passed when no subscription data is available, which is the error path.
        showPaymentFragment("")
    }

    private fun showPaymentFragment(date: String) {
        // Adding to the child manager with a back-stack entry lets Back pop the payment screen and
        // return to this fragment.
        childFragmentManager.beginTransaction().apply {
            add(
                binding!!.container.id,
                ScanAndPayFragment.newInstance(tag, date, null),
                "ScanAndPayFragment",
            )
            addToBackStack("ScanAndPayFragment")
        }.commit()
    }

    private fun startSubscriptionPolling() {
        poller = SubscriptionStatusRefresher(
            onSuccess = ::bindSubscription,
            onError = ::showLoadError,
            onRefreshing = { if (it) showLoader() else hideLoader() }
        )
        poller?.refresh()
    }

    fun hideLoader() {
        binding?.progress?.visibility = View.GONE
    }

    // --- Views ---

    private fun initUI(v: View) {
        nameView = v.findViewById(R.id.txtName)
        mobileView = v.findViewById(R.id.txtMobile)
        emailView = v.findViewById(R.id.txtEmail)
        logoutView = v.findViewById(R.id.logout)
        loginTitleView = v.findViewById(R.id.loginTitle)
        if (tag == "tab") {
            loginTitleView?.text = resources.getText(R.string.account_details)
        } else {
            loginTitleView?.text = resources.getText(R.string.your_current_plan)
        }
        logoutView?.setOnClickListener { showLogoutConfirm(it) }
        // Because && binds tighter than ||, logout is hidden either when there is a valid partner
        // session on a television or whenever the mode is "svod_tab".
        if (PartnerManager.hasValidSession() && DeviceUtils.isTelevision() || tag == "svod_tab") {
            logoutView?.visibility = View.GONE
        }
        // Starts D-pad focus on the logout button when it is visible.
        logoutView?.requestFocus()
        val userInfo = AppUserManager.getUserInfo()
        // Records whether any of name, phone or email was shown, so the title can fall back when
        // none was.
        var showAny = false

        if (!TextUtils.isEmpty(userInfo?.name) && tag == "tab") {
            nameView?.text = userInfo?.name
            showAny = true
        } else {
            nameView?.visibility = View.GONE
            v.findViewById<View>(R.id.nameLabel)?.visibility = View.GONE
        }

        if(!TextUtils.isEmpty(userInfo?.phone) && tag == "tab") {

            // The !! holds because isEmpty returned false, so phone cannot be null here.
            mobileView?.text = formatPhone(userInfo?.phone!!)
            showAny = true
        }
        else{
            mobileView?.visibility = View.GONE
            v.findViewById<View>(R.id.mobileLabel)?.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(userInfo?.email) && tag == "tab") {

            emailView?.text = userInfo?.email
            showAny = true
        }else{
            emailView?.visibility = View.GONE
            v.findViewById<View>(R.id.emailLabel)?.visibility = View.GONE
        }

        if (ConfigManager.getInstance().isSvodEnabled() && tag == "svod_tab") {
            startSubscriptionPolling()
        }



        // In "tab" mode with no profile fields to show, the title changes to a generic logged-in
        // message.
        if (!showAny && tag == "tab") {
            loginTitleView?.text = resources.getText(R.string.currently_logged_in)
        }

        binding?.browseFrame?.setOnDispatchKeyListener { view, keyCode, event -> onLogoutKey(view, keyCode, event) }


    }

    private fun showLogoutConfirm(v: View) {
        AnalyticsEvents.sendLogOutClicked()
        val dialog = LogoutConfirmDialog.newInstance()
        dialog.setListener(object : LogoutConfirmCallback {
            override fun onConfirm() {
                AnalyticsEvents.sendLogOutSucceed()
                // The stored subscription is cleared before logout runs, so no stale plan survives
                // the sign-out.
                SubscriptionStore.clearSubscription()
                showLoader()
                // Dismissing the dialog, logging out and hiding the loader run in that order on
                // the main thread.
                lifecycleScope.launch(Dispatchers.Main) {
                    dialog.dismiss()
                    AppUserManager.logOut()
                    hideLoader()
                }
            }

            override fun onCancel() {
                dialog.dismiss()
            }
        })
        dialog.show(childFragmentManager, null)
    }

    private fun onLogoutKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Consumes DPAD_UP while logout has focus, so focus cannot move upward off the button.
        // Every other key returns false and is handled normally.
        if (logoutView?.hasFocus() == true && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return true
        }
        return false
    }

    private fun bindSubscription(v: ActiveSubscriptionBean) {
        // Refresher callbacks can arrive after the fragment is detached. Returning early avoids
        // the requireContext and getString calls that need an attached fragment.
        if (!isAdded) return
        // An expired plan goes straight to the payment screen, passing its billing date, and the
        // plan card is never filled.
        if(v.isExpired()){

            showPaymentFragment(v.nextBillingDate)
            return
        }
        if (!TextUtils.isEmpty(v.subscriptionGroup.groupLogoRibbon)) {
            context?.let {
                ImageUtils.load(
                    it,
                    v.subscriptionGroup.groupLogoRibbon,
                    binding?.svodLogo,
                    ImageUtils.defaultOptions()
                )
            }
        }

        binding?.planDetail?.text = v.subscriptionProduct.name
        binding?.subscriptionDetails?.visibility = View.VISIBLE
        // With no paid-price text, both price views are hidden instead of showing a lone "/
        // duration".
        if(TextUtils.isEmpty(v.displayPaidPrice)) {
            binding?.planPeriod?.visibility = View.GONE
            binding?.planPerPeriod?.visibility = View.GONE
        }
        else{
            binding?.planPeriod?.visibility = View.VISIBLE
            binding?.planPerPeriod?.visibility = View.VISIBLE
            binding?.planPeriod?.text = v.displayPaidPrice
            // For example, a displayDuration of "month" shows as "/ month" next to the price.
            binding?.planPerPeriod?.text = "/ ${v.subscriptionProduct.displayDuration}"
        }

// Default color for label
        binding?.expireOnLabel?.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.common_white_transparent_40)
        )

        if (v.isExpired()) {
            // Expired state — show expired label in red
            binding?.expireOnLabel?.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.design_default_color_error)
            )
            binding?.expireOnLabel?.text = getString(R.string.mx_svod_expired)
            // Show expired date
            binding?.expireOnDate?.text = v.nextBillingDate
        } else if (v.isAutoReneweable == true) {
            // Auto-renew — show next billing date
            binding?.expireOnLabel?.text = getString(R.string.mx_svod_next_billing_date)
            binding?.expireOnDate?.text = v.nextBillingDate
        } else {
            // Non-renewable — show expiry date
            binding?.expireOnLabel?.text = getString(R.string.mx_svod_experies_on)
            binding?.expireOnDate?.text = v.nextBillingDate
        }


        // A valid partner session hides the price and date rows, overriding the visibility set
        // above.
        if(PartnerManager.hasValidSession()){
            binding?.planPeriod?.visibility = View.GONE
            binding?.planPerPeriod?.visibility = View.GONE
            binding?.expireOnDate?.visibility = View.GONE
            binding?.expireOnLabel?.visibility = View.GONE

        }

        binding?.rootLayout?.setBackgroundResource(R.drawable.svod_bg_image)
    }

    private fun showLoadError(t: Throwable) {
        if (!isAdded) return
        Logger.i("AccountDetailFragment", t, "Error fetching subscription data ")
        // On a failed fetch the plan card is hidden and the payment screen opens with an empty
        // date.
        binding?.subscriptionDetails?.visibility = View.GONE
        showPaymentFragmentDefault()
    }

    private fun formatPhone(phone: String): String {
        // Strips spaces and control characters, meaning every char at or below ' ', from both
        // ends.
        val trimmed = phone.trim { it <= ' ' }
        // A 12-character number loses its first two characters, so "919876543210" becomes "+91
        // 9876543210". Any other length is returned trimmed.
        if (trimmed.length == 12) return "+91 ${trimmed.substring(2)}"

        return trimmed
    }

    fun showLoader() {
        binding?.progress?.visibility = View.VISIBLE
    }


    companion object Factory {
        fun newInstance(tag: String): AccountDetailFragment {
            return AccountDetailFragment().apply {
                arguments = Bundle().apply {
                    // The tag is stored as a Serializable and read back with a cast in onCreate.
                    putSerializable("tag", tag)
                }
            }
        }
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
        if (tag == "tab") {
            AnalyticsEvents.sendAccountDetailShown()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops polling so no further callbacks target a view that no longer exists.
        poller?.cancel()
    }

 override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tag is read before the view is created, so initUI and onViewCreated see it. A
        // missing argument yields null.
        tag = arguments?.getSerializable("tag") as String?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ):View? {

        // Inflates with attachToRoot false, because the fragment manager adds the root view
        // itself.
        binding = AccountDetailsBinding.inflate(layoutInflater, container, false)
        return binding?.root
    }



}
