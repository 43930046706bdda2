package json4

import android.content.Context
import ads.core.TrackerSender
import java.io.IOException

/**
 * What an [EventSender] is configured with: the app's tracker hook, which gets every fired
 * tracker with its macro expander, and the tracker definitions bundled as assets.
 */
class SenderConfig(private val context: Context) {
    var trackerSender: TrackerSender? = null

    fun trackerSender(): TrackerSender? = trackerSender

    val sender: TrackerSender?
        get() = trackerSender

    /** The text of the bundled asset [name]; "" when the app ships none. */
    fun openFile(name: String): String {
        return try {
            context.assets.open(name).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            ""
        }
    }

    fun openXml(name: String): String = openFile(name)
}
