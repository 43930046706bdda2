/*
 * Routes clicked actions for the player screen. The method a compares each Action by equality
 * against the inherited action fields. Matched actions go to inherited playback methods, to the
 * player adapter, or through the LeanbackPlaybackAdapter host to its fragment. Any action not
 * listed falls through to the superclass handler.
 */
package app.tv.leanback

import android.content.Context
import androidx.leanback.widget.Action
import androidx.leanback.widget.PlaybackRowPresenter
import androidx.leanback.widget.RowPresenter
import app.resource2.VideoResource
import playback.ActionsPresenter
import player.controls.PlaybackTransportPresenter

/**
 * Playback glue that handles the extra control actions of the player screen.
 */
@Suppress("SpellCheckingInspection")
class ActionBarPresenter(
    context: Context,
    private val item: VideoResource,
    host: PlaybackRowController,
) : ActionsPresenter<PlaybackRowController>(context, host) {

    /**
     * Both overrides of the anonymous presenter run the superclass body first. One then passes
     * null to vh.s, and the other passes this glue.
     */
    override fun createPresenter(): PlaybackRowPresenter {
        return object : PlaybackTransportPresenter() {
            override fun D(vh: RowPresenter.ViewHolder) {
                super.D(vh)
                vh.s(null)
            }

            override fun x(vh: RowPresenter.ViewHolder, item: Any?) {
                super.x(vh, item)
                vh.s(this@ActionBarPresenter)
            }
        }
    }

    override fun a(action: Action) {
        when (action) {
            playPauseAction -> {
                playPause()
            }
            fastForwardAction -> {
                fastForward()
            }
            showControlsAction -> {
                showControls()
            }
            hideControlsAction -> {
                hideControls()
            }
            infoAction -> {
                getPlayerAdapter().onPlaybackStarted()
            }
            dismissAction -> {
                dismissOverlay()
            }
            else -> {
                super.a(action)
            }
        }
    }

    /**
     * Read on every use rather than cached. The glue's host must be a LeanbackPlaybackAdapter when
     * the three helpers below run, or the cast throws.
     */
    private val adapter: LeanbackPlaybackAdapter
        get() = super.getAdapter() as LeanbackPlaybackAdapter

    private fun dismissOverlay() {
        adapter.dismissOverlay()
    }

    private fun showControls() {
        adapter.showControls()
    }

    private fun hideControls() {
        adapter.hideControls()
    }
}
