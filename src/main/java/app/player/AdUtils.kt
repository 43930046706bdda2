/*
 * Converts ad and playback values between app types and ad library types. Helpers holds the logic,
 * and the top-level extension functions below only forward their receiver to it. loadAdMedia asks
 * a ComponentFactory for a sink, then fills it either with the decoded body of a data URI or with
 * the URI as an ad tag URL. ComponentFactory declares how the player obtains its sink, tracker,
 * renderer, overlay and container objects.
 */
package app.player

import ads.core.AdContainer
import ads.core.AdErrorDetails
import ads.core.AdInfo
import ads.core.AdsManager2
import ads.core.AdsSettings
import ads.core.FriendlyObstructionPurpose
import ads.core.ObstructionInfo
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.auth.AdPlayer
import app.auth.PlaybackProgress
import java.io.IOException
import com.google.android.exoplayer2.upstream.DataSchemeDataSource
import com.google.android.exoplayer2.upstream.DataSpec

internal object Helpers {

    // A value of -1 fills the last slot with Long.MIN_VALUE; the other values are scaled by 1,000,000 and sorted.
    internal fun toVibrationPattern(pattern: List<Float>): LongArray {
        // An empty list yields a single zero rather than an empty array.
        if (pattern.isEmpty()) return longArrayOf(0L)
        var index = 0
        val result = LongArray(pattern.size)
        pattern.forEach { value ->
            if (value.toDouble() == -1.toDouble()) {
                result[result.size - 1] = Long.MIN_VALUE
            } else {
                result[index++] = Math.round((value.toDouble()) * 1000000)
            }
        }
        // Example: [0.5, -1, 0.2] puts 500000 at 0, Long.MIN_VALUE at 2 and 200000 at 1. Sorting
        // indices 0 until 2 then gives [200000, 500000, Long.MIN_VALUE], so the slot for -1 stays
        // outside the sorted range.
        result.sort(0, index)
        return result
    }

    @Throws(IOException::class)
    internal fun loadAdMedia(factory: ComponentFactory, dataSpec: DataSpec): AdInfo {
        val sink = factory.createSink()
        // For a "data" scheme the body is read and stored as UTF-8 text; any other scheme stores
        // dataSpec.uri as text instead.
        if ("data" == dataSpec.uri.getScheme()) {
            val dataSource = DataSchemeDataSource()
            // The finally block closes the source even when opening or reading throws, and the
            // IOException still reaches the caller.
            try {
                dataSource.open(dataSpec)
                sink.setAdsResponse(TextUtils2.decode(TextUtils2.readAll(dataSource)))
            } finally {
                dataSource.close()
            }
        } else {
            sink.setAdTagUrl(dataSpec.uri.toString())
        }
        return sink
    }

    internal fun toObstructionReason(reason: Int): FriendlyObstructionPurpose {
        // Codes outside 0 to 3, such as 7, fall back to OTHER, the same result as 2.
        return when (reason) {
            0 -> FriendlyObstructionPurpose.VIDEO_CONTROLS
            1 -> FriendlyObstructionPurpose.CLOSE_AD
            2 -> FriendlyObstructionPurpose.OTHER
            3 -> FriendlyObstructionPurpose.NOT_VISIBLE
            else -> FriendlyObstructionPurpose.OTHER
        }
    }

    fun getMainLooper(): Looper = Looper.getMainLooper();

    /**
     * Example: position 1500 and duration 30000 give "1500 ms of 30000 ms", while the UNKNOWN
     * value gives "not ready".
     */
    fun describeProgress(p: PlaybackProgress): String = if (PlaybackProgress.UNKNOWN == p) {
        "not ready"
    } else TextUtils2.format("%d ms of %d ms", p.position, p.duration)

    /**
     * Only these three error codes count as fatal; every other code returns false.
     */
    fun isFatalError(e: AdErrorDetails): Boolean {
        return e.errorCode == AdErrorDetails.AdErrorCode.VAST_LINEAR_ASSET_MISMATCH ||
            e.errorCode == AdErrorDetails.AdErrorCode.MEDIA_DURATION_MISMATCH ||
            e.errorCode == AdErrorDetails.AdErrorCode.UNKNOWN_ERROR
    }
}

internal fun List<Float>.toVibrationPattern(): LongArray {
    return Helpers.toVibrationPattern(this)
}

@Throws(IOException::class)
internal fun ComponentFactory.loadAdMedia(dataSpec: DataSpec): AdInfo {
    return Helpers.loadAdMedia(this, dataSpec)
}

internal fun Int.toObstructionReason(): FriendlyObstructionPurpose = Helpers.toObstructionReason(this);

internal fun getMainLooper(): Looper {
    return Helpers.getMainLooper()
}

internal fun PlaybackProgress.describeProgress(): String {
    return Helpers.describeProgress(this)
}

internal fun AdErrorDetails.isFatalError(): Boolean {
    return Helpers.isFatalError(this)
}

/**
 * Within this file only createSink is called, and only by loadAdMedia.
 */
internal interface ComponentFactory {

    fun createSink(): AdInfo

    fun createTracker(): AdsSettings

    fun createRenderer(context: Context, container: AdContainer, config: AdConfig): AdsManager2

    fun createOverlay(view: View, purpose: FriendlyObstructionPurpose, description: String): ObstructionInfo

    fun createContainerView(container: ViewGroup, player: AdPlayer): AdContainer

    fun createPlayerView(context: Context, player: AdPlayer): AdContainer

}
