package app.base

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import app.tracking.FromInfo
import app.tracking.PlaybackParams

/**
 * Base of the app's content fragments. The view is what onCreateContent returns (by default
 * layoutId() inflated). A fragment that shows rows sets containerList in onCreateContent and
 * hands its rows to setAdapter: the rows are bound there through their row presenters, card
 * clicks and selections reach the listeners set here, and selecting one of the last rows asks
 * for more (onLoadMore). The "from" trail of the screen is the "fromList" argument (or extra)
 * plus createFrom().
 */
open class BaseFragment : Fragment(), BrowseSupportFragment.MainFragmentAdapterProvider {

    /** What the browse fragment hosting this screen as a tab's content talks to. */
    private val browseAdapter = BrowseSupportFragment.MainFragmentAdapter(this)

    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> = browseAdapter


    /** Calls for a card's selection change: [onItemUnselected] on every change, then [onItemSelected] once a card is there. */
    abstract class OnItemSelectedListener {
        abstract fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?,
                                    rowViewHolder: RowPresenter.ViewHolder?, row: Row?)

        abstract fun onItemUnselected(itemViewHolder: Presenter.ViewHolder?, item: Any?,
                                      rowViewHolder: RowPresenter.ViewHolder?, row: Row?)
    }

    lateinit var containerList: VerticalGridView

    private val bridgeAdapter = ItemBridgeAdapter()
    private var itemClickedListener: ((Presenter.ViewHolder?, Any?, RowPresenter.ViewHolder?, Any?) -> Unit)? = null
    private var rowSelectedListener: ((ListRow?, Boolean) -> Unit)? = null
    private var itemSelectedListener: OnItemSelectedListener? = null
    private var selectedRow: ItemBridgeAdapter.ViewHolder? = null

    open fun layoutId(): Int = 0

    open fun createFrom(): FromInfo? = null

    open fun onCreateContent(inflater: LayoutInflater, parent: ViewGroup?): View? {
        return if (layoutId() != 0) inflater.inflate(layoutId(), parent, false) else null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return onCreateContent(inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        browseAdapter.fragmentHost?.notifyViewCreated(browseAdapter)
        browseAdapter.fragmentHost?.notifyDataReady(browseAdapter)
        if (!this::containerList.isInitialized) return
        bridgeAdapter.setAdapterListener(object : ItemBridgeAdapter.AdapterListener() {
            override fun onCreate(viewHolder: ItemBridgeAdapter.ViewHolder) {
                val presenter = viewHolder.presenter as? RowPresenter ?: return
                val rowViewHolder = presenter.getRowViewHolder(viewHolder.viewHolder)
                if (rowViewHolder is ListRowPresenter.ViewHolder) {
                    sharedRecycledViewPool()?.let { rowViewHolder.gridView.setRecycledViewPool(it) }
                }
                rowViewHolder.setOnItemViewClickedListener { itemVh, item, rowVh, row ->
                    itemClickedListener?.invoke(itemVh, item, rowVh, row)
                }
                rowViewHolder.setOnItemViewSelectedListener { itemVh, item, rowVh, row ->
                    itemSelectedListener?.onItemUnselected(itemVh, item, rowVh, row as? Row)
                    if (item != null) itemSelectedListener?.onItemSelected(itemVh, item, rowVh, row as? Row)
                }
            }

            override fun onAttachedToWindow(viewHolder: ItemBridgeAdapter.ViewHolder) {
                val presenter = viewHolder.presenter as? RowPresenter ?: return
                presenter.setRowViewExpanded(viewHolder.viewHolder, true)
                presenter.setRowViewSelected(viewHolder.viewHolder, viewHolder === selectedRow)
            }
        })
        containerList.adapter = bridgeAdapter
        containerList.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(parent: RecyclerView, child: RecyclerView.ViewHolder?,
                                                   position: Int, subposition: Int) {
                val row = child as? ItemBridgeAdapter.ViewHolder
                if (row !== selectedRow) {
                    selectedRow?.let { setRowSelected(it, false) }
                    selectedRow = row
                    row?.let { setRowSelected(it, true) }
                }
                onRowChildSelected(child, position, subposition)
                if (position >= 0 && position >= bridgeAdapter.itemCount - 2) {
                    onLoadMore()
                }
            }
        })
    }

    private fun setRowSelected(viewHolder: ItemBridgeAdapter.ViewHolder, selected: Boolean) {
        (viewHolder.presenter as? RowPresenter)?.let {
            it.setRowViewSelected(viewHolder.viewHolder, selected)
            it.setSelectLevel(viewHolder.viewHolder, if (selected) 1f else 0f)
        }
        rowSelectedListener?.invoke(viewHolder.item as? ListRow, selected)
    }

    override fun onDestroyView() {
        selectedRow = null
        super.onDestroyView()
    }

    fun setAdapter(adapter: ObjectAdapter) {
        bridgeAdapter.setAdapter(adapter)
    }

    fun setOnItemClickedListener(listener: (Presenter.ViewHolder?, Any?, RowPresenter.ViewHolder?, Any?) -> Unit) {
        itemClickedListener = listener
    }

    fun setOnRowSelectedListener(listener: (ListRow?, Boolean) -> Unit) {
        rowSelectedListener = listener
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        itemSelectedListener = listener
    }

    open fun onRowChildSelected(viewHolder: RecyclerView.ViewHolder?, rowPos: Int, columnPos: Int) {
    }

    open fun sharedRecycledViewPool(): RecyclerView.RecycledViewPool? = null

    open fun rowPresenters(): ArrayList<Presenter>? = null

    open fun onLoadMore() {
    }

    /** Dark status-bar icons over a light screen where the device has a status bar. */
    open fun setLightBar(lightBarText: Boolean) {
        val decor = activity?.window?.decorView ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val flags = decor.systemUiVisibility
            decor.systemUiVisibility = if (lightBarText) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    /** The trail to hand on to what this screen opens (empty when there is none). */
    fun fromStack(): PlaybackParams = playbackParamsOrNull() ?: PlaybackParams()

    fun playbackParamsOrNull(): PlaybackParams? {
        val trail = (arguments?.getSerializable("fromList")
            ?: activity?.intent?.getSerializableExtra("fromList")) as? Collection<*>
        val from = createFrom()
        // No trail (or an empty one) and no entry of its own: null, as the play reports need one entry at least.
        if (trail.isNullOrEmpty() && from == null) return null
        return PlaybackParams(trail.orEmpty().filterIsInstance<FromInfo>()).append(from)
    }
}
