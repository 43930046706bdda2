/*
 * Gson-mapped payload for a big-banner template. It adds the ads list, row, size and slot under
 * the JSON keys shown. It hands the other fourteen values to TemplateData in that class's
 * parameter order, which differs from this constructor's order, so a reorder here must keep the
 * super call matched.
 */
package com.torvitec.adloader.nativeCompanion.expandable.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonKey

@Keep
class BigBannerTemplateData(
    id: String?,
    name: String?,
    @JsonKey("ads") val ads: List<Ad>?,
    description: String?,
    url: String?,
    title: String?,
    imageUrls: List<String>?,
    icon: String?,
    logo: String?,
    advertiser: String?,
    impressionUrls: List<String>?,
    cta: String?,
    @JsonKey("row") val row: Int?,
    @JsonKey("size") val size: String?,
    @JsonKey("slot") val slot: String?,
    price: String?,
    rating: String?,
    store: String?
) : TemplateData(
    advertiser,
    cta,
    rating,
    logo,
    id,
    title,
    imageUrls,
    impressionUrls,
    name,
    description,
    url,
    icon,
    price,
    store
)
