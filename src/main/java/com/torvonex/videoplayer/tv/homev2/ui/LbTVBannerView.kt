/*
 * A leanback TV home banner that inflates a view pager with a dot indicator, fills it from a
 * ResourceFlow's list in bind(), and mirrors the selected page's poster into a background
 * ImageView the caller supplies. bind() has to run before most other calls, since setupBanners and
 * the focus paths read the lateinit imageCache, fromStack and resources it sets. A native ad panel
 * can be loaded and added as an extra page next to the current banner. Ad pages, detected as
 * AdConfigProvider, get a black background and action-button focus instead of the play layout.
 * Page selection, focus arrival and left or down focus moves are reported to
 * bannerSelectionListener, and a shared Handler runs the delayed auto-scrolling.
 */
package com.torvonex.videoplayer.tv.homev2.ui

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.leanback.widget.VerticalGridView
import androidx.viewpager.widget.ViewPager
import app.ads.AdConfigProvider
import app.ads.AdListenerAdapter
import app.ads.AdUris
import ad.loader.NativeAdLoader
import ads.sdk.AdController as AdManager
import ads.BannerFocusListener
import admanager.BannerLifecycleListener
import ad.loader.LoadPriority
import ads.nativead.NativeAd
import app.analytics2.AnalyticsEvents
import app.media.info.AppContextHolder
import tv.banner.BannerAdapter
import app.db.ContinueWatchDbUtils
import logging.Logger
import app.navigation2.PanelNative
import app.home.ResourceOpener
import app.glide.ScreenScaler
import app.tracking.FromFactory
import app.tracking.PlaybackParams
import app.util3.AnimUtils
import app.util3.DeviceUtils
import app.util3.PosterImages
import app.util3.ResourceTypeCodes
import app.resource2.ResourceWrapper
import com.torvitec.monetize.v2.Reason
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.home.model.bean.next.BannerItem
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.home.view.IndicatorLayoutView

