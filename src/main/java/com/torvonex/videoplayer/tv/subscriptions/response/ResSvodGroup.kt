/*
 * Gson model of a subscription group with its posters, raw JSON fields and plans; plans arrive
 * either as a plans list or as a single plan object.
 */
package com.torvonex.videoplayer.tv.subscriptions.response

import app.poster.Posters
import com.google.gson.JsonElement as JsonValue
import com.google.gson.annotations.SerializedName as JsonKey

data class ResSvodGroup(
    @JsonKey("id") var groupId: String? = null,
    var cmsId: String,
    var name: String? = null,
    @JsonKey("type") var type: String? = null,
    var description: String? = null,
    val posters: Array<Posters>? = null,
    val images: Array<Posters>? = null,
    val videos: JsonValue? = null,
    @JsonKey("plans") private var planList: List<ResSvodGroupPlan>? = null,
    private var plan: ResSvodGroupPlan? = null,
    var message: String? = null,
    val ad_config: JsonValue? = null,
    val priority: Int = 0,
    val theme:JsonValue? = null,
    val promoVideoPage:String? = null,
    val promoActivePage:String? = null
) {
    /**
     * A single plan takes precedence: when both plan and plans are present, only plan is returned,
     * wrapped in a one-element list.
     */
    val plans: List<ResSvodGroupPlan>? get() = plan?.let { listOf(it) } ?: planList
}
