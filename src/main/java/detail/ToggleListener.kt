/*
 * Callback that passes a single on/off toggled state to its implementer.
 */
package detail

interface ToggleListener {
    fun onToggled(toggled: Boolean)
}
