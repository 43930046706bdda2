/*
 * Configures a card row for a resource flow: it borrows a pooled ResourceFlowAdapter and supplies
 * the event listener and the item spacing. When a ChangeListener is present it handles events;
 * otherwise a ResourceClickDispatcher is built that allows play but not detail.
 */
package app.flow;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceStyle;

import java.util.Collections;
import java.util.List;

import app.listener.ChangeListener;
import app.tracking.PlaybackParams;

/**
 * Binder of a resource flow.
 */
public class ResourceFlowBinder extends CardBinder {

    /**
     * When set, these replace the default wide spacing for every style.
     */
    private List<RecyclerView.ItemDecoration> decorations;

    public ResourceFlowBinder(Activity activity, OnlineResource resource, PlaybackParams fromStack, boolean showTitle, ChangeListener changeListener) {
        super(activity, resource, fromStack,showTitle);
        this.changeListener = changeListener;
    }

    /**
     * This constructor does not set changeListener.
     */
    public ResourceFlowBinder(Activity activity, OnlineResource resource, PlaybackParams fromStack) {
        super(activity,resource,fromStack);
    }

    @Override
    protected me.drakeet.multitype.MultiTypeAdapter createAdapter(ResourceFlow flow, ResourceActionListener<OnlineResource> clickController) {
        ResourceFlowAdapter adapter = ResourceFlowAdapter.obtain();
        adapter.setFlow(flow);
        adapter.setListener(clickController);

        return adapter;
    }

    /**
     * Uses the five-argument dispatcher constructor, which sets up its continue-watch store, and
     * passes actionFactory as the PlaybackParams.
     */
    @Override
    public ResourceActionListener<OnlineResource> createEventListener() {
        ResourceActionListener<OnlineResource> listener = changeListener;
        if (listener == null) {
            listener = new ResourceClickDispatcher(activity, resource, false, true, actionFactory);
        }
        return listener;
    }

    @Override
    public List<RecyclerView.ItemDecoration> createItemDecorations(ResourceStyle style) {
        if (decorations != null) return decorations;

        // With no decorations set, a new single-element list is built on every call.
        return Collections.singletonList(CardSpacing.createWideSpacing(activity));
    }

    public void setDecorations(List<RecyclerView.ItemDecoration> decorations) {
        this.decorations = decorations;
    }
}
