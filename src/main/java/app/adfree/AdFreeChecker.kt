package app.adfree

import app.media.info.AppUserManager
import app.resource2.VideoResource
import app.subscription.SubscriptionStore
import com.torvonex.videoplayer.tv.subscriptions.SvodRequiredSubscriptions

/**
 * Whether an item plays without ads: only when it names ad-free groups (svod.adfreeGroupIds) and
 * the user's active subscription belongs to one of them.
 */
class AdFreeChecker private constructor() {

    fun isAdFree(video: VideoResource?): Boolean {
        val adFreeGroups = video?.secondaryTags
        return !adFreeGroups.isNullOrEmpty() && AppUserManager.instance.hasActiveSubscription() &&
            SvodRequiredSubscriptions.allows(SubscriptionStore.getActiveSubscription(),
                SvodRequiredSubscriptions.createFrom(adFreeGroups))
    }

    companion object {
        @JvmField
        val instance = AdFreeChecker()

        @JvmStatic
        fun getInstance(): AdFreeChecker = instance
    }
}
