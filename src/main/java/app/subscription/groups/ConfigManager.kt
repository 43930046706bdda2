package app.subscription.groups

import app.ads.RemoteConfig

/**
 * Reads the subscription (SVOD) feature flags. The remote flag "isSvodEnabled" switches the
 * subscription feature as a whole; before remote config is ready the feature counts as enabled,
 * so subscription and entitlement checks stay in force.
 */
class ConfigManager private constructor() {

    fun isSvodEnabled(): Boolean = RemoteConfig.isSvodEnabled

    fun isSubscriptionEnabled(): Boolean = isSvodEnabled()

    fun isEnabled(): Boolean = isSvodEnabled()

    companion object {
        @JvmField
        val instance = ConfigManager()

        @JvmStatic
        fun getInstance(): ConfigManager = instance
    }
}
