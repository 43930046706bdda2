/*
 * Holds a user's subscription state, works out from a time window whether it is live right now,
 * and moves it between components as an Android Parcel or as a JSON string. writeToParcel and
 * Creator.createFromParcel must handle the fields in exactly the same order, because a parcel has
 * no field names. The nested product, group and user beans are written inline at fixed positions
 * and read back through their own CREATORs. The JSON helpers share one Gson instance and return
 * null instead of throwing.
 */
package com.torvonex.videoplayer.tv.subscriptions.viewmodels

import android.os.Parcel
import android.os.Parcelable
import app.media.info.GsonHolder
import app.subscription.groups.TimeProvider
import com.google.gson.annotations.SerializedName

/**
 *  Carry active subscription info
 */
data class ActiveSubscriptionBean(
    @SerializedName("isActiveSubscriber") private val activeSubscriber: Boolean,
    val isAutoReneweable: Boolean? = false,
    val isUpgradable: Boolean,
    val isCancellable: Boolean,
    val userStateCode: Int,
    val userSubState: String? = null,
    val startMs: Long,
    val expirationMs: Long,
    val currentStartDate: String,
    val nextBillingDate: String,
    val totalRenewals: Int? = 0,
    val trialConsumed: Boolean? = false,
    val subscriptionDuration: String? = null,
    val upgradeTitle: String? = null,
    val upgradeSaveAmount: String? = null,
    val subscriptionProduct: SubscriptionProductBean,
    val subscriptionGroup: SubscriptionGroupBean,
    val displayPaidPrice: String,
    val userModel: UserModel
) : Parcelable {

    /**
     * Both the stored flag and the time check must pass, so a bean flagged active whose
     * expirationMs is already past the current time reports false. The getter has no backing
     * field, so Gson serializes only the private flag under the key isActiveSubscriber.
     */
    val isActiveSubscriber: Boolean
        get() = activeSubscriber && !isExpired()

    // Active subscribers expire outside [startMs, expirationMs]; others count as expired on a negative state code.
    fun isExpired(): Boolean =
        if (activeSubscriber) TimeProvider.now() !in startMs..expirationMs
        else userStateCode < 0

    /**
     * Each Boolean is written as an Int, 1 or 0, since the writes here use only Int, Long and
     * String.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (activeSubscriber) 1 else 0)
        // A nullable value is written as a presence Int and then the value. For example, null
        // writes just 0, false writes 1 then 0, and true writes 1 then 1. The Creator reads the
        // presence Int first to decide whether a second Int follows.
        if (isAutoReneweable == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (isAutoReneweable) 1 else 0)
        }
        parcel.writeInt(if (isUpgradable) 1 else 0)
        parcel.writeInt(if (isCancellable) 1 else 0)
        parcel.writeInt(userStateCode)
        parcel.writeString(userSubState)
        parcel.writeLong(startMs)
        parcel.writeLong(expirationMs)
        parcel.writeString(currentStartDate)
        parcel.writeString(nextBillingDate)
        if (totalRenewals == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(totalRenewals)
        }
        if (trialConsumed == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (trialConsumed) 1 else 0)
        }
        parcel.writeString(subscriptionDuration)
        parcel.writeString(upgradeTitle)
        parcel.writeString(upgradeSaveAmount)
        // Each nested bean writes its own fields here, in place, so any change to their layout
        // shifts every read that follows in createFromParcel.
        subscriptionProduct.writeToParcel(parcel, flags)
        subscriptionGroup.writeToParcel(parcel, flags)
        parcel.writeString(displayPaidPrice)
        userModel.writeToParcel(parcel, flags)
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Exposes CREATOR as a static Java field named CREATOR, the name Android looks up when it
         * rebuilds a Parcelable.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ActiveSubscriptionBean> = Creator()

        /**
         * Any failure inside Gson is swallowed and becomes a null result.
         */
        fun serialize(bean: ActiveSubscriptionBean?): String? = try {
            GsonHolder.getGson().toJson(bean)
        } catch (e: Throwable) {
            null
        }

        fun deserialize(value: String?): ActiveSubscriptionBean? = try {
            GsonHolder.getGson().fromJson(value, ActiveSubscriptionBean::class.java)
        } catch (e: Throwable) {
            null
        }

    }

    class Creator : Parcelable.Creator<ActiveSubscriptionBean> {
        override fun createFromParcel(parcel: Parcel): ActiveSubscriptionBean {
            // The constructor arguments are read in the order writeToParcel wrote them. The
            // non-null Strings use !!, so a parcel in a different layout fails with
            // NullPointerException instead of producing a bean.
            return ActiveSubscriptionBean(
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                SubscriptionProductBean.CREATOR.createFromParcel(parcel),
                SubscriptionGroupBean.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                UserModel.CREATOR.createFromParcel(parcel)
            )
        }

        /**
         * Gives an array of the requested size with every slot null, for Parcel code that reads
         * arrays of this type.
         */
        override fun newArray(size: Int): Array<ActiveSubscriptionBean?> {
            return arrayOfNulls(size)
        }
    }

}