open class LbTVBannerView constructor(c: Context, attrs: AttributeSet?) : RelativeLayout(c, attrs),
    View.OnFocusChangeListener, BannerFocusListener, BannerLifecycleListener {

    /**
     * Delay for both the repeating autoScrollTask and the one-shot run posted by
     * scheduleAutoScroll.
     */
    private val focusDelayMillis: Long = 8000
    /**
     * Bound to the looper of the thread that builds the view. cancelPendingCallbacks clears
     * everything on it, but postRestoreFocus posts on a separate Handler and is not affected.
     */
    private val handler = Handler()
    val itemClickHandler = ResourceOpener()
    /**
     * Kept in a field for the view's lifetime; loadAd passes it to each new ad panel through
     * setWeakListener.
     */
    private val adListener: AdListenerAdapter<PanelNative> = BannerEventListener(this)
    lateinit var mViewPager: LbBannerViewPager
    lateinit var indicator: IndicatorLayoutView
    private val ctx: Context = c
    /**
     * Supplies maxNumber for trimToMaxNumber; while it is null, no trimming happens.
     */
    var bannerResource: ResourceFlow? = null
    var bannerSelectionListener: OnResourceActionListener? = null
    /**
     * Index of the last selected page, used for ad placement, itemPosterList and focus restore. It
     * starts at 0 and bind() does not reset it.
     */
    private var currentIndex = 0
    /**
     * Set only in bind(); updateImageSize and the poster loads fail if they run before that.
     */
    private lateinit var imageCache: ImageView
    var adapter: BannerAdapter? = null
    /**
     * The same list object as the bound ResourceFlow's resourceList, so trimming and ad insertion
     * change the flow's list too.
     */
    lateinit var resources: MutableList<OnlineResource>
    private lateinit var continueWatchDbUtils: ContinueWatchDbUtils
    lateinit var fromStack: PlaybackParams
    private var currentResource: OnlineResource? = null
    /**
     * Replaced on each loadNativeAd call, and set to null when getNativeAd returns null.
     */
    private var nativeAd: PanelNative? = null
    private var pendingAd: NativeAd? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    /**
     * Set by a leftward focus search and cleared by requestChildFocus once the play layout takes
     * focus again.
     */
    var bannerOutOfFocus = false
    var v: View? = null
    var resource: OnlineResource? = null

    init {
        initView()
    }

    private fun initView() {
        continueWatchDbUtils = ContinueWatchDbUtils.getInstance(TVApp.instance)
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.lb_item_home_banner, this, true)
        // The inflated layout must contain vp_banner and indicator, or the !! throws during
        // construction.
        mViewPager = inflate.findViewById<LbBannerViewPager>(R.id.vp_banner)!!
        indicator = inflate.findViewById<IndicatorLayoutView>(R.id.indicator)!!
        indicator.dotWidth = ScreenScaler.getScaledDimension(ctx, R.dimen.dimens_36px)
        indicator.dotHeight = ScreenScaler.getScaledDimension(ctx, R.dimen.dimens_7px)

        // The ad manager's focus and lifecycle callbacks (onAdUpdated, onAdRefresh) are registered
        // only on devices this check accepts.
        if(DeviceUtils.isSupportedDevice(TVApp.instance)){
            AdManager.getInstance().addFocusListener(this)
            AdManager.getInstance().addLifecycleListener(this)
        }
        // The view must be created with an Activity context; any other context makes this cast
        // throw.
        itemClickHandler.attachActivity(ctx as Activity)
    }

    /**
     * Builds a fresh panel, refreshes it and loads it at LoadPriority.LOAD. loadAd dereferences
     * nativeAd with !!, so the null check must come first.
     */
    private fun loadNativeAd() {
        this.nativeAd = getNativeAd()
        if ( nativeAd == null ) {
            return
        }
        this.nativeAd?.refreshAd()
        loadAd(LoadPriority.LOAD)
    }

    /**
     * Order matters: trimming happens before the ad page goes in, so the ad can push the count one
     * past maxNumber. With maxNumber 5 and 7 items, the list is cut to 5 and then becomes 6 if an
     * ad is loading.
     */
    private fun setupBanners() {
        trimToMaxNumber()
        insertAdPlaceholder()
        // An empty list returns before any adapter, page listener or focus listener is set up.
        if (resources?.size == 0){
            return
        }

        // The first page decides the initial background: a banner shows its poster and is reported
        // as viewed at position 0, and an ad gets the black shape.
        if ( resources?.get(0) !is AdConfigProvider ) {
            resources?.get(0)?.let { resource ->

                val resourceLocal = (resource as BannerItem).resourceList[0]
                this.currentResource = resourceLocal

                updateImageSize()

                PosterImages.loadBannerPoster(
                    ctx, resource.posterList(),
                    imageCache, true
                )
                if (resourceLocal != null) {
                    val tabName =
                        AppContextHolder.getObject("tabName") as String?
                    val tabType =
                        AppContextHolder.getObject("tabType") as String?
                    val tabId = AppContextHolder.getObject("tabID") as String?
                    AnalyticsEvents.sendBannersViewed(
                        tabName,
                        tabType,
                        tabId,
                        resourceLocal.id,
                        resourceLocal.type?.typeName(),
                        resourceLocal.name,
                        0,
                        resource.id
                    )
                }
            }
        } else {

            updateImageSize()

            imageCache.setImageResource( R.drawable.shape_black )
        }

        // A new adapter is built on every setup, sharing the resources list and the click handler.
        adapter = BannerAdapter( resources, fromStack, itemClickHandler )

        mViewPager.adapter = adapter
        mViewPager.setBackgroundImage(imageCache)

        // Removes the listener from an earlier bind first, so repeated binds do not stack page
        // listeners.
        pageChangeListener?.let { mViewPager.removeOnPageChangeListener(it) }
        pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {}

            override fun onPageSelected(position: Int) {

                // Stops a running fade-out on the background before its image is replaced.
                AnimUtils.cancelFadeOut( imageCache )

                currentIndex = position
                // The holder can be null if the page's view does not exist yet; the later focus
                // request is then skipped.
                val viewHolderByPosition = adapter?.findHolderByPosition(position)
                val itemView = viewHolderByPosition?.itemView

                if ( resources?.get(position) !is AdConfigProvider ) {
                    val resource = resources?.get(position) as BannerItem

                    currentResource = resource.resourceList[0]

                    updateImageSize()

                    PosterImages.loadBannerPoster(
                            ctx, resource.posterList(),
                            imageCache, true
                    )

                    currentResource?.let {
                        val tabName =
                            AppContextHolder.getObject("tabName") as String?
                        val tabType =
                            AppContextHolder.getObject("tabType") as String?
                        val tabId =
                            AppContextHolder.getObject("tabID") as String?

                        AnalyticsEvents.sendBannersViewed(
                                tabName,
                                tabType,
                                tabId,
                                it.id,
                                it.type?.typeName(),
                                it.name,
                                position,
                                resource.id
                        )
                    }

                    // The listener gets onRetry first and then onResourceClick with the page's
                    // first resource and its position.
                    bannerSelectionListener?.onRetry()
                    imageCache.visibility = VISIBLE
                    bannerSelectionListener?.onResourceClick(currentResource!!, position)

                    // On banner pages, focus moves to the play layout; on ad pages, it moves to
                    // the ad's action button.
                    val viewById =
                            itemView?.findViewById<LinearLayout>(R.id.ll_playfull)
                    viewById?.requestFocus()
                } else {
                    updateImageSize()

                    imageCache.setImageResource( R.drawable.shape_black )

                    bannerSelectionListener?.onRetry()
                    imageCache.visibility = VISIBLE

                    val viewById = itemView?.findViewById<TextView>(R.id.native_ad_action_button)
                    viewById?.requestFocus()
                }

                // Also removes a pending autoScrollTask run or scheduleAutoScroll run from the
                // shared handler.
                cancelPendingCallbacks()
                AnimUtils.fadeInWithCallback(adapter?.findHolderByPosition(position)?.itemView, null);
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
        mViewPager.addOnPageChangeListener(pageChangeListener!!)
        // The indicator is sized to the full list, with the ad page counted as a dot.
        indicator.setupWithViewPager(mViewPager, resources!!.size)
        indicator.count = resources!!.size
        // Gaining focus undoes the FOCUS_BLOCK_DESCENDANTS that clearFocus sets, then posts the
        // delayed focus restore.
        onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            Logger.debug("TVBannerView", "onFocusChange:" + hasFocus)
            descendantFocusability = FOCUS_AFTER_DESCENDANTS
            if (hasFocus) {
                postRestoreFocus()
            }
        }

    }

    /**
     * Acts only while the ad is loading and the list is non-empty. With 5 items and currentIndex 2
     * the ad goes to index 3; with currentIndex 4 it is appended as index 5. Both cases place it
     * right after the current page.
     */
    fun insertAdPlaceholder() {
        if (nativeAd?.isLoadingAd == true && resources!!.size != 0) {
            removeAdPlaceholder()
            // The ad placeholder goes right after the current banner, or at the end
            if ( currentIndex < resources!!.size - 1 ) {
                resources?.add(currentIndex + 1, ResourceWrapper(null, nativeAd))
            } else {
                resources?.add( ResourceWrapper(null, nativeAd) )
            }

            // The adapter is still null on the first setupBanners call, because it is built after
            // this method returns.
            if (adapter != null) {
                refreshViews()
            }
        }
    }

    /**
     * Removes only the first AdConfigProvider entry. The break also keeps the loop, whose range is
     * fixed at the old size, from indexing past the shortened list.
     */
    private fun removeAdPlaceholder() {
        val size = resources!!.size
        for (i in 0 until size) {
            if (resources?.get(i) is AdConfigProvider) {
                resources?.removeAt(i)
                break
            }
        }
    }

    /**
     * Drops entries from the end until the count is at most maxNumber; a maxNumber of 0 empties
     * the list.
     */
    private fun trimToMaxNumber() {
        bannerResource?.let {
            while (resources!!.size > it.maxNumber) {
                resources?.removeAt(resources!!.size - 1)
            }
        }
    }

    /**
     * Re-syncs the adapter, the pager's play layout and the indicator dots after the list changes
     * size.
     */
    private fun refreshViews(){
        (adapter)?.notifyDataSetChanged()
        mViewPager?.refreshPlayLayout()
        indicator?.setupWithViewPager(mViewPager, resources!!.size)
        indicator?.count = resources!!.size
    }

    /**
     * Returns false before any adapter exists. Otherwise it fails the pending ad with UN_KNOWN and
     * reloads ads globally when ads are enabled. It then removes the ad and items from the adapter
     * and returns whether an ad was removed.
     */
    fun clearAds(): Boolean {
        if ( adapter == null ) {
            return false
        }

        pendingAd?.failWith(Reason.UN_KNOWN)

        if (DeviceUtils.hasAdsEnabled(ctx)) {
            AdManager.getInstance().reloadAds()
        }

        val removed = adapter?.removeAd() ?: false
        adapter?.clearItems()

        refreshViews()

        return removed
    }

    /** The banner's current ad panel; getNativeAd() makes a new one on each call. */
    val bannerImage: PanelNative?
        get() = nativeAd

    /** Keeps the loaded ad, so clearAds() can fail it. */
    fun setNativeAd(ad: NativeAd?) {
        pendingAd = ad
    }

    /** Hook for a failed ad load; the banner keeps its pages as they are. */
    open fun handleAdReward() {
    }

    fun reloadAd() {
        loadNativeAd()
    }

    fun refreshBanners(){
        adapter?.refreshBanners()
    }

    /**
     * Requires nativeAd to be non-null. The panel's state is reset and the listener attached
     * before the load, and the load's own result is returned.
     */
    open fun loadAd(priority: LoadPriority): Boolean {
        val nativeAd = this.nativeAd!!
        nativeAd.resetState()
        nativeAd.setWeakListener(adListener)
        return nativeAd.loadAd(priority, true)
    }

    /**
     * Cleared by pauseAutoScroll; autoScrollTask checks it so a run that still fires stops the
     * cycle.
     */
    private var autoScrolling = false

    /** While auto-scrolling, the banner turns a page every 8000 ms while it has the focus. */
    private val autoScrollTask = object : Runnable {
        override fun run() {
            // Returning without reposting ends the repeating cycle.
            if (!autoScrolling) return
            // Without focus, the page is left alone but the task still reposts, so turning resumes
            // once focus comes back.
            if (hasFocus()) {
                scrollToNextBanner()
            }
            handler.postDelayed(this, focusDelayMillis)
        }
    }

    fun isAutoScrolling(): Boolean = autoScrolling

    /**
     * Removing first keeps a single pending task: two quick calls still leave only one run queued,
     * 8000 ms after the last call.
     */
    fun startAutoScroll() {
        autoScrolling = true
        handler.removeCallbacks(autoScrollTask)
        handler.postDelayed(autoScrollTask, focusDelayMillis)
    }

    fun pauseAutoScroll() {
        autoScrolling = false
        handler.removeCallbacks(autoScrollTask)
    }

    fun resumeAutoScroll() = startAutoScroll()

    fun restartAutoScroll() = startAutoScroll()

    /**
     * One-shot: it posts only if the banner has focus now, and it turns the page only if focus
     * remains after 8000 ms. pauseAutoScroll does not cancel it, but cancelPendingCallbacks does.
     */
    fun scheduleAutoScroll() {

        if (hasFocus()) {
            handler.postDelayed({
                if (hasFocus()) {
                    scrollToNextBanner()
                }
            }, focusDelayMillis)
        }
    }

    /**
     * Resizes the shared background image to the widths and heights ResourceTypeCodes gives for
     * this context.
     */
    fun updateImageSize() {
        val imageCacheParams = imageCache.layoutParams
        imageCacheParams.width = ResourceTypeCodes.getImageWidth(ctx)
        imageCacheParams.height = ResourceTypeCodes.getImageHeight(ctx)
        imageCache.layoutParams = imageCacheParams

    }

    /**
     * A null flow leaves fromStack without banner source info. A null flow or list skips setup and
     * keeps whatever resources and adapter were there before.
     */
    fun bind(
        resourceFlow: ResourceFlow?, _imageCache: ImageView, fromStackInfo: PlaybackParams
    ) {
        this.bannerResource = resourceFlow
        this.imageCache = _imageCache
        val fromBannerInfo =
            if ( resourceFlow != null ) FromFactory.createBanner(resourceFlow) else null
        this.fromStack = fromStackInfo.withFrom(fromBannerInfo)
        if (resourceFlow != null && resourceFlow.resourceList != null) {
            resources = resourceFlow.resourceList as MutableList<OnlineResource>
            setupBanners()
        }
    }

    fun scrollIfFocused() {
        if (hasFocus())
            scrollToNextBanner()
    }

    /**
     * Replaces the adapter with one built without the click handler and drops the ad page. It then
     * starts a new ad load, whose page goes back in on the next insertAdPlaceholder.
     */
    override fun onAdUpdated() {
        // Ads ready before the banner pages are bound: load now, bind() places the ad page.
        if (!this::resources.isInitialized) return loadNativeAd()
        if (resources?.size == 0){
            return
        }
        removeAdPlaceholder()
        adapter = BannerAdapter( resources, fromStack )


        mViewPager.adapter = adapter
        indicator.setupWithViewPager(mViewPager, resources!!.size)
        indicator.count = resources!!.size

        //reload ads
        loadNativeAd()
    }

    override fun onAdRefresh() {
        loadNativeAd()
    }

    /**
     * Blocking descendants keeps children from taking focus back until the focus listener sets
     * FOCUS_AFTER_DESCENDANTS again.
     */
    override fun clearFocus() {
        super.clearFocus()
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
    }

    /**
     * Back reaches here for both its down and up events, so onRetry runs twice per press before
     * normal dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        event?.let {
            if ( it.keyCode == KeyEvent.KEYCODE_BACK ) {
                bannerSelectionListener?.onRetry()
            }
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * Moving left marks the banner as left behind and cancels pending scrolls. Moving down does
     * the same only when the target is a VerticalGridView.
     */
    override fun focusSearch(focused: View?, direction: Int): View? {

        val view = super.focusSearch(focused, direction)
        Logger.info("TVBannerView", "focusSearch__focused:$focused")

        if (direction == View.FOCUS_LEFT) {
            bannerOutOfFocus = true
            bannerSelectionListener?.onRetry()
            cancelPendingCallbacks()
        }

        if (direction == View.FOCUS_DOWN) {
            if (view != null && view is VerticalGridView) {
                bannerSelectionListener?.onRetry()
                cancelPendingCallbacks()
            }
        }
        return view
    }

    open fun onBannerHidden() {

    }

    /**
     * Null when the current page is an ad. This throws before bind() has set resources.
     */
    val itemPosterList: List<Poster>?
        get() {
            if ( resources?.get(currentIndex) !is AdConfigProvider ) {
                val resource = resources?.get(currentIndex) as BannerItem
                return resource.posterList()
            }

            return null
        }

    /**
     * Builds a fresh panel on each call from the banner ad URI with a "default" path segment.
     */
    protected fun getNativeAd(): PanelNative? {
        val builder = AdUris.BANNER_URI.buildUpon()
        builder.appendPath("default")
        return NativeAdLoader.createNativeAd(builder.build())
    }

    /**
     * Checks initialization first, so it is usable before bind().
     */
    fun hasBanners(): Boolean {
        return this::resources.isInitialized && (resources.size > 0)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Measure specs of 0 mean UNSPECIFIED with size 0, so the children get an early
        // unconstrained measure right after inflation.
        measure(0, 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured before RelativeLayout's own pass.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Returns false, so no descendant is reported as focused now. Instead, the banner focus is
     * reported at once and the real child focus is posted for later.
     */
    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        postRestoreFocus()
        notifyResourceFocus()
        return false
    }

    /**
     * Clears every callback and message on the shared handler, including autoScrollTask and
     * scheduleAutoScroll's runnable.
     */
    fun cancelPendingCallbacks() {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Does nothing on an ad page, so auto-scrolling stops there. With 4 items, item 3 wraps to 0
     * and item 1 moves to 2, both without animation.
     */
    fun scrollToNextBanner() {

        if ( resources?.size == 0 ) {
            return
        }

        if ( resources?.get(mViewPager.currentItem) is AdConfigProvider ) {
            return
        }

        if (mViewPager.currentItem == resources!!.size - 1)
            mViewPager.setCurrentItem(0, false)
        else
            mViewPager.setCurrentItem(mViewPager.currentItem + 1, false)
    }

    /**
     * Focus the view pager items
     * or the Native Ad CTA
     */
    fun postRestoreFocus() {
        // Runs 100 ms later on the calling thread's looper, which must exist or the !! throws.
        Handler(Looper.myLooper()!!).postDelayed({

            adapter?.let {
                if (it.getItemCount() > 0) {
                    // Ad pages get the action button focus and the black background; banner pages
                    // get the play layout focus and a focus report.
                    if (resources!![currentIndex] is AdConfigProvider) {
                        val bannerItemView =
                            adapter?.findHolderByPosition(currentIndex)?.itemView
                        val viewById =
                            bannerItemView?.findViewById<View>(R.id.native_ad_action_button)
                        viewById?.requestFocus()
                        updateImageSize()
                        imageCache.setImageResource(R.drawable.shape_black)

                    } else {
                        val bannerItemView = adapter?.findHolderByPosition(currentIndex)?.itemView
                        val linearLayout: LinearLayout? =
                            bannerItemView?.findViewById(R.id.ll_playfull)
                        linearLayout?.requestFocus()
                        updateImageSize()
                        notifyResourceFocus()
                    }
                }
            }
        }, 100)
    }

    private fun notifyResourceFocus() {
        // Requires currentIndex to be within resources; ad slots are skipped. Focus can arrive
        // before bind() (a tab reload after logout), when there is nothing to report.
        if (!hasBanners()) return
        if (resources!![currentIndex] !is AdConfigProvider) {
            val bannerItem: BannerItem = resources!![currentIndex] as BannerItem
            PosterImages.loadBannerPoster(ctx, bannerItem.posterList(), imageCache, true)
            // Only the banner's first resource is reported, together with the page index.
            val mediaInfo = bannerItem.resourceList[0]
            bannerSelectionListener?.onResourceFocus(mediaInfo, currentIndex)
        }
    }

    /**
     * Only the first play-layout focus after a leftward move is reported; clearing the flag stops
     * later child focus changes from reporting again.
     */
    override fun requestChildFocus(child: View?, focused: View?) {
        if (focused != null && focused.id == R.id.ll_playfull && bannerOutOfFocus) {
            bannerOutOfFocus = false
            notifyResourceFocus()
            Logger.debug("Banner Got Focus From Left")
        }
        super.requestChildFocus(child, focused)
    }

    /**
     * Scales the layout params read from XML to the screen
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        // Sizes read from XML attributes are rescaled to the screen before RelativeLayout uses
        // them.
        val params = super.generateLayoutParams(attrs)
        ScreenScaler.scaleLayoutParams(params)
        return params
    }

    companion object {
        /**
         * Shared by all banner instances through the companion; the setters below only write these
         * flags.
         */
        private var sFocusEnabled = false
        private var sAutoScrollEnabled = true

        /** Set while a banner's play click is dispatched, cleared once it has been reported. */
        var isBannerClick = false

        /**
         * Writes the shared isBannerClick flag for every instance.
         */
        fun updateBannerClickState(clicked: Boolean) {
            isBannerClick = clicked
        }

        fun setFocusEnabled(focusEnabled: Boolean) {
            sFocusEnabled = focusEnabled
        }

        fun setAutoScrollEnabled(autoScrollEnabled: Boolean) {
            sAutoScrollEnabled = autoScrollEnabled
        }
    }
}
