package app.vast

import ad.tracking.AdTrackingSource

/**
 * VAST xml parsing error listener
 */
interface ErrorListener : AdTrackingSource {

    /**
     * Receives one ParseException. Its error field holds the details of the failure.
     */
    fun onError(error: ParseException)
}
