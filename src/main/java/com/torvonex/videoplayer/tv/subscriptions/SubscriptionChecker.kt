package com.torvonex.videoplayer.tv.subscriptions

import app.resource2.VideoResource
import app.subscription.SubscriptionStore

/**
 * Whether an item still needs a subscription: its svod.groupIds are required and the user's active
 * subscription belongs to none of them.
 */
class SubscriptionChecker private constructor() {

    fun requiresSubscription(video: VideoResource?): Boolean =
        !SvodRequiredSubscriptions.allows(SubscriptionStore.getActiveSubscription(),
            SvodRequiredSubscriptions.createFrom(video?.primaryTags))

    companion object {
        @JvmField
        val instance = SubscriptionChecker()

        @JvmStatic
        fun getInstance(): SubscriptionChecker = instance
    }
}
