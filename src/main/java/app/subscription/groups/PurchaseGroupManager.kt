package app.subscription.groups

import app.util3.DeviceUtils
import app.media.info.AppContextHolder

/** Platform-wide purchase rules the subscription groups follow. */
class PurchaseGroupManager private constructor() {

    /** Ads run on this platform unless the device turns them off. */
    val isAdEnabledOnPlatform: Boolean
        get() = DeviceUtils.isAdsEnabled(AppContextHolder.getAppContext())

    companion object {
        private val instance = PurchaseGroupManager()

        @JvmStatic
        fun getInstance(): PurchaseGroupManager = instance
    }
}
