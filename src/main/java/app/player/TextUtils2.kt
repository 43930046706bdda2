/*
 * Provides small text helpers: formatting with a fixed locale, UTF-8 decoding, and reading a
 * DataSource to its end into a byte array that holds exactly the bytes read.
 */
package app.player

import java.io.IOException
import java.nio.charset.Charset
import java.util.Arrays
import java.util.Locale
import com.google.android.exoplayer2.upstream.DataSource

internal object TextUtils2 {

    private val UTF8 = Charset.forName("UTF-8")

    fun format(s: String, vararg args: Any?): String {
        // Locale.US keeps digits and separators the same whatever the device locale is.
        return String.format(Locale.US, s, *args.copyOf())
    }

    fun decode(bytes: ByteArray): String {
        return String(bytes, UTF8)
    }

    @Throws(IOException::class)
    fun readAll(input: DataSource): ByteArray {
        var data = ByteArray(1024)
        var offset = 0
        while (true) {
            // The buffer doubles only when full; after 1024 bytes it grows to 2048, so cap is
            // never zero when read is called.
            if (offset == data.size) {
                // increase buffer capacity
                data = Arrays.copyOf(data, offset * 2)
            }
            val cap = data.count() - offset
            val bytesRead = input.read(data, offset, cap)
            if (bytesRead == -1) break
            offset += bytesRead
        }
        // Trims the buffer down to the bytes actually read.
        return Arrays.copyOf(data, offset)
    }

}
