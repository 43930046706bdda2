/*
 * A LinearLayout that lets outside listeners take part in focus and key handling. Each hook asks
 * its listener first and falls back to the normal LinearLayout behaviour when the listener is
 * absent or declines. This lets a screen steer D-pad focus and catch leftover keys without
 * subclassing the layout again.
 */
package com.torvonex.videoplayer.tv.leanbackplay.detail

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout

class MxLinearLayout : LinearLayout {

    interface OnFocusSearchListener {
        fun onFocusSearch(focused: View?, direction: Int): View?
    }

    interface OnChildFocusListener {
        fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean
        fun onChildFocus(child: View?, focused: View?)
    }

    var onFocusSearchListener: OnFocusSearchListener? = null
    var onChildFocusListener: OnChildFocusListener? = null
    var onDispatchKeyListener: View.OnKeyListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The listener only sees key events that no child consumed. It is passed rootView rather than
     * this layout, so its handler receives the window's root view.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val handled = super.dispatchKeyEvent(event)
        return if (onDispatchKeyListener != null && !handled) {
            onDispatchKeyListener!!.onKey(rootView, event.keyCode, event)
        } else handled
    }

    /**
     * A non-null view from the listener overrides the default search. Returning null leaves the
     * default focus search in charge.
     */
    override fun focusSearch(focused: View?, direction: Int): View? {
        val intercepted = onFocusSearchListener?.onFocusSearch(focused, direction)
        return intercepted ?: super.focusSearch(focused, direction)
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        if (onChildFocusListener?.onRequestFocusInDescendants(direction, previouslyFocusedRect) == true) {
            return true
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }

    /**
     * The listener is told about the new focused child before the request travels up to the
     * parent.
     */
    override fun requestChildFocus(child: View, focused: View) {
        onChildFocusListener?.onChildFocus(child, focused)
        super.requestChildFocus(child, focused)
    }
}
