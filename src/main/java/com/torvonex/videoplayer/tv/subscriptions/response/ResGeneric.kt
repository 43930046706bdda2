/*
 * Open base response holding an optional message, extended by the combined plans response.
 */
package com.torvonex.videoplayer.tv.subscriptions.response

open class ResGeneric {
    val message: String? = null
}
