/*
 * Describes one purchasable subscription plan: its display prices, duration, currency, owning
 * group id and priority. It can be turned into JSON and back with the shared Gson instance, or
 * written to and read from an Android Parcel field by field in a fixed order.
 */
package com.torvonex.videoplayer.tv.subscriptions.viewmodels

import android.os.Parcel
import android.os.Parcelable

import app.media.info.GsonHolder

data class SubscriptionProductBean(
    val name: String,
    val id: String,
    val displayListPrice: String?,
    val displayFinalPrice: String,
    val displayDuration: String?,
    val duration: String,
    val currency: String,
    val finalPrice: String?,
    val groupId: String,
    val priority: Int
) : Parcelable {

    /**
     * Returns the JSON text, or null if Gson throws instead of failing the caller.
     */
    fun serialize() = runCatching { GsonHolder.getGson().toJson(this) }.getOrNull()

    /**
     * The receiver's own fields play no part, and the result is a new instance parsed from value,
     * or null if parsing throws.
     */
    fun deserialize(value: String) = runCatching {
        GsonHolder.getGson().fromJson(value, SubscriptionProductBean::class.java)
    }.getOrNull()

    /**
     * The reads mirror writeToParcel's order. Only displayListPrice, displayDuration and
     * finalPrice may come back null, and the other strings use !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.name)
        dest.writeString(this.id)
        dest.writeString(this.displayListPrice)
        dest.writeString(this.displayFinalPrice)
        dest.writeString(this.displayDuration)
        dest.writeString(this.duration)
        dest.writeString(this.currency)
        dest.writeString(this.finalPrice)
        dest.writeString(this.groupId)
        // The priority is written last as an int, matching the final readInt in the constructor.
        dest.writeInt(this.priority)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubscriptionProductBean> {
        override fun createFromParcel(parcel: Parcel): SubscriptionProductBean {
            return SubscriptionProductBean(parcel)
        }

        override fun newArray(size: Int): Array<SubscriptionProductBean?> {
            return arrayOfNulls(size)
        }
    }
}
