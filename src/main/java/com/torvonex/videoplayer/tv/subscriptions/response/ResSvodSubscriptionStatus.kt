/*
 * Holds one subscription-status record as nullable fields. The Gson SerializedName annotation is
 * imported under the alias JsonKey and maps JSON keys onto fields.
 */
package com.torvonex.videoplayer.tv.subscriptions.response

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Only group has no default value, so Kotlin callers must always pass it. totalRenewals is the
 * only var, so it can still change after construction.
 */
data class ResSvodSubscriptionStatus constructor(
        val userId: String? = null,
        val state: String? = null,
        val stateCode: Int? = null,
        val subState: String? = null,
        val start: Long? = 0,
        val expiration: Long? = 0,
        val autoRenew: Boolean? = false,
        val trialConsumed: Boolean? = false,
        var totalRenewals:Int? = 0,
        val message: String? = null,
        val upgradeAvailable: Boolean? = false,
        @field:JsonKey("group")
        val group: ResSvodGroup?,
        val active: Boolean? = false,
        @field:JsonKey("paidPrice")
        val paidPrice: String? = null,
        @field:JsonKey("paidCurrency")
        val paidCurrency: String? = null)
