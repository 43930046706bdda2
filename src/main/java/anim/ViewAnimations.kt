package anim

import android.view.View
import kotlinx.coroutines.delay

/**
 * Helpers for code that waits on a view's animations.
 */
object ViewAnimations {
    /** Suspends until the view has no running animation (a fade of the home background). */
    @JvmStatic
    suspend fun awaitIdle(view: View) {
        while (view.animation?.hasEnded() == false || view.hasTransientState()) {
            delay(16)
        }
    }
}
