/*
 * Feeds ad requests to a thread pool whose work queue is a PriorityBlockingQueue, and skips any
 * request equal to one it is already tracking. submit records the request in a map, using it as
 * both key and value, then hands it to the executor. finish removes the map entry. Until finish
 * runs, a later equal request only passes its retain flag to the stored one.
 */
package ad.loader2

import ad.loader.NamedThreadFactory
import app.ads5.NetworkUtils
import ads.sdk.AdController
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.TimeUnit
import logging.Logger

object AdLoadQueue : RequestSink{
    private val requests: HashMap<AdRequest, AdRequest> = HashMap()

    private val poolSize = NetworkUtils.getInstance().threadCount() + AdController.getInstance().extraThreadCount()//note if this paramter size changes then it will not effect the executor

    private val timeUnit = TimeUnit.SECONDS

    private val queue = PriorityBlockingQueue<Runnable>()

    /**
     * Idle threads, core threads included, can end after 15 seconds because core thread timeout is
     * allowed.
     */
    private val executor = AdLoadExecutor(poolSize, poolSize + 1, 15, timeUnit, queue,
            NamedThreadFactory("AdLoadQueueThread")).also { it.allowCoreThreadTimeOut(true) }

    public override fun submit(request: AdRequest) {
        // Equality comes from AdRequest and compares only source, so a second request for the same
        // source is never executed twice.
        if (requests.containsKey(request)) {
            Logger.debug("Request exists ")
            requests[request]?.retain = request.retain
            return
        }
        requests[request] = request
        executor.execute(request)
        Logger.debug("Added to queue  size : %s", queue.size)
    }

    fun finish(request: AdRequest) {
        requests.remove(request)
        Logger.debug("Finish task  current size : %s", queue.size)
    }
}
