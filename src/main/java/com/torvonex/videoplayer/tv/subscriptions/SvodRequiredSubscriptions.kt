/*
 * Carries the subscription ids that content requires and decides whether an active subscription
 * may access it. Instances come from a list through createFrom or from a Parcel through CREATOR,
 * which reads back the single string array that writeToParcel writes, so the two must stay in
 * step.
 */
package com.torvonex.videoplayer.tv.subscriptions

import android.os.Parcel
import android.os.Parcelable
import app.subscription.groups.ConfigManager
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.ActiveSubscriptionBean
import java.io.Serializable

class SvodRequiredSubscriptions(requiredSubscriptions: Array<String>?) : Parcelable, Serializable {

    private val requiredIds: Array<String>? = requiredSubscriptions

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeStringArray(requiredIds)
        }
    }

    companion object {
        /** whether any of the required ids belongs to the active subscription */
        @JvmStatic
        fun allows(
            activeSubscription: ActiveSubscriptionBean?,
            svodRequiredSubs: SvodRequiredSubscriptions?
        ): Boolean {
            // When ConfigManager reports the feature disabled, every request is allowed.
            return if (!ConfigManager.getInstance().isEnabled()) {
                true
            } else {
                val required = svodRequiredSubs?.requiredIds

                // A null holder, null array or empty array means no requirement, so access is
                // granted even without a subscription.
                if (required.isNullOrEmpty()) {
                    return true
                }

                // isActiveSubscriber is compared with false, so a null flag does not deny access
                // here.
                if (activeSubscription == null || activeSubscription.isActiveSubscriber == false) {
                    return false
                }

                val subscriptionGroup = activeSubscription.subscriptionGroup
                // Example: required [a, b] passes when isIdEqualTo returns true for b.
                required.any { subscriptionGroup.isIdEqualTo(it) }
            }
        }

        @JvmStatic
        fun createFrom(idList: List<String>?): SvodRequiredSubscriptions {
            // A null list becomes an empty array, which allows treats as no requirement.
            val arr = (idList ?: emptyList<String>()).toTypedArray()
            return SvodRequiredSubscriptions(arr)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<SvodRequiredSubscriptions> {
            override fun createFromParcel(parcel: Parcel): SvodRequiredSubscriptions {
                return with(parcel) {
                    SvodRequiredSubscriptions(createStringArray())
                }
            }

            override fun newArray(size: Int): Array<SvodRequiredSubscriptions?> {
                return arrayOfNulls(size)
            }
        }
    }
}
