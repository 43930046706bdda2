package player.controls

import androidx.leanback.widget.PlaybackControlsRow

/**
 * Keeps a transport row view holder's timeline and times in step with its PlaybackControlsRow.
 */
class PlaybackProgressCallback(
    private val holder: PlaybackTransportPresenter.PlaybackTransportViewHolder,
) : PlaybackControlsRow.OnPlaybackProgressCallback() {

    override fun onCurrentPositionChanged(row: PlaybackControlsRow, currentTimeMs: Long) {
        holder.setPosition(currentTimeMs)
    }

    override fun onDurationChanged(row: PlaybackControlsRow, totalTime: Long) {
        holder.setDuration(totalTime)
    }

    override fun onBufferedPositionChanged(row: PlaybackControlsRow, bufferedPosition: Long) {
        holder.setBufferedPosition(bufferedPosition)
    }
}
