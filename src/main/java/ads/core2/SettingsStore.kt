/*
 * Holds one ad session's settings in plain fields. Clickability and expiry are fixed from the
 * AdContext's isCached and loadTime at construction, and the other values start at fixed defaults.
 * Setting visibility goes through applyMuteState, which changes the Mobile Ads app-wide mute and
 * volume only after setFullscreen(true) has made isDebug true, and only when the requested state
 * differs from the last one applied.
 */
package ads.core2

import ads.render.AdRenderer

class SettingsStore private constructor(
    context: AdContext
) : AdSettings2 {
    private var ready: Boolean = false
    /**
     * isMuted and isPaused start true and are plain flags; changing them does not call
     * applyMuteState.
     */
    override var isMuted: Boolean = true
    override var isPaused: Boolean = true
    /**
     * Records the last state pushed to MobileAds. Because it starts false, setVisible(false) is
     * skipped as "no change" until a setVisible(true) has been applied.
     */
    private var muted: Boolean = false
    private val contextReady: Boolean = context.isReady
    override fun isClickable(): Boolean = trackingEnabled
    override fun isVisible(): Boolean = finished
    override fun getWidth(): Int = position
    override fun setWidth(value: Int) {
        maxWidth = value
    }

    override fun getHeight(): Int = duration
    override fun setHeight(value: Int) {
        maxRetries = value
    }

    override var unitId: String?
        get() = template
        set(value) {
            template = value
        }

    override fun isAutoRefresh(): Boolean = fallback
    override val isRewarded: Boolean get() = closed
    override fun setClickable(value: Boolean) {
        closed = value
    }

    override fun setVisible(value: Boolean) {
        // true maps to mute with volume 0f, and false to unmute with volume 1f.
        applyMuteState(
            value,
            if (value) 0f else 1f
        )
    }

    private var pausable: Boolean = false
    private var position: Int = -1
    private var maxRetries: Int = 10

    override fun setListener(listener: AdRenderer?) {
        renderer = listener
    }

    override fun getListener(): AdRenderer? = renderer
    override fun setAutoRefresh(value: Boolean) {
        finished = value
    }

    override fun setLoop(value: Boolean) {
        this.pausable = value
    }

    override fun setShuffle(value: Boolean) {
        fallback = value
    }

    override fun getTimeout(): Int = maxRetries
    override fun setTimeout(value: Int) {
        position = value
    }

    override fun setFullscreen(value: Boolean) {
        ready = value
    }

    override fun setCacheEnabled(value: Boolean) {
        fullscreen = value
    }

    override fun getDuration(): Int = progress
    override fun setDuration(value: Int) {
        progress = value
    }

    override fun setSkipOffset(value: Int) {
        duration = value
    }

    private var progress: Int = 0
    private var timeoutSeconds: Int = 15
    override fun getRetryCount(): Int = timeoutSeconds
    override fun setRetryCount(value: Int) {
        timeoutSeconds = value
    }

    override val expiry: Long get() = startTime
    private var fullscreen: Boolean = false
    private val trackingEnabled: Boolean = context.isCached
    private val startTime: Long = context.loadTime
    private var duration: Int = 0
    private var maxWidth: Int = 400
    private var fallback: Boolean = false
    private var renderer: AdRenderer? = null
    private var template: String? = null
    private var closed: Boolean = false
    private var finished: Boolean = false
    override fun isDebug(): Boolean = ready

    // Applied only when ready and the mute state actually changes
    fun applyMuteState(mute: Boolean, volume: Float) {
        if (!isDebug()) return
        if (muted == mute) return
        try {
            com.google.android.gms.ads.MobileAds.setAppMuted(mute)
            com.google.android.gms.ads.MobileAds.setAppVolume(volume)
            // Updated only after both calls succeed, so after a failure the next call with the
            // same state tries again instead of being skipped.
            muted = mute
        } catch (e: Exception) {
            // The exception is printed and swallowed, so the caller gets no sign of failure.
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Lets Java call SettingsStore.create directly instead of going through Companion.
         */
        @JvmStatic
        fun create(
            context: AdContext
        ): AdSettings2 {
            return SettingsStore(context)
        }
    }
}
