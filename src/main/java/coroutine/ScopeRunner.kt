package coroutine

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Runs a component's background work in one coroutine scope. Work may be launched once [start]
 * has run and until [cancel]; a failure that escapes a launched block is handed to the error
 * callback on the main thread.
 */
class ScopeRunner private constructor(private val onError: (Throwable) -> Unit) {

    private val job = SupervisorJob()
    private val errorHandler = CoroutineExceptionHandler { _, error ->
        Handler(Looper.getMainLooper()).post { onError(error) }
    }
    private val scope = CoroutineScope(job + Dispatchers.Default + errorHandler)

    @Volatile
    private var started = false

    fun start() {
        started = true
    }

    fun cancel() {
        scope.cancel()
    }

    fun canRun(): Boolean = started && job.isActive

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    fun launchOnMain(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(Dispatchers.Main, block = block)

    fun <T> async(block: suspend CoroutineScope.() -> T): Deferred<T> = scope.async(block = block)

    fun <T> asyncIo(block: suspend CoroutineScope.() -> T): Deferred<T> = scope.async(Dispatchers.IO, block = block)

    companion object {
        fun create(onError: (Throwable) -> Unit): ScopeRunner = ScopeRunner(onError)
    }
}
