/*
 * Loads one ad break by following its chain of VAST wrapper redirects in a coroutine, bounded by a
 * timeout, and reports the outcome to a listener on the main dispatcher. loadAdBreak guards
 * against duplicate loads through pendingLoads, starts a request event when needed, then runs
 * handleRedirection inside withTimeout. handleRedirection walks a stack of AdParts, fetching and
 * parsing each URL and pushing the nested creative until none remains or the depth limit is hit.
 * onRedirectError backtracks that stack after a failure. The depth field carries the last reached
 * redirect depth into the success and failure events built by the companion object.
 */
package ads4

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import app.vast.ErrorListener
import app.vast.ErrorListener2
import app.vast.ParseException
import app.vast.VastParser
import app.vast.XmlVastParser
import ad.tracking.AdEvent2.AdEventListener
import ad.tracking.AdEvent2.AdEventType
import ad.tracking.AdEventWithDefaults
import ad.tracking.AdTrackingSource
import ad.tracking.BasicAdEvent
import ad.tracking.EventTrackerListener
import ad.tracking.VastErrorEvent
import ad.tracking.VastErrorEvent.VastErrorListener
import ad.vast.AdBreak
import ad.vast.AdPart
import ads.core.AdErrorDetails
import ads.core.AdRequest
import java.io.IOException
import java.io.StringReader
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Stack
import java.util.concurrent.CancellationException
import json4.EventSender
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.xmlpull.v1.XmlPullParser

/**
 * One instance can run several break loads on the given scope; they share pendingLoads and the
 * depth field.
 */
