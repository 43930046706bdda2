package app.vast

/**
 * Hears about each VAST parse error together with the node (ad, creative or document) it
 * concerns.
 */
fun interface ErrorListener2 {
    fun onError(entity: ErrorListener, error: ParseException)
}
