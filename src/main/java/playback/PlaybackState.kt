package playback

import app.resource2.VideoResource
import app.skip.PlaybackInfo
import navigation.Navigation

/**
 * States of the playback screen that its state machine (PlaybackViewModel) hands to its
 * listeners: a video is opened, it is playing, or it completed with the next episode (if any).
 */
sealed class PlaybackState {
    class Open(val info: PlaybackInfo) : PlaybackState()

    object Playing : PlaybackState()

    class Completed(val feed: VideoResource, val next: Navigation?) : PlaybackState()

    override fun toString(): String = javaClass.simpleName
}
