/*
 * Forwards write, flush and close to a delegate sink, but turns the first IOException from any of
 * them into a call to onError and then goes quiet. From then on, writes skip their bytes in the
 * source buffer so the caller still sees them consumed, and flush and close do nothing. None of
 * these methods throws an IOException to the caller.
 */
package io.safe

import java.io.IOException
import okio.Buffer
import okio.ForwardingSink
import okio.Sink

open class ErrorCatchingSink(
    delegate: Sink,
    private val onError: (IOException) -> Unit,
) : ForwardingSink(delegate) {
    private var closed = false

    override fun write(source: Buffer, byteCount: Long) {
        if (closed) {
            source.skip(byteCount)
            return
        }

        try {
            super.write(source, byteCount)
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
