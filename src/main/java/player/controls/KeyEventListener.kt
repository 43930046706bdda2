/*
 * Declares one callback that is given a KeyEvent and returns a Boolean.
 */
package player.controls

import android.view.KeyEvent

interface KeyEventListener {
    fun handleKeyEvent(event: KeyEvent): Boolean
}
