package com.torvonex.videoplayer.tv.subscriptions.viewmodels

import android.os.Parcel
import android.os.Parcelable
import app.media.info.AppUserManager
import app.media.info.GsonHolder
import com.torvonex.videoplayer.tv.subscriptions.response.ResSvodSubscriptionStatus
import svod.billing.StatusMapper

/**
 * The signed-in user as the subscription code sees it: a status only counts for the user whose
 * id it names.
 */
data class UserModel(
    val userId: String,
    val isLoggedIn: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeInt(if (isLoggedIn) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserModel> = object : Parcelable.Creator<UserModel> {
            override fun createFromParcel(parcel: Parcel): UserModel =
                UserModel(parcel.readString().orEmpty(), parcel.readInt() != 0)

            override fun newArray(size: Int): Array<UserModel?> = arrayOfNulls(size)
        }

        /** The current user from the stored profile; logged out gives an empty id. */
        @JvmStatic
        fun newInstance(): UserModel =
            if (AppUserManager.isLoggedIn()) UserModel(AppUserManager.getUserId(), true)
            else UserModel("", false)

        /**
         * The subscription status that came with the stored profile ("svod"), checked against
         * the current user; null when logged out, absent, malformed or not valid for this user.
         */
        @JvmStatic
        fun getSvodStatus(): ActiveSubscriptionBean? {
            val user = newInstance()
            if (!user.isLoggedIn) return null
            val svod = AppUserManager.getUserInfo()?.svod
            if (svod.isNullOrBlank()) return null
            val status = runCatching {
                GsonHolder.getGson().fromJson(svod, ResSvodSubscriptionStatus::class.java)
            }.getOrNull() ?: return null
            return StatusMapper(user).toActiveSubscription(status)
        }
    }
}
