/*
 * Starts a suspend block on the current thread without a dispatcher and routes its outcome to a
 * completion continuation or back to the caller. startCoroutineUndispatched runs the block inside
 * the completion's context and resumes the completion itself when the block returns without
 * suspending. The two ScopeCoroutine variants return the value directly, or COROUTINE_SUSPENDED
 * when the block suspends or the scope still waits for children, and throw a failure after
 * completing the scope with it. The IgnoreTimeout variant keeps a finished result when the only
 * failure is this scope's own TimeoutCancellationException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverFromStackFrame
import kotlinx.coroutines.unboxState
import kotlinx.coroutines.withCoroutineContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

public fun <R, T> (suspend (R) -> T).startCoroutineUndispatched(
    receiver: R, completion: Continuation<T>
) {
    // Debug probes may hand back a wrapped continuation, so every later resume goes through
    // actualCompletion.
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        withCoroutineContext(context, null) {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        }
    } catch (e: Throwable) {

        // A throw before the first suspension fails the completion instead of reaching the caller.
        actualCompletion.resumeWithException(e)
        return
    }
    // A value other than COROUTINE_SUSPENDED means the block finished synchronously and nothing
    // else will resume the completion.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resume(result as T)
    }
}

internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturn(
    receiver: R, block: suspend (R) -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // makeCompletingOnce folds the result into the scope's state; COMPLETING_WAITING_CHILDREN
    // means children are still active, so the caller suspends until they finish.
    val state = makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val cause = state.cause
        val procureOriginal = uCont
        // With stack-trace recovery on and a stack-frame continuation, the thrown exception is
        // given the caller's frames.
        throw if (RECOVER_STACK_TRACES && procureOriginal is CoroutineStackFrame) {
            recoverFromStackFrame(cause, procureOriginal)
        } else {
            cause
        }
    }
    return state.unboxState()
}

internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturnIgnoreTimeout(
    receiver: R, block: suspend (R) -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val cause = state.cause
        // Any failure other than a timeout raised by this very scope is thrown just as in
        // startUndispatchedOrReturn.
        if (cause !is TimeoutCancellationException || cause.coroutine !== this) {
            val procureOriginal = uCont
            throw if (RECOVER_STACK_TRACES && procureOriginal is CoroutineStackFrame) {
                recoverFromStackFrame(cause, procureOriginal)
            } else {
                cause
            }
        }
        // The scope's own timeout fired but the block itself failed, so the block's exception is
        // thrown instead of the timeout.
        if (result is CompletedExceptionally) {
            val procureOriginal = uCont
            throw if (RECOVER_STACK_TRACES && procureOriginal is CoroutineStackFrame) {
                recoverFromStackFrame(result.cause, procureOriginal)
            } else {
                result.cause
            }
        }
        // This coroutine's own timeout fired but the block finished normally: keep its result
        return result
    }
    return state.unboxState()
}
