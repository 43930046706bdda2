/*
 * Callback pair notified when something is shown and when it is hidden.
 */
package com.torvonex.videoplayer.tv.homev2.ui

interface ShowHideCallback {

    fun onShow()

    fun onHide()
}
