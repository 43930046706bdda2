/*
 * Shows a flow's items in a RecyclerView, choosing each item's binder from its class and, for
 * videos, from its resource type. Adapters are pooled in a static set: obtain takes one out or
 * builds a new one, and recycle clears the flow, listener, items and reveal flag before putting it
 * back, so setFlow must be called again before items are bound. The adapter is also a Runnable
 * posted on its own Handler to reveal items gradually, and detaching from the RecyclerView cancels
 * any pending reveal.
 */
package app.flow;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.tv.home.model.bean.next.EmptyHolder;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceStyle;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvSeason;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import logging.Logger;
import app.media.info.ResourceTypes;
import app.resource2.VideoResource;
import app.tv.bean.HomeCard;

/**
 * Drawer of flow, ignores the style of flow and draws the items according to
 * their types.
 */
public class ResourceFlowAdapter extends me.drakeet.multitype.MultiTypeAdapter implements Runnable {
    /**
     * Static pool of idle adapters, filled by recycle and drained by obtain.
     */
    private static Set<ResourceFlowAdapter> pool = new HashSet<>();
    private ResourceActionListener<OnlineResource> listener;
    private ResourceFlow flow;
    private boolean reveal;
    /**
     * Holds the prefix of allItems up to revealIndex; the notify positions in run rely on this.
     */
    private List visibleItems;
    private List allItems;
    private int revealIndex;
    /**
     * Created without a Looper, so it posts run on the thread that constructed the adapter.
     */
    private Handler handler = new Handler();
    private WeakReference<RecyclerView> recyclerRef;

    public ResourceFlowAdapter() {
        this.registerTypes();
    }

    /**
     * Takes any one adapter from the pool and removes it, so two callers never share one; an empty
     * pool yields a new adapter with freshly registered binders.
     */
    public static ResourceFlowAdapter obtain() {
        if (!pool.isEmpty()) {
            Logger.debug("Adapter hit.");
            Iterator<ResourceFlowAdapter> iterator = pool.iterator();
            ResourceFlowAdapter adapter = iterator.next();
            iterator.remove();
            return adapter;
        }
        Logger.debug("Adapter missing.");
        return new ResourceFlowAdapter();
    }

    /**
     * Get the binder of general poster cover.
     *
     * @param style of the cards.
     * @return class of the binder.
     */
    private Class<? extends me.drakeet.multitype.ItemViewBinder<VideoResource, ?>> coverClassFor(ResourceStyle style) {
        return ResourceCoverBinder.class;
    }

    /**
     * Get the binder of portrait video cover.
     *
     * @param style of the cards.
     * @return class of the binder.
     */
    private Class<? extends me.drakeet.multitype.ItemViewBinder<VideoResource, ?>> portraitClassFor(ResourceStyle style) {
        return PortraitCoverBinder.class;
    }

    /**
     * Register item-viewholder pairs.
     */
    private void registerTypes() {

        // VideoResource maps to two binders, and the linker chooses one per item. getFlow() must
        // be non-null here because the style is read for every video. Example: a short video gets
        // ResourceCoverBinder, a movie gets PortraitCoverBinder, and any other video type throws a
        // RuntimeException that names the type.
        register(VideoResource.class)
                .to(new ResourceCoverBinder(), new PortraitCoverBinder())
                .withClassLinker(new me.drakeet.multitype.ClassLinker<VideoResource>() {
                    @Override
                    public Class<? extends me.drakeet.multitype.ItemViewBinder<VideoResource, ?>> index(int position, VideoResource item) {
                        ResourceType type = item.getType();
                        ResourceStyle style = getFlow().getStyle();

                        if (ResourceTypes.isTvEpisode(type) || ResourceTypes.isShortVideo(type)) {
                            return coverClassFor(style);
                        } else if (ResourceTypes.isMovieVideo(type)) {
                            return portraitClassFor(style);
                        } else {
                            throw new RuntimeException("unknown type. " + type.typeName());
                        }
                    }

                });
        // Each remaining class has a single binder, so its linker always returns that binder's
        // class.
        register(TvShow.class).to(new ShowCoverBinder()).withClassLinker(new me.drakeet.multitype.ClassLinker<TvShow>() {
            @Override
            public Class<? extends me.drakeet.multitype.ItemViewBinder<TvShow, ?>> index(int position, TvShow item) {
                return ShowCoverBinder.class;
            }

        });
        register(TvSeason.class).to(new SeasonCoverBinder()).withClassLinker(new me.drakeet.multitype.ClassLinker<TvSeason>() {
            @Override
            public Class<? extends me.drakeet.multitype.ItemViewBinder<TvSeason, ?>> index(int position, TvSeason item) {
                return SeasonCoverBinder.class;
            }
        });
        register(TVChannel.class).to(new TvChannelCardBinder()).withClassLinker(new me.drakeet.multitype.ClassLinker<TVChannel>() {
            @Override
            public Class<? extends me.drakeet.multitype.ItemViewBinder<TVChannel, ?>> index(int position, TVChannel item) {
                return TvChannelCardBinder.class;
            }

        });
        register(TVProgram.class).to(new ProgramCoverBinder()).withClassLinker(new me.drakeet.multitype.ClassLinker<TVProgram>() {
            @Override
            public Class<? extends me.drakeet.multitype.ItemViewBinder<TVProgram, ?>> index(int position, TVProgram item) {
                return ProgramCoverBinder.class;
            }

        });


        register(HomeCard.class).to(new ContinueCoverBinder()).withClassLinker(new me.drakeet.multitype.ClassLinker<HomeCard>() {
            @Override
            public Class<? extends me.drakeet.multitype.ItemViewBinder<HomeCard, ?>> index(int position, HomeCard item) {
                return ContinueCoverBinder.class;
            }
        });
        // EmptyHolder items become a header or a footer depending on isHeader.
        register(EmptyHolder.class)
                .to(new FooterBinder(), new HeaderBinder())
                .withClassLinker(new me.drakeet.multitype.ClassLinker<EmptyHolder>() {
                    @Override
                    public Class<? extends me.drakeet.multitype.ItemViewBinder<EmptyHolder, ?>> index(int position, EmptyHolder item) {
                        if(item.isHeader()){
                            return HeaderBinder.class;
                        }else{
                           return FooterBinder.class;
                        }
                    }
                });

    }

