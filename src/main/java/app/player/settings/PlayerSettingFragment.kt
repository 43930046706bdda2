/*
 * Turns a leanback headers list into a player settings panel that slides in and out. Builder picks
 * the concrete panel from an int type. It sets the player, resource and listener directly on the
 * panel and passes other data through the arguments Bundle. onCreate reads that Bundle and finds
 * the DismissListener, onCreateView swaps in the panel layout, and onResume hooks key and touch
 * interception onto the grid. Back, escape, left or a chosen item lead to dismiss(), which then
 * tells the listener.
 */
package app.player.settings

import android.content.Context
import android.os.Bundle
import android.view.InputEvent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.app.HeadersSupportFragment
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.DividerPresenter
import androidx.leanback.widget.DividerRow
import androidx.leanback.widget.RowHeaderPresenter
import androidx.leanback.widget.SectionRow
import androidx.leanback.widget.FocusHighlightHelper
import logging.Logger
import app.model.BasePlayer
import app.model.FilterItemBase
import app.tracking.FromFactory
import app.tracking.PlaybackParams
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import androidx.transition.TransitionInflater

/**
 * Base class for the player settings panels. Builder creates each one and passes a "type"
 * argument, which onCreate reads back.
 */
abstract class PlayerSettingFragment : HeadersSupportFragment() {
    private var dismissListener: DismissListener? = null

    private var sourceInfo: PlaybackParams? = null
    /**
     * Builder.build assigns these three on the instance, not via the arguments Bundle; they stay
     * null until something sets them.
     */
    var playerState: BasePlayer? = null
    var eventListener: SettingEventListener? = null
    var resource: OnlineResource? = null

    /**
     * Stays -1 until onCreate reads the "type" argument.
     */
    protected var settingsType = -1

    /**
     * Runs at construction, so the shared selector and the header focus highlight exist before any
     * lifecycle callback.
     */
    init {
        setPresenterSelector(PlayerSettingFragment.presenterSelector)

        FocusHighlightHelper.setupHeaderItemFocusHighlight(getBridgeAdapter())
    }

    /**
     * A touch arrives as a MotionEvent, not a KeyEvent, so keyCode stays 0, no case matches and
     * touches are never consumed.
     */
    private val touchInterceptor = BaseGridView.OnTouchInterceptListener { onInterceptInputEvent(it) }
    private val keyInterceptor = BaseGridView.OnKeyInterceptListener { onInterceptInputEvent(it) }

    /**
     * Returns true to consume the event. Up and Down are consumed only when getSelectedPosition() is at the first
     * or last index of getAdapter(). Back, escape and left are always consumed.
     */
    open fun onInterceptInputEvent(event: InputEvent): Boolean {
        if (DEBUG) Logger.e(
            TAG,
            "onInterceptInputEvent hidden $event"
        )

        var keyCode: Int = 0
        var action: Int = 0
        if (event is KeyEvent) {
            keyCode = event.keyCode
            action = event.action
        }

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (getSelectedPosition() == 0) {
                    return true
                }
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // The action is not checked, so both press and release are consumed at an edge;
                // e.g. with 5 rows, Down at position 4 returns true and at position 3 returns
                // false.
                if (getAdapter() != null && getSelectedPosition() == getAdapter()!!.size() - 1) {
                    return true
                }
            }
            KeyEvent.KEYCODE_BACK,
            KeyEvent.KEYCODE_ESCAPE,
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Only the press starts dismissal, but the release is consumed too.
                if (action == KeyEvent.ACTION_DOWN) {
                    dismiss()
                }
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()

        val row = getVerticalGridView()
        // Installed on every resume, after super.onResume; the root view then requests focus
        // unless getView() is null.
        row.setOnTouchInterceptListener(touchInterceptor)
        row.setOnKeyInterceptListener(keyInterceptor)
        getView()?.requestFocus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        TransitionInflater.from(requireContext()).apply {
            setEnterTransition(inflateTransition(R.transition.slide_right))
            setExitTransition(inflateTransition(android.R.transition.slide_right))
        }

        sourceInfo = FromFactory.listFromBundle(getArguments())
        // No arguments and no key both give -1.
        settingsType = getArguments()?.getInt("type", -1) ?: -1

