package app.subscription.groups

import app.util3.DeviceUtils
import com.torvonex.videoplayer.tv.TVApp

/**
 * Answers whether this platform shows ads at all; an ad-free entitlement only matters where it
 * does.
 */
class PurchaseGroupManager private constructor() {

    val isAdEnabledOnPlatform: Boolean
        get() = DeviceUtils.isAdsEnabled(TVApp.getApp())

    companion object {
        private val instance = PurchaseGroupManager()

        @JvmStatic
        fun getInstance(): PurchaseGroupManager = instance
    }
}
