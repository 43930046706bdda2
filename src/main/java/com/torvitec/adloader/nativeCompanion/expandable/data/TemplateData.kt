package com.torvitec.adloader.nativeCompanion.expandable.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Fields every expandable native-companion template carries; subclasses add their own layout
 * fields (ads, row, size, slot).
 */
@Keep
open class TemplateData(
    @SerializedName("advertiser") val advertiser: String?,
    @SerializedName("cta") val cta: String?,
    @SerializedName("rating") val rating: String?,
    @SerializedName("logo") val logo: String?,
    @SerializedName("id") val id: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("imageUrls") val imageUrls: List<String>?,
    @SerializedName("impressionUrls") val impressionUrls: List<String>?,
    @SerializedName("name") val name: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("icon") val icon: String?,
    @SerializedName("price") val price: String?,
    @SerializedName("store") val store: String?
)
