/*
 * Holds ad requests in a priority queue, with a pending set that drops duplicates by request
 * equality. drain empties the queue into AdLoadQueue. A plain request is wrapped as a RetryRequest
 * with a count of 1; an existing RetryRequest has its count raised before it is submitted.
 */
package ad.loader2

import java.util.PriorityQueue
import java.util.Queue

object RequestScheduler {

    private val queue: Queue<AdRequest> = PriorityQueue<AdRequest>()

    private val pending = HashSet<AdRequest>()

    fun enqueue(request: AdRequest) {
        if (pending.contains(request)) return
        pending.add(request)
        queue.add(request)
    }

    fun drain() {
        var request = queue.poll()
        while (request != null) {
            val retryRequest = if (request is RetryRequest) {
                // A count of 1 is submitted as 2, and 2 is submitted as 3. A count of 3 is dropped
                // here and never submitted.
                if (request.retryCount > 2) {
                    pending.remove(request)
                    request = queue.poll()
                    continue
                }
                request.retryCount++
                request
            } else RetryRequest(request)
            AdLoadQueue.submit(retryRequest)
            pending.remove(request)
            request = queue.poll()
        }
    }

}
