/*
 * Drives an intro view and a credit view together, forwarding each call to both and, for
 * showControls, hideControls and updateVisibility, choosing which one is on screen.
 * hidePermanently picks the view: false shows and focuses the intro view, true shows the credit
 * view. updateVisibility changes nothing unless one view reports isSkipShowing.
 */
package app.skipintro

import android.view.View
import com.torvonex.videoplayer.tv.leanbackplay.view.SkipIntroNCreditView

/**
 * Manages showing/hiding "Skip Intro" button
 */
class SkipIntroControls(
    private val introView: SkipIntroNCreditView,
    private val creditView: SkipIntroNCreditView
) {
    val isAnyShowing: Boolean
        get() = introView.isSkipShowing || creditView.isSkipShowing

    // Shows and focuses the intro view, or shows the credit view instead
    private fun applyVisibility(hidePermanently: Boolean) {
        if (!hidePermanently) {
            introView.visibility = View.VISIBLE
            // Posting defers the focus request to a later turn of the view's message queue instead
            // of making it during the visibility change.
            introView.post {
                focusIntro()
            }
            creditView.visibility = View.GONE
        } else {
            introView.visibility = View.GONE
            creditView.visibility = View.VISIBLE
        }
    }

    /**
     * Requests focus on [introView].
     */
    private fun focusIntro() {
        introView.requestFocus()
    }

    fun show() {
        introView.skipCredits()
        creditView.skipCredits()
    }

    fun hide() {
        introView.skipIntro()
        creditView.skipIntro()
    }

    fun reset() {
        introView.hideAll()
        creditView.hideAll()
    }

    fun hideIntro() {
        // Acts only while the intro view reports a skip showing; the credit view is left alone.
        if (introView.isSkipShowing) {
            introView.visibility = View.GONE
        }
    }

    fun updateVisibility(hidePermanently: Boolean) {
        if (introView.isSkipShowing || creditView.isSkipShowing) {
            applyVisibility(hidePermanently)
        }
    }

    /**
     * Resets the skip views.
     */
    fun clear() {
        introView.resetDismissed()
        creditView.resetDismissed()
    }

    fun setActionListener(listener: SkipIntroNCreditView.ActionListener) {
        introView.setActionListener(listener)
        creditView.setActionListener(listener)
    }

    fun showControls(hidePermanently: Boolean) {
        introView.showCredits(hidePermanently)
        creditView.showCredits(hidePermanently)
        applyVisibility(hidePermanently)
    }

    fun hideControls(hidePermanently: Boolean) {
        introView.showIntro(hidePermanently)
        creditView.showIntro(hidePermanently)
        applyVisibility(hidePermanently)
    }
}
