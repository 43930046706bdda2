/*
 * Binds each ResourceFlow row of a feed to a holder that hosts its own nested RecyclerView. On
 * every bind the holder gets a fresh adapter from the subclass, a layout manager, padding and
 * decorations chosen from the flow's style, and an item list made of the flow's resources plus a
 * trailing footer. When the nested list asks for more, the holder pages in earlier or later items
 * through a remote source, writes them back into the flow and diffs them into the adapter. Item
 * binds, clicks and focus changes go to analytics and then to the subclass event listener, along
 * with lazily built playback params. The binder's shadow and offset settings are read only when a
 * holder is constructed.
 */
package app.flow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerViewHelper;

import app.analytics2.AnalyticsEvents;
import app.cards.ResourceListListener;
import app.media.info.AppContextHolder;
import app.media.info.ClickDebouncer;
import app.media.info.CollectionUtils;
import app.media.info.DimenUtils;
import app.recycler.BaseItemViewHolder;
import app.tracking.FromFactory;
import app.tracking.PlaybackParams;
import app.util3.ResourceTypeCodes;
import app.widget.RecyclerScrollListener;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.common.source.PagedDataSource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ClickInterceptor;
import com.torvonex.videoplayer.tv.home.model.bean.next.EmptyHolder;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceStyle;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceStyleUtil;
import com.torvonex.videoplayer.tv.home.model.bean.next.SeasonResourceFlow;
import com.torvonex.videoplayer.tv.home.view.CardRecyclerView;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract row binder: subclasses supply the nested adapter, the event listener and the item
 * decorations, while this class handles layout, titles, paging and analytics.
 */
public abstract class CardBinder extends PrefilledViewBinder<ResourceFlow, CardBinder.CardViewHolder> {
    protected Activity activity;
    protected OnlineResource resource;
    protected PlaybackParams actionFactory;
    /**
     * When non-empty, this replaces the flow name as the title, but only for the row bound at
     * position 0.
     */
    protected String title;
    /**
     * False hides the real title and shows the placeholder title view in its place.
     */
    private boolean showTitle = true;
    private boolean dimmed = false;
    private boolean shadowed = false;
    private boolean titleOnFirstVisible = true;
    /**
     * Left offset for the nested list and the title. -1 means unset and leaves the layout as
     * inflated.
     */
    private int offset = -1;
    /**
     * Told of the new resource list after an earlier page loads; when null, the call is skipped.
     */
    protected ResourceListListener changeListener;

    public CardBinder(Activity activity, OnlineResource resource, PlaybackParams actionFactory, boolean showTitle) {
        this.activity = activity;
        this.resource = resource;
        this.actionFactory = actionFactory;
        this.showTitle = showTitle;

    }

    /**
     * Leaves showTitle at its default of true.
     */
    public CardBinder(Activity activity, OnlineResource resource, PlaybackParams actionFactory) {
        this.activity = activity;
        this.resource = resource;
        this.actionFactory = actionFactory;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_container;
    }

    /**
     * Overridable inflation hook. The view is not attached to parent, because the adapter attaches
     * it itself.
     */
    public View inflateItem(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(getLayoutId(), parent, false);
    }

    @Override
    protected void onBindViewHolder(CardViewHolder holder, ResourceFlow item) {
        // Passes the holder's adapter position, so the title rules and analytics see the row
        // index.
        holder.bind(item, getPosition(holder));
    }

