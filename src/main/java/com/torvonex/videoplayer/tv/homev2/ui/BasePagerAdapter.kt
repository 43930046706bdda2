/*
 * Serves ViewPager pages through reusable holders, pooled by view type, and keeps each page's view
 * hierarchy state across destroy and re-create. instantiateItem gets or creates the pool for the
 * position's type, takes a free holder (or has the subclass create one), attaches it, binds it and
 * then restores any state saved for that position. destroyItem saves the page's state and detaches
 * its view. saveState and restoreState carry the saved states through a Bundle. Because
 * getItemPosition always answers POSITION_NONE, every data change makes the pager rebuild all
 * pages through this same path.
 */
package com.torvonex.videoplayer.tv.homev2.ui

import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.core.util.set
import androidx.viewpager.widget.PagerAdapter

abstract class BasePagerAdapter<VH:BasePagerAdapter.PageHolder> : PagerAdapter() {

    /**
     * Pools keyed by view type, created lazily in instantiateItem; each bin keeps every holder
     * ever made for that type, attached or not.
     */
    protected val holderPools = SparseArray<RecycleBin<VH>>()
    // Saved view states of the pages, keyed by item id
    private var savedStates = SparseArray<Parcelable>()

    @CallSuper
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val holder = `object` as? PageHolder ?: return
        // The key is the holder's stored position, since getItemId returns its argument unchanged.
        savedStates.put(getItemId(holder.position), holder.saveState())
        holder.detachFrom(container)
    }

    override fun getCount(): Int {
        return getItemCount()
    }

    @CallSuper
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val type = getItemViewType(position)
        if (holderPools[type] == null) {
            holderPools[type] = RecycleBin(this)
        }
        // Gives the first unattached holder in the pool, else a new one, so each pool grows only
        // to the most pages of that type attached at once.
        val holder = holderPools[type].obtainHolder(container, type)
        holder.attachTo(container, position)
        bindViewHolder(holder, position)
        // Runs after binding so saved view state wins over bound values; for example, page 3
        // destroyed earlier gets back the state stored under key 3, and a missing entry is
        // ignored.
        holder.restoreState(savedStates[getItemId(position)])
        return holder
    }

    abstract fun getItemCount(): Int

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        val holder = `object` as? PageHolder ?: return false
        return holder.itemView === view
    }

    abstract fun bindViewHolder(holder: VH, position: Int)

    open fun getItemViewType(position: Int): Int {
        return 0
    }

    /**
     * Identity mapping, so saved states follow positions rather than items if the data is
     * reordered.
     */
    fun getItemId(position: Int): Int {
        return position
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        getAttachedHolders().forEach {
            onHolderRecycled(it)
        }
    }

    /**
     * Makes the pager destroy and re-instantiate every page on a data change; destroyItem saves
     * each state first, so it comes back afterwards.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        if (state is Bundle) {
            // The class loader is set before the parcelables are read; a Bundle without the key
            // resets the stored states to empty.
            state.classLoader = loader
            val savedStates =
                if (state.containsKey(TAG)) state.getSparseParcelableArray<Parcelable>(TAG) else
                    null
            this.savedStates = savedStates ?: SparseArray()
        }
        super.restoreState(state, loader)
    }

    override fun saveState(): Parcelable {
        val state = Bundle()
        // Visible pages are saved fresh here, since destroyItem has not stored their current state
        // yet.
        getAttachedHolders().forEach {
            savedStates.put(getItemId(it.position), it.saveState())
        }
        state.putSparseParcelableArray(TAG, savedStates)
        return state
    }

    protected fun onHolderRecycled(holder: VH) {
    }

    @Suppress("UNCHECKED_CAST")
    protected fun getAttachedHolders(): List<VH> {
        val attachedHolders: MutableList<VH> = ArrayList()
        for (i in 0 until holderPools.size()) {
            val recycleBin = holderPools[holderPools.keyAt(i)]
            for (holder in recycleBin.holders) {
                if (holder.attached) {
                    attachedHolders.add(holder as VH)
                }
            }
        }
        return attachedHolders
    }

    @Suppress("UNCHECKED_CAST")
    fun findHolderByPosition(position: Int): VH? {
        return getAttachedHolders().firstOrNull {
            it.position == position
        }
    }

    abstract class PageHolder {
        val itemView: View
        var position = 0
            private set
        var attached = false
            private set

        /**
         * Takes a nullable view but throws IllegalArgumentException when it is null.
         */
        constructor(itemView: View?) {
            require(itemView != null) { "itemView should not be null" }
            this.itemView = itemView
        }

        fun attachTo(container: ViewGroup, position: Int) {
            attached = true
            this.position = position
            container.addView(itemView)
        }

        fun detachFrom(container: ViewGroup) {
            container.removeView(itemView)
            attached = false
        }

        /**
         * Stores the view tree's state, keyed by view ids, inside a Bundle; restoreState ignores
         * anything that is not such a Bundle.
         */
        fun saveState(): Parcelable {
            val container = SparseArray<Parcelable>()
            itemView.saveHierarchyState(container)
            val state = Bundle()
            state.putSparseParcelableArray(TAG, container)
            return state
        }

        fun restoreState(state: Parcelable?) {
            if (state !is Bundle) {
                return
            }
            val container: SparseArray<Parcelable>? =
                if (state.containsKey(TAG)) state.getSparseParcelableArray(TAG) else null
            if (container != null) {
                itemView.restoreHierarchyState(container)
            }
        }

        companion object {
            private val TAG = PageHolder::class.java.simpleName
        }
    }

    class RecycleBin<H : PageHolder>(private val mOwnerAdapter: BasePagerAdapter<*>) {

        val holders = ArrayList<H>()

        @Suppress("UNCHECKED_CAST")
        fun obtainHolder(container: ViewGroup, viewType: Int): H {
            for (holder in holders) {
                if (!holder.attached) {
                    return holder
                }
            }
            val holder = mOwnerAdapter.createViewHolder(
                container,
                viewType
            ) as H
            holders.add(holder)
            return holder
        }
    }

    companion object {
        private val TAG = BasePagerAdapter::class.java.simpleName
        private val CLASS_NAME = BasePagerAdapter::class.java.simpleName
    }

    /**
     * Called by a pool only when none of its holders is free.
     */
    abstract fun createViewHolder(container: ViewGroup?, viewType: Int): VH
}
