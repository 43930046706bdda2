/*
 * Builds the launch intent from the manifest's leanback launcher entry, starts HomeActivity with
 * ActivityScenario, and inspects the browse container's fragment on the main thread.
 */
package com.torvonex.videoplayer.tv.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ActivityScenario;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.homev2.ui.MxBrowseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start: the TV launcher's intent opens HomeActivity, which shows the left-menu browse
 * fragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomeActivityTest {

    @Test
    public void leanbackLauncherOpensHomeWithBrowseFragment() {
        // getLeanbackLaunchIntentForPackage returns null when no activity of the package declares
        // the leanback launcher category.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLeanbackLaunchIntentForPackage("com.torvonex.videoplayer.television");
        assertNotNull("LEANBACK_LAUNCHER activity declared in the manifest", launch);
        // try-with-resources closes the scenario, so the activity is torn down even when an
        // assertion fails.
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(launch)) {
            assertEquals(Lifecycle.State.RESUMED, scenario.getState());
            scenario.onActivity(activity -> {
                // Fragment transactions committed during launch can still be queued on the main
                // looper; idling it first attaches the browse fragment before the lookup.
                ShadowLooper.idleMainLooper();
                Fragment browse = activity.getSupportFragmentManager().findFragmentById(R.id.browse_container);
                assertTrue(browse instanceof MxBrowseFragment);
                assertTrue(browse.isAdded());
            });
        }
    }
}
