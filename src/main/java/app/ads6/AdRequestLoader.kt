/*
 * Runs a set of ad-config listeners for one ad URI and reports a single AdLoadResult once every
 * listener has answered. startLoading stores the listener and hands this object to each registered
 * config listener. Each config listener later calls onTick, which reports no ad, or onLoaded,
 * which supplies custom parameters. Every callback bumps completedCount, and deliverResult fires
 * only when that count equals the number of loaders. It then drops the listener so it is told
 * once. Loaders must be added before startLoading to take part.
 */
package app.ads6

import ads.playback.AdLoadResult
import ads.playback.AdLoader
import ads6.AdConfigListener
import android.net.Uri
import android.text.TextUtils
import okhttp3.HttpUrl.Companion.toHttpUrl

internal class AdRequestLoader(private val uri: Uri) : AdLoader, AdConfigListener.TimerCallback {
    private val loaders = ArrayList<AdConfigListener>()
    private var listener: AdLoader.Listener? = null
    private var completedCount: Int = 0
    private var result: AdLoadResult? = null
    private var currentUri = uri

    private fun deliverResult(loadResult: AdLoadResult) {
        // Only the callback that brings the count to loaders.size delivers; e.g. with two loaders
        // the first callback (count 1) is ignored and the second (count 2) completes.
        if (completedCount == loaders.size) {
            result = loadResult
            listener?.onComplete(loadResult)
            listener = null
        }
    }

    /**
     * Replaces every existing cust_params on the URL with custParams, or just removes them when
     * custParams is empty; a URL OkHttp cannot parse comes back unchanged.
     */
    private fun appendCustParams(inputUrl: String, custParams: String): String {
        var ret = inputUrl

        if (TextUtils.isEmpty(inputUrl)) {
            return inputUrl
        }

        val parsedUrl = runCatching { inputUrl.toHttpUrl() }

        if (!parsedUrl.isFailure) {
            val builder = parsedUrl.getOrNull()!!.newBuilder()
            builder.removeAllQueryParameters("cust_params")
            if (!TextUtils.isEmpty(custParams)) {
                builder.addQueryParameter("cust_params", custParams)
            }
            val newUri = builder.build()
            ret = newUri.toString()
        }
        return ret
    }

    override fun onTick(elapsedMsecs: Long) {
        completedCount++

        if (listener != null) {
            val loadResult = AdLoadResult(currentUri, false, elapsedMsecs)
            deliverResult(loadResult)
        }
    }

    override fun onLoaded(customParams: String, elapsedMsecs: Long) {
        completedCount++
        if (listener != null) {
            var newParams = customParams

            // Earlier cust_params are kept in front, e.g. existing "a=1" and new "b=2" give
            // "a=1&b=2".
            val oldCustParam = currentUri.getQueryParameter("cust_params")
            if (!TextUtils.isEmpty(oldCustParam)) {
                newParams = "$oldCustParam&$customParams"
            }

            // Rebuilt from the constructor's uri; the merged value above already carries any
            // earlier cust_params.
            var newUrl = uri.toString()
            newUrl = appendCustParams(newUrl, newParams)

            // appendCustParams returns empty only for empty input, so foundAd is false only when
            // the original uri string is empty.
            val foundAd = !TextUtils.isEmpty(newUrl)
            if (foundAd) {
                currentUri = Uri.parse(newUrl)
            }
            val loadResult = AdLoadResult(currentUri, foundAd, elapsedMsecs)
            deliverResult(loadResult)
        }
    }

    fun addLoader(loader: AdConfigListener) {
        loaders.add(loader)
    }

    override fun getResult(): AdLoadResult? {
        return result
    }

    override fun startLoading(listener: AdLoader.Listener) {
        this.listener = listener
        for (loader in loaders) {
            loader.onConfigReady(this)
        }
    }
}
