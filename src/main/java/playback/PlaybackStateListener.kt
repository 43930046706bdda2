package playback

/**
 * Told of every playback state change; onDestroy when the state machine goes away.
 */
interface PlaybackStateListener {
    fun onPlaybackStateChanged(state: PlaybackState)

    fun onDestroy() {}
}
