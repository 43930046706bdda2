/*
 * Caches request responses as files under a cache key and turns them into ConfigValues merged with
 * the request params. Factory.create builds a ResponseHandler from a request's executor, cache,
 * key and params. On the executor, fetchAndDeliver writes the response to the cache, parses it and
 * posts the result to the main thread. getRequest reads that same cache entry back.
 */
package app.netcache

import android.content.Context
import app.config.ConfigValues
import app.json.JsonMapWrapper
import app.playback.api.RequestState
import app.playback.api.ResultCallback
import app.util.MainThread
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.concurrent.Executor

open class CachedRequest protected constructor(
    val executor: Executor,
    private val contextRef: WeakReference<Context>,
    private val url: String,
    private var params: Map<String, Any?>?,
    val cacheKey: String = url,
    val cache: FileCache = FileCache(contextRef.get()!!)
) : RequestState {

    val rawParams: Map<String, Any?>?
        get() = this.params

    // Subclasses perform the actual request; the base class has no implementation.
    open fun load(callback: ResultCallback?) {
        throw NullPointerException()
    }

    override fun markDone() {
        load(null)
    }

    /**
     * A missing or unparsable cache entry yields null through parse rather than an exception.
     */
    override fun getRequest(): ConfigValues? = Factory.parse(cache.read(cacheKey) ?: "", rawParams)

    override fun getParams() = params ?: HashMap()

    override fun isCancelled() = false

    class ResponseHandler(
        private val listener: ResultCallback?,
        private val params: Map<String, Any?>?,
        private val cache: FileCache,
        private val key: String,
        private val executor: Executor
    ) {

        fun fetchAndDeliver(response: String?) {
            executor.execute {
                val nonNullResponse = response ?: ""
                // The raw text is stored before parsing, so even an unparsable response replaces
                // the previous entry; a null response is stored as empty text.
                cache.write(key, nonNullResponse)
                val json = Factory.parse(nonNullResponse, params)
                if (json != null) {
                    MainThread.runOnMainThread { listener?.onSuccess(json) }
                }
                else {
                    // When parsing fails, the listener still gets a success, built only from the
                    // params.
                    MainThread.runOnMainThread { listener?.onSuccess(JsonMapWrapper.wrapMapOnly(params)) }
                }
            }
        }
    }

    companion object Factory {
        fun create(request: CachedRequest, callback: ResultCallback?): ResponseHandler = ResponseHandler(callback, request.rawParams, request.cache, request.cacheKey, request.executor)

        /**
         * Any Throwable from JSON parsing or wrapping is swallowed and reported as null.
         */
        fun parse(response: String, params: Map<String, Any?>?): ConfigValues? {
            return try {
                JsonMapWrapper.wrapJsonAndMap(JSONObject(response), params)
            } catch (ignored: Throwable) {
                null
            }
        }
    }
}
