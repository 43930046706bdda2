/*
 * Stores and reads text files in the app's cache directory, using each key as a relative path.
 * Every I/O error is logged and swallowed, so a failed read returns null and a failed write is
 * silently dropped.
 */
package app.netcache

import android.content.Context
import android.util.Log
import java.io.File

class FileCache(private val context: Context) {
    private val cacheDir: File = context.cacheDir

    private fun readFile(file: String): String? {
        try {
            cacheDir.mkdirs()
            val fileLocation = File(cacheDir, file)
            if (!fileLocation.exists()) {
                // A missing file gives null, the same result as a read error, so callers cannot
                // tell the two apart.
                return null
            }
            return fileLocation.readText()
        }
        catch (t: Throwable) {
            Log.e("file_cache", "exception", t)
        }
        return null
    }

    private fun writeFile(file: String, data: String) {
        try {
            cacheDir.mkdirs()
            val fileLocation = File(cacheDir, file)
            // A key containing path separators needs its intermediate directories created before
            // the file can be written.
            fileLocation.parentFile?.mkdirs()
            fileLocation.createNewFile()
            fileLocation.writeText(data)
        }
        catch (t: Throwable) {
            Log.e("file_cache", "exception", t)
        }
    }

    fun read(file: String) = readFile(file)

    fun write(file: String, data: String) {
        writeFile(file, data)
    }
}
