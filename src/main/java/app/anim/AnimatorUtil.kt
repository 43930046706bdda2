/*
 * Provides suspending 500 ms alpha fades for a view, built on awaitAnimator. The fade-in calls
 * ViewVisibility.show as it starts, and the fade-out calls ViewVisibility.hide when it ends; both
 * then put back the alpha the view had before.
 */
package app.anim

import android.animation.ObjectAnimator
import android.view.View
import app.home.ViewVisibility
import logging.Logger

class AnimatorUtil {
    companion object {
        suspend fun easeInAnimation(view: View) {
            val fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
            Logger.log("Starting EaseIn Animation")
            // This is read before the animator drives alpha from 0 to 1, so a view at 0.6 ends at
            // 0.6 rather than 1.
            val originalAlpha: Float = view.alpha
            fadeIn.setDuration(500L)
            fadeIn.awaitAnimator(
                onStart = {
                    ViewVisibility.show(view)
                },
                onEnd = {
                    view.alpha = originalAlpha
                })

            Logger.log("Stoping EaseIN Animation ")
        }

        suspend fun easeOutAnimation(view: View) {
            val fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f)
            Logger.log("Starting easeout Animation")
            // This is restored after hiding, so the view does not stay at alpha 0 when it is later
            // shown.
            val originalAlpha = view.getAlpha()
            fadeOut.setDuration(500L)
            fadeOut.awaitAnimator(
                onStart = {},
                onEnd = {
                    ViewVisibility.hide(view)
                    view.alpha = originalAlpha
                })
            view.alpha = originalAlpha
            Logger.log("Stoping easeout Animation ")

        }
    }
}
