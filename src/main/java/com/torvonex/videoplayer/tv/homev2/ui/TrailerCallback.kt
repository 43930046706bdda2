/*
 * Callback pair notified when a trailer starts and when it stops.
 */
package com.torvonex.videoplayer.tv.homev2.ui

interface TrailerCallback {

    fun onStart()

    fun onStop()
}
