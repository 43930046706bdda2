/*
 * Loads one Offer through AdLoader, renders it into an inflated layout, and reports clicks and a
 * single impression for it to Analytics. destroy2 starts a load, or reports error code 2 when
 * offline; loadCallback then either stores the offer and calls listener.onExpand, or clears it and
 * posts listener.onReward with the error code. getPanelView and createPanelView inflate a
 * container, and bindViews fills it from the current offer, wires clicks, and attaches an
 * ImpressionChecker that polls every 500 ms while the view is attached. failWith resets the
 * impression state so a later bind can record again.
 */
package app.ads.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import ads.sdk.AdController;
import com.torvonex.videoplayer.television.R;

import app.ads5.ImageLoader;
import app.ads5.MainExecutor;

import app.navigation2.PanelAd;

import app.wrappers.Wrappers;

import ads.AdLoader;
import app.util3.DeviceUtils;
import app.util3.UrlUtils;

import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;
import ads.nativead.NativeAdUtils;

import com.torvitec.monetize.ui.WebViewActivity;
import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.nativead.internal.AdType;

import app.ads5.NetworkUtils;

import analytics.Analytics;

import logging.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Native ad that renders an {@link Offer}.
 */
@Deprecated
public class NativeOfferAd implements PanelAd {
    public static final String TAG = "f";
    private final Context context;
    private final String adId;
    private final AdType placement;
    private final int layoutRes;
    private Offer offer;
    private NativeAdEvents listener;
    private MainExecutor executor;
    /**
     * True from the start of a load in destroy2 until a loader callback returns; canShow reports
     * this value.
     */
    private boolean loading;
    /**
     * Resolved once in the constructor through getDefaultUrl and passed as the first argument of
     * every loadAd call.
     */
    private String fallbackUrl;
    private long loadStartTime;
    private int position;
    /**
     * Keeps Analytics.trackImpression to one call until failWith clears it.
     */
    private boolean impressed = false;


    /**
     * Created on the first bind only; later binds reuse it, so it keeps watching the first
     * container until failWith nulls the field.
     */
    protected ImpressionChecker impressionChecker;
    private JSONObject extras;


    private NativeOfferAd(Context context, AdType placement, String adId, int layoutRes, JSONObject extras) {
        this.context = context;
        this.placement = placement;
        this.adId = adId;
        executor = MainExecutor.getInstance();
        this.layoutRes = layoutRes;
        this.extras = extras;
        fallbackUrl = getDefaultUrl();

    }

    /**
     * Checks one container's visibility on that view's message queue; it holds the view weakly, so
     * once the layout is collected every check returns at once and nothing is posted again.
     */
    protected class ImpressionChecker implements Runnable {
        private WeakReference<View> viewRef;

        public ImpressionChecker(View view) {
            viewRef = new WeakReference<>(view);
        }

        /**
         * Queues run on the view's message queue; does nothing when the view is already collected.
         */
        public void check() {
            View view = viewRef.get();
            if (view != null) {
                Logger.log(TAG, "triggerCheck triggerCheck");
                view.post(this);
            }
        }

        @Override
        public void run() {
            View view = viewRef.get();
            if (view == null || offer == null) return;
            // Drops any pending copy of this runnable first, so an attach-triggered check and a
            // delayed retry do not pile up.
            view.removeCallbacks(this);
            int visibilityFlags = getVisibilityFlags(view);
            // Zero flags means every test in getVisibilityFlags passed. Any non-zero value, or an
            // impression already recorded, takes the else branch, so polling goes on every 500 ms
            // until the view is detached or collected.
            if (visibilityFlags == 0 && !impressed) {
                impressed = true;
                Logger.log(TAG, "NovaNative show adImpress : %s", impressed);
                Analytics.trackImpression(NativeOfferAd.this.adId, offer.getJson());
            } else {
                view.postDelayed(this, 500);
            }
        }
    }

