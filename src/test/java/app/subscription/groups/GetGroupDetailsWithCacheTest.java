/*
 * Checks GetGroupDetailsWithCache in two phases. First, one fetch runs while a BackendServer is up
 * and BackendRedirect points at it. Then the server is stopped and the redirect cleared, and two
 * more fetches run with no backend. Successes and errors go into one shared list. The test expects
 * the premium group from the live call, the ad-free group served without a backend after only the
 * premium group was fetched, and an error for an unknown group.
 */
package app.subscription.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvonex.videoplayer.tv.login.LoginFlowTest;
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.SubscriptionGroupBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.net.BackendRedirect;
import stubs.server.BackendServer;

/** A group's plans from /v1/svod/subscribe/groups, from the cache once the backend is gone; an unknown group is an error. */
@RunWith(RobolectricTestRunner.class)
public class GetGroupDetailsWithCacheTest {

    /**
     * Each callback must return kotlin.Unit to satisfy the Kotlin function type, so this helper
     * adds the value and returns Unit.INSTANCE.
     */
    private static kotlin.Unit add(List<Object> results, Object result) {
        results.add(result);
        return kotlin.Unit.INSTANCE;
    }

    @Test
    public void groupPlansFromTheBackendThenFromTheCache() throws Exception {
        BackendServer server = BackendServer.start(0);
        // Setting the property sends the fetch to this server's base URL.
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        List<Object> results = new ArrayList<>();
        try {
            GetGroupDetailsWithCache.Companion.create(r -> add(results, r), e -> add(results, e))
                    .fetchGroupDetails(RuntimeEnvironment.getApplication(), "grp_premium");
            LoginFlowTest.settle(2000);
        } finally {
            // Stopping the server and clearing the property in finally leave the later fetches
            // with no backend to reach.
            server.stop();
            System.clearProperty(BackendRedirect.PROPERTY);
        }
        GetGroupDetailsWithCache.Companion.create(r -> add(results, r), e -> add(results, e))
                .fetchGroupDetails(RuntimeEnvironment.getApplication(), "grp_adfree");
        GetGroupDetailsWithCache.Companion.create(r -> add(results, r), e -> add(results, e))
                .fetchGroupDetails(RuntimeEnvironment.getApplication(), "grp_none");
        LoginFlowTest.settle(2000);

        // Passing the list as the message shows what arrived if the count is wrong. Three entries
        // mean each fetch reported exactly once.
        assertEquals(results.toString(), 3, results.size());
        SubscriptionGroupBean premium = (SubscriptionGroupBean) results.get(0);
        assertEquals("Premium", premium.getName());
        assertEquals(2, premium.getPlans().size());
        // The two cached fetches run side by side, so their order is free.
        Object adFree = results.get(1) instanceof SubscriptionGroupBean ? results.get(1) : results.get(2);
        assertEquals("Ad Free", ((SubscriptionGroupBean) adFree).getName());
        // Whichever slot is not the ad-free group must hold the unknown group's error, a
        // NullPointerException.
        assertTrue(results.get(adFree == results.get(1) ? 2 : 1) instanceof NullPointerException);
    }
}
