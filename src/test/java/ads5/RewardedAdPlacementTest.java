/*
 * Launches the home screen against a local BackendServer, asks the session's ad loader for the
 * rewarded placement at "ott/rewarded" and attaches a listener that records readiness and the
 * reward. The test then loads and shows the ad, dismisses its dialog as the viewer closing it, and
 * checks the reward's type and amount.
 */
package ads5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.test.core.app.ActivityScenario;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ads.core2.AdSessionHolder;
import ads.nativead.NativeAd;
import app.ads.AdStartTest;
import app.net.BackendRedirect;
import stubs.server.BackendServer;

/** The ad config's rewarded placement loads its ad; the viewer who watches it to the end gets the ad's reward. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class RewardedAdPlacementTest {
    private static BackendServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        // Resetting makes the launch build a fresh ad session from this server's config.
        AdStartTest.resetAdSession();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void watchedAdRewardsTheViewer() throws Exception {
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = LoginFlowTest.launch(scenario);
        try {
            // The cast fails the test with ClassCastException if the loader builds anything other
            // than a RewardedAdPlacement for this URI.
            RewardedAdPlacement placement = (RewardedAdPlacement) AdSessionHolder.getSession().getAdLoader().loadAd(Uri.parse("ott/rewarded"));
            // One-element arrays let the anonymous listener write results that the test reads
            // afterward.
            boolean[] ready = new boolean[1];
            RewardItem[] reward = new RewardItem[1];
            // The listener is added before load(), so neither onAdReady nor onUserRewarded can
            // fire unseen.
            placement.addListener(new GenericRewardedListener<RewardedAd>() {
                @Override
                public void onAdReady(RewardedAd ad, NativeAd nativeAd) {
                    ready[0] = true;
                }

                @Override
                public void onUserRewarded(RewardedAd ad, NativeAd wrappedAd, RewardItem rewardItem) {
                    reward[0] = rewardItem;
                }
            });
            assertTrue(placement.load());
            // Waits up to 100 settles of 50 ms, about 5 s, for onAdReady. Readiness is not
            // asserted; show() returning false catches a load that never finished.
            for (int i = 0; i < 100 && !ready[0]; i++) LoginFlowTest.settle(50);
            assertTrue(placement.show(home));
            // The viewer closes the ad after watching it.
            ShadowDialog.getLatestDialog().dismiss();
            // Gives the dismissal 500 ms to deliver onUserRewarded before reward[0] is read.
            LoginFlowTest.settle(500);
            assertEquals("coins", reward[0].getType());
            assertEquals(10, reward[0].getAmount());
        } finally {
            scenario[0].close();
        }
    }
}
