/*
 * Gson model of one purchasable plan; prices stay strings, and duration and timeUnit read through
 * the nested Duration object.
 */
package com.torvonex.videoplayer.tv.subscriptions.response

import com.google.gson.annotations.SerializedName as JsonKey

data class ResSvodGroupPlan(
    @JsonKey("id") val productId: String? = null,
    var currency: String? = null,
    var country: String? = null,
    val name: String? = null,
    @JsonKey("type") val planType: String? = null,
    @JsonKey("originalPrice") val listPrice: String? = null,
    @JsonKey("currentPrice") val price: String? = null,
    @JsonKey("duration") val durationObject: Duration,
    val priority: Int = 0
) {
    /**
     * Delegates to the nested object, so callers need not unwrap it.
     */
    val duration: Int? get() = durationObject.duration
    val timeUnit: String? get() = durationObject.timeUnit
}
