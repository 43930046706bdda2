package app.home

import android.view.View

/**
 * Sets visibility only when it changes and returns the view for chaining.
 */
fun View.hide() = also { if (visibility != View.GONE) visibility = View.GONE }
fun View.show() = also { if (visibility != View.VISIBLE) visibility = View.VISIBLE }
