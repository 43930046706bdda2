/*
 * Playback screen base built on VideoSupportFragment: row 0 of its rows adapter is the transport
 * controls row, drawn by PlaybackTransportPresenter, and the subclass adds further rows.
 * onCreateView wraps the leanback content in an inflated layout that also holds the ad container,
 * subtitle view, loading spinner and skip intro/credits views, and onDestroyView drops those
 * references. The glue-host methods map onto the fragment's overlay, listener and seek-UI calls,
 * while the open player callbacks mostly toggle the spinner or the controls overlay. Subclasses
 * must supply the settings, quality and restart hooks and may override the rest.
 */
package com.torvonex.videoplayer.tv.leanbackplay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.leanback.app.VideoSupportFragment
import androidx.leanback.media.PlaybackGlueHost
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.ControlButtonPresenterSelector
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.PlaybackControlsRow
import androidx.leanback.widget.PlaybackRowPresenter
import androidx.leanback.widget.PlaybackSeekUi
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import app.model.BasePlayer
import com.google.android.exoplayer2.ui.AdOverlayInfo
import app.skipintro.SkipIntroControls
import com.torvonex.videoplayer.tv.leanbackplay.view.SkipIntroNCreditView
import com.google.android.exoplayer2.ui.SubtitleView
import com.torvonex.videoplayer.television.R
import player.controls.PlaybackTransportPresenter

/**
 * Base of the leanback playback screen: a VideoSupportFragment whose first row is the transport
 * controls (with the description presenter set by the subclass) and whose other rows come from
 * the subclass. It hosts the glue (PlaybackTransportGlue forwards every control and player event
 * here), shows a spinner while loading or buffering, and offers the ad container, subtitle view
 * and skip-intro controls to the player. The transport row's quality and subtitle/audio actions
 * call the subclass's onSettingsAction and onQualityAction; subclasses also supply restart.
 */
abstract class MXPlaybackBaseFragment : VideoSupportFragment() {

    private var rootView: ViewGroup? = null
    private var adContainer: FrameLayout? = null
    private var subtitleView: SubtitleView? = null
    private var loadingView: ProgressBar? = null
    private var skipIntroControls: SkipIntroControls? = null
    private var hostCallback: PlaybackGlueHost.HostCallback? = null
    private var descriptionPresenter: Presenter? = null
    /**
     * Starts as a row with no item so the adapter has a row 0 from construction;
     * setDescriptionItem swaps in a new one at the same position.
     */
    private var playbackRow = PlaybackControlsRow()
    private var expandedRow: ListRow? = null
    private var rowExpandedListener: ((ListRow, Boolean) -> Unit)? = null
    private var controlsMode = 0

    init {
        // Runs at construction, so the adapter exists before any view; setDescriptionPresenter
        // later casts its selector back to ClassPresenterSelector.
        adapter = ArrayObjectAdapter(ClassPresenterSelector()
            .addClassPresenter(PlaybackControlsRow::class.java, PlaybackTransportPresenter()))
        (adapter as ArrayObjectAdapter).add(playbackRow)
    }

    /** The transport row's quality and subtitle/audio actions call the subclass's hooks. */
    private fun onTransportAction(item: Any?) {
        when (item) {
            is PlaybackControlsRow.HighQualityAction -> onSettingsAction()
            is PlaybackControlsRow.ClosedCaptioningAction -> onQualityAction()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val content = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup
        val root = inflater.inflate(R.layout.lb_mx_playback_fragment, container, false) as ViewGroup
        // Inserting at index 0 draws the leanback content beneath the other children of that
        // container.
        root.findViewById<ViewGroup>(R.id.playback_fragment_root)!!.addView(content, 0)
        adContainer = root.findViewById(R.id.ad_container)
        subtitleView = root.findViewById(R.id.subtitle_view)
        loadingView = root.findViewById(R.id.loading_progress)
        // The layout must contain both skip views; a missing id throws here.
        skipIntroControls = SkipIntroControls(root.findViewById(R.id.tv_skip_intro)!!, root.findViewById(R.id.tv_skip_credits)!!)
        rootView = root
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this the !! getters below throw until the next onCreateView, while showLoading and
        // hideLoading do nothing because they use safe calls.
        rootView = null
        adContainer = null
        subtitleView = null
        loadingView = null
        skipIntroControls = null
    }

    // ---- hooks for the subclass ----
    abstract fun onSettingsAction()
    abstract fun onQualityAction()
    abstract fun restartPlayback()
    /**
     * By default an error only hides the spinner.
     */
    open fun onPlayerError(e: Throwable) { hideLoading() }
    open fun onBackAction() {}
    open fun onRewind() {}
    open fun onFastForward() {}
    open fun getAdOverlays(): List<AdOverlayInfo> = emptyList()

    fun setControlsAutoHide(enabled: Boolean) { isControlsOverlayAutoHideEnabled = enabled }
    fun setControlsMode(mode: Int) { controlsMode = mode }
    fun getAdContainer(): FrameLayout = adContainer!!
    fun getRowsAdapter(): ObjectAdapter = adapter
    fun getRootView(): View? = rootView
    fun getSubtitleView(): SubtitleView = subtitleView!!
    fun getSkipIntroController(): SkipIntroControls = skipIntroControls!!
    /**
     * The leanback base class's surface, null while no view exists.
     */
    fun getVideoSurfaceView(): View? = surfaceView
    open fun isPlaying(): Boolean = false

    fun showLoading() { loadingView?.visibility = View.VISIBLE }
    fun hideLoading() { loadingView?.visibility = View.GONE }

    fun setDescriptionPresenter(presenter: Presenter) {
        descriptionPresenter = presenter
        (adapter.presenterSelector as ClassPresenterSelector)
            .addClassPresenter(PlaybackControlsRow::class.java, PlaybackTransportPresenter().apply {
                setDescriptionPresenter(presenter)
            })
    }

    fun setDescriptionItem(item: Any?) {
        // Each call builds a new row with the quality and closed-caption actions as secondary
        // actions; requireContext throws if the fragment is not attached.
        playbackRow = PlaybackControlsRow(item)
        playbackRow.secondaryActionsAdapter = ArrayObjectAdapter(ControlButtonPresenterSelector()).apply {
            add(PlaybackControlsRow.HighQualityAction(requireContext()))
            add(PlaybackControlsRow.ClosedCaptioningAction(requireContext()))
        }
        (adapter as ArrayObjectAdapter).replace(0, playbackRow)
    }

    fun setOnItemClickedListener(listener: (Presenter.ViewHolder?, Any?, RowPresenter.ViewHolder?, Any?) -> Unit) {
        // The transport hook runs first, so the subclass's action hooks fire before the caller's
        // listener sees the click.
        setOnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row -> onTransportAction(item); listener(itemViewHolder, item, rowViewHolder, row) }
    }

