/*
 * Wraps an Animator in a suspending call. A listener turns a normal end into resumption and an
 * animator cancel into coroutine cancellation, while cancelling the coroutine cancels the
 * animator.
 */
package app.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Starts the animator and suspends until it ends; onEnd runs only if the animation was not cancelled.
 */
suspend fun Animator.awaitAnimator(
    onStart: () -> Unit,
    onEnd: () -> Unit
): Unit = suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { cancel() }
    // A cancelled animator still calls onAnimationEnd, so this flag lets the end callback tell the
    // two cases apart.
    var running = true
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animation: Animator) {
            running = false
        }

        override fun onAnimationStart(animation: Animator) {
            onStart()
        }
        override fun onAnimationEnd(animation: Animator) {
            // Removing the listener here keeps it from firing again if the same animator is
            // started later.
            animation.removeListener(this)
            if (cont.isActive) {
                if (running) {
                    onEnd()
                    cont.resume(Unit)
                } else {
                    cont.cancel()
                }
            }
        }
    })
    // The listener is registered before starting, so the start callback is not missed.
    start()
}
