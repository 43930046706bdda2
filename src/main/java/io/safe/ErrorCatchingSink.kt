package io.safe

import cj.c_2
import cj.g_2
import cj.w_2
import java.io.IOException

/**
 * Once an IOException has been passed to onError, later write, flush and close calls stop reaching
 * the delegate, so onError fires once.
 */
open class ErrorCatchingSink(
    delegate: w_2,
    private val onError: (IOException) -> Unit,
) : g_2(delegate) {
    private var closed = false

    override fun h0(source: c_2, byteCount: Long) {
        if (closed) {
            source.e(byteCount)
            return
        }

        try {
            super.h0(source, byteCount)
        } catch (e: IOException) {
            closed = true
            onError(e)
        }
    }

    override fun flush() {
        if (closed) return

        try {
            super.flush()
        } catch (e: IOException) {
            closed = true
            onError(e)
        }
    }

    override fun close() {
        if (closed) return

        try {
            super.close()
        } catch (e: IOException) {
            closed = true
            onError(e)
        }
    }
}
