/*
 * Single-method callback, usable as a lambda, that receives a VastAdPair.
 */
package ui.control

import ad.vast.VastAdPair

fun interface ResultListener {
    fun onResult(vastAdPair: VastAdPair)
}
