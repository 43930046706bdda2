/*
 * Wraps one ad load as a Runnable and a priority-ordered Comparable. run hands the request and its
 * filter to the callback. It then blocks the worker thread on the latch from latchProvider until
 * the latch is counted down or the controller's load timeout passes, and logs the elapsed
 * milliseconds.
 */
package ad.loader2

import ad.loader.AdRequestCallback
import ad.loader.LatchProvider
import ad.loader.PriorityProvider
import ads.extras.AdFilter
import ads.sdk.AdController
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import logging.Logger

/**
 * Equality and hash use only source, so requests differing in retain, latchProvider or callback count as
 * duplicates.
 */
open class AdRequest(val source: PriorityProvider, @get:JvmName("isRetain") var retain: Boolean, val latchProvider: LatchProvider, val callback: AdRequestCallback, val filter: AdFilter? = null) : Runnable, PriorityProvider by source, Comparable<AdRequest> {

    /**
     * Orders by the source's priority value in ascending order, so a min-first queue takes
     * priority 1 before priority 5.
     */
    override fun compareTo(other: AdRequest) = source.priority.compareTo(other.source.priority)

    override fun equals(other: Any?): Boolean {
        return if (other is AdRequest) {
            source == other.source
        } else false
    }

    override fun hashCode(): Int {
        return source.hashCode()
    }

    override fun run() {

        val start = System.currentTimeMillis()

        Logger.debug("Request start %s", source.hashCode())

        // The latch is fetched before the callback runs, so a callback that counts it down at once
        // releases the wait below.
        val latch: CountDownLatch = latchProvider.getLatch()

        callback.handle(this, filter)

        try {
            // Any exception from the wait, interruption included, is swallowed. run then finishes
            // the same way as on a countdown or a timeout.
            latch.await(AdController.getInstance().loadTimeoutSeconds().toLong(), TimeUnit.SECONDS)
        } catch (e: Exception) {
        }

        val taken = System.currentTimeMillis() - start

        Logger.debug("Request ends %s  time taken %s", source.hashCode(), taken)

    }

}
