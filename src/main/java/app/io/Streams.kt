package app.io

import java.io.IOException
import java.io.Reader
import java.io.StringWriter
import java.io.Writer

/**
 * Utility methods for working with [Reader] and [Writer] objects.
 *
 */
object Streams {
    /**
     * Copies all characters between the [Reader] and [Writer] objects. Does not close or
     * flush the reader or writer.
     *
     * @param reader the object to read from
     * @param writer the object to write to
     * @param bufferSize the size of the copy buffer
     * @return the number of characters copied
     * @throws IOException if an I/O error occurs
     */
    @Throws(IOException::class)
    fun copy(reader: Reader, writer: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
        // A negative size throws here when the buffer is allocated.
        val buffer = CharArray(bufferSize)
        var count: Int
        var total: Long = 0
        count = reader.read(buffer)
        // read returns -1 at end of input. A single read may return fewer chars than the buffer
        // holds.
        while (count >= 0) {
            writer.write(buffer, 0, count)
            // A Long total allows counts past Int range. For example, 10000 chars with an 8192
            // buffer gives reads of 8192 and 1808, so the total is 10000.
            total += count.toLong()
            count = reader.read(buffer)
        }
        return total
    }

    /**
     * Returns the string as read from the reader
     *
     * @param reader the reader to read the string from
     * @return a string which is read from the reader
     * @throws IOException if an error occurs when reading the string
     */
    @Throws(IOException::class)
    fun readAll(reader: Reader): String {
        // An empty reader yields "". The full content is kept in memory.
        val writer = StringWriter()
        copy(reader, writer)
        return writer.toString()
    }
}
