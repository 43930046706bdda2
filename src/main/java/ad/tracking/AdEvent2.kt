package ad.tracking

import ads.core.Ad2

interface AdEvent2 {

    /**
     * May return null. BasicAdEvent always returns a map.
     */
    fun getParams(): Map<String, String>?

    fun getType(): AdEventType

    /** The ad the event is about; null for request and break events. */
    fun getAd(): Ad2? = null

    /** Values the player attaches to the event (duration, volume, buffering, ...). */
    fun getAdData(): Map<String, String> = getParams() ?: emptyMap()

    /**
     * Each type maps through TrackingEventType.fromType. Types without a mapping fire no trackers
     * in TrackingEventListener.
     */
    @Suppress("UNUSED")
    enum class AdEventType {

        /**
         * Event fired when an external VMAP request is issued
         */
        VMAP_REQUESTED,

        /**
         * Event fired with a successful external VMAP response
         */
        VMAP_SUCCESS,

        /**
         * Event fired when an external VMAP request fails
         */
        VMAP_FAIL,

        /**
         * Event fired when an external VAST request is issued
         */
        VAST_REQUESTED,

        /**
         * Event fired with a successful external VAST response
         */
        VAST_SUCCESS,

        /**
         * Event fired when an external VAST request fails to return a valid response
         */
        VAST_FAIL,

        /**
         * Event fired on a DFP rules mismatch error
         */
        DFP_MX_RULES_MISMATCH_ERROR,

        // Player events of a playing ad or break.
        LOADED, STARTED, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETED, PAUSED, RESUMED,
        SKIPPED, SKIPPABLE_STATE_CHANGED, CLICKED, TAPPED, COMPANION_CLICKED, AD_BUFFERING,
        AD_PROGRESS, CREATIVE_VIEW, MUTE, UNMUTE, VOLUME_CHANGE, PLAYER_EXPANDED, PLAYER_COLLAPSED,
        AD_BREAK_STARTED, AD_BREAK_ENDED, AD_BREAK_FETCH_ERROR, ALL_ADS_COMPLETED,
        CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, LOG;
    }

    /**
     * TrackingEventListener implements this to fire the SDK trackers for each event type.
     */
    interface AdEventListener {
        /**
         * Called when an ad event is fired
         */
        fun onAdEvent(event: AdEvent2)
    }

    /** Receives the events of an ad playback (the playback behaviours). */
    interface Listener {
        fun onEvent(event: AdEvent2)
    }

    /** Hands an event on to the trackers and listeners of an ad. */
    interface EventDispatcher {
        fun dispatch(event: AdEvent2)
    }

    /** Listener the ads manager and the players register for ad events. */
    interface AdEventDispatcher {
        fun onAdEvent(event: AdEvent2)
    }
}
