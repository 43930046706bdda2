/*
 * Same shape as the big-banner payload, used for a table-view template. It owns ads, row, size and
 * slot and forwards the rest to TemplateData. The super call lists arguments in TemplateData's
 * order, not the order of this constructor.
 */
package com.torvitec.adloader.nativeCompanion.expandable.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonKey

@Keep
class TableViewTemplateData(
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