    /**
     * Shared by every bound view. It tracks the click, then opens the action URL with the
     * placement's configured params appended in WebViewActivity when hasWebAction is true, or
     * otherwise the store page for the target package, and only after that notifies the listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.error(TAG, "nova native ad clicked");
            if (offer == null) return;
            Analytics.trackClick(adId, offer.getJson());
            if (offer.hasWebAction()) {
                WebViewActivity.launch(context, UrlUtils.addParams(offer.getActionUrl(),
                        AdController.getInstance().getAdConfig().resolve(placement, adId).getParams()), true);
            } else {
                String packageName = offer.getTargetPackageName();
                openMarket(context, packageName);
            }

            if (listener != null) listener.onClick(NativeOfferAd.this, NativeOfferAd.this);
        }
    };

    /**
     * Tries the store app first: it reuses the store app's launch intent when one exists, else a
     * bare intent, and sets a market: URI that carries this app's package as referrer. It falls
     * back to openWebStore when no activity resolves the intent or any step throws. An empty
     * package name does nothing.
     */
    private static void openMarket(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return;
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3D" + context.getPackageName());
            PackageManager manager = context.getPackageManager();
            Intent i = manager.getLaunchIntentForPackage("com.android.vending");
            if (i == null) {
                i = new Intent();
            }
            i.setData(uri);
            i.setAction(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (i.resolveActivity(context.getPackageManager()) != null)
                context.startActivity(i);
            else openWebStore(context, packageName);
        }
        catch (Exception e) {
            e.printStackTrace();
            openWebStore(context, packageName);
        }
    }

