package app.ads2

/**
 * Banner ad callbacks; Wrappers wraps each Listener in a BannerListenerWrapper.
 */
object BannerCallbacks {
    interface Listener
}
