/*
 * Base for the app's fragment activities. Every instance runs fullscreen without a title, logs
 * each lifecycle step, is registered with TVApp from onCreate until onDestroy, and saves the
 * current time on each onStart. Protected hooks let subclasses turn on width-based density
 * scaling, skip the ViewCache started in onCreate and served as the ItemHost delegate, and shape
 * the page info parsed lazily from the intent. Density state is static, so the original metrics
 * are captured once per process and shared by all activities.
 */
package app.base;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import app.util3.AppPrefs;
import app.recycler.ItemDelegate;
import app.recycler.ItemHost;
import app.tracking.FromFactory;
import app.tracking.FromInfo;
import app.tracking.PlaybackParams;
import app.view.cache.ViewCache;

import com.torvonex.videoplayer.tv.TVApp;

public abstract class BaseActivity extends FragmentActivity implements ItemHost {
    /**
     * Original application metrics, captured the first time scaling runs; a baseDensity of 0 means
     * nothing has been captured yet.
     */
    private static float baseDensity;
    private static float baseScaledDensity;
    private static int baseDensityDpi;
    private ViewCache lifecycleHelper;
    private LayoutInflater inflater;
    private PlaybackParams pageInfo;
    /**
     * Set on the first getPageInfo call, so the intent is parsed only once even when the result is
     * null.
     */
    private boolean pageInfoResolved;

    public PlaybackParams getPageInfo() {
        // Takes the list from the intent, falls back to an empty list only when
        // shouldUseDefaultPageInfo allows it, and then applies any FromInfo override. With both
        // hooks at their defaults and no data in the intent, the result stays null.
        if (!pageInfoResolved) {
            pageInfoResolved = true;
            pageInfo = FromFactory.listFromIntent(getIntent());
            if (pageInfo == null && shouldUseDefaultPageInfo()) {
                pageInfo = FromFactory.createEmptyList();
            }
            if (pageInfo != null) {
                // This local shadows the field, so the next lines use this.pageInfo to reach the
                // field.
                FromInfo pageInfo = getPageInfoOverride();
                if (pageInfo != null) {
                    this.pageInfo = this.pageInfo.withFromInfo(pageInfo);
                }
            }
        }
        return pageInfo;
    }

    /**
     * Writes the stored base values back into both the application and activity metrics. It
     * depends on scaleDisplayDensity having run first, because until then the stored values are 0.
     */
    protected void restoreDensity() {
        DisplayMetrics appMetrics = getApplication().getResources().getDisplayMetrics();
        appMetrics.densityDpi = baseDensityDpi;
        appMetrics.scaledDensity = baseScaledDensity;
        appMetrics.density = baseDensity;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        displayMetrics.densityDpi = baseDensityDpi;
        displayMetrics.scaledDensity = baseScaledDensity;
        displayMetrics.density = baseDensity;
    }

    /**
     * Makes the screen 640 dp wide whatever its pixel width, and keeps the user's font ratio.
     * Example: width 1920 px gives density 3.0 and densityDpi 480. With base density 2.0 and base
     * scaled density 2.2, scaledDensity becomes 1.1 × 3.0 = 3.3.
     */
    public void scaleDisplayDensity(Activity activity, Application application) {
        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        // The first call captures the originals and registers the font listener; later calls reuse
        // the stored values and skip registering again.
        if (baseDensity == 0.0f) {
            baseDensity = displayMetrics.density;
            baseScaledDensity = displayMetrics.scaledDensity;
            baseDensityDpi = displayMetrics.densityDpi;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration configuration) {
                    // A font-scale change refreshes the stored scaled density from the
                    // application's current metrics, so later scaling follows the new font size.
                    if (configuration != null && configuration.fontScale > 0.0f) {
                        baseScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {
                }
            });
        }
        float newDensity = ((float) displayMetrics.widthPixels) / 640.0f;
        float newScaledDensity = (baseScaledDensity / baseDensity) * newDensity;
        // 160 dpi is Android's baseline at which density is 1.0, so densityDpi stays consistent
        // with the new density.
        int newDensityDpi = (int) (160.0f * newDensity);
        displayMetrics.density = newDensity;
        displayMetrics.scaledDensity = newScaledDensity;
        displayMetrics.densityDpi = newDensityDpi;
        // The activity's Resources hold their own DisplayMetrics, so they get the same values as
        // the application's.
        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = newDensity;
        activityDisplayMetrics.scaledDensity = newScaledDensity;
        activityDisplayMetrics.densityDpi = newDensityDpi;
    }

    @Override // app.recycler.ItemHost
    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On by default; getDelegate returns this helper, so it is null when a subclass turns the
        // helper off or after onDestroy.
        if (usesLifecycleHelper()) {
            lifecycleHelper = new ViewCache(this);
            lifecycleHelper.start();
        }
        // Window features must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.v("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onCreate()");
        // Runs in onCreate, so a subclass that calls super first inflates its layout with the
        // scaled metrics.
        if (shouldScaleDisplayDensity()) {
            scaleDisplayDensity(this, getApplication());
        }

        // Paired with removeActivity in onDestroy.
        TVApp.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the reference after clearing makes getDelegate return null once the activity is
        // destroyed.
        if (lifecycleHelper != null) {
            lifecycleHelper.clearCache();
            lifecycleHelper = null;
        }
        TVApp.removeActivity(this);
        Log.v("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onDestroy()");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onPause()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onRestart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onResume()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onStart()");
        // Overwritten on every onStart, so it records the latest return to the foreground, not
        // only the first launch.
        AppPrefs.saveStartAppTime(this, System.currentTimeMillis());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onStop()");
    }

    @Override
    public void setLayoutInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public ItemDelegate getDelegate() {
        return lifecycleHelper;
    }

    /**
     * Hook: when true, onCreate applies scaleDisplayDensity.
     */
    protected boolean shouldScaleDisplayDensity() {
        return false;
    }

    /**
     * Hook: when true, getPageInfo falls back to an empty list when the intent has no page info.
     */
    protected boolean shouldUseDefaultPageInfo() {
        return false;
    }

    /**
     * Hook: returning false skips the ViewCache, leaving getDelegate null.
     */
    protected boolean usesLifecycleHelper() {
        return true;
    }

    /**
     * Hook: a non-null value is merged into the resolved page info through withFromInfo.
     */
    protected FromInfo getPageInfoOverride() {
        return null;
    }
}
