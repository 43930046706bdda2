/*
 * A read-only List view over an internal ArrayList that grows page by page from subclass loads and
 * notifies listeners. loadNext and reload call stop, then doLoad, which marks loading, notifies
 * listeners and calls the subclass's doLoadNext. The subclass then calls onDataGot or onError,
 * which clears the loading flag, updates the items and notifies both strong and weakly held
 * listeners. During a reload, the new hasMoreData value is staged in tempHasMoreData and copied
 * over only when data arrives, so an interrupted reload keeps the old value.
 */
package com.torvonex.videoplayer.tv.common.source;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every standard List mutator throws UnsupportedOperationException; contents change only through
 * onDataGot, swap, reset and clearData.
 */
public abstract class PagedDataSource<D> implements List<D> {

    public interface SourceListener {
        void onSourceGot(PagedDataSource source, boolean reload);

        void onSourceError(PagedDataSource source, Throwable error);

        void onSourceLoading(PagedDataSource source);

        void onSourceChanged(PagedDataSource source);
    }

    public interface DataInterceptListener extends SourceListener {
        void onDataIntercepted(boolean isReload);
    }

    /**
     * Starts true, so the first loadNext always starts a load; onNoMoreData sets it false and
     * reset sets it back.
     */
    protected boolean hasMoreData = true;
    protected boolean reload;
    private boolean loading;
    private boolean keepDataWhenReloadedEmpty;
    /**
     * Staged value for hasMoreData during a reload. reload sets it true and onNoMoreData sets it
     * false, and onDataGot copies it into hasMoreData. stop copies hasMoreData back into it,
     * undoing the staging.
     */
    private boolean tempHasMoreData;


    /**
     * Iteration runs over a snapshot, so strong listeners that register or unregister during a
     * callback do not disturb the loop.
     */
    private CopyOnWriteArrayList<SourceListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Entries whose referent has been collected are skipped when notifying, and are removed only
     * by unregisterSourceListener.
     */
    private LinkedList<WeakReference<SourceListener>> weakListeners = new LinkedList<>();
    private ArrayList<D> lists = new ArrayList<>();

    protected PagedDataSource() {
    }

    protected PagedDataSource(List<D> datas) {
        this();
        lists.addAll(datas);
    }

    protected abstract void doLoadNext();

    private void doLoad() {
        loading = true;
        onLoading();
        doLoadNext();
    }

    private boolean needToKeepData(List<D> list) {
        // Only a null or empty reload result keeps the old items, and only when the flag is on; a
        // result with any items still replaces them.
        return keepDataWhenReloadedEmpty && (list == null || list.size() == 0);
    }

    private void preDataChanged() {
        List<D> list = onPreDataChanged();
        // The identity check skips the copy when the hook returns the backing list itself. Without
        // it, clear would empty the very list about to be copied back.
        if (list == lists) {
            return;
        }
        lists.clear();
        lists.addAll(list);
    }

