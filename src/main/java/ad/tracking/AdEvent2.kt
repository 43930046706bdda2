package ad.tracking

interface AdEvent2 {

    /**
     * May return null. BasicAdEvent always returns a map.
     */
    fun getParams(): Map<String, String>?

    fun getType(): AdEventType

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
        DFP_MX_RULES_MISMATCH_ERROR;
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
}
