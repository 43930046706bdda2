/*
 * Checks that a MediationLoader added to an AdRequestLoader rewrites the ad tag with its
 * header-bid targeting. roll builds the bidder from a Pubmatic JSON config and show metadata,
 * loads it, starts the request, and pumps the main looper until the callback delivers a response.
 * The test runs it once with a valid ad unit and once with an empty one.
 */
package ads.bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ads.playback.AdsResponse;
import ads6.PubmaticConfig;
import app.ads6.AdRequestLoader;
import stubs.server.BackendTest;

/**
 * As the player builds a roll's ad request, the header bid fetched from the stand-in puts
 * its targeting into the tag's cust_params; a bid that can't be had leaves the tag as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationLoaderTest extends BackendTest {
    /**
     * The tag already has cust_params=kidsmode%3D0, which decodes to kidsmode=0. Any bid targeting
     * therefore has to follow it after an '&' in the same parameter.
     */
    private static final String TAG = "https://ads.example/v1/ads/vmap?vid=m_signal&cust_params=kidsmode%3D0";
    private AdsResponse roll(String pubmatic) throws Exception {
        Map<String, String> show = new HashMap<>();
        show.put("showname", "Lost Signal");
        show.put("genre", "Drama");
        MediationLoader bid = new MediationLoader(new PubmaticConfig(new JSONObject(pubmatic), 3000), show);
        bid.load(RuntimeEnvironment.getApplication());
        AdRequestLoader request = new AdRequestLoader(Uri.parse(TAG));
        request.addLoader(bid);
        AdsResponse[] result = new AdsResponse[1];
        request.startLoading(r -> result[0] = r);
        // Polls up to 100 times, each time sleeping 30 ms and then running 30 ms of main-looper
        // time, about 6 s at most. If no response arrives, null is returned and the caller's first
        // dereference fails.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
        }
        return result[0];
    }

    @Test
    public void bidTargetingJoinsTheTagsCustParams() throws Exception {
        AdsResponse won = roll("{\"enable\":true,\"pubId\":\"p77\",\"profileId\":3,\"adUnitId\":\"roll\"}");
        String cust = won.getAdTagUri().getQueryParameter("cust_params");
        assertTrue(cust, cust.startsWith("kidsmode=0&"));
        // Prefixing "?" turns the rest of cust_params into a query that Uri can parse. For
        // example, "kidsmode=0&pwtsid=p77-roll&pwtecp=2.50" leaves "?pwtsid=p77-roll&pwtecp=2.50".
        Uri targeting = Uri.parse("?" + cust.substring("kidsmode=0&".length()));
        assertEquals("p77-roll", targeting.getQueryParameter("pwtsid"));
        assertEquals("2.50", targeting.getQueryParameter("pwtecp"));
        assertEquals("m_signal", won.getAdTagUri().getQueryParameter("vid"));

        // An empty adUnitId gets no bid, so the tag must come back exactly equal to TAG.
        AdsResponse none = roll("{\"enable\":true,\"pubId\":\"p77\",\"profileId\":3,\"adUnitId\":\"\"}");
        assertEquals(TAG, none.getAdTagUri().toString());
    }
}