    @Override
    protected CardViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new CardViewHolder(inflateItem(inflater, parent));
    }

    @Override
    protected CardViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, View root) {
        return new CardViewHolder(root);
    }

    /**
     * Read once per holder, in its constructor, so an override should not depend on state that
     * changes later.
     */
    public boolean isLoadMoreEnabled() {
        return true;
    }


    /**
     * Affects only holders created after this call, because the holder constructor copies the
     * value into its recycler.
     */
    public void setShadow(boolean shadowed) {
        this.shadowed = shadowed;
    }

    /**
     * Like setShadow, this is applied only by holders constructed afterwards. Pass -1 to leave the
     * offset unset.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Called on every bind, so each bind builds a new adapter, even when the flow is the same.
     */
    protected abstract MultiTypeAdapter createAdapter(ResourceFlow flow, ResourceActionListener<OnlineResource> eventListener);

    /**
     * Called once per holder, in its constructor; the returned listener serves every flow that
     * holder binds.
     */
    public abstract ResourceActionListener<OnlineResource> createEventListener();

    /**
     * Called every time a style is applied. The previous decorations are removed first, so results
     * never pile up.
     */
    public abstract List<RecyclerView.ItemDecoration> createItemDecorations(ResourceStyle resourceStyle);

    /**
     * Diff used after a page load. The two lists are stored as the references given.
     */
    public static class CardDiffCallback extends DiffUtil.Callback {

        public List oldList;
        public List newList;

        public CardDiffCallback(List oldList, List newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Object oldItem = oldList.get(oldItemPosition);
            Object newItem = newList.get(newItemPosition);
            if (oldItem == newItem) {
                return true;
            }
            if (oldItem instanceof OnlineResource &&
                    newItem instanceof OnlineResource) {
                //不做比较
                return false;
            }
            return oldItem.getClass().isInstance(newItem);
        }

        @Override
        public int getNewListSize() {
            // A null list counts as empty, so the diff can run against an adapter that never had
            // items.
            return newList != null ? newList.size() : 0;
        }

        @Override
        public int getOldListSize() {
            return oldList != null ? oldList.size() : 0;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return true;
        }
    }

    /**
     * Holder for one row. It keeps the bound flow, its adapter and the two pagers, and it is
     * itself the click, load-more and item-event listener for its nested list.
     */
    public class CardViewHolder extends BaseItemViewHolder
            implements Recyclable, View.OnClickListener, OnlineResource.ClickListener, RecyclerScrollListener {

        private ResourceFlow flow;
        protected int position;
        private List<RecyclerView.ItemDecoration> decorations;
        private me.drakeet.multitype.MultiTypeAdapter adapter;
        private LinearLayoutManager layoutManager;
        public final CardRecyclerView recycler;
        private TextView clickTarget;
        private PlaybackParams cachedAction;
        protected ResourceActionListener<OnlineResource> listener;
        private TextView titleView;
        private TextView fakeTitleView;
        /**
         * Loads the page before the current items. It is kept so a load in progress is not
         * duplicated and can be released later.
         */
        private RemoteFlowSource lastPager;
        /**
         * Loads the page after the current items, handled the same way.
         */
        private RefreshFlowSource nextPager;
        private boolean loadMoreEnabled;

        public CardViewHolder(View itemView) {
            super(itemView);
            // Created once here, so every flow this holder later binds shares the same listener.
            listener = createEventListener();
            loadMoreEnabled = isLoadMoreEnabled();
            titleView = itemView.findViewById(R.id.card_title);
            fakeTitleView = itemView.findViewById(R.id.card_title_fake);
            recycler = itemView.findViewById(R.id.card_recycler_view);
            recycler.setHaveShadow(shadowed);
            recycler.setListener(this);
            // Nested scrolling is off, so scrolling in the inner list is not passed up to a
            // scrolling parent.
            recycler.setNestedScrollingEnabled(false);
            recycler.setLoadMoreListener(this);
            // -1 is the unset value. Otherwise both the list and the title start at the offset;
            // for example, 48 gives the title a 48-pixel left margin.
            if (offset != -1) {
                recycler.setOffset(offset);
                if (titleView != null) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
                    params.leftMargin = offset;
                }
            }

        }

        private void applyDecorations(ResourceStyle style) {
            // Removes whatever decorations are installed first, so rebinding with a new style does
            // not stack them.
            RecyclerViewHelper.removeItemDecorations(recycler);
            decorations = createItemDecorations(style);
            RecyclerViewHelper.addItemDecorations(recycler, decorations);
        }

        private List<OnlineResource> buildItems() {

            List<OnlineResource> items = new ArrayList<>();
            List<OnlineResource> resourceList = flow.getResourceList();
            if (CollectionUtils.isEmpty(resourceList)) {
                return items;
            }
            boolean typeError = false;
            for (OnlineResource resource : resourceList) {
                if (resource instanceof SeasonResourceFlow) {
                    typeError = true;
                }

            }
            if (typeError) {
                // Reports the flow id and name so the bad data can be traced. The row then shows
                // no items.
                tracking.Tracker.reportException(new Exception("TypeError" +
                        "-id-" + flow.getId()
                        + "-name-" + flow.getName()));
                return items;
            }
            items.addAll(resourceList);
            items.add(EmptyHolder.createFooter());
            return items;
        }

        private LinearLayoutManager createLayoutManager(Context context, ResourceStyle style) {
            // The first matching check wins, so a style that passes several checks gets the
            // earliest one, and anything unmatched scrolls horizontally. For example, a
            // three-column style gets a grid with three spans.
            if (ResourceStyleUtil.isBigCoverStyle(style)) {
                return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            } else if (ResourceStyleUtil.isColumn2Style(style)) {
                return new GridLayoutManager(context, 2);
            } else if (ResourceStyleUtil.isColumn3Style(style)) {
                return new GridLayoutManager(context, 3);
            } else if (ResourceStyleUtil.isColumn4Style(style)) {
                return new GridLayoutManager(context, 4);
            } else if (ResourceStyleUtil.isCoverLeft(style)) {
                return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            } else
                return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        }

        /**
         * Rebinds the whole row: adapter, style, title, alpha and items. A null item returns at
         * once and leaves the previous row's state in place.
         */
        public void bind(ResourceFlow item, int position) {
            if (item == null) {
                return;
            }
            if (!titleOnFirstVisible) {
                if (position == 0)
                    titleView.setVisibility(View.GONE);
            }
            // Clears any fade left on a recycled view.
            itemView.setAlpha(1f);
            // Pager callbacks read the holder's current flow when they fire. Loads started for a
            // previous flow are therefore released before the field is replaced.
            if (flow != item) {
                release();
            }
            flow = item;
            this.position = position;
            // Forces getActionBinder to rebuild for the new flow and position.
            cachedAction = null;

            // A new adapter on every bind drops the previous flow's items at once.
            adapter = createAdapter(flow, listener);
            recycler.setAdapter(adapter);
            applyStyle(flow.getStyle());
            onFlowChanged(item, position);

            // With showTitle, the real title shows and the placeholder hides; without it, the
            // reverse.
            if (showTitle) {
                if (titleOnFirstVisible) {
                    titleView.setVisibility(View.VISIBLE);
                    fakeTitleView.setVisibility(View.GONE);
                } else {
                    if (position != 0) {
                        titleView.setVisibility(View.VISIBLE);
                        fakeTitleView.setVisibility(View.GONE);
                    }
                }

            } else {
                titleView.setVisibility(View.GONE);
                fakeTitleView.setVisibility(View.VISIBLE);
            }



            // The binder title is used only at position 0 and only when non-empty. Every other
            // case goes through setTitleText, which subclasses may override.
            if (!TextUtils.isEmpty(title) && position == 0) {
                titleView.setText(title);
            } else
                setTitleText(titleView);
            onPositionBound(position);
            if (dimmed) {
                recycler.setAlpha(0.5f);
                titleView.setAlpha(0.5f);
            }
            List<OnlineResource> items = buildItems();
            // An empty result leaves the new adapter empty and sends no cards-viewed event.
            if (CollectionUtils.isEmpty(items)) {
                return;
            }
            adapter.setItems(items);
            // A full refresh rather than a diff, because the adapter is new.
            adapter.notifyDataSetChanged();
            onFlowBound(item);
            if (flow != null) {
                // The tab name is read from AppContextHolder at the moment the event is sent.
                AnalyticsEvents.sendCardsViewed((String) AppContextHolder.getObject("tabName")
                        , flow.getId(), flow.getName(), flow.getType().typeName());
            }
        }

        /**
         * Replaces the layout manager every time. Only the four-column style gets 16dp side
         * padding; every other style resets padding to zero, so a recycled holder does not keep
         * it.
         */
        void applyStyle(ResourceStyle style) {
            layoutManager = createLayoutManager(itemView.getContext(), style);
            recycler.setLayoutManager(layoutManager);
            if (ResourceStyleUtil.isColumn4Style(style)) {
                int columnPadding = DimenUtils.dpToPx(recycler.getContext(), 16);
                recycler.setPadding(columnPadding, 0, columnPadding, 0);
            } else
                recycler.setPadding(0, 0, 0, 0);

            applyDecorations(style);
        }

        /**
         * The default title is the flow name; subclasses may override this.
         */
        protected void setTitleText(TextView titleView) {
            titleView.setText(flow.getName());
        }


        @Override
        public void onClick(View v) {

            // Rapid repeat clicks are dropped before anything is dispatched.
            if (ClickDebouncer.isRapidClick(v)) {
                return;
            }
            // Only the stored click target reports a flow change; other views are ignored.
            if (v == clickTarget) {
                if (listener != null)
                    listener.onFlowChanged(flow,position);
            }
        }

        @Override
        public void release() {
            // Both pagers are released and cleared, so the next load builds fresh ones. With no
            // pagers this does nothing.
            if (nextPager != null) {
                nextPager.release();
                nextPager = null;
            }
            if (lastPager != null) {
                lastPager.release();
                lastPager = null;
            }
        }

        @Override
        public void resetAlpha() {
            itemView.setAlpha(1f);
        }

        @Override
        public RecyclerView getRecyclerView() {
            return recycler;
        }

        @Override
        public void onVisibilityChanged(boolean shown, RecyclerView recyclerView) {
            // True pages in the items before the current ones, and false pages in the items after
            // them. An empty token means there is no such page, and nothing is loaded.
            if (shown) {
                // load the page before the current items
                if (TextUtils.isEmpty(flow.getLastToken())) {
                    return;
                }
                // A load still running in this direction takes priority, and the new request is
                // dropped rather than queued.
                if (lastPager != null && lastPager.isLoading()){
                    return;
                }
                // A finished pager is released before it is replaced, so at most one pager exists
                // per direction.
                if (lastPager != null) {
                    lastPager.release();
                }
                lastPager = new RemoteFlowSource(flow);
                lastPager.registerSourceListener(new PagedDataSource.SourceListener() {

                    @Override
                    public void onSourceLoading(PagedDataSource source) {
                    }

                    @Override
                    public void onSourceGot(PagedDataSource source, boolean reload) {
                        // The source's copy of its data becomes the flow's list. If the copy is
                        // null, the list is unchanged, but the diff still runs.
                        List cloneData = source.cloneData();
                        if (cloneData != null) {
                            flow.setResourceList(cloneData);
                            if (changeListener != null) {
                                changeListener.onResourceListUpdated(cloneData);
                            }
                        }
                        dispatchDiff();
                    }

                    @Override
                    public void onSourceError(PagedDataSource source, Throwable error) {
                        // Errors are only printed, and the list stays as it was.
                        error.printStackTrace();

                    }

                    @Override
                    public void onSourceChanged(PagedDataSource source) {
                    }

                });
                lastPager.loadNext();

            } else {
                // load the page after the current items
                if (TextUtils.isEmpty(flow.getNextToken())) {
                    return;
                }

                if (nextPager != null && nextPager.isLoading()) {
                    return;
                }
                if (nextPager != null) {
                    nextPager.release();
                }
                nextPager = new RefreshFlowSource(flow);
                nextPager.registerSourceListener(new PagedDataSource.SourceListener() {
                    @Override
                    public void onSourceLoading(PagedDataSource source) {
                    }

                    @Override
                    public void onSourceGot(PagedDataSource source, boolean reload) {
                        // Unlike the earlier-page path, this path does not tell changeListener
                        // about the new list.
                        List cloneData = source.cloneData();
                        flow.setResourceList(cloneData);
                        dispatchDiff();
                    }

                    @Override
                    public void onSourceError(PagedDataSource source, Throwable error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onSourceChanged(PagedDataSource source) {
                    }

                });
                nextPager.loadNext();
            }
        }

        /**
         * Applies the flow's current list as a diff instead of a full refresh.
         */
        private void dispatchDiff() {

            // An empty result means the flow list was empty or rejected, and the adapter keeps its
            // old items.
            List<OnlineResource> items = buildItems();
            if (CollectionUtils.isEmpty(items)) {
                return;
            }
            // The old list is read before setItems so the diff can compare the two lists. The new
            // list is set before dispatch so the adapter already holds it when the notify calls
            // arrive.
            List oldItems = adapter.getItems();
            adapter.setItems(items);
            // true asks DiffUtil to detect moves as well.
            DiffUtil.calculateDiff(new CardDiffCallback(oldItems, items), true)
                    .dispatchUpdatesTo(adapter);
        }


        private void onPositionBound(int position) {

        }

        private void onFlowBound(ResourceFlow flow) {
        }

        private void onFlowChanged(ResourceFlow flow, int position) {


        }

        /**
         * Built on first use from the card origin and the current adapter position, then reused
         * until the next bind. Null when the binder has no action factory.
         */
        private PlaybackParams getActionBinder() {
            if (cachedAction == null && actionFactory != null) {
                cachedAction = actionFactory.push(
                        FromFactory.createCard(flow, getBindingAdapterPosition()));
            }
            return cachedAction;
        }

        @Override
        public void bindData(OnlineResource item, int position) {
            if (flow != null && item != null) {
                AnalyticsEvents.sendItemViewed((String) AppContextHolder.getObject("tabName")
                        , (String) AppContextHolder.getObject("tabType")
                        , (String) AppContextHolder.getObject("tabID")
                        , flow.getId(), flow.getName()
                        , flow.getType().typeName(), item.getId(), ResourceTypeCodes.getTypeCode(item.getType()), System.currentTimeMillis(), position, "");

            }
            if (listener != null)
                listener.onItemBind(flow, item, position, getActionBinder());
        }

        @Override
        public void onClick(OnlineResource item, int position) {
            // Same pattern as bindData, but it reports a click and asks the listener to play the
            // item.
            if (flow != null && item != null) {
                AnalyticsEvents.sendItemClicked((String) AppContextHolder.getObject("tabName")
                        , (String) AppContextHolder.getObject("tabType")
                        , (String) AppContextHolder.getObject("tabID")
                        , flow.getId(), flow.getName()
                        , flow.getType().typeName(), item.getId(), ResourceTypeCodes.getTypeCode(item.getType()), System.currentTimeMillis(), position, "");

            }
            if (listener != null)
                listener.onItemPlay(flow, item, position, getActionBinder());
        }

        @Override
        public void onItemFocus(OnlineResource item, int position, View itemView) {
            // Focus is reported as an item-selected event; the listener receives it through
            // onItemClick, along with the focused view.
            if (flow != null && item != null) {
                AnalyticsEvents.sendItemSelected((String) AppContextHolder.getObject("tabName")
                        , (String) AppContextHolder.getObject("tabType")
                        , (String) AppContextHolder.getObject("tabID")
                        , flow.getId(), flow.getName()
                        , flow.getType().typeName(), item.getId(),  ResourceTypeCodes.getTypeCode(item.getType()), System.currentTimeMillis(), position, "");

            }
            if (listener != null)
                listener.onItemClick(flow, item, position, itemView, getActionBinder());

        }

        @Override
        public void onItemFocusLost(int position, View itemView) {
            // No analytics here; only the listener is told about focus loss.
            if (listener != null)
                listener.onItemFocusLost(position, itemView, getActionBinder());
        }


        @Override
        public boolean isFromOriginalCard() {
            // Asks ClickInterceptor whether this holder's clicks are being intercepted.
            return ClickInterceptor.isClickIntercepted(this);
        }


        @Override
        public void onIconClicked(OnlineResource item, int position) {
            // Icon clicks go through ClickInterceptor instead of the listener.
            ClickInterceptor.dispatchResourceClick(this, item, position);
        }


    }
}
