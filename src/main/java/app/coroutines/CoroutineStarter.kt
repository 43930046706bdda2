@file:OptIn(InternalCoroutinesApi::class)

package app.coroutines

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

// Fails the given continuation, then rethrows so the caller sees the error as well
private fun resumeWithFailureAndRethrow(completion: Continuation<*>, e: Throwable) {
    completion.resumeWith(Result.failure(e))
    throw e
}

fun startCancellable(
    collector: Continuation<Unit>,
    delegateContinuation: Continuation<*>
) {
    try {
        // Resumes through the collector's interceptor. If dispatch or the resumed code throws,
        // delegateContinuation fails with that error.
        collector.intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (ex: Throwable) {
        resumeWithFailureAndRethrow(delegateContinuation, ex)
    }
}

fun <R, T> startCancellableWithHandler(
    block: suspend (R) -> T,
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        // Created without interception so that intercepted() wraps it in the context's dispatcher
        // exactly once. A cancellation before the dispatched start runs goes to onCancellation.
        var started = false
        val start: suspend (R) -> T = { started = true; block(it) }
        start.createCoroutineUnintercepted(receiver, Continuation(completion.context) { result ->
            val cause = result.exceptionOrNull()
            if (!started && cause is CancellationException) onCancellation?.invoke(cause)
            completion.resumeWith(result)
        })

            .intercepted()

            .resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {

        resumeWithFailureAndRethrow(completion, e)
    }
}
