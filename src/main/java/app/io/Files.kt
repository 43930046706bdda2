package app.io

import kotlin.text.Charsets
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset

/**
 * Provides utility methods for working with [File] instances.
 */
object Files : FileBase() {
    /**
     * Reads the complete contents of a file as a String using the specified [Charset].
     *
     * @param file the file to read from
     * @param charset the charset used to decode the file
     * @return the contents of the file
     * @throws IOException if an I/O error occurs
     */
    @Throws(IOException::class)
    fun readText(file: File, charset: Charset = Charsets.UTF_8): String{
        val inputStream = FileInputStream(file)
        // Closing the reader also closes the underlying file stream.
        val reader = InputStreamReader(inputStream, charset)
        // The whole file is held in memory as one String.
        val text = try {
            Streams.readAll(reader)
        } catch (e: Throwable) {
            // A close failure is added to e as suppressed, and e is then rethrown unchanged.
            Closeables.closeQuietly(reader, e)
            throw e
        }
        Closeables.closeQuietly(reader, e = null)
        return text
    }

    /**
     * Writes a byte array as the complete contents of a file.
     *
     * @param file the file to write to
     * @param from the source byte array
     * @throws IOException if an I/O error occurs while writing the file
     */
    @Throws(IOException::class)
    fun writeBytes(file: File, from: ByteArray) {
        // FileOutputStream truncates an existing file, so on a failed write earlier contents are
        // already gone.
        val outputStream = FileOutputStream(file)
        try {
            outputStream.write(from)
        } catch (e: Throwable) {
            Closeables.closeQuietly(outputStream, e)
            throw e
        }
        Closeables.closeQuietly(outputStream, e = null)
    }

    /**
     * Writes a String using the given [Charset] as the complete contents of the file.
     *
     * @param file the output file
     * @param text the text to write
     * @param charset the charset used to encode the text
     * @throws IOException if an I/O error occurs while writing the file
     */
    @Throws(IOException::class)
    fun writeText(file: File, text: String, charset: Charset = Charsets.UTF_8) {
        // The full encoded byte array is built in memory before writing.
        writeBytes(file, text.toByteArray(charset))
    }

}