    /**
     * Last resort: an https store page with the same id and referrer. Failures are only printed.
     */
    private static void openWebStore(Context context, String packageName) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google" +
                    ".com/store/apps/details?id=" + packageName + "&referrer=utm_source%3D" + context.getPackageName()));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In onSuccess, onExpand runs synchronously before loading is cleared; in onError the listener
     * is reached through a posted runnable, after loading is already false.
     */
    private AdLoader.LoadListener loadCallback = new AdLoader.LoadListener() {
        @Override
        public void onError(String adId, int errorId, String errorMessage) {
            notifyFailed(errorId);
            loading = false;
        }

        @Override
        public void onSuccess(String adId, Offer offer) {
            onOfferLoaded(offer);
            loading = false;
        }
    };

    /**
     * Clears the offer at once, so isLoaded turns false, but delivers the error code to
     * listener.onReward later through the executor.
     */
    private void notifyFailed(final int errorId) {
        this.offer = null;
        executor.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onReward(NativeOfferAd.this, NativeOfferAd.this, errorId);
            }
        });
    }

    /**
     * Records the load time and stores the offer, so isLoaded turns true, then calls onExpand on
     * the thread that delivered onSuccess.
     */
    private void onOfferLoaded(Offer offer) {
        loadStartTime = System.currentTimeMillis();
        this.offer = offer;
        if (listener != null) listener.onExpand(this, this);
    }

    /**
     * Null views are skipped, so layouts that lack some of the looked-up ids still bind.
     */
    private void setClickListeners(View... views) {
        if (views == null || views.length <= 0) return;
        for (View v : views) {
            if (v != null)
                v.setOnClickListener(clickListener);
        }
    }

    // Falls back to the screen size for any dimension that is not laid out yet
    private Pair<Integer, Integer> getTargetSize(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        int targetWidth = width <= 0 ? DeviceUtils.getScreenWidth(context) : width;
        int targetHeight = height <= 0 ? DeviceUtils.getScreenHeight(context) : height;
        return new Pair<>(targetWidth, targetHeight);
    }

    /**
     * Fills only the child views the layout has; a missing view or an empty image URL skips that
     * part. The icon is sized with getSizeOrDefault and the cover and interstitial images with
     * getTargetSize. A null offer returns before click listeners or the impression check are
     * attached.
     */
    private void bindViews(Offer offer, View container, boolean isForTest) {
        if (offer == null) return;
        View cover = container.findViewById(R.id.cover);
        ImageView icon = (ImageView) container.findViewById(R.id.icon);
        TextView mTitle = (TextView) container.findViewById(R.id.title);
        TextView desc = (TextView) container.findViewById(R.id.description);
        TextView action = (TextView) container.findViewById(R.id.action);
        View min = container.findViewById(R.id.interstitialImage);
        if (icon != null && !TextUtils.isEmpty(offer.getIcon())) {
            Pair<Integer, Integer> size = getSizeOrDefault(icon);
            ImageLoader.getInstance(this.context).load(offer.getIcon(), size.first, size.second, new ImageLoader.ImageTarget(icon, offer.getIcon()));
        }
        if (!(mTitle == null)) {
            mTitle.setText(offer.getTitle());
        }
        if (desc != null) {
            desc.setText(offer.getDescription());
        }
        if (action != null) {
            action.setText(offer.getAction());
        }
        // instanceof already excludes null. A cover id on a view that is not an ImageView gets no
        // image but still gets the click listener below.
        if ((cover != null) && (cover instanceof ImageView) && !TextUtils.isEmpty(offer.getCover())) {
            Pair<Integer, Integer> size = getTargetSize(cover);
            ImageLoader.getInstance(this.context).load(offer.getCover(), size.first, size.second, new ImageLoader.ImageTarget((ImageView) cover, offer.getCover()));
        }

        if ((min != null) && (min instanceof ImageView) && !TextUtils.isEmpty(offer.getInterstitialUrl())) {
            Pair<Integer, Integer> size = getTargetSize(min);
            ImageLoader.getInstance(this.context).load(offer.getInterstitialUrl(), size.first, size.second, new ImageLoader.ImageTarget((ImageView) min, offer.getInterstitialUrl()));
        }

        setClickListeners(cover, icon, mTitle, desc, action, min);

        attachImpressionCheck(container);
    }

    /**
     * Only the first call installs the checker and the attach listener. Attaching starts a check
     * and detaching drops any pending one. The listener reads the field, so after failWith nulls
     * it, attaching starts nothing.
     */
    private void attachImpressionCheck(View container) {
        if (impressionChecker == null) {
            impressionChecker = new ImpressionChecker(container);
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    Logger.log(TAG, "checkImpression onViewAttachedToWindow");
                    if (impressionChecker != null)
                        impressionChecker.check();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeCallbacks(impressionChecker);
                }
            });
        }
    }


    /**
     * Returns a bit set where 0 means visible: 1 screen off, 2 window not visible, 4 container not
     * VISIBLE, 8 a non-VISIBLE view in the walk up, 16 either side under 20 px, 32 less than half
     * the width or height on screen. The values are distinct bits, so += and |= agree. For
     * example, a fully on-screen 100x10 container gives 16.
     */
    private static int getVisibilityFlags(View container) {
        int visibilityStatus = 0;
        boolean interactive = isScreenInteractive(container.getContext());
        if (!interactive) {
            visibilityStatus += 1;
        }
        int mWindowVisibility = container.getWindowVisibility();
        if (mWindowVisibility != View.VISIBLE) {
            visibilityStatus += 2;
        }

        int actualVisibility = container.getVisibility();
        if (actualVisibility != View.VISIBLE) {
            visibilityStatus += 4;
        }

        // Walks up from the container; only views that still have a View parent are checked
        View parentVisible = container;
        // The first pass looks at the container itself, so a hidden container that has a View
        // parent sets both 4 and 8.
        while (parentVisible.getParent() != null
                && (parentVisible.getParent() instanceof View)) {
            int visibility = parentVisible.getVisibility();
            if (visibility != View.VISIBLE) {
                visibilityStatus += 8;
                break;
            }
            parentVisible = (View) parentVisible.getParent();
        }

        if (container.getWidth() < 20 || container.getHeight() < 20) {
            visibilityStatus += 16;
        }
        int[] location = new int[2];
        container.getLocationOnScreen(location);
        Point size = new Point();

        WindowManager wm = (WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(size);
        } else
            size.set(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
        Rect screenRect = new Rect(0, 0, size.x, size.y);
        // Rect.intersect clips this rect in place to the screen and returns false when there is no
        // overlap, so the pair's Rect is the on-screen part. For example, a 400 px tall container
        // at y = -250 keeps 150 px, which is less than 200, so flag 32 is set.
        Rect visibleHeight = new Rect(location[0], location[1], location[0] +
                container.getWidth(), location[1] + container.getHeight());
        Pair<Boolean, Rect> visibleRect = new Pair<>(visibleHeight.intersect
                (screenRect), visibleHeight);
        if (!visibleRect.first || (visibleRect.second.width() < container.getWidth() / 2 ||
                visibleRect.second.height() < container.getHeight() / 2))
            visibilityStatus |= 32;
        return visibilityStatus;
    }

    private static boolean isScreenInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    public static PanelAd create(Context context, AdType placement, String unitId, int layoutId,
                                 JSONObject extraParams) {
        return new NativeOfferAd(context, placement, unitId, layoutId, extraParams);
    }


    /**
     * Prefers the controller's configured URL; a null or empty one gives the built-in constant.
     */
    private String getDefaultUrl() {
        String url = AdController.getInstance().getDefaultUrl();
        if (!TextUtils.isEmpty(url)) return url;
        return "http://www.nova.example";
    }

    /**
     * Unlike getTargetSize, a missing height copies the width, so icons fall back to a square. For
     * example, an unmeasured icon on a 1080 px wide screen gets 1080x1080.
     */
    private Pair<Integer, Integer> getSizeOrDefault(View icon) {
        int width = icon.getWidth(), height = icon.getHeight();
        if (width <= 0) width = DeviceUtils.getScreenWidth(context);
        if (height <= 0) height = width;
        return new Pair<>(width, height);
    }

    @Override
    public boolean canShow() {
        return loading;
    }

    /**
     * Starts a load. When offline it reports code 2 through notifyFailed without changing loading.
     * Otherwise it clears the previous offer, sets loading, and requests by type name and ad id;
     * results arrive in loadCallback.
     */
    @Override
    public void destroy2() {
        if (!NetworkUtils.isOnline(context)) {
            notifyFailed(2);
            return;
        }
        Logger.info(TAG, "load : %s", adId);
        offer = null;
        loading = true;
        AdLoader.getInstance(context).loadAd(fallbackUrl, placement.getTypeName(), adId, loadCallback);
    }

    /**
     * Keeps one wrapped listener; a later call replaces the earlier one.
     */
    @Override
    public <T extends NativeAd> void addListener(NativeAdEvents<T> listener) {
        this.listener = Wrappers.wrap(listener);
    }

    @Override
    public boolean isLoaded() {
        return offer != null;
    }

    /**
     * Ignores the reason. It clears impressed and the checker, so the next bindViews creates a new
     * checker and can record a fresh impression.
     */
    @Override
    public void failWith(Reason reason) {
        impressed = false;
        impressionChecker = null;
    }

    @Override
    public void setIndex(int index) {
        this.position = index;
    }

    @Override
    public boolean isExclusive() {
        return false;
    }

    @Override
    public View getPanelView(ViewGroup view, boolean isForTest) {
        return createPanelView(view, isForTest, layoutRes);
    }

    /**
     * Wraps the requested layout in native_ad_container. When a parent is given, the container
     * takes the inner layout's width and height. Nothing is attached to the parent here. Binding
     * uses the current offer, so a call before a successful load gives views that are not filled
     * and have no click or impression handling.
     */
    @Override
    public View createPanelView(ViewGroup view, boolean isForTest, int layoutId) {
        LayoutInflater layoutInflater = LayoutInflater.from(view != null ? view.getContext() : this.context);
        int layoutId2 = R.layout.native_ad_container;
        ViewGroup container = (ViewGroup) layoutInflater.inflate(layoutId2, view, false);
        View inflate = layoutInflater.inflate(layoutId, container, false);
        ViewGroup.LayoutParams inflateParams = inflate.getLayoutParams();
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (view != null && params != null && inflateParams != null) {
            params.width = inflateParams.width;
            params.height = inflateParams.height;
        }
        container.addView(inflate);
        bindViews(offer, container, isForTest);
        return container;
    }

    @Override
    public String getId() {
        return adId;
    }

    @Override
    public String getType() {
        return placement.getTypeName();
    }

    @Override
    public boolean isPreloadReady() {
        return false;
    }

    @Override
    public String getPlacement() {
        return NativeAdUtils.extractId(this);
    }

    @Override
    public boolean isInAllView() {
        return false;
    }

    @Override
    public JSONObject getExtrasJson() {
        return extras;
    }
}
