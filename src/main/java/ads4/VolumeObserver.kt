/*
 * Watches system settings and converts the music-stream volume to a 0 to 1 level, passing it to
 * the listener only when the raw volume has changed. play registers on
 * Settings.System.CONTENT_URI, descendants included, through the application context, and stop
 * unregisters. Callbacks arrive on the supplied handler.
 */
package ads4

import android.content.Context
import android.content.Context.AUDIO_SERVICE
import android.database.ContentObserver
import android.media.AudioManager
import android.media.AudioManager.STREAM_MUSIC
import android.os.Build
import android.os.Handler
import android.provider.Settings
import ui.control.PlaybackControl

class VolumeObserver(
    private var context: Context, private var listener: PlaybackControl,
    handler: Handler?
) : ContentObserver(handler), PlaybackControl {

    /**
     * Seeded at construction, so a settings change that leaves the volume unchanged reports
     * nothing. It is 0 when no AudioManager is available.
     */
    private var lastVolume: Int = (context.getSystemService(AUDIO_SERVICE) as? AudioManager)?.getStreamVolume(STREAM_MUSIC) ?: 0
    override fun setVolume(volume: Float) {
        listener.setVolume(volume)
    }

    override fun deliverSelfNotifications(): Boolean {
        return super.deliverSelfNotifications()
    }

    override fun play() {
        context.applicationContext.contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            this)
    }

    override fun stop() {
        context.applicationContext.contentResolver.unregisterContentObserver(this)
    }

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        // Any exception here is swallowed, including one thrown by listener.setVolume.
        try {
            val systemService = context.getSystemService(AUDIO_SERVICE)
            val volume = (systemService as? AudioManager)?.getStreamVolume(STREAM_MUSIC) ?: 0
            val maxVolume =
                (systemService as? AudioManager)?.getStreamMaxVolume(STREAM_MUSIC) ?: 1
            val minVolume =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) (systemService as? AudioManager)?.getStreamMinVolume(STREAM_MUSIC) ?: 0 else 0
            // With minimum 0, maximum 15 and volume 6, the level is 6 / 15 = 0.4.
            val level = ((volume - minVolume) * 1.0 / (maxVolume - minVolume))
            if (volume != lastVolume) {
                lastVolume = volume
                setVolume(level.toFloat())
            }
        } catch (ignored: Exception) {
        }
    }
}
