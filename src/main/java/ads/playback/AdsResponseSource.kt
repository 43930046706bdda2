package ads.playback

import android.net.Uri

/** The ad tag a playback's ads loader plays, and whether it came from the cache. */
data class AdsResponse(val adTagUri: Uri, val fromCachedResponse: Boolean, val timeFetchedMs: Long)

/**
 * Where the ads response of a playback comes from: keeps the last response and answers the
 * callbacks that asked before it arrived.
 */
open class AdsResponseSource {
    interface Callback {
        fun onResponse(response: AdsResponse)
    }

    private var response: AdsResponse? = null
    private val pending = ArrayList<Callback>()

    fun getResponse(): AdsResponse? = response

    /** Answers at once when a response is there, else when [setResponse] delivers one. */
    fun request(callback: Callback) {
        val ready = response
        if (ready != null) callback.onResponse(ready) else pending.add(callback)
    }

    fun setResponse(value: AdsResponse) {
        response = value
        val waiting = ArrayList(pending)
        pending.clear()
        waiting.forEach { it.onResponse(value) }
    }
}