    public void setListener(ResourceActionListener<OnlineResource> listener) {
        this.listener = listener;
    }

    public void setFlow(ResourceFlow flow) {
        this.flow = flow;
    }

    protected ResourceFlow getFlow() {
        return flow;
    }

    /**
     * True once 10 or more adapters sit in the pool; recycle does not check this limit itself.
     */
    public static boolean isPoolFull() {
        return pool.size() >= 10;
    }

    public void setReveal(boolean reveal) {
        this.reveal = reveal;
    }

    /**
     * A null adapter, or one already pooled, is ignored, so no adapter is cleared or pooled twice.
     * Emptying the items drops the old flow's data while the adapter waits in the pool.
     */
    public static void recycle(ResourceFlowAdapter adapter) {
        if (adapter == null) return;
        if (pool.contains(adapter)) return; // Safeguard.

        adapter.setFlow(null);
        adapter.setListener(null);
        adapter.setItems(Collections.<Object>emptyList());
        adapter.setReveal(false);

        pool.add(adapter);
    }

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
        // Removing pending callbacks first stops run from adding items after the list has left the
        // RecyclerView.
        handler.removeCallbacks(this);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    private void scheduleReveal() {
        handler.postDelayed(this, 100);
    }

    /**
     * False when allItems is null or empty; otherwise visibleItems must be non-null.
     */
    private boolean hasMoreToReveal() {
        return allItems != null && allItems.size() != 0 && visibleItems.size() < allItems.size();
    }

    /**
     * Each run reveals the next item, or the whole remainder once at least four are visible.
     * Example with ten items, two visible and revealIndex 1: the next two runs add items 2 and 3,
     * then a run sees four visible, inserts items 4 to 9 with notifyItemRangeInserted(4, 6) and
     * leaves revealIndex at 9.
     */
    @Override
    public void run() {
        if (visibleItems.size() >= 4) {
            // Reveal all remaining items.
            for (int i = revealIndex + 1, j = allItems.size(); i < j; i++) {
                visibleItems.add(allItems.get(i));
            }
            notifyItemRangeInserted(revealIndex + 1, allItems.size() - revealIndex - 1);
            // Decorations are invalidated after each insertion so that spacing is recomputed for
            // the new neighbours.
            RecyclerView recyclerView = recyclerRef.get();
            if (recyclerView != null) {
                recyclerView.invalidateItemDecorations();
            }
            revealIndex = allItems.size() - 1;
            return;
        }

        // The pre-increment moves revealIndex to the next hidden item before it is added, so the
        // new item sits at visibleItems.size() - 1.
        visibleItems.add(allItems.get(++revealIndex));
        notifyItemInserted(visibleItems.size() - 1);
        RecyclerView recyclerView = recyclerRef.get();
        if (recyclerView != null) recyclerView.invalidateItemDecorations();

        // Reposting only while items remain is what ends the chain.
        if (hasMoreToReveal()) scheduleReveal();
    }
}
