package callback

import app.payload.TrackingParams

/** Receives the partner token (null or empty when there is none). */
interface TokenCallback {
    fun onTokenReceived(trackingParams: TrackingParams?)
}
