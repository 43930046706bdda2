/*
 * Combines an AdsBehaviour with an AdPlaybackListener that tracks the ad timeline and exposes both
 * as one PlaybackListener. Most calls are delegated straight to the behaviour. Load, chunk, speed,
 * reset and callback calls also update the tracker, usually before the behaviour sees them. Ad
 * responses come from an optional AdsResponseSource, and without one a response is built from the
 * ad tag URI.
 */
package ads.playback

import android.net.Uri
import android.os.Handler
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import ads.core.AdError2
import ad.tracking.AdEvent2
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ads.AdPlaybackState as AdPlaybackEvent

open class CompositeAdsBehaviour(
    private val behaviour: AdsBehaviour,
    private val timelineTracker: AdPlaybackListener,
    private val adsResponseSource: AdsResponseSource?
) : PlaybackListener {

    override fun release() {
        // Detaches through the PlaybackListener helper before the behaviour is released.
        PlaybackListener.Helpers.onDetached(this)
        behaviour.release()
    }

    override fun getListener(): AdPlaybackListener = timelineTracker

    override fun shouldRetry(player: Player?, timeline: Timeline?, window: Timeline.Window?): Boolean {
        return behaviour.shouldRetry(player, timeline, window)
    }

    override fun addListener(listener: AdEvent2.Listener?) {
        behaviour.addListener(listener)
    }

    override fun removeListener(listener: AdError2.AdErrorListener?) {
        behaviour.removeListener(listener)
    }

    override fun canSeek(adGroupIndex: Int, adIndexInAdGroup: Int): Boolean = behaviour.canSeek(adGroupIndex, adIndexInAdGroup)

    override fun onLoadStarted(player: Player) {
        behaviour.onLoadStarted(player)
    }

    override fun onError(error: AdError2) {
        behaviour.onError(error)
    }

    /**
     * Uses a response the source already holds when there is one, and otherwise asks the source to
     * request one with the same callback.
     */
    override fun loadSource(uri: Uri, callback: AdsResponseSource.Callback) {
        if (adsResponseSource != null) {
            val response = adsResponseSource.getResponse()
            if (response != null) {
                callback.onResponse(response)
            } else {
                adsResponseSource.request(callback)
            }
        } else {
            // Without a response source the given URI is used directly, marked as not cached and
            // with -1 as its fetch time.
            callback.onResponse(
                AdsResponse(
                    adTagUri = uri,
                    fromCachedResponse = false,
                    timeFetchedMs = -1L
                )
            )
        }
    }

    override fun onEvent(event: AdEvent2) {
        behaviour.onEvent(event)
    }

    override fun mapIndex(i: Int): Int = behaviour.mapIndex(i)

    override fun isAvailable(adGroupIndex: Int, adIndexInAdGroup: Int): Boolean = behaviour.isAvailable(adGroupIndex, adIndexInAdGroup)

    /**
     * The tracker sees each chunk before the behaviour does.
     */
    override fun onChunkLoaded(position: Int, timestamp: Int, uri: Uri, duration: Int) {
        timelineTracker.onChunkLoad(timestamp, uri, duration)
        behaviour.onChunkLoaded(position, timestamp, uri, duration)
    }

    override fun calculateBitrate(podIndex: Int, timeOffsetSeconds: Double, player: Player, timeline: Timeline, window: Timeline.Window): Int {
        return behaviour.calculateBitrate(podIndex, timeOffsetSeconds, player, timeline, window)
    }

    override fun onLoadCompleted(player: Player?, timeline: Timeline?, window: Timeline.Window?) {
        if (player != null && timeline != null) {
            // The tracker is updated only when both player and timeline are present, and it uses
            // the behaviour to find the ad index for a position.
            timelineTracker.onLoad(player, timeline, window) { adPlaybackEvent, positionUs -> behaviour.findAdIndex(adPlaybackEvent, positionUs) }
        }
        behaviour.shouldRetry(player, timeline, window)
    }

    /**
     * The tracker is refreshed with the current timeline before the behaviour computes the delay.
     */
    override fun getRetryDelay(player: Player, timeline: Timeline, window: Timeline.Window, l: Long): Long {
        timelineTracker.onLoad(player, timeline, window) { adPlaybackEvent, positionUs -> behaviour.findAdIndex(adPlaybackEvent, positionUs) }
        return behaviour.getRetryDelay(player, timeline, window, l)
    }

    override fun onAdError(event: AdErrorEvent?) {
        behaviour.onAdError(event)
    }

    override fun onAdEvent(event: AdEvent?) {
        behaviour.onAdEvent(event)
    }

    override fun getPeriodInfo(adsId: Any, adGroupTimesUs: LongArray): AdPlaybackEvent = behaviour.getPeriodInfo(adsId, adGroupTimesUs)

    override fun seekTo(positionMs: Long) {
        behaviour.seekTo(positionMs)
    }

    override fun reset() {
        // The tracker is told that playback finished before the behaviour resets.
        timelineTracker.onFinished()
        behaviour.reset()
    }

    override fun registerCallback(host: AdsBehaviour.AdsHost, handler: Handler) {
        behaviour.registerCallback(host, handler)
        // The same host also becomes the tracker's callback.
        timelineTracker.setCallback(host)
    }

    override fun setPlaybackSpeeds(speeds: List<Float>) {
        timelineTracker.onSpeedsChanged(speeds)
        behaviour.setPlaybackSpeeds(speeds)
    }

    /**
     * Reports the ad that the behaviour finds before the position to the tracker, and never asks
     * for a skip.
     */
    override fun shouldSkip(positionMs: Long, periodDurationMs: Long, includeMidRoll: Boolean): Boolean {
        timelineTracker.onStateChanged(behaviour.findAdBeforePosition(positionMs, periodDurationMs, includeMidRoll))
        return false
    }
}
