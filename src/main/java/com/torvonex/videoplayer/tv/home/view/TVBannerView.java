/*
 * Runs a paged banner strip for the TV home screen: each page shows one banner item's title or
 * logo, a subtitle, a detail button and a play row, while a shared background image switches to
 * the selected item's posters and a trailer listener is told to play or stop. bindData stores the
 * flow, the background view and the source stack, then initBanners trims the list, may splice in a
 * native ad page, builds the pager adapter and wires page-change and focus handling. A native ad
 * is requested from onAdsLoaded and onAdsRemoved; once it reports loaded, insertAdIfNeeded places
 * it after the current page and the adapter and indicator are refreshed. Moving focus left, or
 * down onto the list below, stops the trailer, and the static flags let other screens see whether
 * play was clicked or sliding should go on. In this class only animateCurrentItemIn and
 * setContentAlpha set currentItemView and currentBannerResource, so one of them must run before
 * animateItemIn, hideItemTexts or showItemTexts do anything.
 */
package com.torvonex.videoplayer.tv.home.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torvitec.monetize.AdFeedListener;
import com.torvitec.monetize.AdManager;
import com.torvitec.monetize.MonetizeListener;
import com.torvitec.monetize.v2.MXAdError;
import com.torvitec.monetize.v2.placement.AdPlacement;
import com.torvitec.monetize.v2.nativead.AdViewInflater;
import com.torvitec.monetize.v2.nativead.NativeAd;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.ads.AdCallback;
import com.torvonex.videoplayer.tv.ads.AdPlaceholder;
import com.torvonex.videoplayer.tv.ads.AdUris;
import com.torvonex.videoplayer.tv.common.ResourceTypes;
import com.torvonex.videoplayer.tv.common.ResumeSettings;
import com.torvonex.videoplayer.tv.common.TabStorage;
import com.torvonex.videoplayer.tv.detail.model.WatchHistoryItem;
import com.torvonex.videoplayer.tv.home.feed.items.AdBannerItem;
import com.torvonex.videoplayer.tv.home.feed.items.BannerEvent;
import com.torvonex.videoplayer.tv.home.feed.items.LogoResource;
import com.torvonex.videoplayer.tv.home.feed.items.SkipSettings;
import com.torvonex.videoplayer.tv.home.feed.stack.FromStack;
import com.torvonex.videoplayer.tv.home.feed.stack.FromStackEntry;
import com.torvonex.videoplayer.tv.home.model.bean.next.BannerItem;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvSeason;
import com.torvonex.videoplayer.tv.layout.LayoutUtils;
import com.torvonex.videoplayer.tv.layout.TVImageView;
import com.torvonex.videoplayer.tv.layout.TVLinearLayout;
import com.torvonex.videoplayer.tv.layout.TVRelativeLayout;
import com.torvonex.videoplayer.tv.layout.TVTextView;
import com.torvonex.videoplayer.tv.newplay.NewPlayActivity;
import com.torvonex.videoplayer.tv.playback.live.ExoLivePlayerActivity;
import com.torvonex.videoplayer.tv.tracking.BannerTracker;
import com.torvonex.videoplayer.tv.utils.AdSwitch;
import com.torvonex.videoplayer.tv.util.AnimHelper;
import com.torvonex.videoplayer.tv.utils.ImageLoader;
import com.torvonex.videoplayer.tv.utils.ResourceTextUtils;
import com.torvonex.videoplayer.tv.utils.StringUtils;
import com.torvonex.videoplayer.tv.utils.history.WatchHistoryManager;

import org.greenrobot.eventbus.EventBus;

import ads.loader.core.NativeAdFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets focus, menu-open, ad-feed and monetize callbacks; initViews registers it with AdManager for
 * the last two only when ads are enabled for the app.
 */
