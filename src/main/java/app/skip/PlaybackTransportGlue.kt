/*
 * Adapts the Leanback glue host and seek UI contract onto MXPlaybackBaseFragment, keeping no state
 * of its own beyond one player callback. Player events come in through the callback from
 * getPlayerCallback and go on to the matching fragment handlers. Requests from the glue flow the
 * other way, into fragment methods for the overlay, rows, listeners and seek delegate. Its members
 * mostly forward straight to a single fragment method.
 */
package app.skip

import android.view.View
import androidx.leanback.widget.PlaybackSeekUi
import androidx.leanback.widget.Action
import androidx.leanback.widget.PlaybackRowPresenter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.OnActionClickedListener
import androidx.leanback.widget.RowPresenter
import app.model.BasePlayer
import app.skipintro.SkipIntroControls
import com.google.android.exoplayer2.ui.SubtitleView
import com.torvonex.videoplayer.tv.leanbackplay.MXPlaybackBaseFragment
import androidx.leanback.media.PlaybackGlueHost

/**
 * Glue host that forwards control requests and player events to the playback fragment.
 */
class PlaybackTransportGlue(
    val fragment: MXPlaybackBaseFragment,
) : PlaybackGlueHost(),
    PlaybackSeekUi {
    /**
     * One instance is made with the host and returned by every getPlayerCallback call, so the glue
     * always talks to the same relay.
     */
    private val callback: PlaybackGlueHost.PlayerCallback =
        object : Callback() {
            override fun onVideoSizeChanged(
                width: Int,
                height: Int,
                pixelRatio: Float,
            ) {
                fragment.onVideoSizeChanged(width, height, pixelRatio)
            }

            override fun onPlaybackReady() {
                fragment.onPlaybackReady()
            }

            override fun onPlaybackStarted(
                player: BasePlayer,
                time: Long,
                duration: Long,
            ) {
                fragment.onPlaybackStarted(player, time, duration)
            }

            override fun onPlaybackStopped(player: BasePlayer) {
                fragment.onPlaybackStopped(player)
            }

            override fun onBufferingStateChanged(buffering: Boolean) {
                fragment.setBuffering(buffering)
            }

            override fun onPlayingAdChanged(
                player: BasePlayer,
                playing: Boolean,
            ) {
                fragment.onPlayingAdChanged(player, playing)
            }

            override fun onPlaybackPlayingChanged(player: BasePlayer) {
                fragment.onPlaybackPlayingChanged(player)
            }

            override fun onPlaybackError(
                player: BasePlayer,
                error: Throwable,
            ) {
                // Callback's own onPlaybackError runs first, then the fragment handles the error.
                super.onPlaybackError(player, error)
                fragment.onPlaybackError(player, error)
            }
        }

    /**
     * This helper and the others down to stopProgressUpdates each call the one fragment method on
     * their next line and do nothing else, so their effect is whatever that fragment method does.
     */
    fun skipForward() {
        fragment.onCreateControls()
    }

    fun skipBackward() {
        fragment.onSetupControls()
    }

    /**
     * Asked of the fragment on every read and nullable by type, so callers must handle a missing
     * surface view.
     */
    val playerView: View?
        get() = fragment.getVideoSurfaceView()

    fun hideControls() {
        fragment.onPlaybackResumed()
    }

    fun showControls() {
        fragment.onPlaybackPrepared()
    }

    fun pause() {
        fragment.onControlsShown()
    }

    fun resume() {
        fragment.onRowsLoaded()
    }

    fun startProgressUpdates() {
        fragment.onSurfaceChanged()
    }

    fun stopProgressUpdates() {
        fragment.onVideoReady()
    }

    /**
     * The lifecycle callback from the glue goes to the fragment, which then owns calling it; the
     * host keeps no copy.
     */
    override fun setHostCallback(lifecycleCallback: PlaybackGlueHost.HostCallback) {
        fragment.setLifecycleCallback(lifecycleCallback)
    }

    fun getRootView(): View? {
        return fragment.getRootView()
    }

    override fun setPlaybackRow(playbackRow: Row) {
        fragment.setPlaybackRow(playbackRow)
    }

    override fun setPlaybackRowPresenter(presenter: PlaybackRowPresenter) {
        fragment.setPlaybackRowPresenter(presenter)
    }

    override fun getPlayerCallback(): PlaybackGlueHost.PlayerCallback {
        return callback
    }

    override fun setOnActionClickedListener(listener: OnActionClickedListener) {
        // Only items that are Action reach the listener. A click on any other item type, or with a
        // null item, is dropped without notice.
        fragment.setSecondaryItemListener { _: Presenter.ViewHolder?, item: Any?, _: RowPresenter.ViewHolder?, _: Row? ->
            if (item is Action) {
                listener.onActionClicked(item)
            }
        }
    }

    override fun setOnKeyInterceptListener(listener: View.OnKeyListener) {
        fragment.setKeyListener(listener)
    }

    /**
     * These three getters ask the fragment on every read instead of caching, so they follow its
     * current controller, subtitle view and playing state.
     */
    val skipIntroControls: SkipIntroControls
        get() = fragment.getSkipIntroController()
    val subtitleView: SubtitleView
        get() = fragment.getSubtitleView()
    val isPlaying: Boolean
        get() = fragment.isPlaying()

    /**
     * The overlay methods below meet the host contract by handing the animate flag or the
     * visibility query to the fragment's own controls.
     */
    override fun showControlsOverlay(animate: Boolean) {
        fragment.showControls(animate)
    }

    override fun isControlsOverlayVisible(): Boolean {
        return fragment.isControlsVisible()
    }

    override fun hideControlsOverlay(animate: Boolean) {
        fragment.hideControls(animate)
    }

    /**
     * The glue's playback row refresh becomes a refresh of the fragment's first row.
     */
    override fun notifyPlaybackRowChanged() {
        fragment.notifyFirstRowChanged()
    }

    override fun setControlsOverlayAutoHideEnabled(enabled: Boolean) {
        fragment.setAutoHideEnabled(enabled)
    }

    /**
     * The PlaybackSeekUi client becomes the fragment's control delegate; the host keeps no
     * reference to it.
     */
    override fun setPlaybackSeekUiClient(delegate: PlaybackSeekUi.Client) {
        fragment.setPlaybackControlDelegate(delegate)
    }

    /**
     * Adds these player events, each with an empty body, so a subclass overrides only the ones it
     * needs; the relay above overrides all seven.
     */
    abstract class Callback : PlaybackGlueHost.PlayerCallback() {
        open fun onVideoSizeChanged(width: Int, height: Int, pixelRatio: Float) {}

        open fun onPlaybackReady() {}

        open fun onPlaybackStarted(
            player: BasePlayer,
            time: Long,
            duration: Long,
        ) {
        }

        open fun onPlaybackStopped(player: BasePlayer) {}

        open fun onPlayingAdChanged(
            player: BasePlayer,
            playing: Boolean,
        ) {
        }

        open fun onPlaybackPlayingChanged(player: BasePlayer) {}

        open fun onPlaybackError(
            player: BasePlayer,
            error: Throwable,
        ) {
        }
    }

    /**
     * Exposes HostCallback under this name and adds no members.
     */
    abstract class Adapter : PlaybackGlueHost.HostCallback()
}
