/*
 * Shows a full-screen login prompt in one of three variants, chosen by a tag string passed in the
 * fragment arguments. onCreate reads the tag, and onCreateView inflates the layout, binds the
 * views and reports the popup to analytics. The tag stays mutable afterwards: pressing back on
 * "loginMask" switches it to "appExit" and rebinds the same views in place. Pressing back on
 * "appExit" finishes all activities and kills the process, while any other tag defers to the
 * activity's own back handling.
 */
package account

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics2.AnalyticsEvents
import app.base.BaseFragment
import app.glide.ScreenScaler
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.layout.TVTextView
import com.torvonex.videoplayer.tv.login.LoginActivity

class LoginMaskFragment : BaseFragment() {

  // Selects which variant of the mask is shown
  private var maskTag: String? = ""
  private var loginTitleView: TVTextView? = null
  private var subtitleView: TVTextView? = null
  private var loginPressView: TVTextView? = null
  private var backPressView: TVTextView? = null

  /**
   * Any tag other than "loginMask" or "appExit", including the empty default or null, is reported
   * as the playback popup.
   */
  private val popupDescription: String
    get() = if (maskTag == "loginMask" || maskTag == "appExit") {
      "popup shown on appOpen"
    } else {
      "popup shown before playback"
    }

  /**
   * Returns early without a context, since every text size is scaled from it. A tag matching no
   * branch leaves the layout's default texts untouched.
   */
  private fun bindMaskContent() {
    if (context == null) {
      return
    }
    when(maskTag) {

      "appExit" -> {
        loginTitleView?.apply {
          setText(R.string.exit_confirmation)
          setTypeface("Bold")
          setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ScreenScaler.getScaledDimension(this@LoginMaskFragment.context, R.dimen.dimens_60px).toFloat()
          )
        }
        subtitleView?.apply {
          setText(R.string.app_exit_mask_subtitle)
          setTypeface("Regular")
          setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ScreenScaler.getScaledDimension(this@LoginMaskFragment.context, R.dimen.dimens_40px).toFloat()
          )
        }
        loginPressView?.setText(R.string.login)
        backPressView?.setText(R.string.exit_mx_player)
      }

      "playBackLoginMask" -> {
        loginTitleView?.apply {
          setText(R.string.cant_play_content)
          setTypeface("Regular")
          setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ScreenScaler.getScaledDimension(this@LoginMaskFragment.context, R.dimen.dimens_36px).toFloat()
          )
        }
        subtitleView?.apply {
          setText(R.string.let_log_you_in)
          setTypeface("Bold")
          setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ScreenScaler.getScaledDimension(this@LoginMaskFragment.context, R.dimen.dimens_60px).toFloat()
          )
        }
        loginPressView?.setText(R.string.login_to_continue)
        backPressView?.setText(R.string.back)
      }

      "loginMask" -> {
        loginTitleView?.apply {
          setText(R.string.login_to_mx_player)
          setTypeface("Bold")
          setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ScreenScaler.getScaledDimension(this@LoginMaskFragment.context, R.dimen.dimens_60px).toFloat()
          )
        }
        subtitleView?.apply {
          setText(R.string.login_mask_subtitle)
          setTypeface("Regular")
          setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ScreenScaler.getScaledDimension(this@LoginMaskFragment.context, R.dimen.dimens_40px).toFloat()
          )
        }
        loginPressView?.setText(R.string.login_to_watch)
        backPressView?.setText(R.string.back)
      }
    }
  }

  /**
   * Focus goes to the login action, so the first remote select press starts login instead of going
   * back.
   */
  private fun bindViews(view: View) {
    loginTitleView = view.findViewById<TVTextView>(R.id.loginTitle)
    subtitleView = view.findViewById<TVTextView>(R.id.subtitle1)
    loginPressView = view.findViewById<TVTextView>(R.id.loginPress)
    backPressView = view.findViewById<TVTextView>(R.id.backPress)
    bindMaskContent()

    loginPressView?.requestFocus()
    loginPressView?.setOnClickListener { startLogin(this, it) }
    backPressView?.setOnClickListener { handleBackPress(this, it) }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      // The tag stays "" when there are no arguments at all, and becomes null when the arguments
      // lack the "tag" key.
      maskTag = it.getSerializable("tag") as String?
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val rootView = inflater.inflate(R.layout.fragment_login_mask, container, false)
    bindViews(rootView)

    // The description is read after bindViews, which never changes the tag, so analytics records
    // the variant that was first shown.
    val description = popupDescription
    AnalyticsEvents.sendLoginPopUpShown(
      description
    )
    return rootView
  }

  companion object {

    @JvmStatic
    fun newInstance(tag: String): LoginMaskFragment {
      val fragment = LoginMaskFragment()
      val args = Bundle()
      // The key "tag" must match the one read back with getSerializable in onCreate.
      args.putSerializable("tag", tag)
      fragment.arguments = args
      return fragment
    }

    /**
     * Passes the current tag, which is "appExit" if the user already pressed back on the
     * "loginMask" variant.
     */
    private fun startLogin(fragment: LoginMaskFragment, v: View) {
      LoginActivity.startLogin(fragment, fragment.maskTag)
    }

    private fun handleBackPress(fragment: LoginMaskFragment, view: View) {
      // Only the first back press on "loginMask" turns the screen into the exit confirmation; a
      // second press takes the "appExit" branch.
      if (fragment.maskTag == "loginMask") {
        fragment.maskTag = "appExit"
        fragment.bindMaskContent()
      } else if (fragment.maskTag == "appExit") {
        TVApp.finishAllActivities()
        // The kill is posted 2000 ms later on the current thread's looper, which gives the finish
        // calls a chance to run before the process dies. The non-null assertion throws if this
        // thread has no looper.
        Handler(Looper.myLooper()!!).postDelayed({ exitApp() }, 2000)
      } else fragment.activity?.let {
        fragment.activity?.onBackPressed()
      }

    }

    private fun exitApp() {
      Process.killProcess(Process.myPid())
    }

  }


}
