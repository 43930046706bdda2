package ads.core2

/**
 * Takes the ad type of a source about to be used through putString (AdSourceAggregator starts the
 * matching ad SDK).
 */
interface SourceListener : StringSink
