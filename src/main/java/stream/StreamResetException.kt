package stream

import java.io.IOException

/**
 * Extends IOException so ordinary stream I/O error handling also catches resets.
 */
class StreamResetException(
    @JvmField val errorCode: ErrorCode,
) : IOException("stream was reset: $errorCode")
