/*
 * Keeps a pool of pre-inflated item views for each layout id and keeps ResourceFlowAdapter's own
 * pool supplied with fresh adapters. requestFill sends a request to a background HandlerThread;
 * handleMessage there inflates a view or creates an adapter and posts it back to
 * handleMainMessage. That method stores the result and requests the next one, so each start seeds
 * a chain that runs until a pool reaches ten views or the adapter pool is full. findViewOfType
 * hands out pooled views and queues refills. clearCache stops everything for good, because
 * released is never reset.
 */
package app.view.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.layout.TVRecyclerView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import app.flow.ResourceFlowAdapter;
import app.recycler.ItemDelegate;
import me.drakeet.multitype.MultiTypeAdapter;

public class ViewCache implements ItemDelegate, Runnable, Handler.Callback {
    /**
     * Serves as the worker message code and, when passed as a view type, as the request for an
     * adapter instead of a layout.
     */
    private static final int MESSAGE_FILL_ONE = 1;
    private static final int MESSAGE_FILLED_ONE = 2;
    private final LayoutInflater inflater;
    private final Context context;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private Handler mainHandler;
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, List<View>> viewPool = new HashMap<>();
    private RecyclerView recyclerView;
    /**
     * Set by release and read on the worker thread in handleMessage, so it is volatile.
     */
    private volatile boolean released;
    /**
     * Total views pooled across all types; a hit in findViewOfType lowers it.
     */
    private int cachedCount;
    private int missCount;
    private int hitCount;

    public ViewCache(Context context) {
        inflater = LayoutInflater.from(context).cloneInContext(context);
        this.context = context;
        // Bound to the looper of the constructing thread, which must therefore have one.
        mainHandler = new Handler(this::handleMainMessage);
    }

    /**
     * Creates the worker only once, then seeds one request for each of the two slide layouts and,
     * if needed, one for an adapter.
     */
    public void start() {
        ensureRecyclerView();
        if (workerThread == null) {
            workerThread = new HandlerThread("viewCache", Process.THREAD_PRIORITY_BACKGROUND);
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper(), this);
        }
        requestFill(R.layout.feed_cover_slide);
        requestFill(R.layout.portrait_cover_slide);
        if (!ResourceFlowAdapter.isPoolFull()) {
            requestFill(MESSAGE_FILL_ONE);
        }

    }

    /**
     * The RecyclerView only serves as the inflate parent, so inflated views get layout params that
     * suit a RecyclerView child.
     */
    private void ensureRecyclerView() {
        if (recyclerView == null) {
            recyclerView = new TVRecyclerView(context);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Requests still queued after release are dropped.
        if (released) {
            return true;
        }
        int viewType = msg.arg1;
        // A view type of MESSAGE_FILL_ONE asks for a new ResourceFlowAdapter instead of a layout
        if (viewType == MESSAGE_FILL_ONE) {
            postToMain(new ResourceFlowAdapter(), viewType);
        } else {
            postToMain(inflater.inflate(viewType, recyclerView, false), viewType);
        }
        return true;
    }

    private void postToMain(Object object, int key) {
        mainHandler.obtainMessage(MESSAGE_FILLED_ONE, key, 0, object).sendToTarget();
    }

    private boolean handleMainMessage(Message msg) {
        if (released) {
            return true;
        }
        int viewType = msg.arg1;
        Object object = msg.obj;
        if (object instanceof ResourceFlowAdapter) {
            ResourceFlowAdapter.recycle((ResourceFlowAdapter) object);
            if (!ResourceFlowAdapter.isPoolFull()) {
                requestFill(MESSAGE_FILL_ONE);
            }
        } else if (addToPool(viewType, (View) object, 10)) {
            List<View> viewList = viewPool.get(viewType);
            if (viewList == null || viewList.size() < 10) {
                requestFill(viewType);
            }
        }
        return true;
    }

    @Override
    public void run() {
        // Inflates at most one view per call, on the calling thread, and starts the background
        // chain only when it did inflate one. If both pools already hold ten views, it does
        // nothing.
        if (prefillFirst()) {
            start();
        }
    }

    private boolean prefillFirst() {
        ensureRecyclerView();
        if (inflateIfNeeded(R.layout.feed_cover_slide, 10)) {
            return true;
        }
        if (inflateIfNeeded(R.layout.portrait_cover_slide, 10)) {
            return true;
        }

        return false;
    }

    public void clearCache() {
        viewPool.clear();
        recyclerView = null;
        cachedCount = 0;
        missCount = 0;
        hitCount = 0;
        if (workerHandler != null) {
            // Every worker request uses this code, so all pending fills are removed.
            workerHandler.removeMessages(MESSAGE_FILL_ONE);
        }
        mainHandler.removeMessages(MESSAGE_FILLED_ONE);
        release();
    }

    private void release() {
        released = true;
        if (workerThread != null) {
            // Quitting the looper discards any messages it has not yet handled.
            workerThread.quit();
            workerThread = null;
        }
    }

    /**
     * The size limit applies only to an existing list; a newly created list always accepts the
     * view. Returns whether the view was stored.
     */
    private boolean addToPool(int viewType, View view, int maxSize) {
        List<View> viewList = viewPool.get(viewType);
        if (viewList == null) {
            viewList = new LinkedList<>();
            viewPool.put(viewType, viewList);
        } else {
            if (viewList.size() >= maxSize) {
                return false;
            }
        }
        cachedCount++;
        viewList.add(view);
        return true;
    }

    private boolean inflateIfNeeded(int layoutId, int minViews) {
        if (poolSize(layoutId) < minViews) {
            View v = inflater.inflate(layoutId, recyclerView, false);
            addToPool(layoutId, v, minViews);
            return true;
        }
        return false;
    }

    private void requestFill(int viewType) {
        // workerHandler exists only after start, so a request made before then throws
        // NullPointerException.
        workerHandler.obtainMessage(MESSAGE_FILL_ONE, viewType, 0).sendToTarget();
    }

    private int poolSize(int viewType) {
        List<View> viewList = viewPool.get(viewType);
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public View findViewOfType(int type, Class aClass) {
        List<View> viewList = viewPool.get(type);
        if (viewList == null || viewList.isEmpty()) {
            missCount++;
            requestFill(type);
            return null;
        }
        hitCount++;
        cachedCount--;
        if (viewList.size() <= 10) {
            requestFill(type);
            if (!ResourceFlowAdapter.isPoolFull()) {
                requestFill(MESSAGE_FILL_ONE);
            }
        }
        return viewList.remove(0);
    }

    @Override
    public boolean acceptRecyclerView(RecyclerView recyclerView) {
        // Never takes over recycler views.
        return false;
    }

    @Override
    public boolean acceptItem(MultiTypeAdapter adapter) {
        // ResourceFlowAdapter instances go back to that class's pool and count as accepted; other
        // adapters are declined.
        if (adapter instanceof ResourceFlowAdapter) {
            ResourceFlowAdapter.recycle((ResourceFlowAdapter) adapter);
            return true;
        }
        return false;
    }

    
}
