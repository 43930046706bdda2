package app.wrappers

import ads.core2.QueuedListener
import ads.core2.QueuedRenderer
import ads.nativead.NativeAdEvents
import ads.nativead.NativeAdRenderer
import app.ads2.BannerCallbacks
import app.ads2.BannerListenerWrapper

object Wrappers {

    // Wraps the supported types in their wrapper classes; any other value is returned unchanged.
    @JvmStatic
    fun <T> wrap(value: T): T {
        // Checks run in order, so a value matching several types gets the first matching wrapper.
        if (value is NativeAdRenderer<*>) {
            return QueuedRenderer(value) as T
        } else if (value is NativeAdEvents<*>) {
            return QueuedListener(value) as T
        } else if (value is BannerCallbacks.Listener) {
            return BannerListenerWrapper(value) as T
        } else {
            return value
        }
    }

}
