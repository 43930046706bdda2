/*
 * Checks paid and ad-free decisions against subscriptions served by a local backend. Before each
 * test, the logged-in profile is built through the login flow: fetch a code, stub its confirmation
 * for user u1, then save the profile from the status call. The subscription store is cleared
 * before and after, and user data after, so no state carries between runs. Each subscribe() step
 * stubs a group for u1 and refreshes, and verdict() reports all four decisions as one string.
 */
package com.torvonex.videoplayer.tv.subscriptions;

import static org.junit.Assert.assertEquals;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.adfree.AdFreeChecker;
import app.media.info.ApiUtil;
import app.media.info.AppUserManager;
import app.net.BackendRedirect;
import app.resource2.VideoResource;
import app.subscription.SubscriptionStore;
import app.subscription.refresh.SubscriptionStatusRefresher;
import app.util3.AppInfo;
import stubs.server.BackendServer;

/**
 * A paid item (svod.groupIds) is refused without an active subscription of one of its
 * groups and allowed with one; an item's ad-free groups skip ads only for their subscribers.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionCheckerTest {
    private BackendServer server;

    @Before
    public void logIn() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        // Clears any subscription left in the shared store, so the first verdict sees none.
        SubscriptionStore.INSTANCE.clearSubscription();
        JSONObject code = new JSONObject(ApiUtil.getString("https://api.tvapp.example/v1/tv/login/code"));
        // Confirms the fetched code for user u1 on the server, so the status call that follows
        // returns a profile.
        LoginFlowTest.stub(server, "POST", "/stub/confirm?userId=u1&code=" + code.getString("code"));
        AppUserManager.instance.saveProfile(new JSONObject(ApiUtil.getString(
                "https://api.tvapp.example/v1/tv/login/status?token=" + code.getString("token"))), true);
    }

    @After
    public void stop() {
        System.clearProperty(BackendRedirect.PROPERTY);
        server.stop();
        AppInfo.clearUserData();
        SubscriptionStore.INSTANCE.clearSubscription();
    }

    private static VideoResource movie(String id) throws Exception {
        JSONObject detail = new JSONObject(ApiUtil.getString("https://api.streamapp.example/v1/detail/movie_film/" + id));
        return (VideoResource) OnlineResource.from(detail.getJSONObject("profile"));
    }

    /**
     * Stubs a subscription to the group for u1, refreshes the status, then waits 1500 ms for the
     * refresh to finish.
     */
    private void subscribe(String group) throws Exception {
        LoginFlowTest.stub(server, "POST", "/stub/subscription?userId=u1&group=" + group);
        new SubscriptionStatusRefresher().refresh();
        LoginFlowTest.settle(1500);
    }

    /**
     * Order: paid needs a plan, free needs a plan, ad-free item skips ads, paid item skips ads.
     */
    private static String verdict(VideoResource paid, VideoResource free, VideoResource adFree) {
        SubscriptionChecker svod = SubscriptionChecker.getInstance();
        return svod.requiresSubscription(paid) + " " + svod.requiresSubscription(free) + " "
                + AdFreeChecker.getInstance().isAdFree(adFree) + " " + AdFreeChecker.getInstance().isAdFree(paid);
    }

    @Test
    public void paidItemNeedsAPlanOfItsGroupAndAdFreeOnlyForItsSubscribers() throws Exception {
        VideoResource paid = movie("m_copper"), free = movie("m_river"), adFree = movie("m_signal");
        // With no subscription, only the paid item needs a plan, and no item skips ads.
        assertEquals("true false false false", verdict(paid, free, adFree));
        subscribe("grp_adfree");
        // grp_adfree makes only the ad-free item skip ads; the paid item still needs a plan.
        assertEquals("true false true false", verdict(paid, free, adFree));
        subscribe("grp_premium");
        // With grp_premium the paid item is allowed, and the expected string has no item skipping
        // ads.
        assertEquals("false false false false", verdict(paid, free, adFree));
    }
}