public class TVBannerView extends TVRelativeLayout implements View.OnFocusChangeListener, TVBannerViewPager.MenuOpenListener,
        AdFeedListener, MonetizeListener {
    /**
     * Kept from the constructor and used to inflate views and read strings; the click handlers
     * cast it to Activity to launch players, so the view must be created with an Activity context.
     */
    private Context context;

    /**
     * Called from adListener.onAdChanged; its body is empty, so an ad refresh changes no page.
     */
    public void onNativeAdRefresh() {
    }

    /**
     * Posts a task on a new Handler to run after 100 ms. The task gives focus to the current
     * page's main control, which is the ad's action button on an ad page and the play row on a
     * content page. It also resizes the background and either resets it to the default drawable or
     * reloads the posters and trailer through loadCurrentPoster.
     */
    public void requestFocusDelayed() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Does nothing until initBanners has built the adapter and an item view exists
                    // for currentPosition.
                    if(pagerAdapter!=null&&pagerAdapter.itemViews.size()>currentPosition) {
                        if(resourceList.get(currentPosition) instanceof AdPlaceholder){
                            View view = pagerAdapter.itemViews.get(currentPosition);
                            if(view!=null){
                                // The action button comes from the ad layout that inflateAdView
                                // puts into the page.
                                view.findViewById(R.id.native_ad_action_button).requestFocus();
                            }
                            resizeBackground();
                            // Ad pages have no posters, so the background falls back to the
                            // default drawable.
                            backgroundImage.setImageResource(R.drawable.background);
                        }else {
                            View view = pagerAdapter.itemViews.get(currentPosition);
                            // Content pages focus the play row, the same control onPageSelected
                            // focuses.
                            LinearLayout llPlayfull = (LinearLayout) view.findViewById(R.id.ll_playfull);
                            llPlayfull.requestFocus();
                            resizeBackground();
                            loadCurrentPoster();
                        }
                    }
                }
            },100);
    }

    /**
     * Implemented by the host that plays a trailer behind the banner. playTrailer is called when a
     * content page is selected and from loadCurrentPoster. stopTrailer is called on page changes,
     * on ad pages, when focus leaves, and on a detail click for titles already in watch history.
     */
    public interface TrailerPlayListener {
        void playTrailer(OnlineResource playResource);
        void stopTrailer();
    }

    /**
     * Receives the pager's menu-open signal, which onMenuOpen relays.
     */
    public interface MenuOpenListener {
        void onMenuOpened();
    }

    public void setMenuOpenListener(MenuOpenListener menuOpenListener) {
        this.menuOpenListener = menuOpenListener;
    }

    private MenuOpenListener menuOpenListener;

    /**
     * The pager calls this because initBanners registers this view with it. menuOpenListener is
     * not null-checked, so setMenuOpenListener must be called before the pager reports a menu.
     */
    @Override
    public void onMenuOpen() {
        menuOpenListener.onMenuOpened();
    }


    /**
     * Only logs the direction, then uses the default search.
     */
    @Override
    public View focusSearch(int direction) {
        Log.e("TVBannerView","focusSearch 1---direction"+direction);
        return super.focusSearch(direction);
    }

    /**
     * Always returns the view found by the default search. Moving left also clears focus and stops
     * the trailer, and moving down onto a VerticalRecyclerview stops the trailer and cancels
     * auto-slide.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        View next = super.focusSearch(focused, direction);
        Log.e("TVBannerView","focusSearch__focused:"+focused);
        if(focused==null)
            return next;
        if(direction==View.FOCUS_LEFT){
            // The override of clearFocus also blocks descendant focus. The focus listener set in
            // initBanners allows it again the next time this view's focus changes.
            clearFocus();
            if(trailerPlayListener!=null)
                trailerPlayListener.stopTrailer();
            if(trailerPlayListener!=null){
                cancelAutoSlideListener.onCancelAutoSlide();
            }
        }
        // Only a move down onto the vertical list counts as leaving the banner; other downward
        // targets change nothing.
        if(direction==View.FOCUS_DOWN&&next!=null&&next instanceof  VerticalRecyclerview){
            if(trailerPlayListener!=null)
                trailerPlayListener.stopTrailer();
            if(cancelAutoSlideListener!=null){
                cancelAutoSlideListener.onCancelAutoSlide();
            }
        }
        return next;
    }

    /**
     * Told to stop automatic sliding on any page change, on a play or detail click, and when focus
     * moves down off the banner.
     */
    public interface CancelAutoSlideListener {
        void onCancelAutoSlide();
    }

    public void setTrailerPlayListener(TrailerPlayListener trailerPlayListener) {
        this.trailerPlayListener = trailerPlayListener;
    }

    public void setCancelAutomaticSlideListener(CancelAutoSlideListener cancelAutoSlideListener) {
        this.cancelAutoSlideListener = cancelAutoSlideListener;
    }

    private TrailerPlayListener trailerPlayListener;

    private TVBannerViewPager viewPager;
    /**
     * Set by bindData; initBanners reads its item list and getMaxNumber, and adListener.onAdLoaded
     * checks its list size.
     */
    public ResourceFlow resourceFlow;
    private IndicatorLayoutView indicatorLayout;
    /**
     * Index of the selected page, starting at 0 and updated in onPageSelected. insertAdIfNeeded
     * puts the ad right after it, and most current-page helpers index resourceList and itemViews
     * with it.
     */
    private int currentPosition = 0;
    private ImageView backgroundImage;
    /**
     * The list that resourceFlow.getResourceList() returned in initBanners. The adapter holds this
     * same reference, so trimming, ad insertion and ad removal change in place what the pages
     * show.
     */
    private List<OnlineResource> resourceList;



    private WatchHistoryManager watchHistory;
    /**
     * Play label of the page last clicked; prepareDetailResource stores it and
     * updatePlayButtonText rewrites it.
     */
    private TextView playButtonText;
    /**
     * Source stack with this flow pushed on top; it is passed to every activity launched from a
     * banner click.
     */
    private FromStack itemProvider;
    /**
     * Holds only the id and type of the last clicked resource, as prepareDetailResource builds
     * them; updatePlayButtonText and the play handler's fallback branch read it.
     */
    private OnlineResource playResource;
    private BannerPagerAdapter pagerAdapter;
    /**
     * Replaced on every loadNativeAd call and null until the first call; insertAdIfNeeded acts
     * only when it is non-null and ready.
     */
    private NativeAd nativeAd;
    /**
     * First entry in the selected banner item's resource list, set on the first bind and on each
     * content page selection.
     */
    private OnlineResource currentResource;
    private List<OnlineResource> displayList;
    private CancelAutoSlideListener cancelAutoSlideListener;

    /**
     * These static flags are shared by every banner view. In this class the detail and play click
     * handlers clear autoSlideEnabled and the play handler sets playClicked, and nothing here sets
     * them back.
     */
    public static boolean autoSlideEnabled = true;
    public static boolean playClicked = false;
    public static boolean detailClicked = false;

    /**
     * Inflates the layout and registers for ad events right away; no pages exist until bindData is
     * called.
     */
    public TVBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }




    /**
     * Installed on nativeAd by loadAd, so it receives the events of whichever ad was requested
     * last.
     */
    private AdCallback<NativeAd> adListener = new AdCallback<NativeAd>() {


        @Override
        public void onAdChanged(NativeAd ad, MXAdError error, int nextRefreshInMillis) {
            onNativeAdRefresh();
        }

        @Override
        public void onAdClosed(NativeAd ad) {

        }

        @Override
        public void onAdLoaded(NativeAd ad, MXAdError error) {
            if (nativeAd != null&&resourceFlow!=null&&resourceFlow.getResourceList().size()>2) {
                if(nativeAd!=null){
                    nativeAd.prepare();
                }
                insertAdIfNeeded();
            }
        }
    };

    /**
     * Both specs are 0, which MeasureSpec reads as UNSPECIFIED with size 0, so the view and its
     * children get an initial measure right after inflation.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        measure(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures every child with the parent's specs before RelativeLayout runs its own pass.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Drops entries from the end until the size is at most getMaxNumber. For example, 8 items with
     * a max of 5 loses indices 7, 6 and 5, and a max of 0 empties the list.
     */
    private void trimToMaxNumber() {
        if (resourceFlow != null) {
            int max = resourceFlow.getMaxNumber();
            if (resourceList != null) {
                while (resourceList.size() > max) {
                    resourceList.remove(resourceList.size() - 1);
                }
            }
        }
    }


    /**
     * Sets up the pages for the current flow. It trims the list first and inserts the ad
     * afterwards, so an ad page is not counted against the maximum and the list can hold max + 1
     * entries.
     */
    private void initBanners() {
        displayList = new ArrayList<>();
        resourceList = resourceFlow.getResourceList();

        trimToMaxNumber();
        // On the first bind pagerAdapter is still null, so this only changes the list; the adapter
        // built below then inflates a view for the ad entry too.
        insertAdIfNeeded();
        // An empty or missing list leaves the pager without an adapter, and most current-page
        // helpers then have nothing to index.
        if (resourceList == null || resourceList.size() == 0){
            return;
        }

        // The first entry sets the starting background: a content item reports a view at position
        // 0 and loads its posters, while an ad entry gets the default drawable.
        if (!(resourceList.get(0) instanceof AdPlaceholder)) {
            BannerItem currentBannerItem = (BannerItem) resourceList.get(0);
            BannerTracker.trackView((String) TabStorage.get("tabName"),
                    (String) TabStorage.get("tabType"),
                    (String) TabStorage.get("tabID"),
                    currentBannerItem.getId(),
                    currentBannerItem.getType().typeName(), currentBannerItem.getName(), 0);
            // Reads index 0, so a banner item needs at least one resource.
            currentResource = (OnlineResource) currentBannerItem.getResourceList().get(0);

            resizeBackground();
            ImageLoader.loadPosters(context, currentBannerItem.posterList(), backgroundImage, true);

        }
        else {
            resizeBackground();
            backgroundImage.setImageResource(R.drawable.background);
        }



        // The adapter inflates one view per entry and reports the list size as its page count.
        pagerAdapter = new BannerPagerAdapter(resourceList, resourceList.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setBackgroundImage(backgroundImage);
        viewPager.setMenuOpenListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                AnimHelper.animateBackground(backgroundImage);

                currentPosition=position;
                View itemView = pagerAdapter.itemViews.get(position);
                if (!(resourceList.get(position) instanceof AdPlaceholder)) {
                    BannerItem currentItem = (BannerItem) resourceList.get(position);
                    resizeBackground();
                    ImageLoader.loadPosters(context, currentItem.posterList(), backgroundImage, true);

                    BannerTracker.trackView((String) TabStorage.get("tabName"),
                            (String) TabStorage.get("tabType"),
                            (String) TabStorage.get("tabID"),
                            currentItem.getId(), currentItem.getType().typeName(), currentItem.getName(), position);
                    // The old trailer is stopped before the new one starts. The listener is not
                    // null-checked here, so setTrailerPlayListener must be called before a content
                    // page is selected.
                    trailerPlayListener.stopTrailer();
                    backgroundImage.setVisibility(VISIBLE);
                    currentResource = (OnlineResource) currentItem.getResourceList().get(0);
                    trailerPlayListener.playTrailer(currentResource);

                    LinearLayout llPlayfull = (LinearLayout) itemView.findViewById(R.id.ll_playfull);
                    llPlayfull.requestFocus();
                }
                else {
                    resizeBackground();
                    backgroundImage.setImageResource(R.drawable.background);
                    if(trailerPlayListener!=null)
                        trailerPlayListener.stopTrailer();

                    backgroundImage.setVisibility(VISIBLE);

                    // The ad button exists only when a ready ad was inflated into the page, hence
                    // the null check.
                    TVTextView adPlayButton = (TVTextView) itemView.findViewById(R.id.native_ad_action_button);
                    if(adPlayButton!=null){
                        adPlayButton.requestFocus();
                    }
                }

                // Every page change, whether by the user or by slideToNext, reports cancel to the
                // listener.
                if(cancelAutoSlideListener!=null)
                    cancelAutoSlideListener.onCancelAutoSlide();
                AnimHelper.animatePageIn(pagerAdapter.itemViews.get(position), null);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The indicator count includes the ad page when one is present.
        indicatorLayout.bindViewPager(viewPager, resourceList.size());
        indicatorLayout.setCount(resourceList.size());

        setOnFocusChangeListener(new OnFocusChangeListener(){

            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("TVBannerView","onFocusChange:"+hasFocus);

                // On every focus change this undoes the FOCUS_BLOCK_DESCENDANTS set by clearFocus,
                // so the pages can take focus again. On gaining focus, requestFocusDelayed then
                // moves focus to the current page's control.
                setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
                if(hasFocus)
                    requestFocusDelayed();

            }

        });


    }

    /**
     * Inflates item_home_banner into this view, finds the pager and the indicator, and sizes the
     * dots from dimension resources.
     */
    private void initViews() {
        watchHistory = WatchHistoryManager.getInstance(TVApp.instance);

        LayoutInflater.from(getContext()).inflate(R.layout.item_home_banner, this, true);
        viewPager = (TVBannerViewPager) findViewById(R.id.vp_banner);

        indicatorLayout = (IndicatorLayoutView) findViewById(R.id.indicator);
        indicatorLayout.setDotSize(LayoutUtils.getDimenPx(context, R.dimen.dimens_36px));
        indicatorLayout.setDotSpacing(LayoutUtils.getDimenPx(context, R.dimen.dimens_7px));

        if (AdSwitch.isAdEnabled(TVApp.instance)) {
            AdManager.getInstance().addAdListener(this);
            AdManager.getInstance().addFeedListener(this);
        }
    }

    /**
     * Decides between resume and play labels. It returns false for null and true when the id is in
     * watch history. Otherwise it needs the resume setting on and a SkipSettings, TVProgram or
     * WatchHistoryItem with a nonzero watchAt; for example, a resource not in history with watchAt
     * 0 gives false.
     */
    private boolean isResumable(OnlineResource resource) {
        if (resource == null) {
            return false;
        }

        if (watchHistory.isInHistory(resource.getId())) {
            return true;
        }

        if (ResumeSettings.instance.isResumeEnabled()) {
            if(resource instanceof SkipSettings && ((SkipSettings)resource).getWatchAt() != 0
            || resource instanceof TVProgram && ((TVProgram)resource).getWatchAt() != 0
            || resource instanceof WatchHistoryItem && ((WatchHistoryItem)resource).getWatchAt() != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Creates a fresh ad object each call, replacing the previous one. A null from the factory
     * ends here, so insertAdIfNeeded does nothing until a later load succeeds.
     */
    private void loadNativeAd() {
        nativeAd = getNativeAd();
        if (nativeAd == null) {
            return;
        }

        nativeAd.prepare();
        loadAd(AdPlacement.HOME_BANNER);
    }

    /**
     * Syncs the page count to the list, then notifies. getItemPosition returns POSITION_NONE, so
     * every live page is destroyed and rebuilt from the changed list before the indicator is
     * rebound.
     */
    private void refreshAdapter(){
        pagerAdapter.itemCount=resourceList.size();
        pagerAdapter.notifyDataSetChanged();
        viewPager.refreshItems();
        indicatorLayout.bindViewPager(viewPager, resourceList.size());
        indicatorLayout.setCount(resourceList.size());

    }

    // Places the ready native ad right after the current page, replacing an earlier ad page.
    private void insertAdIfNeeded() {
        if (nativeAd != null && nativeAd.isReady()) {
            if (resourceList == null || resourceList.size() == 0){
                return;
            }
            removeAdItems();
            // The old ad page is removed first, then the ad goes at currentPosition + 1. For
            // example, with 5 entries and currentPosition 2 it lands at index 3. If
            // currentPosition is 4 or past the end, it is appended.
            if (currentPosition < resourceList.size() - 1) {
                resourceList.add(currentPosition + 1, new AdBannerItem(null, nativeAd));
            } else {
                resourceList.add(new AdBannerItem(null, nativeAd));
            }

            // Only after the first bind; before that, initBanners builds the adapter from the
            // already extended list.
            if (pagerAdapter != null && viewPager != null && indicatorLayout != null) {
                pagerAdapter.addItemView();
                refreshAdapter();

            }
        }
    }

    /**
     * Removes only the first ad placeholder and does nothing if there is none. resourceList must
     * be non-null, which both callers check first.
     */
    private void removeAdItems() {
        int index = -1;
        for (int i = 0; i < resourceList.size(); i++) {
            if (resourceList.get(i) instanceof AdPlaceholder) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            resourceList.remove(index);
        }
    }

    /**
     * Clears the ad's earlier state, attaches adListener and returns whatever requestAd reports.
     * nativeAd must already be set, as loadNativeAd ensures.
     */
    public boolean loadAd(AdPlacement placement) {
        nativeAd.reset();
        nativeAd.setAdCallback(adListener);
        return nativeAd.requestAd(placement, true);
    }



    protected NativeAd getNativeAd() {
        // The ad is keyed by AdUris.nativeAdUri with one more path segment, "default"; a subclass
        // can override this to choose a different ad.
        Uri appBannerUri = AdUris.nativeAdUri.buildUpon().appendPath("default").build();
        return NativeAdFactory.create(appBannerUri);
    }

    /**
     * Keeps one pre-inflated view per position and binds it again each time the pager instantiates
     * that position. The count the pager sees is itemCount, which refreshAdapter keeps in step
     * with the list.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        private List<OnlineResource> resources;
        /**
         * Indexed by page position; the outer class reads it to find the view of the current page.
         */
        public List<View> itemViews;

        private int itemCount;

        public BannerPagerAdapter(List<OnlineResource> resourceList, int tempCount) {
            resources = resourceList;
            itemViews = new ArrayList<>();
            for (int i = 0; i < resourceList.size(); i++) {
                View view = View.inflate(context, R.layout.item_banner_view, null);
                itemViews.add(view);
            }
            itemCount = tempCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(itemViews.get(position));
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        /**
         * Inflates one extra page view for a newly inserted entry; insertAdIfNeeded calls it.
         */
        public void addItemView() {
            View view = View.inflate(context, R.layout.item_banner_view, null);
            itemViews.add(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View view = itemViews.get(position);
            if (resources.get(position) instanceof AdPlaceholder) {
                final AdBannerItem adItem = (AdBannerItem) resources.get(position);
                ViewGroup adContainer = (ViewGroup) view.findViewById(R.id.ad_container);


                if (adItem.getAd() != null) {
                    adContainer.setVisibility(View.VISIBLE);
                    // A ready ad gets freshly inflated ad views; an ad that is not ready leaves
                    // the container empty but visible.
                    if (adItem.getAd().isReady()) {
                        adContainer.removeAllViews();
                        final AdViewInflater inflater = adItem.getAd().getViewInflater();
                        if (inflater != null) {
                            inflateAdView(context, adContainer, inflater);
                        }

                    } else {
                        adContainer.removeAllViews();
                    }


                    container.addView(view);
                    return view;
                }
            }

            final BannerItem item = (BannerItem) resources.get(position);
            final OnlineResource resource = (OnlineResource) item.getResourceList().get(0);
            final TextView tvTitle = (TVTextView) view.findViewById(R.id.tv_title);
            final ImageView ivBannerImage = (ImageView) view.findViewById(R.id.iv_banner_image);
            // Image banners show the logo when the resource has one and fall back to the title
            // text; every other type shows the title.
            if(ResourceTypes.isImageBanner(resource.getType())){
                if(resource instanceof LogoResource&&!((LogoResource)resource).logoList().isEmpty()){
                    tvTitle.setVisibility(GONE);
                    ivBannerImage.setVisibility(VISIBLE);
                    ImageLoader.loadLogo(context,((LogoResource) resource).logoList(),ivBannerImage);
                }else{
                    ivBannerImage.setVisibility(GONE);
                    tvTitle.setVisibility(VISIBLE);
                    tvTitle.setText(item.getName());
                }
            }else{
                tvTitle.setVisibility(VISIBLE);
                ivBannerImage.setVisibility(GONE);
                tvTitle.setText(item.getName());
            }
            TextView tvDetail = (TextView) view.findViewById(R.id.tv_detail);
            final TextView playText = (TextView) view.findViewById(R.id.tv_play_text);
            TextButton textButton = (TextButton) view.findViewById(R.id.textButton);
            LinearLayout llPlayfull = view.findViewById(R.id.ll_playfull);
            TextView liveTag = view.findViewById(R.id.live_tag);

            // The live tag is reset on each bind and shown below only for live channels.
            liveTag.setVisibility(GONE);
            textButton.setVisibility(View.VISIBLE);

            // Picks the play label by type. Movies check isResumable; episodes and seasons look up
            // history by their show's id; playlists and image banners use their own id. Live
            // channels, live programs and clips get "watch now". Any other type keeps the text the
            // view already had.
            if (ResourceTypes.isMovie(resource.getType())) {
                String text = isResumable(resource) ? context.getString(R.string.resume_movie)
                        : context.getString(R.string.play_movie);
                playText.setText(text);
            } else if (ResourceTypes.isTvEpisode(resource.getType())) {
                OnlineResource tvShow = ((SkipSettings) resource).getTvShow();
                String showId = tvShow.getId();
                setPlayButtonText(showId, playText, true);
            } else if (ResourceTypes.isTvSeason(resource.getType())) {
                OnlineResource tvShow = ((TvSeason) resource).getTvShow();
                String showId = tvShow.getId();
                setPlayButtonText(showId, playText, false);
            } else if (ResourceTypes.isPlaylist(resource.getType()) || ResourceTypes.isImageBanner(resource.getType())) {
                setPlayButtonText(resource.getId(), playText, false);
            } else if (ResourceTypes.isLiveChannel(resource.getType())) {
                liveTag.setVisibility(VISIBLE);
                playText.setText(R.string.watch_now);
            } else if (ResourceTypes.isLiveProgram(resource.getType()) || ResourceTypes.isClip(resource.getType())) {
                playText.setText(R.string.watch_now);
            }

            tvDetail.setText(ResourceTextUtils.getSubtitle(resource, false));
            textButton.bind(item.getDescription(), resource.getType());
            // Detail click: posts BannerEvent(1), records the resource for updatePlayButtonText,
            // opens the player activity from the card, reports the click and stops auto-sliding.
            // The trailer is also stopped when the title is in history or finished.
            textButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new BannerEvent(1));
                    prepareDetailResource(resource, playText);
                    NewPlayActivity.launchFromCard((Activity) context, resource, "bannerDetail", itemProvider, true, false, "banner");
                    BannerTracker.trackClick((String) TabStorage.get("tabName"),
                            item.getId(), resource.getId(), resource.getType().typeName(), "detail");
                    cancelAutoSlideListener.onCancelAutoSlide();
                    autoSlideEnabled = false;
                    if(watchHistory.isInHistory(resource.getId())||watchHistory.isFinished(resource.getId())){
                        trailerPlayListener.stopTrailer();
                        backgroundImage.setVisibility(VISIBLE);
                    }
                }
            });



            // Play click: chooses the launch path by the resource's class and passes the history
            // watch position so playback can resume, then reports the click and stops
            // auto-sliding.
            llPlayfull.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playClicked = true;
                    EventBus.getDefault().post(new BannerEvent(4));
                    prepareDetailResource(resource, playText);
                    if (resource instanceof SkipSettings) {
                        long watchAt = 0;
                        // The start position comes from history only when the id is present;
                        // otherwise it stays 0.
                        if (watchHistory.isInHistory(resource.getId())) {
                            watchAt = watchHistory.getWatchAt(resource.getId());
                        }

                        NewPlayActivity.launchFromFeed((Activity) context, resource,
                                (SkipSettings) resource, itemProvider, watchAt,
                                "bannerPlay", item.getName(), "", false,"banner");
                    } else if (resource instanceof TVChannel || resource instanceof TVProgram) {
                        long watchAt = 0;
                        if (watchHistory.isInHistory(resource.getId())) {
                            watchAt = watchHistory.getWatchAt(resource.getId());
                        }
                        ExoLivePlayerActivity.start((Activity) context, resource, itemProvider, watchAt,false,"banner");
                    } else {
                        // For other types, history is searched by the id prepareDetailResource
                        // just stored, which is the show id for seasons. When an entry exists, its
                        // watch position and a SkipSettings with its id and type TV_EPISODE are
                        // passed on; otherwise both stay null and 0.
                        SkipSettings skipped = null;
                        long watchAt = 0;

                        OnlineResource exist = watchHistory.getResource(playResource.getId());
                        if (exist != null) {
                            WatchHistoryItem watchHistoryItem = (WatchHistoryItem) watchHistory.getHistoryItem(exist.getId());
                            if (watchHistoryItem != null) {
                                watchAt = watchHistoryItem.getWatchAt();
                            }
                            skipped = new SkipSettings();
                            skipped.setId(exist.getId());
                            skipped.setType(ResourceType.FeedType.TV_EPISODE);
                        }
                        NewPlayActivity.launchFromFeed((Activity) context, resource, skipped,
                                itemProvider, watchAt, "bannerPlay", item.getName(), "", false,"banner");
                    }
                    BannerTracker.trackClick((String) TabStorage.get("tabName"),
                            item.getId(), resource.getId(), resource.getType().typeName(), "play");
                    // cancelAutoSlideListener is not null-checked here, so it must be set before a
                    // page is clicked.
                    cancelAutoSlideListener.onCancelAutoSlide();
                    autoSlideEnabled = false;

                }
            });

            container.addView(view);
            return view;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged destroy and recreate every page, so reused views are
            // rebound after an ad is inserted or removed.
            return POSITION_NONE;
        }
    }

    /**
     * Inflates the banner_ad layout through the ad's own inflater, shows the icon only when it has
     * a drawable, and adds the result at the front of the container.
     */
    private void inflateAdView(Context context, ViewGroup container, AdViewInflater inflater){
        View view = inflater.inflate(container, true, R.layout.banner_ad);
        ImageView closeBtn = view.findViewById(R.id.native_ad_icon);
        if (closeBtn != null && closeBtn.getDrawable() != null) {
            closeBtn.setVisibility(View.VISIBLE);
        }
        container.addView(view,0);
    }

    /**
     * Builds the label for series-like items. If history holds the id and has a watch entry, the
     * resume string is formatted with its season and episode names; otherwise the single-episode
     * or multi-episode play string is used, depending on isEp. An id missing from history also
     * gets the play string.
     */
    @SuppressLint("StringFormatMatches")
    private void setPlayButtonText(final String id, final TextView playView, boolean isEp) {
        final OnlineResource itemResource = watchHistory.getResource(id);
        String text = null;
        if (itemResource != null) {
            String playId = itemResource.getId();
            WatchHistoryItem watchHistoryItem = (WatchHistoryItem) watchHistory.getHistoryItem(playId);
            if (watchHistoryItem != null) {
                text = context.getString(R.string.resume, watchHistoryItem.getSeasonName(),
                        watchHistoryItem.getEpisodeName());
            }else{
                if(isEp){
                    text = context.getString(R.string.play_full_episode);
                }else{
                    text = context.getString(R.string.play_full_episodes);
                }
            }
        }

        if (text == null) {
            if(isEp){
                text = context.getString(R.string.play_full_episode);
            }else{
                text = context.getString(R.string.play_full_episodes);
            }
        }
        playView.setText(text);
    }

    /**
     * Records a plain resource with the id needed to refresh the label later. Movies, clips,
     * playlists, image banners and live items keep their own id, while episodes and seasons use
     * their show's id. Other types get only the type. The label view is kept so
     * updatePlayButtonText can rewrite it.
     */
    private void prepareDetailResource(OnlineResource resource, TextView textView) {
        playResource = new OnlineResource();
        if (ResourceTypes.isMovie(resource.getType())||ResourceTypes.isClip(resource.getType())) {
            playResource.setId(resource.getId());
        } else if (ResourceTypes.isPlaylist(resource.getType())||ResourceTypes.isImageBanner(resource.getType())) {
            playResource.setId(resource.getId());
        } else if (ResourceTypes.isTvEpisode(resource.getType())) {
            SkipSettings episode = (SkipSettings) resource;
            OnlineResource tvShow = episode.getTvShow();
            playResource.setId(tvShow.getId());
        } else if (ResourceTypes.isTvSeason(resource.getType())) {
            TvSeason season = (TvSeason) resource;
            OnlineResource tvShow = season.getTvShow();
            playResource.setId(tvShow.getId());
        } else if (ResourceTypes.isLiveChannel(resource.getType())) {
            TVChannel tvChannel = (TVChannel) resource;
            playResource.setId(tvChannel.getId());
        } else if (ResourceTypes.isLiveProgram(resource.getType())) {
            TVProgram tvProgram = (TVProgram) resource;
            playResource.setId(tvProgram.getId());
        }

        playResource.setType(resource.getType());
        playButtonText = textView;
    }

    /**
     * Uses INVISIBLE so the layout keeps its size. Image banners hide the logo and others hide the
     * title, and the subtitle is hidden in both cases.
     */
    public void hideItemTexts() {
        if(currentItemView==null)
            return;
        TextView textView = (TVTextView) currentItemView.findViewById(R.id.tv_title);
        TextView detailview = (TVTextView) currentItemView.findViewById(R.id.tv_detail);
        ImageView imageView=(ImageView)currentItemView.findViewById(R.id.iv_banner_image);
        if(ResourceTypes.isImageBanner(currentBannerResource.getType())){
            imageView.setVisibility(INVISIBLE);
        }else
            textView.setVisibility(INVISIBLE);
        detailview.setVisibility(INVISIBLE);
    }

    public void showItemTexts() {
        if(currentItemView==null)
            return;
        TextView textView = (TVTextView) currentItemView.findViewById(R.id.tv_title);
        TextView detailview = (TVTextView) currentItemView.findViewById(R.id.tv_detail);
        ImageView imageView=(ImageView)currentItemView.findViewById(R.id.iv_banner_image);
        if(ResourceTypes.isImageBanner(currentBannerResource.getType())){
            imageView.setVisibility(VISIBLE);
        }else
            textView.setVisibility(VISIBLE);
        detailview.setVisibility(VISIBLE);
    }

    /**
     * Advances one page without a smooth scroll and wraps from the last page to 0; for example, 4
     * pages at index 3 go to 0. It does nothing on an empty list or while an ad page is shown.
     */
    public void slideToNext() {
        if (resourceList == null || resourceList.size() == 0){
            return;
        }
        if(resourceList.get(viewPager.getCurrentItem()) instanceof AdPlaceholder){
            return;
        }
        if (viewPager.getCurrentItem() == resourceList.size() - 1) {
            viewPager.setCurrentItem(0, false);
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
        }
    }

    /**
     * Returns null for an ad page; otherwise returns the posters of the current banner item.
     */
    public List<Poster> getItemPosterList(){
        if(!(resourceList.get(currentPosition) instanceof AdPlaceholder)){
            return ((BannerItem) resourceList.get(currentPosition)).posterList();
        }else{
            return null;
        }
    }

    /**
     * Reloads the current item's posters into the background and starts its trailer; ad pages are
     * skipped.
     */
    public void loadCurrentPoster(){
        if(!(resourceList.get(currentPosition) instanceof AdPlaceholder)){
            BannerItem item = (BannerItem) resourceList.get(currentPosition);
            ImageLoader.loadPosters(context,item.posterList(), backgroundImage, true);
            OnlineResource onlineResource = (OnlineResource) item.getResourceList().get(0);
            trailerPlayListener.playTrailer(onlineResource);
        }
    }

    /**
     * Runs the entry animation on views that animateCurrentItemIn put into their start state.
     * Image banners fade and scale the logo and subtitle, others fade and slide the title and
     * subtitle, and the buttons and indicator pop in.
     */
    public void animateItemIn(){
        if (currentItemView==null){
            return;
        }

        TextView textView = (TVTextView) currentItemView.findViewById(R.id.tv_title);
        TextView detailView = (TVTextView) currentItemView.findViewById(R.id.tv_detail);
        TextButton  textButton=currentItemView.findViewById(R.id.textButton);
        TVLinearLayout playLayout = currentItemView.findViewById(R.id.ll_playfull);
        final ImageView imageView=(ImageView)currentItemView.findViewById(R.id.iv_banner_image);
        if(ResourceTypes.isImageBanner(currentBannerResource.getType())){
            imageView.setVisibility(VISIBLE);
            AnimHelper.fadeAlpha(imageView,0,0, 1);
            AnimHelper.animateInScale(imageView);
            AnimHelper.animateInScale(detailView);
        }else {
            AnimHelper.fadeAlpha(textView,0,0, 1);
            textView.setVisibility(VISIBLE);
            AnimHelper.animateInSlide(textView);
            AnimHelper.animateInSlide(detailView);
        }
        AnimHelper.fadeAlpha(detailView,0,0, 1);
        detailView.setVisibility(VISIBLE);
        AnimHelper.animateInPop(textButton);
        AnimHelper.animateInPop(playLayout);

        AnimHelper.animateInPop(indicatorLayout);
    }


     /**
      * Set by animateCurrentItemIn and setContentAlpha; the show, hide and animate helpers read
      * them.
      */
     View currentItemView;
     OnlineResource currentBannerResource;
    /**
     * Captures the current page view and resource, then puts each view into its animation start
     * state. Ad pages prepare only the ad views that exist in the inflated ad layout.
     */
    public void animateCurrentItemIn() {
        currentItemView = pagerAdapter.itemViews.get(currentPosition);

            if (!(resourceList.get(currentPosition) instanceof AdPlaceholder)) {
                BannerItem currentItem = (BannerItem) resourceList.get(currentPosition);
                currentBannerResource = (OnlineResource) currentItem.getResourceList().get(0);
                ImageView imageView = currentItemView.findViewById(R.id.iv_banner_image);
                TVTextView textView = currentItemView.findViewById(R.id.tv_title);
                TVTextView detailView = currentItemView.findViewById(R.id.tv_detail);
                TextButton textButton = currentItemView.findViewById(R.id.textButton);
                TVLinearLayout playLayout = currentItemView.findViewById(R.id.ll_playfull);

                if (ResourceTypes.isImageBanner(currentBannerResource.getType())) {
                    AnimHelper.prepareScale(imageView);
                    AnimHelper.prepareScale(detailView);
                } else {
                    AnimHelper.prepareSlide(textView);
                    AnimHelper.prepareSlide(detailView);

                }
                AnimHelper.preparePop(textButton);
                AnimHelper.preparePop(playLayout);
                AnimHelper.preparePop(indicatorLayout);
            } else {
                TVImageView imageAdImage = currentItemView.findViewById(R.id.native_ad_image);
                TVTextView textAdTitle = currentItemView.findViewById(R.id.native_ad_title);
                TVTextView textAdDetail = currentItemView.findViewById(R.id.native_ad_sub_title);
                TVTextView buttonAd = currentItemView.findViewById(R.id.native_ad_action_button);
                TVImageView imageAdIcon = currentItemView.findViewById(R.id.native_ad_icon);
                // This lookup is by tag: it finds a view whose tag equals the integer value of
                // that id.
                TVTextView textAdBadge = (TVTextView) currentItemView.findViewWithTag(R.id.ad_icon);

                if (imageAdImage != null) {
                    AnimHelper.prepareScale(imageAdImage);
                }

                if (imageAdIcon != null) {
                    AnimHelper.prepareScale(imageAdIcon);
                }


                if (textAdTitle != null) {
                    AnimHelper.prepareSlide(textAdTitle);
                }
                if(textAdBadge!=null){
                    AnimHelper.prepareSlide(textAdBadge);
                }

                if (textAdDetail != null) {
                    AnimHelper.prepareSlide(textAdDetail);
                }
                if (buttonAd != null) {
                    AnimHelper.preparePop(buttonAd);
                }
            }

    }

    /**
     * Applies the given alpha values to the current page's visible content, split the same way as
     * animateCurrentItemIn, and also updates currentItemView and, for content pages,
     * currentBannerResource.
     */
    public void setContentAlpha(float... values){
        currentItemView = pagerAdapter.itemViews.get(currentPosition);

            if (!(resourceList.get(currentPosition) instanceof AdPlaceholder)) {
                BannerItem currentItem = (BannerItem) resourceList.get(currentPosition);
                currentBannerResource = (OnlineResource) currentItem.getResourceList().get(0);
                ImageView imageView = currentItemView.findViewById(R.id.iv_banner_image);
                TVTextView textView = currentItemView.findViewById(R.id.tv_title);
                TVTextView detailView = currentItemView.findViewById(R.id.tv_detail);
                TextButton textButton = currentItemView.findViewById(R.id.textButton);
                TVLinearLayout playLayout = currentItemView.findViewById(R.id.ll_playfull);

                if (ResourceTypes.isImageBanner(currentBannerResource.getType())) {
                    AnimHelper.applyAlpha(imageView,null,values);
                } else {
                    AnimHelper.applyAlpha(textView,null,values);
                }
                AnimHelper.applyAlpha(detailView,null,values);
                AnimHelper.applyAlpha(textButton,null,values);
                AnimHelper.applyAlpha(playLayout,null,values);
                AnimHelper.applyAlpha(indicatorLayout,null,values);
            } else {
                TVImageView imageAdImage = currentItemView.findViewById(R.id.native_ad_image);
                TVTextView textAdTitle = currentItemView.findViewById(R.id.native_ad_title);
                TVTextView textAdDetail = currentItemView.findViewById(R.id.native_ad_sub_title);
                TVTextView buttonAd = currentItemView.findViewById(R.id.native_ad_action_button);
                TVImageView imageAdIcon = currentItemView.findViewById(R.id.native_ad_icon);
                TVTextView textAdBadge = (TVTextView) currentItemView.findViewWithTag(R.id.ad_icon);

                if (imageAdImage != null) {
                    AnimHelper.applyAlpha(imageAdImage,null,values);
                }

                if (imageAdIcon != null) {
                    AnimHelper.applyAlpha(imageAdIcon,null,values);
                }


                if (textAdTitle != null) {
                    AnimHelper.applyAlpha(textAdTitle,null,values);
                }
                if(textAdBadge!=null){
                    AnimHelper.applyAlpha(textAdBadge,null,values);

                }

                if (textAdDetail != null) {
                    AnimHelper.applyAlpha(textAdDetail,null,values);
                }
                if (buttonAd != null) {
                    AnimHelper.applyAlpha(buttonAd,null,values);
                }
            }
    }

    /**
     * Rewrites the label of the page last clicked, using the id and type recorded by
     * prepareDetailResource. For a movie, isResumable checks history for the stored id; live items
     * and clips get "watch now"; other types go through setPlayButtonText. It does nothing before
     * the first click.
     */
    public void updatePlayButtonText() {
        if (playResource == null) {
            return;
        }
        if (ResourceTypes.isMovie(playResource.getType())) {
            String text = isResumable(playResource) ? context.getString(R.string.resume_movie)
                    : context.getString(R.string.play_movie);
            playButtonText.setText(text);
        } else if (!ResourceTypes.isLiveChannel(playResource.getType())
                && !ResourceTypes.isLiveProgram(playResource.getType())
                && !ResourceTypes.isClip(playResource.getType())) {
            boolean isEp = ResourceTypes.isTvEpisode(playResource.getType());
            setPlayButtonText(playResource.getId(), playButtonText, isEp);
        } else {
            playButtonText.setText(R.string.watch_now);
        }
    }

    /**
     * Sizes the given trailer view to the full screen width and height.
     */
    public void setVedioWH(TrailerView vedio){
        ViewGroup.LayoutParams params = vedio.getLayoutParams();
        params.width = StringUtils.getScreenWidth(context);
        params.height = StringUtils.getScreenHeight(context);
        vedio.setLayoutParams(params);
    }

    /**
     * Sizes the shared background to the full screen; backgroundImage must be set by bindData
     * first.
     */
    public void resizeBackground(){
        ViewGroup.LayoutParams params = backgroundImage.getLayoutParams();
        params.width = StringUtils.getScreenWidth(context);
        params.height = StringUtils.getScreenHeight(context);
        backgroundImage.setLayoutParams(params);
    }


    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        LayoutParams params = super.generateLayoutParams(attrs);
        LayoutUtils.scale(params);
        return params;
    }

    /**
     * Pushes this flow onto the source stack to get the provider passed to launched activities,
     * then builds the pages. The stack must not be null.
     */
    public void bindData(ResourceFlow resourceFlow,ImageView backgroundImage,FromStack stack) {
        this.resourceFlow = resourceFlow;
        this.backgroundImage = backgroundImage;
        this.itemProvider = stack.push(FromStackEntry.of(resourceFlow));
        initBanners();
    }

    public void clearFocus() {
        super.clearFocus();
        // Blocks descendant focus so the pages can't be focused until the focus listener set in
        // initBanners allows it again.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Only logs; the listener registered in initBanners is a separate anonymous object.
     */
    public void onFocusChange(View v, boolean hasFocus) {

    Log.e("TVBannerView","onFocusChange1 "+hasFocus);

    }

    /**
     * Removes the ad page and builds a new adapter, which inflates fresh views for the remaining
     * entries, then requests a new ad. It skips an empty or unset list.
     */
    @Override
    public void onAdsRemoved() {
        if (resourceList != null && resourceList.size() != 0) {
            removeAdItems();
            pagerAdapter = new BannerPagerAdapter(resourceList, resourceList.size());
            viewPager.setAdapter(pagerAdapter);
            indicatorLayout.bindViewPager(viewPager, resourceList.size());
            indicatorLayout.setCount(resourceList.size());

            loadNativeAd();
        }
    }

    /**
     * Starts a new ad request; the ad page itself is added later, in adListener.onAdLoaded.
     */
    @Override
    public void onAdsLoaded() {
        loadNativeAd();
    }
}
