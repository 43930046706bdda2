/*
 * Declares the settings that ad components read and change: size, playback and visibility flags,
 * renderer listener, refresh and timing values, and some read-only state.
 */
package ads.core2

import ads.render.AdRenderer

interface AdSettings2 {

    fun getHeight(): Int

    /**
     * Most values come as getter and setter pairs, while mute, pause and unit id are Kotlin var
     * properties.
     */
    fun setHeight(value: Int)

    var isMuted: Boolean

    var isPaused: Boolean

    fun isClickable(): Boolean

    fun setClickable(value: Boolean)

    fun isVisible(): Boolean

    fun setVisible(value: Boolean)

    fun getWidth(): Int

    fun setWidth(value: Int)

    fun setListener(listener: AdRenderer?)

    fun getListener(): AdRenderer?

    var unitId: String?

    fun isAutoRefresh(): Boolean

    fun setAutoRefresh(value: Boolean)

    fun setLoop(value: Boolean)

    fun setShuffle(value: Boolean)

    fun getTimeout(): Int

    fun setTimeout(value: Int)

    fun setFullscreen(value: Boolean)

    fun setCacheEnabled(value: Boolean)

    fun getDuration(): Int

    fun setDuration(value: Int)

    fun setSkipOffset(value: Int)

    fun getRetryCount(): Int

    fun setRetryCount(value: Int)

    /**
     * These two have no setter here, so each implementation decides where their values come from.
     */
    val isRewarded: Boolean

    val expiry: Long

    fun isDebug(): Boolean

}
