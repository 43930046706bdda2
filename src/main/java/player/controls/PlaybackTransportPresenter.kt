/*
 * Builds a playback transport row: an optional description on top, a timeline with current and
 * total time, thumbnails, a skip view and two control bars. The presenter creates each row holder,
 * fills it from a PlaybackControlsRow on bind, and attaches the holder's progress callback last.
 * Clicks and selections on the control buttons reach the row's listeners through BindingHolder,
 * which links each bar's bound data back to its holder. Seeking is driven by the timeline bar,
 * through startSeeking, seekTo and stopSeeking. These switch the holder between numbered
 * visibility states and load thumbnails near the seek position from the seek client's data
 * provider.
 */
package player.controls

import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.TextView
import androidx.leanback.widget.PlaybackTransportRowView
import androidx.leanback.widget.TransportRows
import androidx.leanback.widget.PlaybackSeekUi
import androidx.leanback.widget.PlaybackControlsRow
import androidx.leanback.widget.PlaybackRowPresenter
import androidx.leanback.widget.PlaybackSeekDataProvider
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.ControlButtonPresenterSelector
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnActionClickedListener
import androidx.leanback.widget.RowPresenter
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.leanbackplay.view.SkipIntroNCreditView
import com.torvonex.videoplayer.tv.playback.view.MxTimelineBar
import com.torvonex.videoplayer.tv.widget.ThumbsBar
import java.util.Arrays

open class PlaybackTransportPresenter : PlaybackRowPresenter() {

    companion object TimeFormatter {
        // Writes the time as [h:]mm:ss, or "--" for a negative value.
        fun format(millis: Long, sb: StringBuilder) {
            sb.setLength(0)
            if (millis < 0L) {
                sb.append("--")
                return
            }
            // Worked example: 3725000 ms gives 3725 s, 62 total minutes, 1 hour, 5 seconds and 2
            // minutes, so the text is "1:02:05". 65000 ms has no hours, so minutes are not padded
            // and the text is "1:05".
            val totalSeconds = millis / 1000
            val perUnit = 60L
            val totalMinutes = totalSeconds / perUnit
            val hours = totalMinutes / perUnit
            val seconds = totalSeconds - totalMinutes * perUnit
            val minutes = totalMinutes - perUnit * hours
            if (hours > 0L) {
                sb.append(hours)
                sb.append(':')
                if (minutes < 10L) {
                    sb.append('0')
                }
            }
            sb.append(minutes)
            sb.append(':')
            if (seconds < 10L) {
                sb.append('0')
            }
            sb.append(seconds)
        }
    }

    /**
     * Read when a row holder is created, and again on bind, unbind, attach and detach. A presenter
     * set after a holder exists does not give that holder a description view.
     */
    private var descriptionPresenter: Presenter? = null

    /** Presents the row's item (the title) above the timeline; set before the row is created. */
    fun setDescriptionPresenter(presenter: Presenter?) {
        descriptionPresenter = presenter
    }
    /**
     * Public read and private write, so only setOnActionClickedListener changes it.
     */
    var actionListener: OnActionClickedListener? = null
        private set

