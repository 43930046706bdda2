/*
 * Copies another request's fields, reports the retry priority and keeps an attempt count that
 * starts at 1.
 */
package ad.loader2

import ad.loader.LoadPriority

class RetryRequest(request: AdRequest, var retryCount: Int = 1) : AdRequest(request.source, request.retain, request.latchProvider, request.callback, filter = request.filter) {
    override fun getPriority() = LoadPriority.RETRY.priority
}
