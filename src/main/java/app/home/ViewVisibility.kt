package app.home

import android.view.View

/**
 * Sets visibility only when it changes and returns the view for chaining.
 */
fun View.hide() = also { if (visibility != View.GONE) visibility = View.GONE }
fun View.show() = also { if (visibility != View.VISIBLE) visibility = View.VISIBLE }

/**
 * The same as calls on a view that may be null, for callers that name the helper (Java included).
 */
object ViewVisibility {
    @JvmStatic
    fun show(view: View?) {
        view?.show()
    }

    @JvmStatic
    fun hide(view: View?) {
        view?.hide()
    }
}
