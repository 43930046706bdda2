/*
 * Callbacks a card list uses to report resource clicks and focus, with positions, and retries.
 */
package com.torvonex.videoplayer.tv.homev2.ui

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource

interface OnResourceActionListener {
    fun onResourceClick(resource: OnlineResource, position: Int)
    fun onRetry()
    fun onResourceFocus(resource: OnlineResource, position: Int)
}
