package ads.core2

import ads.BannerFocusListener
import admanager.BannerLifecycleListener

/**
 * Keeps the banner listeners of a session and tells them when the ads are ready or change.
 */
interface AdRequestHandler {
    fun processResponse(listener: BannerFocusListener): BannerFocusListener

    fun transformResponse(listener: BannerFocusListener): BannerFocusListener

    fun prepareRequest(callback: BannerLifecycleListener): BannerLifecycleListener

    fun onPause()

    fun onDestroy()
}
