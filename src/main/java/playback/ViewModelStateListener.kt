package playback

import app.skip.PlaybackViewModel

/**
 * The view model's own listener: when a video completes it records the next episode (or the
 * finished show) on the Android TV "Play Next" row.
 */
class ViewModelStateListener(private val viewModel: PlaybackViewModel) : PlaybackStateListener {
    override fun onPlaybackStateChanged(state: PlaybackState) {
        if (state is PlaybackState.Completed) {
            viewModel.addWatchNextEpisode(state.feed, state.next)
        }
    }
}
