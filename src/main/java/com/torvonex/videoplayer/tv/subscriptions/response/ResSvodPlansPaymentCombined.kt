/*
 * Response holding all subscription groups, plus the inherited message field.
 */
package com.torvonex.videoplayer.tv.subscriptions.response

data class ResSvodPlansPaymentCombined(
    val groups: Array<ResSvodGroup>? = null,
) : ResGeneric()
