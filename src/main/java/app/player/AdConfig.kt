/*
 * Collects ad player settings through a fluent Builder and turns them into an AdConfig. Builder
 * setters store values, and some of them replace non-positive input with defaults. build(id) hands
 * the Builder and the id to the AdConfig constructor. The constructor reads each Builder value
 * once, fills in defaults for unset ones, and builds the AdRequest from the Builder's context,
 * user info and tracker settings. Reassigning a Builder value after build does not change a config
 * that was already built.
 */
package app.player

import android.content.Context
import android.net.Uri
import ads.core.AdContainer2
import ads.core.AdRequest
import ads.core.AdRequest.TrackersConfig
import ads.core.TrackerSender
import ads.playback.AdsBehaviour
import ads.playback.PlaybackListener
import app.auth.AdPlayer.AdPlayerListener
import java.util.concurrent.ExecutorService

/**
 * The Builder is only a constructor parameter and is not kept as a field, so the config reads it
 * only while it is being constructed.
 */
internal class AdConfig(builder: Builder, id: String) {
    private val context: Context                        = builder.context
    private val sessionKey: String                      = builder.sessionKey
    /**
     * With no client set, one is made from the VAST load timeout (4000 if unset) and the verbose flag.
     */
    val playbackListener: PlaybackListener              = builder.playbackListener ?: AdsBehaviour(builder.vastLoadTimeoutMs ?: 4000, builder.verbose)
    /**
     * An unset timeout becomes 10000 ms; this value stays on the config and is not passed into
     * requestConfig.
     */
    val timeoutMillis: Long                             = builder.timeoutMillis ?: 10000
    val mediaListener: AdPlayerListener?                = builder.mediaListener
    val enabled                                         = builder.enabled
    val verbose                                         = builder.verbose
    val preload                                         = builder.preload
    /**
     * Property initializers run top to bottom, so context must stay declared above this line. Each
     * optional Builder value overwrites the request builder's value only when it is non-null, so
     * unset values leave the request builder's own defaults in place. A missing trackersConfig
     * becomes one built with all four arguments null.
     */
    val requestConfig: AdRequest                        = AdRequest.Builder(context, builder.userInfo, builder.trackersConfig ?: TrackersConfig(null, null, null, null)).let {
        builder.mimeTypes?.let { value -> it.mimeTypes = value }
        builder.vastLoadTimeoutMs?.let { value -> it.vastLoadTimeoutMs = value }
        builder.mediaLoadTimeoutMs?.let { value -> it.mediaLoadTimeoutMs = value }
        builder.bitrateKbps?.let { value -> it.bitrateKbps = value }
        builder.friendlyObstructions?.let { value -> it.friendlyObstructions = value }
        builder.trackerSender?.let { value -> it.trackerSender = value }
        builder.configUri?.let { value -> it.contentUri = value }
        // Test mode follows the verbose flag, while debug output is always switched off, whatever
        // the Builder holds.
        it.isTestMode = builder.verbose
        it.isDebugEnabled = false
        // The id given to Builder.build(id) reaches the request only here.
        it.build(id)
    }
    /**
     * An unset retry count is stored as -1.
     */
    val retryCount: Int                                 = builder.retryCount ?: -1

    /**
     * Only context, ioExecutor and userInfo are constructor arguments. Every other value starts at
     * the default below, and the private setters mean it changes only through this class's set
     * methods, each of which returns this for chaining.
     */
    class Builder(
        val context: Context,
        val ioExecutor: ExecutorService,
        val userInfo: AdRequest.UserInfo
    ) {
        var label: String                         = ""
            private set
        var sessionKey: String                    = ""
            private set
        var timeoutMillis: Long?                  = null
            private set
        var vastLoadTimeoutMs: Int?               = null
            private set
        var mediaLoadTimeoutMs: Int?              = null
            private set
        var bitrateKbps: Int?                     = null
            private set
        var mimeTypes: List<String>?              = null
            private set
        var friendlyObstructions: Collection<AdContainer2>? = null
            private set
        var mediaListener: AdPlayerListener?      = null
            private set
        var verbose: Boolean                      = false
            private set
        var playbackListener: PlaybackListener?   = null
            private set
        var trackersConfig: TrackersConfig?       = null
            private set
        var trackerSender: TrackerSender?         = null
            private set
        var configUri: Uri?                       = null
            private set
        var retryCount: Int?                      = null
            private set
        var preload: Boolean                      = false
            private set
        var enabled                               = true
            private set

        fun setTrackerSender(value: TrackerSender): Builder {
            trackerSender = value
            return this
        }

        fun setTrackersConfig(value: TrackersConfig): Builder {
            trackersConfig = value
            return this
        }

        fun setVastLoadTimeoutMs(value: Int): Builder {
            // A non-positive value becomes 4000. This differs from never calling the setter: null
            // forwards nothing to the request's VAST load timeout, but 4000 is forwarded.
            vastLoadTimeoutMs = if (value > 0) value else 4000
            return this
        }

        fun setConfigUri(value: Uri): Builder {
            configUri = value
            return this
        }

        fun setPlaybackListener(value: PlaybackListener): Builder {
            playbackListener = value
            return this;
        }

        /**
         * Each call makes a new AdConfig, so one Builder can produce configs for several ids.
         */
        fun build(id: String): AdConfig {
            return AdConfig(this, id)
        }

        fun setVerbose(value: Boolean): Builder {
            verbose = value
            return this
        }

        fun setPreload(value: Boolean): Builder {
            preload = value
            return this
        }

        fun setRetryCount(value: Int): Builder {
            retryCount = value
            return this
        }

        fun setBitrateKbps(value: Int): Builder {
            // Non-positive input becomes 1024: 0 gives 1024, while 2000 stays 2000. Unlike leaving
            // it null, the stored value is then always forwarded to the request.
            bitrateKbps = if (value > 0) value else 1024
            return this
        }

        fun setMediaLoadTimeoutMs(value: Int): Builder {
            // Non-positive input becomes 8000 ms, so -5 gives 8000.
            mediaLoadTimeoutMs = if (value > 0) value else 8000
            return this
        }

        /**
         * Equality uses only the three constructor arguments, so two Builders holding different
         * set values still compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Builder) return false
            if (context != other.context) return false
            if (ioExecutor != other.ioExecutor) return false
            if (userInfo != other.userInfo) return false
            return true
        }

        /**
         * Combines the same three values that equals compares, keeping hashCode consistent with
         * equals.
         */
        override fun hashCode(): Int {
            var result = context.hashCode()
            result = 31 * result + ioExecutor.hashCode()
            result = 31 * result + userInfo.hashCode()
            return result
        }

        override fun toString(): String {
            return "Builder(context=$context, ioExecutor=$ioExecutor, userInfo=$userInfo)"
        }
    }

    companion object
}
