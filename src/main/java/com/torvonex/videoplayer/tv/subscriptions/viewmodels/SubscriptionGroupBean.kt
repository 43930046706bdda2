/*
 * Holds one subscription group, with its display texts, image fields, theme, ad config, plans and
 * the selected plan, and moves it through an Android Parcel. writeToParcel writes every field in a
 * fixed order, and the Parcel constructor reads them back in that same order. The theme and each
 * product write and read themselves through their own writeToParcel and CREATOR. The plans list is
 * written with a count in front so the reader knows how many products follow before showSelected.
 */
package com.torvonex.videoplayer.tv.subscriptions.viewmodels

import android.os.Parcel
import android.os.Parcelable

import com.torvonex.videoplayer.tv.subscriptions.ui.SvodGroupTheme

data class SubscriptionGroupBean(
    val id: String,
    val cmsId: String,
    val priority: Int,
    val name: String,
    val promoTextForSubscriptionPage: String,
    val promoTextForVideoPage: String,
    val groupImageLogo: String?,
    val groupLogoRibbon: String?,
    val groupSquareLogo: String?,
    val groupImagePoster: String?,
    val activeSideMenuBgImage: String?,
    val activePageBgImage: String?,
    val successVideUrl: String?,
    val theme: SvodGroupTheme,
    val adConfig: String,
    val plans: List<SubscriptionProductBean>,
    val showSelected: SubscriptionProductBean
) : Parcelable {

    /**
     * Matches when the value equals either id or cmsId, and case matters because ignoreCase is
     * false: a group with id "a" and cmsId "b" matches "a" and "b" but not "A".
     */
    fun isIdEqualTo(value: String): Boolean {
        return this.id.equals(value, false) || this.cmsId.equals(value, false)
    }

    /**
     * The reads must follow writeToParcel's order exactly, since a Parcel has no field names, so
     * changing the order on one side shifts every later field. The reads marked with !! are the
     * non-null properties, and a null in those positions throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        SvodGroupTheme.CREATOR.createFromParcel(parcel),
        parcel.readString()!!,
        mutableListOf<SubscriptionProductBean>().apply {
            // The count is read once, when the range is built, and then that many products are
            // read: with a count of 2, two products are read, and the next bytes belong to
            // showSelected.
            for (i in 0 until parcel.readInt())
                add(SubscriptionProductBean.CREATOR.createFromParcel(parcel))
        },
        SubscriptionProductBean.CREATOR.createFromParcel(parcel),
    ) {}

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id)
        dest.writeString(this.cmsId)
        dest.writeInt(this.priority)
        dest.writeString(this.name)
        dest.writeString(this.promoTextForSubscriptionPage)
        dest.writeString(this.promoTextForVideoPage)
        dest.writeString(this.groupImageLogo)
        dest.writeString(this.groupLogoRibbon)
        dest.writeString(this.groupSquareLogo)
        dest.writeString(this.groupImagePoster)
        dest.writeString(this.activeSideMenuBgImage)
        dest.writeString(this.activePageBgImage)
        dest.writeString(this.successVideUrl)
        this.theme.writeToParcel(dest, flags)
        dest.writeString(this.adConfig)
        // The size prefix is what the constructor's loop relies on to stop before showSelected.
        dest.writeInt(this.plans.size)
        plans.forEach { it.writeToParcel(dest, flags) }
        // showSelected is always written as its own full copy, even when it equals one of the
        // plans.
        showSelected.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a Parcelable's creator through a static field named CREATOR, and naming the
     * companion CREATOR provides that field.
     */
    companion object CREATOR : Parcelable.Creator<SubscriptionGroupBean> {
        override fun createFromParcel(parcel: Parcel): SubscriptionGroupBean {
            return SubscriptionGroupBean(parcel)
        }

        override fun newArray(size: Int): Array<SubscriptionGroupBean?> {
            return arrayOfNulls(size)
        }
    }
}
