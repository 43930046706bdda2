package ads.core2

import adlistener.AdListener

/**
 * These are the settings of one ad. Duration, skip offset, retry count and timeout are plain Ints
 * with no unit fixed here.
 */
interface AdSettings2 {
    var duration: Int

    fun setLoop(loop: Boolean)

    val isDebug: Boolean

    fun setFullscreen(fullscreen: Boolean)

    fun setSkipOffset(skipOffset: Int)

    fun setShuffle(shuffle: Boolean)

    var retryCount: Int

    var width: Int

    var isMuted: Boolean

    var isVisible: Boolean

    val isRewarded: Boolean

    fun setCacheEnabled(cacheEnabled: Boolean)

    var height: Int

    var isAutoRefresh: Boolean

    var isPaused: Boolean

    var unitId: String

    var timeout: Int

    var isClickable: Boolean

    val expiry: Long

    fun setListener(listener: AdListener)

    val listener2: AdListener
}
