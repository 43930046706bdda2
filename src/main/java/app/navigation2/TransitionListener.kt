/*
 * Hook for a named element transition from one view to another.
 */
package app.navigation2

import android.view.View

interface TransitionListener {
    interface Callback
    fun onElementTransition(
        view: View,
        nextView: View,
        transitionName: String,
        callback: Callback
    )
}