class AdBreakLoader(
    private val scope: CoroutineScope,
    val settings: AdRequest,
    private val requester: EventSender,
    eventTracker: EventTrackerListener
) {
    /**
     * Written by handleRedirection on every loop pass and read as redirectCount when success or
     * failure is reported, so it holds the depth of the last part processed by any load on this
     * loader.
     */
    private var depth: Int = 1
    /**
     * Synchronized because loadAdBreak adds from the caller's thread while the launched coroutine
     * removes on timeout.
     */
    private val pendingLoads = Collections.synchronizedSet(HashSet<AdPart>())

    /**
     * Both fields refer to the same tracker object, which must implement both listener interfaces
     * for these assignments to compile.
     */
    private val eventSink: AdEventListener = eventTracker
    private val adSink: VastErrorListener = eventTracker

    /**
     * Only a query parameter adProvider exactly equal to DFP matches; a URL without that parameter
     * gives null and so false.
     */
    private fun hasDfpAdProvider(url: String): Boolean {
        return Uri.parse(url).getQueryParameter("adProvider") == "DFP"
    }

    /**
     * True from the moment loadAdBreak accepts the creative until its load times out.
     */
    fun isPending(creative: AdPart): Boolean {
        return pendingLoads.contains(creative)
    }

    /**
     * Depth-first walk of wrapper redirects; the two stacks move in lockstep, each depth entry
     * belonging to the part at the same position. Returns normally only when done is set,
     * otherwise throws a ParseException.
     */
    suspend fun handleRedirection(adBreak: AdBreak,
                                  redirectStack: Stack<AdPart>,
                                  depthStack: Stack<Int>) {

        coroutineScope {
            val creative = adBreak.firstCreative
            var done = false
            val depthLimit = settings.maxRedirectDepth

            redirectStack.push(creative)
            depthStack.push(1)

            // Remembers the last part processed so the error path after the loop can be tied to
            // it.
            var floorItem: AdPart? = null
            while (!redirectStack.empty() && !done) {
                val current = redirectStack.peek()

                floorItem = current
                var currentDepth = depthStack.peek()
                // Updated before the fetch so a failure report shows the depth that was being
                // tried.
                depth = currentDepth

                if (settings.isTestMode) Log.d("AdBreakLoader", "handleRedirection: ${floorItem?.title} at depth $currentDepth")

                val url = current.title.orEmpty()
                // A DFP wrapper is not fetched: playbackIndex 101 makes the tracking events name
                // the loader IMA_MX_AD_LOADER, and the walk ends as successful.
                if (hasDfpAdProvider(url)) {
                   adBreak.playbackIndex = 101
                   done = true
                   break
                }

                val response = requester.fetch(url)
                if (response.isSuccessful) {
                    val res = response.body?.string()
                    if (!TextUtils.isEmpty(res)) {
                        val parser = VastParser.createParser()
                        parser.setInput(StringReader(res))

                        val xml = XmlVastParser(parser)
                        var eventType = parser.eventType
                        // Each VAST start tag in the response is parsed and attached to the
                        // current part; parse errors are collected first and forwarded only after
                        // the durations are recomputed.
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            if (eventType == XmlPullParser.START_TAG && parser.name == "VAST") {
                                val parseErrors = LinkedList<VastErrorEvent>()
                                val vastHandler = object : ErrorListener2 {
                                    override fun onError(source: ErrorListener, e: ParseException) {
                                        parseErrors.add(VastErrorEvent(e.error, source))
                                    }
                                }

                                val vast = xml.parse(vastHandler)
                                current.attachTo(vast)
                                adBreak.calculateDurations()

                                for (parseError in parseErrors) {
                                    adSink.onVastError(parseError)
                                }
                            }

                            eventType = parser.next()
                        }

                        // No nested creative after parsing means the chain ends here and the load
                        // succeeded; otherwise the nested creative is followed one level deeper.
                        if (current.findFirstCreative() == null) {
                            done = true
                        } else {
                            // With maxRedirectDepth 3, parts at depths 1, 2 and 3 are fetched; a
                            // nested creative found at depth 3 fails 3 < 3 and raises
                            // VAST_TOO_MANY_REDIRECTS instead of a fourth fetch.
                            if (currentDepth < depthLimit) {
                                redirectStack.push(current.findFirstCreative())
                                currentDepth = currentDepth + 1
                                depthStack.push(currentDepth)
                            } else {
                                val errorDetails = AdErrorDetails(
                                    AdErrorDetails.AdErrorType.LOAD,
                                    AdErrorDetails.AdErrorCode.VAST_TOO_MANY_REDIRECTS,
                                    "The maximum number of VAST wrapper redirects has been reached limit $currentDepth"
                                )

                                adSink.onVastError(VastErrorEvent(errorDetails, current as AdTrackingSource))

                                // The loop continues with whatever part onRedirectError leaves on
                                // top of the stack.
                                onRedirectError(adBreak, current, redirectStack, depthStack, ParseException(
                                    errorDetails,
                                    null,
                                    true
                                ))
                            }
                        }
                    } else {
                        // An empty body and a non-successful status both go through the same
                        // backtracking as a redirect failure.
                        onRedirectError(adBreak, current, redirectStack, depthStack, IOException("empty response from server " + response.message))
                    }
                } else {
                    onRedirectError(adBreak, current, redirectStack, depthStack, IOException("invalid response from server " + response.message))
                }

                // Exit early on scope cancellation
                if (!isActive) {
                    break
                }
            }

            // Reached when the loop stopped without success, for example after cancellation broke
            // out of it.
            if (!done) {
                val error = ParseException(
                    AdErrorDetails(
                        AdErrorDetails.AdErrorType.LOAD,
                        AdErrorDetails.AdErrorCode.VAST_EMPTY_RESPONSE,
                        "Empty vast response"
                    ),
                    null, true
                )

                val ad = floorItem
                // The part only gets the error and the VAST_LOAD_TIMEOUT event when it implements
                // both interfaces; the ParseException is thrown either way.
                if (ad is AdTrackingSource && (floorItem is ErrorListener)) {
                   (ad as (ErrorListener)).onError(error)
                    adSink.onVastError(
                        VastErrorEvent(
                            AdErrorDetails(
                                AdErrorDetails.AdErrorType.LOAD,
                                AdErrorDetails.AdErrorCode.VAST_LOAD_TIMEOUT,
                                "vast load time out"
                            ), ad
                        )
                    )
                }

                throw error
            }
        }
    }

    /**
     * loadAdBreak calls exactly one of these on Dispatchers.Main per load, except when the
     * coroutine is cancelled for a reason other than the timeout.
     */
    interface AdBreakLoadListener {
        fun onAdBreakLoaded(adBreak: AdBreak?, offset: Long)
        fun onAdBreakError(adBreak: AdBreak?, errorDetails: AdErrorDetails?)
    }

    /**
     * Returns at once; the work runs on scope. timeout is in milliseconds, as withTimeout takes
     * it, and offset is passed unchanged to onAdBreakLoaded.
     */
    fun loadAdBreak(
        adBreak: AdBreak,
        timeout: Long,
        listener: AdBreakLoadListener,
        offset: Long
    ) {
        if (settings.isTestMode) Log.d(
            "AdBreakLoader", "loadAdBreak  ${adBreak.startTime} " +
                    " media ads count ${adBreak.ads.size} :: total ads ${adBreak.podDuration} " +
                    "with timeOut ${timeout}ms"
        )

        // A break without a first creative is ignored and its listener never hears back.
        val creative = adBreak.firstCreative
        // A creative is removed by this class only when its load times out, so each first creative
        // starts at most one load at a time per loader.
        if (creative != null && !pendingLoads.contains(creative)) {
            pendingLoads.add(creative)

            scope.launch {
                // Tracking events are sent only for a break that had no ads when the load began.
                var reported = false
                val startTime = System.currentTimeMillis()

                val redirectStack = Stack<AdPart>()
                val depthStack = Stack<Int>()

                // A failed load is reported when its request was, then handed to the listener.
                suspend fun fail(adError: AdErrorDetails) {
                    if (reported) {
                        AdEventTracker.reportFailure(
                            eventSink,
                            adBreak, System.currentTimeMillis() - startTime, depth, adError
                        )
                    }
                    withContext(Dispatchers.Main) {
                        listener.onAdBreakError(adBreak, adError)
                    }
                }

                try {
                    // A timeout raises a CancellationException subtype, which is caught first,
                    // frees the creative for a later load and is reported through onAdBreakError.
                    withTimeout(timeout) {

                        // For example, a break with zero ads sends VAST_REQUESTED here and later
                        // VAST_SUCCESS or VAST_FAIL, while a break with two ads sends no tracking
                        // events, only the listener callback.
                        reported = adBreak.ads.size == 0
                        if (reported) {
                            AdEventTracker.reportRequest(eventSink, adBreak)
                        }

                        handleRedirection(adBreak, redirectStack, depthStack)

                        // Durations are recomputed while parsing, so a chain that attached no
                        // playable content ends at zero and is reported as an empty response.
                        if (adBreak.podDuration == 0) {
                            throw ParseException(
                                AdErrorDetails(
                                    AdErrorDetails.AdErrorType.LOAD,
                                    AdErrorDetails.AdErrorCode.VAST_EMPTY_RESPONSE,
                                    "Empty VAST response"
                                )
                            )
                        }

                        if (reported) {
                            val latency = System.currentTimeMillis() - startTime
                            AdEventTracker
                                .reportSuccess(eventSink, adBreak, latency, depth)
                        }

                        // Runs inside withTimeout, so waiting for the main dispatcher also counts
                        // against the timeout.
                        withContext(Dispatchers.Main) {
                            listener.onAdBreakLoaded(adBreak, offset)
                        }
                    }
                } catch (e: TimeoutCancellationException) {
                    pendingLoads.remove(creative)
                    fail(AdErrorDetails(
                        AdErrorDetails.AdErrorType.LOAD,
                        AdErrorDetails.AdErrorCode.VAST_LOAD_TIMEOUT,
                        "vast load time out"
                    ))
                } catch (e: CancellationException) {
                    // Do nothing on cancellation
                } catch (e: Exception) {
                    if (settings.isTestMode) {
                        Log.e("AdBreakLoader", "Error in ad break load ", e)
                        e.printStackTrace()
                    }
                    // Any other failure, including the ParseException from handleRedirection, is
                    // converted into error details and reported the same way as a timeout.
                    fail(AdErrorDetails.fromException(e))
                }
            }
        }
    }

    /**
     * Backtracks after a failed part: clears its attachment, drops stack entries whose part has no
     * nested creative, then chooses the next part to fetch.
     */
    fun onRedirectError(
        adBreak: AdBreak,
        adPart: AdPart,
        stack: Stack<AdPart>,
        depthStack: Stack<Int>,
        e: Exception
    ) {
        adPart.attachTo(null)
        if (settings.isTestMode) {
            Log.d("AdBreakLoader", "onError removing: ${stack.peek()} at depth ${depthStack.peek()} with error:${e.message}")
        }

        // Both stacks are popped together so each depth stays paired with its part.
        while (!stack.empty() && stack.peek().findFirstCreative() == null) {
            stack.pop()
            depthStack.pop()
        }

        // An emptied stack restarts from the break's first creative at depth 1, so the walk keeps
        // retrying until a load succeeds or the coroutine is cancelled.
        if (stack.empty() && adBreak.firstCreative != null) {
            stack.push(adBreak.firstCreative)
            depthStack.push(1)

        } else if (!stack.empty() && stack.peek().findFirstCreative() != null) {
            stack.push(stack.peek().findFirstCreative())
            val newDepth: Int = depthStack.peek() + 1
            depthStack.push(newDepth)
        }
    }

    /**
     * Builds the three tracking events; each picks the loader name from playbackIndex 101, which
     * only the DFP branch sets.
     */
    companion object AdEventTracker{
        fun reportRequest(eventListener: AdEventListener, adBreak: AdBreak) {
            val loaderName: String = if (adBreak.playbackIndex == 101) "IMA_MX_AD_LOADER" else "MX_AD_LOADER"
            val hashMap = mapOf(
                "AD_LOADER_NAME" to loaderName,
                "adPodIndex" to adBreak.podIndex.toString()
            )


            eventListener.onAdEvent(BasicAdEvent(AdEventType.VAST_REQUESTED, hashMap))
        }

        fun reportFailure(eventListener: AdEventListener,
                          adBreak: AdBreak,
                          latency: Long,
                          redirectCount: Int,
                          adError: AdErrorDetails
        ) {

            val loaderName: String = if (adBreak.playbackIndex == 101) "IMA_MX_AD_LOADER" else "MX_AD_LOADER"
            // A LinkedHashMap keeps the keys in the order they are inserted; reason falls back to
            // an empty string when the error has no message.
            val hashMap: LinkedHashMap<String, String> = LinkedHashMap<String, String>()

            hashMap["code"] = adError.code.toString()
            hashMap["AD_LOADER_NAME"] = loaderName

            val reason = adError.message ?: ""

            hashMap["reason"] = reason

            hashMap["latency"] = latency.toString()
            hashMap["adPodIndex"] = adBreak.podIndex.toString()
            hashMap["redirectCount"] = redirectCount.toString()

            eventListener.onAdEvent(AdEventWithDefaults(AdEventType.VAST_FAIL, hashMap))
        }

        /**
         * Carries the same latency, loader name, pod index and redirect count as the failure
         * event, without the error code or reason.
         */
        fun reportSuccess(eventListener: AdEventListener, adBreak: AdBreak, latency: Long, redirectCount: Int) {
            val loaderName: String = if (adBreak.playbackIndex == 101) "IMA_MX_AD_LOADER" else "MX_AD_LOADER"
            val eventType: AdEventType = AdEventType.VAST_SUCCESS
            val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
            hashMap.put("latency", latency.toString())
            hashMap.put("AD_LOADER_NAME", loaderName)
            hashMap.put("adPodIndex", adBreak.podIndex.toString())
            hashMap.put("redirectCount", redirectCount.toString())

            eventListener.onAdEvent(BasicAdEvent(eventType, hashMap))
        }
    }



}
