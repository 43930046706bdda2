/*
 * Single-method callback, usable as a lambda, that receives a BreakAdKey.
 */
package ui.control

import ad.vast.BreakAdKey

fun interface StateListener {
    fun onState(breakAdKey: BreakAdKey)
}
