package json4

import android.content.Context
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/** The name the ad request gives the sender it holds. */
typealias TrackerHelper = EventSender

/**
 * Sends ad tracking pixels and fetches the ad documents (VAST, verification descriptions,
 * companion resources) over HTTP.
 */
open class EventSender @JvmOverloads constructor(
    context: Context,
    val config: SenderConfig = SenderConfig(context),
    private val client: OkHttpClient = OkHttpClient()
) {
    fun config(): SenderConfig = config

    fun trackerSender(): SenderConfig = config

    fun client(): OkHttpClient = client

    /** Fires each url through [sendUrl]. */
    fun send(urls: List<String>?, transform: (String) -> String?, headers: () -> Map<String, String>) {
        urls?.forEach { sendUrl(it, transform, headers) }
    }

    fun send(url: String?, transform: (String) -> String?, headers: () -> Map<String, String>) {
        sendUrl(url, transform, headers)
    }

    /**
     * Expands [url] with [transform] and fires a GET with the given headers without waiting for
     * the answer; an empty url or expansion sends nothing.
     */
    fun sendUrl(url: String?, transform: (String) -> String?, headers: () -> Map<String, String>) {
        if (url.isNullOrEmpty()) return
        val target = transform(url)
        if (target.isNullOrBlank()) return
        val builder = Request.Builder().url(target).get()
        headers().forEach { (k, v) -> builder.header(k, v) }
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {}

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }

    /** A blocking GET; the caller closes the response. */
    @Throws(IOException::class)
    fun fetch(url: String): Response = client.newCall(Request.Builder().url(url).get().build()).execute()

    @Throws(IOException::class)
    fun load(url: String): Response = fetch(url)

    /** The body of a successful GET, null otherwise. */
    @Throws(IOException::class)
    fun fetchText(url: String?): String? {
        if (url.isNullOrEmpty()) return null
        fetch(url).use { return if (it.isSuccessful) it.body?.string() else null }
    }
}
