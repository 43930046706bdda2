/*
 * Single-method callback, usable as a lambda, that receives a TrackedBreak.
 */
package ui.control

import ad.vast.TrackedBreak

fun interface ConfigListener {
    fun onConfig(breakAd: TrackedBreak)
}
