package com.torvonex.videoplayer.tv.subscriptions.viewmodels

import android.os.Parcel
import android.os.Parcelable
import app.media.info.AppUserManager
import com.google.gson.Gson
import com.torvonex.videoplayer.tv.subscriptions.response.ResSvodSubscriptionStatus
import svod.billing.StatusMapper

/**
 * The signed-in user as the subscription code sees it: id, login state and the "svod" status the
 * profile carries.
 */
class UserModel(
    val userId: String?,
    val isLoggedIn: Boolean,
    val svod: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeInt(if (isLoggedIn) 1 else 0)
        parcel.writeString(svod)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserModel> {
            override fun createFromParcel(parcel: Parcel): UserModel =
                UserModel(parcel.readString(), parcel.readInt() != 0, parcel.readString())

            override fun newArray(size: Int): Array<UserModel?> = arrayOfNulls(size)
        }

        /** A snapshot of the current login, read from the stored profile. */
        @JvmStatic
        fun newInstance(): UserModel {
            val info = AppUserManager.getUserInfo()
            return UserModel(info?.userId, AppUserManager.isLoggedIn(), info?.svod)
        }

        /** The subscription the stored profile reports, or null when it holds no valid one. */
        @JvmStatic
        fun getSvodStatus(): ActiveSubscriptionBean? {
            val user = newInstance()
            if (!user.isLoggedIn || user.svod.isNullOrBlank()) return null
            val status = runCatching { Gson().fromJson(user.svod, ResSvodSubscriptionStatus::class.java) }.getOrNull()
            return StatusMapper(user).toActiveSubscription(status)
        }
    }
}
