/*
 * Forwards a fragment's lifecycle to the PlayerManager singleton. Start and stop attach and detach
 * the fragment unconditionally. Resume and pause set a visibility flag and report it only while
 * active is true.
 */
package com.torvonex.videoplayer.tv.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.model.PlayerManager

open class VisibilityObserver(private val fragment: Fragment) : DefaultLifecycleObserver {

    /**
     * Starts false, so a notifyVisibility call before the first resume reports the fragment as
     * invisible.
     */
    private var visible = false

    private var active = true

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Set before reporting, so the manager receives false here and a later notifyVisibility
        // repeats that same value.
        visible = false
        if (active) {
            PlayerManager.getInstance().onFragmentVisibilityChanged(fragment, visible)
        }
    }

    // Reports the tracked visibility state.
    fun notifyVisibility() {
        if (active) {
            PlayerManager.getInstance().onFragmentVisibilityChanged(fragment, visible)
        }
    }


    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        PlayerManager.getInstance().detachFragment(fragment)

    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        visible = true
        if (active) {
            PlayerManager.getInstance().onFragmentVisibilityChanged(fragment, visible)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        PlayerManager.getInstance().attachFragment(fragment)
    }
}
