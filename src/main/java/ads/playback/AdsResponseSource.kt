package ads.playback

import android.net.Uri

/** The ad tag a playback's ads loader plays, and whether it came from the cache. */
data class AdsResponse(val adTagUri: Uri, val fromCachedResponse: Boolean, val timeFetchedMs: Long)

/**
 * Where the ads response of a playback comes from: getResponse is the response once it is there,
 * request asks for it and is answered when it arrives.
 */
interface AdsResponseSource {
    interface Callback {
        fun onResponse(response: AdsResponse)
    }

    fun getResponse(): AdsResponse?

    fun request(callback: Callback)
}
