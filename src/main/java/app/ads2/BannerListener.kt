package app.ads2

/**
 * Marker for banner ad listeners; Wrappers wraps each one in a BannerListenerWrapper.
 */
interface BannerListener
