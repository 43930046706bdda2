package playback

/**
 * Takes the playback screen's state changes and passes them on to its listeners.
 */
interface PlaybackStateMachine {
    fun onStateChanged(state: PlaybackState)
}
