/*
 * Turns the glue-host calls made by the playback glue into calls on an MXPlaybackBaseFragment. It
 * holds no state besides host and one buffering listener. Most overrides hand their argument to a
 * single host setter or invoke one host method. Buffering changes flow back through that listener
 * into host.setBuffering. Item clicks from the fragment are narrowed to Actions before reaching
 * the glue's listener.
 */
package app.tv.leanback

import android.view.View
import androidx.leanback.widget.PlaybackSeekUi
import androidx.leanback.widget.PlaybackRowPresenter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.OnActionClickedListener
import androidx.leanback.widget.RowPresenter
import com.torvonex.videoplayer.tv.leanbackplay.MXPlaybackBaseFragment
import playback.PlaybackControlsAdapter

/**
 * Glue host that forwards every control call to the [MXPlaybackBaseFragment] it wraps.
 */
@Suppress("SpellCheckingInspection")
class LeanbackPlaybackAdapter(
    val host: MXPlaybackBaseFragment
) : PlaybackControlsAdapter(), PlaybackSeekUi {
    /**
     * Created once per adapter, so getPlaybackListener returns the same instance on every call.
     */
    private val listener = object : PlaybackControlsAdapter.BufferingListener() {
        override fun onBufferingChanged(isBuffering: Boolean) {
            host.setBuffering(isBuffering)
        }
    }

    override fun a(client: PlaybackSeekUi.Client) {
        host.setPlaybackControlDelegate(client)
    }

    override fun getPlaybackListener(): PlaybackControlsAdapter.BufferingListener {
        return listener
    }

    override fun setControlsVisible(visible: Boolean) {
        host.hideControls(visible)
    }

    override fun isPlaying(): Boolean {
        return host.isControlsVisible
    }

    override fun pausePlayback() {
        host.notifyFirstRowChanged()
    }

    override fun setShuffle(enabled: Boolean) {
        host.setAutoHideEnabled(enabled)
    }

    override fun setSeekListener(callback: PlaybackControlsAdapter.LifecycleCallback) {
        host.setLifecycleCallback(callback)
    }

    /**
     * The lambda ignores both view holders and the row and keeps only the item. dispatchItemClick
     * lives in the companion, so the wrapper captures only the listener.
     */
    override fun setItemSelectedListener(listener: OnActionClickedListener) {
        host.setSecondaryItemListener { itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Any? ->
            dispatchItemClick(listener, itemViewHolder, item, rowViewHolder, row)
        }
    }

    override fun setKeyListener(listener: View.OnKeyListener) {
        host.setKeyListener(listener)
    }

    override fun setItemViewListener(listener: Row) {
        host.setPlaybackRow(listener)
    }

    override fun setActionListener(listener: PlaybackRowPresenter) {
        host.setPlaybackRowPresenter(listener)
    }

    override fun setPlaybackEnabled(enabled: Boolean) {
        host.showControls(enabled)
    }

    /**
     * These three public helpers are the targets of ActionBarPresenter's show, hide and dismiss
     * actions. Each makes one host call and keeps no state.
     */
    fun showControls() {
        host.onCreateControls()
    }

    fun hideControls() {
        host.onSetupControls()
    }

    fun dismissOverlay() {
        host.onSurfaceChanged()
    }
    companion object {
        // Only item clicks on actions are passed to the listener.
        private fun dispatchItemClick(
            listener: OnActionClickedListener,
            itemViewHolder: Presenter.ViewHolder?,
            item: Any?,
            rowViewHolder: RowPresenter.ViewHolder?,
            row: Any?,
        ) {
            // A null item fails the is check, so nothing is dispatched.
            if (item is androidx.leanback.widget.Action) {
                listener.a(item)
            }
        }
    }
}
