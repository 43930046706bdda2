/*
 * Drives one ad break by forwarding player callbacks and loader results to a handler chosen per
 * call. Player events arrive through listener, and load results arrive from AdBreakLoader through
 * this class as the load listener. Both paths go through resolveHandler. Which handler is used
 * depends on the break's playback index. The non-fallback handler is taken from rendererCache when
 * one exists for the break, otherwise created once, then kept. destroy and suspend clear active,
 * which drops later load results but not player callbacks.
 */
package ads4

import ad.tracking.EventTrackerListener
import ad.vast.AdBreak
import ad.vast.AdPart
import ads.core.AdBreakObserver
import ads.core.AdContainer
import ads.core.AdErrorDetails
import ads.core.AdRequest
import ads.core.AdsSettings
import android.util.Log
import app.auth.AdPlayer
import app.auth.AuthToken
import app.auth.PlaybackProgress
import app.serviceconn.CustomTabHelper

class ActiveAdBreak(
    private val adBreak: AdBreak,
    private val manager: AdBreakLoader,
    private val startDelay: Long,
    private val index: Int,
    private val container: AdContainer,
    private val config: AdsSettings,
    private val clickHandler: CustomTabHelper?,
    private val tracker: EventTrackerListener,
    rendererFactory: CreativeRendererFactory,
    private val settings: AdRequest,
    private val overlayView: AdOverlayView,
    private val rendererCache: RendererCache,
    private val loadTimeoutMs: Long,
    private val debug: Boolean
) : AdBreakObserver, AdBreakLoader.AdBreakLoadListener {

    private var active = true
    /**
     * Filled on the first resolveHandler call for an eligible break and kept for the life of this
     * object.
     */
    private var handler: ImaAdBreakHandler? = null

    /**
     * Built eagerly with this instance as its observer, even for breaks that will never use it.
     */
    private val defaultHandler = AdBreakFallbackHandler(
        adBreak, this, startDelay, index, container, config, clickHandler,
        settings, tracker, rendererFactory, overlayView, debug
    )

    /**
     * Each callback resolves the handler at call time instead of holding a reference.
     */
    val listener: AdPlayer.AdPlayerListener = object : AdPlayer.AdPlayerListener {

        override fun onAdLoaded(token: AuthToken) = resolveHandler().onAdLoaded(token)
        override fun onAdPlayed(token: AuthToken) = resolveHandler().onAdPlayed(token)
        override fun onAdProgress(token: AuthToken, progress: PlaybackProgress) =
            resolveHandler().onAdProgress(token, progress)
        override fun onAdPaused(token: AuthToken) = resolveHandler().onAdPaused(token)
        override fun onAdResumed(token: AuthToken) = resolveHandler().onAdResumed(token)
        override fun onAdEnded(token: AuthToken) = resolveHandler().onAdEnded(token)
        override fun onAdError(token: AuthToken) = resolveHandler().onAdError(token)
        override fun onAdSkipped(token: AuthToken) = resolveHandler().onAdSkipped(token)
        override fun onContentComplete() = resolveHandler().onContentComplete()
    }

    // Breaks with playback index -1 or 100 use the fallback handler; others share a cached one
    private fun resolveHandler(): AdPlayerView {
        if (adBreak.playbackIndex == -1 ||
            adBreak.playbackIndex == 100
        ) {
            return defaultHandler
        }

        if (handler == null) {
            val creative = adBreak.firstCreative
            // The cache is keyed by the first creative's title, which may be null, together with
            // the break.
            handler = rendererCache.getCached(creative?.title, adBreak)
            if (handler == null) {
                handler = ImaAdBreakHandler(container, settings, rendererCache, tracker, debug)
            } else if (debug) {
                Log.d("ActiveAdBreak", "Returning old handler for $adBreak")
            }
        }
        // Assigned in the block above, so it is non-null here.
        return handler!!
    }

    fun canHandle(breakToCheck: AdPart): Boolean = manager.isPending(breakToCheck)

    fun load(target: AdBreak, timeoutMs: Long) {
        // Registers this as the listener and passes both the per-call timeout and the
        // constructor's loadTimeoutMs.
        manager.loadAdBreak(
            target, timeoutMs, this, loadTimeoutMs
        )
    }

    fun destroy() {
        // Cleared first so a load result arriving during teardown is ignored.
        active = false
        defaultHandler.destroy()
        // The handler may not exist yet, and teardown does not create one.
        handler?.destroy()
    }

    fun suspend() {
        active = false
        defaultHandler.suspend()
        handler?.setInactive()
    }

    fun setVolume(volume: Float) {
        // Like the other forwarding calls, this may create the cached handler on first use.
        resolveHandler().setVolume(volume)
    }

    fun getAdBreak(): AdBreak = adBreak

    override fun onAdBreakLoaded(breakData: AdBreak?, remainingTime: Long) {
        // Results for a destroyed or suspended break are dropped.
        if (!active) return

        if (debug) {
            Log.d("ActiveAdBreak", "onAdBreakLoaded   media ads count " + breakData?.ads?.size.toString() + " :: total ads " + breakData?.podDuration.toString())
        }
        resolveHandler().onAdBreakLoaded(breakData, remainingTime)
    }

    override fun onAdBreakError(breakData: AdBreak?, errorDetails: AdErrorDetails?) {
        if (!active) return

        if (debug) {
            Log.e("ActiveAdBreak", "onAdBreakFetchError   $errorDetails")
        }
        resolveHandler().onAdBreakError(breakData, errorDetails)
    }

    fun reset() {
        resolveHandler().close()
    }

    fun pause() {
        resolveHandler().pause()
    }

    fun resume() {
        resolveHandler().resume()
    }

    fun skip() {
        resolveHandler().mute()
    }

    override fun onProgress(progress: PlaybackProgress) {
        resolveHandler().onProgress(progress)
    }

    companion object
}
