/*
 * Combines ad-break, player and loader listener callbacks with close, volume, mute, pause and
 * resume controls.
 */
package ads4

import ads.core.AdBreakObserver
import app.auth.AdPlayer

interface AdPlayerView : AdBreakObserver, AdPlayer.AdPlayerListener, AdBreakLoader.AdBreakLoadListener {
    fun close()
    fun setVolume(volume: Float)
    fun mute()
    fun pause()
    fun resume()

}