    /** Receives clicks on control buttons and on the timeline. */
    fun setOnActionClickedListener(listener: OnActionClickedListener?) {
        actionListener = listener
    }
    private var seekFraction = 0.01f
    /**
     * A single instance serves both control bars, and it finds the right row through the
     * BindingHolder it is given.
     */
    private val selectedItemListener = SelectedItemListener()
    private val itemClickListener = object : ControlBarPresenter.ItemClickListener {
        override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, holder: ControlBarPresenter.BoundData) {
            // Forwards to the row's own listener if set, and to actionListener only for items of
            // type Action.
            val rowViewHolder: RowPresenter.ViewHolder = (holder as BindingHolder).viewHolder!!
            if (rowViewHolder.onItemViewClickedListener != null) {
                rowViewHolder.onItemViewClickedListener.onItemClicked(itemViewHolder, item, rowViewHolder, rowViewHolder.row)
            }
            val listener = actionListener
            if (listener != null && item is androidx.leanback.widget.Action) {
                listener.onActionClicked(item)
            }
        }
    }
    /**
     * Both bars use the same layout and do not move default focus to the middle. Their click and
     * selection listeners are attached in init, so every holder they create reports back here.
     */
    private val primaryControlsPresenter: ControlBarPresenter
    private val secondaryControlsPresenter: ControlBarPresenter

    init {
        // The row has no header, and selecting it does not dim or highlight it.
        headerPresenter = null
        selectEffectEnabled = false
        primaryControlsPresenter = ControlBarPresenter(R.layout.lb_control_bar)
        primaryControlsPresenter.setDefaultFocusToMiddle(false)
        secondaryControlsPresenter = ControlBarPresenter(R.layout.lb_control_bar)
        secondaryControlsPresenter.setDefaultFocusToMiddle(false)
        primaryControlsPresenter.setOnControlSelectedListener(selectedItemListener)
        secondaryControlsPresenter.setOnControlSelectedListener(selectedItemListener)
        primaryControlsPresenter.setOnControlClickedListener(itemClickListener)
        secondaryControlsPresenter.setOnControlClickedListener(itemClickListener)
    }

    /**
     * Must run before any bind, because primaryControls and secondaryControls are lateinit and
     * onBindRowViewHolder uses them. Each bar's view is added to its own dock.
     */
    private fun setupTransportRow(vh: PlaybackTransportViewHolder) {
        vh.primaryControls = primaryControlsPresenter.onCreateViewHolder(vh.controlsDock) as ControlBarPresenter.ControlBarHolder
        vh.controlsDock.addView(vh.primaryControls.view)
        vh.secondaryControls = secondaryControlsPresenter.onCreateViewHolder(vh.secondaryControlsDock) as ControlBarPresenter.ControlBarHolder
        vh.secondaryControlsDock.addView(vh.secondaryControls.view)
        // Keys that the transport row view does not consume are passed to onUnhandledKey for this
        // holder.
        TransportRows.setOnUnhandledKeyListener(vh.view.findViewById<View>(R.id.transport_row) as PlaybackTransportRowView)
            { event -> onUnhandledKey(vh, event) }
    }

    private fun onUnhandledKey(vh: PlaybackTransportViewHolder, event: KeyEvent): Boolean {
        // Returns false when the holder has no key listener, so the key event goes on to other
        // handlers.
        return if (vh.onKeyListener != null) vh.onKeyListener.onKey(vh.view, event.keyCode, event) else false
    }

    /**
     * When the row becomes selected, the control that currently has focus is reported again to the
     * row's selection listener.
     */
    override fun onRowViewSelected(vh: RowPresenter.ViewHolder, selected: Boolean) {
        super.onRowViewSelected(vh, selected)
        if (selected) {
            (vh as PlaybackTransportViewHolder).refresh()
        }
    }

    override fun onUnbindRowViewHolder(vh: RowPresenter.ViewHolder) {
        val holder = vh as PlaybackTransportViewHolder
        val row = holder.row as PlaybackControlsRow
        if (holder.descriptionViewHolder != null) {
            // descriptionViewHolder is non-null only when a description presenter existed at
            // creation, so the !! depends on that presenter not being cleared afterward.
            descriptionPresenter!!.onUnbindViewHolder(holder.descriptionViewHolder)
        }
        primaryControlsPresenter.onUnbindViewHolder(holder.primaryControls)
        secondaryControlsPresenter.onUnbindViewHolder(holder.secondaryControls)
        // Detaches the callback attached at the end of onBindRowViewHolder, so the row no longer drives an unbound
        // holder.
        row.setOnPlaybackProgressChangedListener(null)
        super.onUnbindRowViewHolder(vh)
    }

    /**
     * Focus goes back to where the user was: the timeline while a seek is running, otherwise the
     * primary control bar.
     */
    override fun onReappear(vh: RowPresenter.ViewHolder) {
        val holder = vh as PlaybackTransportViewHolder
        if (holder.isSeeking) {
            holder.progressBar.requestFocus()
        } else {
            holder.primaryControls.view.requestFocus()
        }
    }

    /**
     * Called when the timeline itself is clicked. A PlayPauseAction is created on first use and
     * reused after that, and it is reported both to the row's item click listener and to
     * actionListener as if it were a clicked control.
     */
    protected fun notifyActionListener(vh: PlaybackTransportViewHolder?) {
        if (vh != null) {
            if (vh.controlsRowBinding == null) {
                vh.controlsRowBinding = PlaybackControlsRow.PlayPauseAction(vh.view.context)
            }
            if (vh.onItemViewClickedListener != null) {
                vh.onItemViewClickedListener.onItemClicked(vh, vh.controlsRowBinding, vh, vh.row)
            }
            val listener = actionListener
            if (listener != null) {
                listener.onActionClicked(vh.controlsRowBinding)
            }
        }
    }

    /**
     * The view is inflated without attaching it to parent, because the row container adds it
     * itself.
     */
    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lb_mx_exo_playback_transport_controls_row, parent, false)
        val holder = PlaybackTransportViewHolder(view, descriptionPresenter)
        setupTransportRow(holder)
        return holder
    }

    override fun onBindRowViewHolder(vh: RowPresenter.ViewHolder, item: Any?) {
        super.onBindRowViewHolder(vh, item)
        val holder = vh as PlaybackTransportViewHolder
        val row = holder.row as PlaybackControlsRow
        if (row.item == null) {
            // With no description item the dock is GONE, so it takes no space.
            holder.descriptionDock.visibility = View.GONE
        } else {
            holder.descriptionDock.visibility = View.VISIBLE
            if (holder.descriptionViewHolder != null) {
                descriptionPresenter!!.onBindViewHolder(holder.descriptionViewHolder, row.item)
            }
        }
        // The adapter, presenter and back-link to the holder are all set on the binding before the
        // bar is bound, because both bar listeners dereference viewHolder with !!. presenterFor
        // returns null when the row has no adapter for that bar.
        holder.primaryBinding.setAdapter(row.primaryActionsAdapter)
        holder.primaryBinding.setPresenter(holder.presenterFor(true))
        holder.primaryBinding.viewHolder = holder
        primaryControlsPresenter.onBindViewHolder(holder.primaryControls, holder.primaryBinding)
        holder.secondaryBinding.setAdapter(row.secondaryActionsAdapter)
        holder.secondaryBinding.setPresenter(holder.presenterFor(false))
        holder.secondaryBinding.viewHolder = holder
        secondaryControlsPresenter.onBindViewHolder(holder.secondaryControls, holder.secondaryBinding)
        // Duration is set before position. setDuration and setPosition only redraw text when the
        // value changes.
        holder.setDuration(row.duration)
        holder.setPosition(row.currentPosition)
        holder.setBufferedPosition(row.bufferedPosition)
        // Attached last, once the holder shows the row's current values. onUnbindRowViewHolder
        // detaches it.
        row.setOnPlaybackProgressChangedListener(holder.controlsListener)
    }

    /**
     * Attach and detach are forwarded to the description presenter whenever one is set.
     */
    override fun onRowViewAttachedToWindow(vh: RowPresenter.ViewHolder) {
        super.onRowViewAttachedToWindow(vh)
        val presenter = descriptionPresenter
        if (presenter != null) {
            presenter.onViewAttachedToWindow((vh as PlaybackTransportViewHolder).descriptionViewHolder)
        }
    }

    override fun onRowViewDetachedFromWindow(vh: RowPresenter.ViewHolder) {
        super.onRowViewDetachedFromWindow(vh)
        val presenter = descriptionPresenter
        if (presenter != null) {
            presenter.onViewDetachedFromWindow((vh as PlaybackTransportViewHolder).descriptionViewHolder)
        }
    }

    class SelectedItemListener : ControlBarPresenter.ItemSelectedListener {
        override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, holder: ControlBarPresenter.BoundData) {
            val viewHolder = (holder as BindingHolder).viewHolder!!
            // Compares by identity, so reselecting the same control with the same item does not
            // fire a repeat refresh.
            if (viewHolder.itemViewHolder !== itemViewHolder || viewHolder.item !== item) {
                viewHolder.itemViewHolder = itemViewHolder
                viewHolder.item = item
                viewHolder.refresh()
            }
        }
    }

    /**
     * Bound data for one control bar. viewHolder is set in onBindRowViewHolder, and the click and
     * selection listeners depend on it being non-null.
     */
    class BindingHolder : ControlBarPresenter.BoundData() {
        var viewHolder: PlaybackTransportViewHolder? = null
    }

    // Visibility states of the transport row, looked up by id.
    abstract class PlaybackState private constructor(val row: PlaybackTransportViewHolder, val id: Int) {

        /**
         * Called by changeState with the state being left. None of the listed states reads it.
         */
        abstract fun enter(previous: PlaybackState)

        /**
         * Called by changeState only when the change is marked fromUser. Otherwise the old state's
         * view changes stay in place.
         */
        abstract fun exit()

        /**
         * Id 0. Changes no views.
         */
        class IdleState(row: PlaybackTransportViewHolder) : PlaybackState(row, 0) {
            override fun enter(previous: PlaybackState) {
            }

            override fun exit() {
            }
        }

        /**
         * Id 1. stopSeeking returns here, making the whole row and both bars visible.
         */
        class ControlsShownState(row: PlaybackTransportViewHolder) : PlaybackState(row, 1) {
            override fun enter(previous: PlaybackState) {
                row.primaryControls.view.visibility = View.VISIBLE
                row.secondaryControls.view.visibility = View.VISIBLE
                row.transportRow.visibility = View.VISIBLE
                // The thumbs bar is INVISIBLE: it keeps its layout space but is not shown.
                row.thumbsBar.visibility = View.INVISIBLE
                row.view.visibility = View.VISIBLE
            }

            override fun exit() {
            }
        }

        /**
         * Id 2. Fades the whole row view out or back in.
         */
        class FadeState(row: PlaybackTransportViewHolder) : PlaybackState(row, 2) {
            private var hideAnimator: ViewPropertyAnimator? = null
            private var showAnimator: ViewPropertyAnimator? = null
            /**
             * The platform's short animation time, read once when the holder builds its states.
             */
            private val durationMs: Long =
                row.view.context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

            /**
             * Any fade-in still running is cancelled first, then the row fades from alpha 1 to 0.
             * The end action marks the view INVISIBLE only when the fade completes.
             */
            override fun enter(previous: PlaybackState) {
                showAnimator?.cancel()
                row.view?.alpha = 1.0f
                hideAnimator = row.view?.animate()?.alpha(0.0f)?.setDuration(durationMs)
                    ?.withEndAction { row.view.visibility = View.INVISIBLE }
                hideAnimator?.start()
            }

            /**
             * Cancelling the fade-out stops its end action from hiding the view afterward. The
             * view is then made visible at alpha 0 and fades in to 1.
             */
            override fun exit() {
                hideAnimator?.cancel()
                row.view?.alpha = 0.0f
                row.view.visibility = View.VISIBLE
                showAnimator = row.view?.animate()?.alpha(1.0f)?.setDuration(durationMs)
                showAnimator?.start()
            }
        }

        /**
         * Id 3, entered by startSeeking. The primary controls stay in the layout but are not
         * shown, the skip view is removed from layout, and the thumbnails appear while the
         * timeline takes focus.
         */
        class ShowSecondaryState(row: PlaybackTransportViewHolder) : PlaybackState(row, 3) {
            override fun enter(previous: PlaybackState) {
                row.primaryControls.view.visibility = View.INVISIBLE
                row.skipIntroView.visibility = View.GONE
                row.thumbsBar.visibility = View.VISIBLE
                row.progressBar.requestFocus()
            }

            override fun exit() {
                row.primaryControls.view.visibility = View.VISIBLE
                row.thumbsBar.visibility = View.GONE
            }
        }

        /**
         * Id 4. Hides the timeline, skip view and thumbnails but keeps their space. Exit only
         * restores the timeline.
         */
        class HideSecondaryState(row: PlaybackTransportViewHolder) : PlaybackState(row, 4) {
            override fun enter(previous: PlaybackState) {
                row.transportRow.visibility = View.INVISIBLE
                row.skipIntroView.visibility = View.INVISIBLE
                row.thumbsBar.visibility = View.INVISIBLE
            }

            override fun exit() {
                row.transportRow.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Holds one transport row's views, its seek session and its visibility state. It is an inner
     * class so it can call the presenter's notifyActionListener.
     */
    inner class PlaybackTransportViewHolder(view: View, presenter: Presenter?) : PlaybackRowPresenter.ViewHolder(view), PlaybackSeekUi {
        private var bufferedPositionMs = 0L
        lateinit var primaryControls: ControlBarPresenter.ControlBarHolder
        lateinit var secondaryControls: ControlBarPresenter.ControlBarHolder
        var itemViewHolder: Presenter.ViewHolder? = null
        var item: Any? = null
        var controlsRowBinding: PlaybackControlsRow.PlayPauseAction? = null
        private var seekController: PlaybackSeekUi.Client? = null
        var isSeeking = false
            private set
        private var thumbsLoader: PlaybackSeekDataProvider? = null
        private var cuePointsMs: LongArray? = null
        private var thumbCount = 0
        /**
         * Both start at Long.MIN_VALUE, so the first setDuration and setPosition always differ
         * from them and write the time text.
         */
        private var durationMs = Long.MIN_VALUE
        private var positionMs = Long.MIN_VALUE
        private val timeBuilder = StringBuilder()
        val primaryBinding = BindingHolder()
        val secondaryBinding = BindingHolder()
        /**
         * Index into cuePointsMs of the thumbnail in the middle slot, or -1 when no thumbnails are
         * laid out.
         */
        var focusedThumbIndex = -1
            private set
        /**
         * Attached to the row in onBindRowViewHolder and detached in onUnbindRowViewHolder.
         */
        val controlsListener: PlaybackControlsRow.OnPlaybackProgressCallback = PlaybackProgressCallback(this)
        /**
         * Starts as a separate IdleState instance with id 0. changeState compares ids, so this
         * still counts as the listed idle state.
         */
        var currentState: PlaybackState = PlaybackState.IdleState(this)
            private set
        /**
         * Filled in the third init block, one state for each id from 0 to 4. changeState searches
         * it by id.
         */
        private val states = ArrayList<PlaybackState>()
        val descriptionDock: ViewGroup = view.findViewById(R.id.description_dock)!!
        val transportRow: View = view.findViewById(R.id.transport_row)!!
        private val currentTimeView: TextView? = view.findViewById(R.id.current_time)
        private val totalTimeView: TextView? = view.findViewById(R.id.total_time)
        val progressBar: MxTimelineBar = view.findViewById(R.id.playback_progress)!!

        init {
            // A click on the timeline goes to notifyActionListener as a PlayPauseAction click.
            progressBar.setOnClickListener { notifyActionListener(this@PlaybackTransportViewHolder) }
            progressBar.setOnTimelineSeekListener(object : MxTimelineBar.OnTimelineSeekListener {
                override fun onSeekFinished(canceled: Boolean) {
                    stopSeeking(canceled)
                }

                override fun onSeek(positionMs: Long, fromUser: Boolean) {
                    // The direction comes from comparing with the playback position.
                    seekTo(positionMs >= this@PlaybackTransportViewHolder.positionMs, positionMs)
                }

                override fun onSeekStarted() {
                    startSeeking()
                }
            })
        }

        val controlsDock: ViewGroup = view.findViewById(R.id.controls_dock)!!
        val secondaryControlsDock: ViewGroup = view.findViewById(R.id.secondary_controls_dock)!!
        /**
         * Property initializers and init blocks run in declaration order, so descriptionDock is
         * already set here. The created view is added to the dock in the next init block.
         */
        val descriptionViewHolder: Presenter.ViewHolder? = presenter?.onCreateViewHolder(descriptionDock)

        init {
            if (descriptionViewHolder != null) {
                descriptionDock.addView(descriptionViewHolder.view)
            }
        }

        val thumbsBar: ThumbsBar = view.findViewById(R.id.thumbs_row)!!
        val skipIntroView: SkipIntroNCreditView = view.findViewById(R.id.tv_skip_intro)!!

        init {
            // Each state's constructor reads this holder. FadeState reads row.view's resources,
            // which the base ViewHolder constructor has already set.
            states.add(PlaybackState.IdleState(this))
            states.add(PlaybackState.ControlsShownState(this))
            states.add(PlaybackState.FadeState(this))
            states.add(PlaybackState.ShowSecondaryState(this))
            states.add(PlaybackState.HideSecondaryState(this))
        }

        private val thumbBitmapListener: PlaybackSeekDataProvider.ResultCallback = object : PlaybackSeekDataProvider.ResultCallback() {
            override fun onThumbnailLoaded(bitmap: Bitmap?, index: Int) {
                // Index of the thumb slot relative to the first visible child.
                val slot = index - (focusedThumbIndex - thumbsBar.childCount / 2)
                // Loads that arrive after the focus has moved are placed in the slot for the
                // current focus, or dropped when out of range. For example, with 5 slots and focus
                // 4, index 6 goes to slot 4 and index 1 is dropped.
                if (slot >= 0 && slot < thumbsBar.childCount) {
                    thumbsBar.setThumbBitmap(slot, bitmap)
                }
            }
        }

        /**
         * fromUser decides whether the state being left runs exit. Without it, that state's view
         * changes stay in place and only the new state's enter runs.
         */
        internal fun changeState(id: Int, fromUser: Boolean) {
            if (id == currentState.id) {
                return
            }
            if (fromUser) {
                currentState.exit()
            }
            for (state in states) {
                if (state.id != id) {
                    continue
                }
                // enter sees the old state. An id with no matching state leaves currentState
                // unchanged.
                state.enter(currentState)
                currentState = state
                break
            }
        }

        // Moves thumbnails already loaded into their new slots, requests the missing ones
        // in seek direction and clears slots outside the available range.
        private fun updateThumbs(newIndex: Int, forward: Boolean) {
            // Slot s holds the thumbnail at index focusedThumbIndex - half + s. Example: 5 slots,
            // half 2, 10 thumbnails. The first call with newIndex 3 and no previous focus loads
            // indices 1 to 5 into slots 0 to 4.
            if (focusedThumbIndex == newIndex) {
                return
            }
            var loadForward = forward
            val childCount = thumbsBar.childCount
            // The bar must have an odd number of slots so that one slot sits in the middle, at the
            // focus index.
            if (childCount < 0 || (childCount and 1) == 0) {
                throw RuntimeException()
            }
            val half = childCount / 2
            val start = Math.max(newIndex - half, 0)
            val end = Math.min(newIndex + half, thumbCount - 1)
            val previous = focusedThumbIndex
            var loadStart: Int
            var loadEnd: Int
            // On the first call there is nothing to reuse, so the direction passed in orders the
            // loads. After that, the direction comes from comparing newIndex with the previous
            // focus.
            if (previous < 0) {
                loadStart = start
                loadEnd = end
            } else {
                loadForward = newIndex > previous
                val previousStart = Math.max(previous - half, 0)
                val previousEnd = Math.min(focusedThumbIndex + half, thumbCount - 1)
                if (!loadForward) {
                    // Moving back, new indices below the old range are loaded, and the overlap is
                    // copied from the highest index down. The target slot is higher than the
                    // source, so copying in that order does not overwrite a source before it is
                    // read. Example: focus 4 to 3 copies index 5 from slot 3 to slot 4, down to
                    // index 2, then loads index 1.
                    loadEnd = Math.min(previousStart - 1, end)
                    val firstReused = loadEnd + 1
                    if (firstReused <= end) {
                        var index = end
                        while (true) {
                            thumbsBar.setThumbBitmap(
                                index - newIndex + half,
                                thumbsBar.getThumbBitmap(index - focusedThumbIndex + half)
                            )
                            if (index == firstReused) {
                                break
                            }
                            index--
                        }
                    }
                    loadStart = start
                } else {
                    // Moving forward, the overlap is copied in ascending order, because each
                    // target slot is one below its source. Example: focus 3 to 4 copies index 2
                    // from slot 1 to slot 0, up to index 5, then loads index 6.
                    loadStart = Math.max(previousEnd + 1, start)
                    for (index in start until loadStart) {
                        thumbsBar.setThumbBitmap(
                            index - newIndex + half,
                            thumbsBar.getThumbBitmap(index - focusedThumbIndex + half)
                        )
                    }
                    loadEnd = end
                }
            }
            // Updated before the loads are requested, so onThumbnailLoaded places results against
            // the new focus.
            focusedThumbIndex = newIndex
            // Loads are requested starting from the end nearest the old range and moving in the
            // direction of the seek.
            if (loadForward) {
                if (loadStart <= loadEnd) {
                    while (true) {
                        thumbsLoader!!.getThumbnail(loadStart, thumbBitmapListener)
                        if (loadStart == loadEnd) {
                            break
                        }
                        loadStart++
                    }
                }
            } else if (loadStart <= loadEnd) {
                while (true) {
                    thumbsLoader!!.getThumbnail(loadEnd, thumbBitmapListener)
                    if (loadEnd == loadStart) {
                        break
                    }
                    loadEnd--
                }
            }
            // Clears slots that would fall before index 0 or past thumbCount - 1. Example: focus 1
            // with half 2 gives start 0, so slot 0 is cleared.
            val emptyBefore = half - focusedThumbIndex + start
            for (index in 0 until emptyBefore) {
                thumbsBar.setThumbBitmap(index, null)
            }
            for (index in half + end - focusedThumbIndex + 1 until childCount) {
                thumbsBar.setThumbBitmap(index, null)
            }
        }

        /**
         * Returns the presenter used for one bar's buttons, or null when the row has no adapter
         * for that bar.
         */
        fun presenterFor(primary: Boolean): Presenter? {
            val row = row as PlaybackControlsRow
            val adapter: ObjectAdapter? = if (primary) row.primaryActionsAdapter else row.secondaryActionsAdapter
            if (adapter == null) {
                return null
            }
            // A ControlButtonPresenterSelector gives its primary or secondary presenter.
            if (adapter.presenterSelector is ControlButtonPresenterSelector) {
                val selector = adapter.presenterSelector as ControlButtonPresenterSelector
                return if (primary) selector.primaryPresenter else selector.secondaryPresenter
            }
            // Falls back to the adapter's answer for the first item, or for null when size() is not
            // positive.
            return adapter.getPresenter(if (adapter.size() > 0) adapter.get(0) else null)
        }

        /**
         * Passed to the timeline bar without change.
         */
        fun setAdBreaks(adGroupTimesMs: LongArray?, playedAdGroups: BooleanArray?, adGroupCount: Int) {
            progressBar.setAdGroupTimesMs(adGroupTimesMs, playedAdGroups, adGroupCount)
        }

        protected fun updateCurrentTime(currentPos: Long) {
            if (currentTimeView != null) {
                TimeFormatter.format(currentPos, timeBuilder)
                currentTimeView.text = timeBuilder.toString()
            }
        }

        protected fun updateTotalTime(durationMs: Long) {
            if (totalTimeView != null) {
                TimeFormatter.format(durationMs, timeBuilder)
                totalTimeView.text = timeBuilder.toString()
            }
        }

        /**
         * Returns true when a seek is already running. A new seek starts only with a client set,
         * seeking enabled and a positive duration, so before the first setDuration it always
         * returns false.
         */
        fun startSeeking(): Boolean {
            if (isSeeking) {
                return true
            }
            val client = seekController
            if (client != null && client.isSeekEnabled && durationMs > 0L) {
                isSeeking = true
                client.onSeekStarted()
                val loader = client.playbackSeekDataProvider
                thumbsLoader = loader
                val positions = loader?.seekPositions
                cuePointsMs = positions
                // Only seek positions at or below the duration are used. With positions [0, 10000,
                // 20000, 30000], a duration of 25000 gives insertion point 3 and a duration of
                // 20000 gives index 2, so both give 3 thumbnails.
                thumbCount = if (positions != null) {
                    val found = Arrays.binarySearch(positions, durationMs)
                    if (found >= 0) found + 1 else -1 - found
                } else {
                    0
                }
                // Switches to state 3: thumbnails visible and the timeline focused.
                changeState(3, true)
                return true
            }
            return false
        }

        fun stopSeeking(canceled: Boolean) {
            if (!isSeeking) {
                return
            }
            // Cleared before the client is notified. The loader is then reset and the thumbnail
            // session is cleared, and the row returns to state 1 with the controls shown.
            isSeeking = false
            seekController!!.onSeekFinished(canceled)
            thumbsLoader?.reset()
            focusedThumbIndex = -1
            thumbsBar.clearThumbBitmaps()
            thumbsLoader = null
            cuePointsMs = null
            thumbCount = 0
            changeState(1, true)
        }

        fun setBufferedPosition(bufferedPos: Long) {
            bufferedPositionMs = bufferedPos
            progressBar.setBufferedPosition(bufferedPos)
        }

        fun setPosition(pos: Long) {
            if (pos != positionMs) {
                positionMs = pos
                updateCurrentTime(pos)
            }
            // While seeking, the bar keeps showing the seek position, but the field and the
            // current-time text still follow playback.
            if (!isSeeking) {
                progressBar.setPosition(positionMs)
            }
        }

        override fun setPlaybackSeekUiClient(client: PlaybackSeekUi.Client?) {
            seekController = client
        }

        /**
         * The total-time text and the bar change only when the value differs from the stored one.
         */
        fun setDuration(durationMs: Long) {
            if (this.durationMs != durationMs) {
                this.durationMs = durationMs
                updateTotalTime(durationMs)
                progressBar.setDuration(durationMs)
            }
        }

        // While thumbnails are known, snaps the position to the next or previous thumbnail.
        fun seekTo(forward: Boolean, positionMs: Long) {
            var position = positionMs
            val positions = cuePointsMs
            var count = thumbCount
            if (count > 0 && positions != null) {
                var thumbIndex = 0
                // Searches only the first thumbCount positions. A negative result encodes the
                // insertion point as -1 - result.
                var found = Arrays.binarySearch(positions, 0, count, position)
                // Forward moves to the next position strictly past an exact hit, or to the first
                // position after a miss. Past the last position it uses the duration. With [0,
                // 10000, 20000], 10000 and 15000 both go to 20000, and 25000 goes to the duration
                // with thumbnail index 2.
                if (forward) {
                    if (found >= 0) {
                        if (found < --count) {
                            thumbIndex = found + 1
                            position = positions[thumbIndex]
                        } else {
                            position = durationMs
                            thumbIndex = found
                        }
                    } else {
                        found = -1 - found
                        if (found <= --count) {
                            position = positions[found]
                            thumbIndex = found
                        } else {
                            position = durationMs
                            if (found > 0) {
                                found--
                                thumbIndex = found
                            }
                        }
                    }
                } else if (found >= 0) {
                    // Backward moves to the position before an exact hit, or to the last position
                    // below a miss. At the start it uses 0. With [0, 10000, 20000], 10000 goes to
                    // 0 and 15000 goes to 10000.
                    if (found > 0) {
                        thumbIndex = found - 1
                        position = positions[thumbIndex]
                    } else {
                        position = 0L
                    }
                } else {
                    val insertion = -1 - found
                    if (insertion > 0) {
                        thumbIndex = insertion - 1
                        position = positions[thumbIndex]
                    } else {
                        position = 0L
                    }
                }
                // The thumbnail strip is re-centred on the chosen index even when the position was
                // set to the duration or to 0.
                updateThumbs(thumbIndex, forward)
            } else {
                // Without thumbnails the requested position is only kept within 0 to the duration.
                val duration = durationMs
                if (position > duration) {
                    position = duration
                } else if (position < 0L) {
                    position = 0L
                }
            }
            // The bar and the seek client both receive the adjusted position, not the raw one.
            progressBar.setPosition(position)
            seekController!!.onSeekPositionChanged(position)
        }

        fun refresh() {
            // Does nothing when isSelected is false.
            if (!isSelected) {
                return
            }
            // Reports the focused control and its item, or nulls when no control has been selected
            // yet.
            if (itemViewHolder == null) {
                if (onItemViewSelectedListener != null) {
                    onItemViewSelectedListener.onItemSelected(null, null, this, row)
                }
            } else if (onItemViewSelectedListener != null) {
                onItemViewSelectedListener.onItemSelected(itemViewHolder, item, this, row)
            }
        }
    }
}
