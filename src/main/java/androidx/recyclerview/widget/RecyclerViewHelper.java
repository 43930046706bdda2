package androidx.recyclerview.widget;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import java.util.List;

import app.flow.ClickListenerProvider;

/**
 * App helper kept in RecyclerView's package: it reads the recycler that owns a holder, which is
 * set before the holder is bound even when its view is not attached yet.
 */
public class RecyclerViewHelper {

    /**
     * Adds the decorations in order.
     */
    public static void addItemDecorations(RecyclerView recyclerView, List<RecyclerView.ItemDecoration> decorations) {
        if (decorations == null) return;
        for (RecyclerView.ItemDecoration decoration : decorations) {
            recyclerView.addItemDecoration(decoration);
        }
    }

    /**
     * Removes every decoration.
     */
    public static void removeItemDecorations(RecyclerView recyclerView) {
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
    }

    /**
     * The click listener of the recycler that owns the holder, or null.
     */
    public static OnlineResource.ClickListener getClickListener(RecyclerView.ViewHolder holder) {
        RecyclerView owner = holder.mOwnerRecyclerView;
        if (owner instanceof ClickListenerProvider) {
            return ((ClickListenerProvider) owner).getClickListener();
        }
        return null;
    }
}
