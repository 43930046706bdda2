/*
 * Gson model pairing a numeric value with its unit string; both may be absent.
 */
package com.torvonex.videoplayer.tv.subscriptions.response

import com.google.gson.annotations.SerializedName as JsonKey
import java.io.Serializable

class Duration(
    @JsonKey("value") val duration: Int? = null,
    @JsonKey("unit") val timeUnit: String? = null
) : Serializable
