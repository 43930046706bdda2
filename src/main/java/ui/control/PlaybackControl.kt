/*
 * Interface for starting and stopping playback and setting its volume.
 */
package ui.control

interface PlaybackControl {
    fun play()
    fun stop()
    fun setVolume(volume: Float)
}
