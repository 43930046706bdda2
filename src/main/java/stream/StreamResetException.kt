/*
 * An IOException carrying the HTTP/2 ErrorCode of a reset stream, which is also included in its
 * message.
 */
package stream

import java.io.IOException
import okhttp3.internal.http2.ErrorCode

class StreamResetException(
    @JvmField val errorCode: ErrorCode,
) : IOException("stream was reset: $errorCode")