    @Override
    public boolean add(D element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(int index, D element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection<? extends D> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(int index, Collection<? extends D> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    protected void clearData() {
        lists.clear();
    }

    public List<D> cloneData() {
        return new ArrayList<>(lists);
    }

    @Override
    public boolean contains(Object o) {
        return lists.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return lists.containsAll(collection);
    }

    /**
     * Passing true lets the onPreDataChanged hook rewrite the contents before listeners hear about
     * the change.
     */
    protected void dataChange(boolean preDataChanged) {
        if (preDataChanged) {
            preDataChanged();
        }
        for (SourceListener listener : listeners) {
            listener.onSourceChanged(this);
        }
        for (WeakReference<SourceListener> weakListener : weakListeners) {
            SourceListener listener = weakListener.get();
            if (listener != null) {
                listener.onSourceChanged(this);
            }
        }
    }

    @Override
    public D get(int index) {
        return lists.get(index);
    }

    public ArrayList<D> getLists() {
        // This returns the backing list itself; changes made through it bypass the unsupported
        // mutators and send no notification.
        return lists;
    }

    public boolean hasMoreData() {
        return hasMoreData;
    }

    @Override
    public int indexOf(Object o) {
        return lists.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return lists.isEmpty();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isReload() {
        return reload;
    }

    @Override
    public Iterator<D> iterator() {
        return lists.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return lists.lastIndexOf(o);
    }

    @Override
    public ListIterator<D> listIterator() {
        return lists.listIterator();
    }

    @Override
    public ListIterator<D> listIterator(int index) {
        return lists.listIterator(index);
    }

    /**
     * Returns false and clears the reload flag when no more data is expected; otherwise cancels
     * any running load and starts the next page.
     */
    public boolean loadNext() {
        if (!hasMoreData()) {
            reload = false;
            return false;
        }
        stop();
        doLoad();
        return true;
    }

    /**
     * Subclasses return true to drop a result. The items then stay unchanged and only
     * DataInterceptListeners are told.
     */
    protected boolean interceptDataGot(List<D> list, boolean reload) {
        return false;
    }

    protected void onDataGot(List<D> list) {
        onDataGot(list, false);
    }

    protected void onDataGotReverse(List<D> list) {
        onDataGot(list, true);
    }

    /**
     * When reverse is true the page is put in front of the existing items, for data loaded
     * backwards.
     */
    protected void onDataGot(List<D> list, boolean reverse) {
        loading = false;
        // The flag is copied before it is reset below, so listeners still get the reload value
        // that this result belongs to.
        boolean reload = this.reload;

        if (reload) {
            this.reload = false;
            // For example, if the reload's loader called onNoMoreData, tempHasMoreData is false
            // and hasMoreData becomes false here. Otherwise reload set it true, and paging
            // resumes.
            hasMoreData = tempHasMoreData;
            if (interceptDataGot(list, true)) {
                // On an intercepted reload, the reload flag and hasMoreData are already updated,
                // but the old items are not cleared.
                postDataIntercepted(true);
                return;
            }
            if (!needToKeepData(list)) {
                clearData();
            }
        } else {
            if (interceptDataGot(list, false)) {
                postDataIntercepted(false);
                return;
            }
        }
        if (list != null) {
            if (!reverse) {
                lists.addAll(list);
            } else {
                lists.addAll(0, list);
            }
        }
        // The hook runs after the page is merged, so it sees the combined list.
        preDataChanged();
        for (SourceListener listener : listeners) {
            listener.onSourceGot(this, reload);
        }
        for (WeakReference<SourceListener> weakListener : weakListeners) {
            SourceListener listener = weakListener.get();
            if (listener != null) {
                listener.onSourceGot(this, reload);
            }
        }
    }

    protected void postDataIntercepted(boolean isReload) {
        for (SourceListener listener : listeners) {
            if (listener instanceof DataInterceptListener) {
                ((DataInterceptListener) listener).onDataIntercepted(isReload);
            }
        }
        for (WeakReference<SourceListener> weakListener : weakListeners) {
            SourceListener listener = weakListener.get();
            if (listener instanceof DataInterceptListener) {
                ((DataInterceptListener) listener).onDataIntercepted(isReload);
            }
        }
    }

    /**
     * An error ends the load without touching the items or hasMoreData, so a later loadNext
     * retries the same page.
     */
    protected void onError(Throwable error) {
        reload = false;
        loading = false;
        for (SourceListener listener : listeners) {
            listener.onSourceError(this, error);
        }
        for (WeakReference<SourceListener> weakListener : weakListeners) {
            SourceListener listener = weakListener.get();
            if (listener != null) {
                listener.onSourceError(this, error);
            }
        }
    }

    protected void onLoading() {
        loading = true;
        for (SourceListener listener : listeners) {
            listener.onSourceLoading(this);
        }
        for (WeakReference<SourceListener> weakListener : weakListeners) {
            SourceListener listener = weakListener.get();
            if (listener != null) {
                listener.onSourceLoading(this);
            }
        }
    }

    /**
     * Clears both flags, so the result holds whether it comes from a normal page or from a reload.
     */
    protected void onNoMoreData() {
        hasMoreData = false;
        tempHasMoreData = false;
    }

    protected abstract void onStop();

    protected void onReload() {
    }

    protected List<D> onPreDataChanged() {
        return lists;
    }

    public void registerSourceListener(SourceListener listener) {
        listeners.add(listener);
    }

    public void registerSourceListenerWeak(SourceListener listener) {
        weakListeners.add(new WeakReference<SourceListener>(listener));
    }

    /**
     * Listeners are cleared before reset, so reset's final change notification reaches no one.
     */
    public void release() {
        stop();
        listeners.clear();
        weakListeners.clear();
        reset();
    }

    /**
     * stop has just copied hasMoreData into tempHasMoreData; setting it true afterwards lets a
     * reload start even after the last page, and lets paging resume unless the loader reports the
     * end again.
     */
    public void reload() {
        stop();
        tempHasMoreData = true;
        reload = true;
        onReload();
        doLoad();
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public D remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    /**
     * hasMoreData is set before stop, so stop also copies true into tempHasMoreData.
     */
    public void reset() {
        hasMoreData = true;
        stop();
        clearData();
        dataChange(true);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public D set(int index, D element) {
        throw new UnsupportedOperationException();
    }

    public void setKeepDataWhenReloadedEmpty(boolean keep) {
        keepDataWhenReloadedEmpty = keep;
    }

    @Override
    public int size() {
        return lists.size();
    }

    /**
     * Final, so each cancellation first runs the subclass's onStop and then clears the reload and
     * loading flags.
     */
    public final void stop() {
        onStop();
        reload = false;
        tempHasMoreData = hasMoreData;
        loading = false;
    }

    @Override
    public List<D> subList(int fromIndex, int toIndex) {
        return lists.subList(fromIndex, toIndex);
    }

    /**
     * Replaces the contents directly, with no load or reload flag involved, and then runs the
     * change hook and notification.
     */
    public void swap(List<D> list) {
        lists.clear();
        lists.addAll(list);
        dataChange(true);
    }

    @Override
    public Object[] toArray() {
        return lists.toArray();
    }

    @Override
    public <T> T[] toArray(T[] ts) {
        return lists.toArray(ts);
    }

    public void unregisterSourceListener(SourceListener listener) {
        listeners.remove(listener);
        // Drops the matching weak entry along with any whose listener has been collected.
        for (Iterator<WeakReference<SourceListener>> i = weakListeners.iterator(); i.hasNext(); ) {
            SourceListener l = i.next().get();
            if (null == l || l == listener) {
                i.remove();
            }
        }
    }
}
