package app.tv.leanback

import android.view.View
import androidx.leanback.widget.a1_2
import androidx.leanback.widget.d1_2
import androidx.leanback.widget.h1_2
import androidx.leanback.widget.m1_2
import androidx.leanback.widget.n0_2
import androidx.leanback.widget.p1_2
import com.torvonex.videoplayer.tv.leanbackplay.MXPlaybackBaseFragment
import playback.PlaybackControlsAdapter

/**
 * Glue host that forwards every control call to the [MXPlaybackBaseFragment] it wraps.
 */
@Suppress("SpellCheckingInspection")
class LeanbackPlaybackAdapter(
    val host: MXPlaybackBaseFragment
) : PlaybackControlsAdapter(), a1_2 {
    /**
     * A single instance is kept, so getPlaybackListener returns the same object every time, and it
     * passes buffering changes on to the host.
     */
    private val listener = object : PlaybackControlsAdapter.BufferingListener() {
        override fun onBufferingChanged(isBuffering: Boolean) {
            host.setBuffering(isBuffering)
        }
    }

    /**
     * Hands the client to the fragment; this adapter keeps no reference to it.
     */
    override fun a(client: a1_2.a_2) {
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

    override fun setItemSelectedListener(listener: n0_2) {
        // Adapts the host's four-argument callback; only action items reach the listener.
        host.setSecondaryItemListener { itemViewHolder: h1_2.a_2?, item: Any?, rowViewHolder: p1_2.b_2?, row: Any? ->
            dispatchItemClick(listener, itemViewHolder, item, rowViewHolder, row)
        }
    }

    override fun setKeyListener(listener: View.OnKeyListener) {
        host.setKeyListener(listener)
    }

    override fun setItemViewListener(listener: m1_2) {
        host.setPlaybackRow(listener)
    }

    override fun setActionListener(listener: d1_2) {
        host.setPlaybackRowPresenter(listener)
    }

    override fun setPlaybackEnabled(enabled: Boolean) {
        host.showControls(enabled)
    }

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
            listener: n0_2,
            itemViewHolder: h1_2.a_2?,
            item: Any?,
            rowViewHolder: p1_2.b_2?,
            row: Any?,
        ) {
            // Both view holders, the row and any non-action item are ignored.
            if (item is androidx.leanback.widget.b_2) {
                listener.a(item)
            }
        }
    }
}