        // The listener is taken from getParentFragment() first and from requireActivity() second. If neither implements
        // DismissListener, dismissal notifies nobody.
        val listener = getParentFragment()
        if (listener is DismissListener) {
            dismissListener = listener
        } else {
            val listener2 = requireActivity()
            if (listener2 is DismissListener) {
                dismissListener = listener2
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Leanback inflates its own headers layout; this inflater hands it the panel's layout instead.
        val view = super.onCreateView(object : LayoutInflater(inflater, inflater.context) {
            // Clones are the plain inflater, so only this object's three-argument inflate is
            // redirected.
            override fun cloneInContext(newContext: Context) = inflater.cloneInContext(newContext)
            // Whatever layout the superclass requests, getLayoutResourceId() is inflated instead;
            // subclasses change the layout by overriding that method.
            override fun inflate(resource: Int, root: ViewGroup?, attachToRoot: Boolean): View =
                super.inflate(getLayoutResourceId(), root, attachToRoot)
        }, container, savedInstanceState)

        view?.setBackgroundResource(R.drawable.bg_player_settings)
        return view
    }

    /**
     * The default reaction to any chosen item is closing the panel; overrides that call super keep
     * it.
     */
    protected open fun onItemSelected(item: Any?) {
        dismiss()
    }

    /**
     * With getView() null the listener is notified at once. Otherwise it is notified only after the
     * slide-out and fade animation ends.
     */
    protected fun dismiss() {
        if (getView() == null) {
            dismissListener?.onDismiss(this)
        } else {
            // Slides right by its own measured width while fading out over the platform short
            // animation time; withEndAction runs only if the animation is not cancelled, so a
            // cancel leaves the listener unnotified.
            requireView()
                .animate()
                .translationX(requireView().measuredWidth.toFloat())
                .alpha(0f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime).toLong())
                .withEndAction { dismissListener?.onDismiss(this) }
        }
    }

    open fun getLayoutResourceId(): Int {
        return R.layout.lb_mx_setting_fragment
    }

    fun interface DismissListener {
        fun onDismiss(fragment: PlayerSettingFragment)
    }

    companion object {
        /**
         * Gates the log call in onInterceptInputEvent; with false it is skipped.
         */
        private const val DEBUG = false
        private const val TAG = "PlayerSettingFragment"

        /**
         * Shared by every panel; ClassPresenterSelector also matches superclasses, so an item gets
         * a presenter only if it is or extends DividerRow, SectionRow or FilterItemBase.
         */
        private val presenterSelector = androidx.leanback.widget.ClassPresenterSelector()
            .addClassPresenter(DividerRow::class.java, DividerPresenter())
            .addClassPresenter(SectionRow::class.java, RowHeaderPresenter(R.layout.lb_section_header, false))
            .addClassPresenter(FilterItemBase::class.java, SettingItemPresenter( R.layout.lb_mx_player_settings_item_view))
    }

    /**
     * Setters return the Builder for chaining; unset values stay null.
     */
    class Builder {
        private var source: PlaybackParams? = null
        private var playerState: BasePlayer? = null
        private var resource: OnlineResource? = null
        private var eventListener: SettingEventListener? = null

        /**
         * Only types 0 and 2 map to a panel; every other type gives null.
         */
        private fun createFragment(type: Int): PlayerSettingFragment? {
            return when( type ) {
                0 -> QualityFragment()
                2 -> VideoSubtitleFragment()
                else -> {
                    null
                }
            }
        }

        fun build(type: Int): PlayerSettingFragment {
            // So build throws NullPointerException for any unmapped type, e.g. 1.
            val fragment = createFragment(type)!!
            val args = Bundle()
            this.source?.let { FromFactory.putListInBundle(args, it) }
            args.putInt("type", type)
            // False when no player state was given.
            args.putBoolean("was_playing", playerState?.isPlaybackStarted?: false )
            fragment.playerState = playerState
            fragment.resource = resource
            fragment.eventListener = eventListener
            fragment.setArguments(args)
            return fragment
        }

        fun setSource(source: PlaybackParams): Builder {
            this.source = source
            return this
        }

        fun setPlayerState(playerState: BasePlayer): Builder {
            this.playerState = playerState
            return this
        }

        fun setEventListener(eventListener: SettingEventListener): Builder {
            this.eventListener = eventListener
            return this
        }

        fun setResource(resource: OnlineResource): Builder {
            this.resource = resource
            return this
        }
    }
}
