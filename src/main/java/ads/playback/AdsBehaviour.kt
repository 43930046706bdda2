package ads.playback

import android.net.Uri
import android.os.Handler
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import ads.core.AdError2
import ad.tracking.AdEvent2
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ads.AdPlaybackState as AdPlaybackEvent
import logging.Logger
import kotlin.math.max

/**
 * Ad playback behaviour that forwards ad events and errors to its own dispatcher and forwarder.
 * The public constructor creates a fresh pair for each instance.
 */
open class AdsBehaviour private constructor(
    private val timeoutMs: Int,
    private val loggingEnabled: Boolean,
    private val eventDispatcher: AdEventDispatcher,
    private val errorForwarder: AdErrorForwarder
) : PlaybackListener,
    AdEvent2.Listener,
    AdEvent.AdEventListener,
    AdErrorEvent.AdErrorListener,
    AdError2.AdErrorListener {

    private var host: AdsHost? = null
    private var playing = false
    private var handler: Handler? = null
    private var player: Player? = null
    // Stays at the "unset" sentinel until a position is supplied via seekTo
    private var contentPosition = -9223372036854775807L
    /**
     * A value of -1 means no ad is pending. canSeek records the indices here when it is called
     * while not playing.
     */
    protected var pendingAdGroup = -1
    protected var pendingAd = -1

    /**
     * Posted by reset. It does nothing if no host has been registered by the time it runs.
     */
    private val delayedTask = Runnable {
        host?.onTimeout()
    }

    constructor(timeoutMs: Int, loggingEnabled: Boolean) : this(
        timeoutMs,
        loggingEnabled,
        AdEventDispatcher(),
        AdErrorForwarder()
    )

    /**
     * Never skips, whatever the range.
     */
    override fun shouldSkip(start: Long, end: Long, includeMidRoll: Boolean): Boolean = false

    /**
     * Answers synchronously with an uncached response. The fetch time of -1 marks it as never
     * fetched.
     */
    override fun loadSource(uri: Uri, callback: AdsResponseSource.Callback) {
        callback.onResponse(
            AdsResponse(
                adTagUri = uri,
                fromCachedResponse = false,
                timeFetchedMs = -1L
            )
        )
    }

    override fun seekTo(positionMs: Long) {
        contentPosition = positionMs
    }

    override fun mapIndex(i: Int): Int = i

    /**
     * While playing, the ad is removed and the call returns true. Otherwise the indices are kept
     * for later and it returns false.
     */
    override fun canSeek(adGroupIndex: Int, adIndexInAdGroup: Int): Boolean {
        return if (playing) {
            removeAudioAd(adGroupIndex, adIndexInAdGroup)
            true
        } else {
            pendingAdGroup = adGroupIndex
            pendingAd = adIndexInAdGroup
            false
        }
    }

    /**
     * Needs a registered host. Any exception, including a missing host or an index out of range,
     * is swallowed and printed only when logging is enabled.
     */
    private fun removeAudioAd(adGroupIndex: Int, adIndexInAdGroup: Int) {
        try {
            var adPlaybackEvent = host!!.adPlaybackEvent
            var adGroup = adPlaybackEvent.adGroups[adGroupIndex]
            // An unknown ad count is replaced by at least one ad before removal
            if (adGroup.count == -1) {
                // For example, 3 known states give a count of 3, and no states give a count of 1.
                val count = max(1, adGroup.states.size)
                adPlaybackEvent = adPlaybackEvent.withAdCount(adGroupIndex, count)
                adGroup = adPlaybackEvent.adGroups[adGroupIndex]
            }
            val count = adGroup.count
            for (j in 0 until count) {
                val state = adGroup.states[j]
                // Only the ad at adIndexInAdGroup is removed, and only while its state is 0 or 1.
                if ((state == 0 || state == 1) && j == adIndexInAdGroup) {
                    if (isLoggingEnabled()) {
                        Logger.e("AdsBehaviour", "Removing audio ad $j in ad group $adGroupIndex")
                    }
                    adPlaybackEvent = adPlaybackEvent.withSkippedAd(adGroupIndex, j)
                    break
                }
            }
            // The event is pushed back even when nothing was removed, so a count set above still
            // reaches the host.
            host!!.updateAdPlaybackEvent(adPlaybackEvent, true)
        } catch (e: Exception) {
            if (isLoggingEnabled()) e.printStackTrace()
        }
    }

    /**
     * An index of -1 selects the last ad group, or -1 when there are no groups. Otherwise timeOffsetSeconds is
     * matched against the cue points.
     */
    override fun calculateBitrate(podIndex: Int, timeOffsetSeconds: Double, player: Player, timeline: Timeline, window: Timeline.Window): Int {
        val adPlaybackEvent = host!!.adPlaybackEvent
        return if (podIndex == -1) {
            adPlaybackEvent.adGroupCount - 1
        } else {
            findCuePoint(timeOffsetSeconds)
        }
    }

    private fun findCuePoint(timeOffsetSeconds: Double): Int {
        val adPlaybackEvent = host!!.adPlaybackEvent
        // Converts seconds to microseconds through a float, so some precision is lost. For
        // example, 30.0 becomes 30_000_000.
        val durationUs = Math.round(timeOffsetSeconds.toFloat().toDouble() * 1000000L)
        val groupCount = adPlaybackEvent.adGroupCount
        for (i in 0 until groupCount) {
            val adGroupTimeUs = adPlaybackEvent.adGroupTimesUs[i]
            // Groups at Long.MIN_VALUE are skipped. A match must lie within 1 ms, so a group at
            // 30_000_500 matches 30_000_000.
            if (adGroupTimeUs != Long.MIN_VALUE && Math.abs(adGroupTimeUs - durationUs) < 1000) {
                return i
            }
        }
        // Callers must expect this whenever no group time lies within 1 ms of timeOffsetSeconds.
        throw IllegalStateException("Failed to find cue point")
    }

    protected open fun isLoggingEnabled(): Boolean = loggingEnabled

    override fun getListener(): AdPlaybackListener = AdPlaybackListener.NoOpListener

    override fun isAvailable(adGroupIndex: Int, adIndexInAdGroup: Int): Boolean {
        return PlaybackListener.Helpers.shouldHandleSeek(this, adGroupIndex, adIndexInAdGroup)
    }

    override fun onLoadStarted(player: Player) {
        this.player = player
    }

    override fun onLoadCompleted(player: Player?, timeline: Timeline?, window: Timeline.Window?) {}

    override fun onChunkLoaded(position: Int, timestamp: Int, uri: Uri, duration: Int) {}

    /**
     * Needs registerCallback first. A timeoutMs of 5_000 waits 6_000 ms, and 0 or less also waits
     * 6_000 ms.
     */
    override fun reset() {
        // Falls back to a 6 s timeout when none is configured
        val delayMs = if (timeoutMs > 0) (timeoutMs + 1_000) else 6_000
        handler!!.postDelayed(delayedTask, delayMs.toLong())
    }

    override fun getRetryDelay(player: Player, timeline: Timeline, window: Timeline.Window, l: Long): Long {
        return contentPositionUs(player, timeline, window)
    }

    override fun shouldRetry(player: Player?, timeline: Timeline?, window: Timeline.Window?): Boolean = false

    /**
     * Must run before reset, canSeek while playing, and calculateBitrate, because these
     * dereference host or handler.
     */
    override fun registerCallback(host: AdsHost, handler: Handler) {
        this.host = host
        this.handler = handler
    }

    /**
     * Returns -1 when no host is registered. If includeMidRoll is false and the group found does not start
     * exactly at the converted position, the next index is returned. For example, group 1 at
     * 10_000_000 with position 12_000_000 gives 2.
     */
    fun findAdBeforePosition(positionMs: Long, periodDurationMs: Long, includeMidRoll: Boolean): Int {
        val host = this.host ?: return -1
        val adPlaybackEvent = host.adPlaybackEvent
        val adGroupTimesUs = adPlaybackEvent.adGroupTimesUs
        val adGroupIndex =
            adPlaybackEvent.getAdGroupIndexForPositionUs(C.msToUs(positionMs), C.msToUs(periodDurationMs))
        return if (adGroupIndex != -1 && (!includeMidRoll && adGroupTimesUs[adGroupIndex] != C.msToUs(positionMs))) {
            adGroupIndex + 1
        } else {
            adGroupIndex
        }
    }

    override fun setPlaybackSpeeds(speeds: List<Float>) {}

    /**
     * Copies the array, so later changes by the caller do not reach the event.
     */
    override fun getPeriodInfo(adsId: Any, adGroupTimesUs: LongArray): AdPlaybackEvent =
        AdPlaybackEvent(adsId, *adGroupTimesUs.copyOf())

    /**
     * Prefers the group at or before positionUs and falls back to the one after. Returns -1 only if both
     * lookups fail.
     */
    fun findAdIndex(adPlaybackEvent: AdPlaybackEvent, positionUs: Long): Int {
        val adGroupIndex = adPlaybackEvent.getAdGroupIndexForPositionUs(positionUs, C.msToUs(contentPosition))
        if (adGroupIndex != -1) return adGroupIndex
        return adPlaybackEvent.getAdGroupIndexAfterPositionUs(positionUs, C.msToUs(contentPosition))
    }

    companion object Companion {
        /**
         * Subtracts the current window's duration when the timeline has windows. For example,
         * 90_000_000 minus 60_000_000 gives 30_000_000. An empty timeline returns the position
         * unchanged.
         */
        fun contentPositionUs(player: Player, timeline: Timeline, window: Timeline.Window): Long {
            val contentPosition = player.contentPosition
            return if (!timeline.isEmpty) {
                contentPosition - timeline.getWindow(player.currentWindowIndex, window).getDurationUs()
            } else {
                contentPosition
            }
        }
    }

    /**
     * Detaches first, then clears the dispatcher's ad cache.
     */
    override fun release() {
        PlaybackListener.Helpers.onDetached(this)
        eventDispatcher.release()
    }

    override fun addListener(listener: AdEvent2.Listener?) {
        eventDispatcher.addListener(listener)
    }

    /**
     * Replaces the single error listener, and null detaches it.
     */
    override fun removeListener(listener: AdError2.AdErrorListener?) {
        errorForwarder.setListener(listener)
    }

    override fun onEvent(event: AdEvent2) {
        eventDispatcher.onEvent(event)
    }

    override fun onAdEvent(event: AdEvent?) {
        eventDispatcher.onAdEvent(event)
    }

    override fun onAdError(event: AdErrorEvent?) {
        errorForwarder.onAdError(event)
    }

    override fun onError(error: AdError2) {
        errorForwarder.onError(error)
    }

    override fun onAdError(error: AdError2) = onError(error)

    interface AdsHost {
        fun onTimeout()

        fun updateAdPlaybackEvent(event: AdPlaybackEvent, notify: Boolean)

        val adPlaybackEvent: AdPlaybackEvent
    }
}
