/*
 * A full-screen error panel that inflates its layout on construction and then fills it from an
 * ErrorInfo with a title, subtitle, up to two buttons and an optional illustration. Each showInfo
 * call first hides the icon and buttons, then shows only what the info supplies. It rewires both
 * buttons to report the info's error type to actionListener. focusSearch keeps left and right
 * D-pad moves between the two buttons.
 */
package com.torvonex.videoplayer.tv.homev2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.home.ViewVisibility
import com.torvonex.videoplayer.television.R

class ErrorView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {


    enum class ErrorType {
        NETWORK,
        SOMETHING_WENT_WRONG,
        CONTENT_NOT_AVAILABLE,
        KIDS_MODE_AGE
    }

    /**
     * errorType starts as KIDS_MODE_AGE, so an ErrorInfo whose type is never set shows no
     * illustration.
     */
    class ErrorInfo {
        var errorType: ErrorType
        var title: String? = null
        var subtitle: String? = null
        var leftButtonText: String? = null
        var rightButtonText: String? = null

        init {
            errorType = ErrorType.KIDS_MODE_AGE
        }
    }

    interface ActionListener {
        fun onLeftClick(type: ErrorType?)
        fun onRightClick(type: ErrorType?)
    }

    lateinit var empty_bg_view: LinearLayout
    lateinit var empty_bg_oops_image: ImageView
    lateinit var empty_bg_title: TextView
    lateinit var empty_bg_subtitle: TextView
    lateinit var empty_bg_btLeft: TextView
    lateinit var empty_bg_btRight: TextView

    /**
     * Read when a button is clicked, not when showInfo runs, so a listener set after showInfo
     * still gets the clicks.
     */
    var actionListener: ActionListener? = null

    init {
        initViews(context, attrs)
    }

    /**
     * Hides the icon and both buttons so a previous showInfo doesn't leave them showing.
     */
    private fun resetViews() {
        ViewVisibility.hide(empty_bg_oops_image)
        ViewVisibility.hide(empty_bg_btLeft)
        ViewVisibility.hide(empty_bg_btRight)
    }

    /**
     * A null result means the icon stays hidden, which happens only for KIDS_MODE_AGE.
     * SOMETHING_WENT_WRONG and CONTENT_NOT_AVAILABLE share one drawable.
     */
    private fun iconFor(type: ErrorType): Int? = when (type) {
        ErrorType.NETWORK -> R.drawable.no_internet
        ErrorType.SOMETHING_WENT_WRONG -> R.drawable.illustration_empty_states_content_unavailable
        ErrorType.CONTENT_NOT_AVAILABLE -> R.drawable.illustration_empty_states_content_unavailable
        ErrorType.KIDS_MODE_AGE -> null
    }

    fun initViews(context: Context, attrs: AttributeSet?) {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.home_error_screen, this, true)
        // The non-null assertions throw at construction if the inflated layout lacks any of these
        // ids.
        empty_bg_view = view.findViewById<LinearLayout>(R.id.empty_bg_view)!!
        empty_bg_oops_image = view.findViewById<ImageView>(R.id.empty_bg_oops_image)!!
        empty_bg_title = view.findViewById<TextView>(R.id.empty_bg_title)!!
        empty_bg_subtitle = view.findViewById<TextView>(R.id.empty_bg_subtitle)!!
        empty_bg_btLeft = view.findViewById<TextView>(R.id.empty_bg_btLeft)!!
        empty_bg_btRight = view.findViewById<TextView>(R.id.empty_bg_btRight)!!
    }

    fun showInfo(info: ErrorInfo) {
        ViewVisibility.show(this)
        resetViews()

        // A null title or subtitle is shown as empty text, so old text from an earlier call never
        // remains.
        empty_bg_title.text = (info.title ?: "")
        empty_bg_subtitle.text = (info.subtitle ?: "")

        // The text is set even when null, but the button is shown only for non-empty text. For
        // example, left "Retry" with right null shows just the Retry button.
        empty_bg_btLeft.text = info.leftButtonText
        // Buttons are only ever switched on here. Both start hidden after resetViews.
        if (empty_bg_btLeft.visibility != VISIBLE
            && !info.leftButtonText.isNullOrEmpty()) {
            empty_bg_btLeft.visibility = VISIBLE
        }
        empty_bg_btRight.text = info.rightButtonText
        if (empty_bg_btRight.visibility != VISIBLE
            && !info.rightButtonText.isNullOrEmpty()) {
            empty_bg_btRight.visibility = VISIBLE
        }
        // The left button takes initial focus, so D-pad navigation starts there.
        empty_bg_btLeft.requestFocus()

        iconFor(info.errorType)?.let { icon ->
            ViewVisibility.show(empty_bg_oops_image)
            empty_bg_oops_image.setImageDrawable(ContextCompat.getDrawable(context, icon))
        }

        // The listeners are replaced on each call and capture this call's info, so clicks always
        // report the most recent error type.
        empty_bg_btLeft.setOnClickListener {
            actionListener?.onLeftClick(info.errorType)
        }
        empty_bg_btRight.setOnClickListener {
            actionListener?.onRightClick(info.errorType)
        }
    }

    /**
     * From the left button, LEFT leaves the panel through the default search, and from the right
     * button RIGHT does the same. Any other left or right press on a button jumps to the other
     * button. For example, RIGHT on the left button returns the right button.
     */
    override fun focusSearch(focused: View, direction: Int): View? {
        return when {
            // leaving the left button to the left uses the default search
            direction == FOCUS_LEFT && empty_bg_btLeft.isFocused ->
                super.focusSearch(focused, direction)
            // leaving the right button to the right uses the default search
            direction == FOCUS_RIGHT && empty_bg_btRight.isFocused ->
                super.focusSearch(focused, direction)
            direction == FOCUS_LEFT || direction == FOCUS_RIGHT -> {
                when {
                    empty_bg_btLeft.isFocused -> {
                        //move to next
                        empty_bg_btRight
                    }
                    empty_bg_btRight.isFocused -> {
                        //move to before/previous
                        empty_bg_btLeft
                    }
                    else -> super.focusSearch(focused, direction)
                }
            }
            else -> super.focusSearch(focused, direction)
        }
    }

    override fun focusSearch(direction: Int): View? {
        return super.focusSearch(direction)
    }
}