    /**
     * The selected list row counts as expanded; selecting another row collapses the previous one.
     */
    fun setOnRowExpandedListener(listener: (ListRow, Boolean) -> Unit) {
        rowExpandedListener = listener
        setOnItemViewSelectedListener { _, _, _, row ->
            val selected = row as? ListRow
            // Compares by identity: re-selecting the same row sends nothing, and selecting a row
            // that is not a ListRow (such as the transport row) gives null, so the previous row
            // collapses and none counts as expanded.
            if (selected !== expandedRow) {
                expandedRow?.let { listener(it, false) }
                selected?.let { listener(it, true) }
                expandedRow = selected
            }
        }
    }

    // ---- glue host calls (PlaybackTransportGlue) ----
    fun setLifecycleCallback(callback: PlaybackGlueHost.HostCallback?) { hostCallback = callback }
    fun setSecondaryItemListener(listener: (Presenter.ViewHolder?, Any?, RowPresenter.ViewHolder?, Row?) -> Unit) {
        // Rows that are not a Row reach the listener as null.
        setOnPlaybackItemViewClickedListener { itemViewHolder, item, rowViewHolder, row -> listener(itemViewHolder, item, rowViewHolder, row as? Row) }
    }
    fun setKeyListener(listener: View.OnKeyListener) { setOnKeyInterceptListener(listener) }
    fun showControls(animate: Boolean) = showControlsOverlay(animate)
    fun hideControls(animate: Boolean) = hideControlsOverlay(animate)
    fun isControlsVisible(): Boolean = isControlsOverlayVisible
    fun notifyFirstRowChanged() = notifyPlaybackRowChanged()
    fun setAutoHideEnabled(enabled: Boolean) { isControlsOverlayAutoHideEnabled = enabled }
    fun setPlaybackControlDelegate(client: PlaybackSeekUi.Client) { setPlaybackSeekUiClient(client) }

    /**
     * true shows the spinner and false hides it.
     */
    open fun setBuffering(buffering: Boolean) { if (buffering) showLoading() else hideLoading() }
    /**
     * Passes only the size on to the base class's two-argument overload; the pixel ratio is not
     * used.
     */
    open fun onVideoSizeChanged(width: Int, height: Int, pixelRatio: Float) { onVideoSizeChanged(width, height) }
    open fun onPlaybackReady() { hideLoading() }
    open fun onPlaybackStarted(player: BasePlayer, time: Long, duration: Long) { hideLoading() }
    open fun onPlaybackStopped(player: BasePlayer) {}
    open fun onPlayingAdChanged(player: BasePlayer, playing: Boolean) {
        // An ad starting hides the controls at once, without animation; an ad ending leaves them
        // as they are.
        if (playing) hideControlsOverlay(false)
    }
    open fun onPlaybackPlayingChanged(player: BasePlayer) {}
    open fun onPlaybackError(player: BasePlayer, error: Throwable) { onPlayerError(error) }
    /**
     * Creating and preparing show the controls with animation; setup and resume hide them.
     */
    open fun onCreateControls() { showControlsOverlay(true) }
    open fun onSetupControls() { hideControlsOverlay(true) }
    open fun onPlaybackResumed() { hideControlsOverlay(true) }
    open fun onPlaybackPrepared() { showControlsOverlay(true) }
    open fun onControlsShown() {}
    open fun onRowsLoaded() {}
    open fun onSurfaceChanged() {}
    open fun onVideoReady() { hideLoading() }
}
