package app.tv.leanback

import android.content.Context
import androidx.leanback.widget.b_2
import androidx.leanback.widget.d1_2
import androidx.leanback.widget.p1_2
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

    override fun createPresenter(): d1_2 {
        return object : PlaybackTransportPresenter() {
            /**
             * Passes null to vh.s after the base call, undoing what x sets below.
             */
            override fun D(vh: p1_2.b_2) {
                super.D(vh)
                vh.s(null)
            }

            override fun x(vh: p1_2.b_2, item: Any?) {
                super.x(vh, item)
                vh.s(this@ActionBarPresenter)
            }
        }
    }

    /**
     * Actions are matched against the glue's action fields by equality, and anything unmatched
     * falls through to the base class.
     */
    override fun a(action: b_2) {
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
                // The info action goes to the player adapter, not to this glue.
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
     * Throws ClassCastException if the base adapter is not a LeanbackPlaybackAdapter.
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
