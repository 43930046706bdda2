/*
 * Drives the scan-and-pay screen for a logged-in user who has no plan, against a local
 * BackendServer that the app reaches through the BackendRedirect system property. The user is
 * logged in by fetching a login code, confirming it as u1 on the server's stub endpoint and saving
 * the profile that the status call returns. Then the test finds the ScanAndPayFragment, decodes
 * its QR bitmap and clicks Refresh twice, granting the plan on the server between the clicks. The
 * teardown undoes the property, the server, the user data and the subscription, so the next test
 * starts logged out.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.homev2.ui.HomeFragmentV2;
import com.torvonex.videoplayer.tv.login.LoginFlowTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import app.media.info.ApiUtil;
import app.media.info.AppUserManager;
import app.net.BackendRedirect;
import app.subscription.SubscriptionStore;
import app.util3.AppInfo;
import stubs.server.BackendServer;

/**
 * A logged-in user without a plan sees the plan page's QR with its tracking parameters;
 * the status (Refresh polls at once) keeps waiting until the stand-in has the plan, then the
 * congratulation shows with Continue focused, and its countdown returns to the home tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ScanAndPayTest {
    private BackendServer server;

    @After
    public void stopBackend() {
        // Clearing the property sends later requests back to the app's normal backend URL instead
        // of this test's server.
        System.clearProperty(BackendRedirect.PROPERTY);
        server.stop();
        // Both the saved profile and the granted plan live in shared singletons, so they are
        // cleared here or the next launch would start logged in and subscribed.
        AppInfo.clearUserData();
        SubscriptionStore.INSTANCE.clearSubscription();
    }

    /**
     * Copies the ImageView's bitmap into an ARGB int array and hands it to ZXing as luminance,
     * binarized by HybridBinarizer and decoded with TRY_HARDER. If no code is found, ZXing throws
     * and the test fails. The casts hold only while qr_image shows a BitmapDrawable.
     */
    private static String qr(View v) throws Exception {
        Bitmap b = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void qrThenWaitsUntilThePlanIsPaidThenCongratulates() throws Exception {
        // Port 0 lets the OS pick a free port; baseUrl carries that port into the redirect
        // property.
        server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        // Cleared before login so the user starts with no plan, which is the case the pay screen
        // exists for.
        SubscriptionStore.INSTANCE.clearSubscription();
        // The code JSON supplies both "code" and "token". Posting the code with userId=u1 to the
        // confirm stub lets the status request with the token return u1's profile.
        JSONObject code = new JSONObject(ApiUtil.getString("https://api.tvapp.example/v1/tv/login/code"));
        LoginFlowTest.stub(server, "POST", "/stub/confirm?userId=u1&code=" + code.getString("code"));
        AppUserManager.instance.saveProfile(new JSONObject(ApiUtil.getString(
                "https://api.tvapp.example/v1/tv/login/status?token=" + code.getString("token"))), true);

        // A one-element array lets LoginFlowTest.launch hand back the scenario, so the finally
        // block can close it.
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = LoginFlowTest.launch(scenario);
        try {
            Fragment pay = LoginFlowTest.open(home, 1).getChildFragmentManager().findFragmentByTag("ScanAndPayFragment");
            // Gives the fragment 1.5 s to load and draw the QR before the bitmap is decoded.
            LoginFlowTest.settle(1500);
            View v = pay.getView();
            String link = qr(v);
            // The link must carry utm_source=sap_ plus three non-empty parts, each free of '_' and
            // '&'. For example, sap_a_b_c matches and sap_a_b does not. Passing link as the
            // message shows the decoded text on failure.
            assertTrue(link, link.matches("https://videoshop\\.example/svod\\?action=svod_buy&utm_source=sap_[^_&]+_[^_&]+_[^_&]+&external=1"));

            // The first Refresh comes before the server has a plan, so the scan layout stays and
            // the congratulation stays hidden.
            v.findViewById(R.id.bt_refresh).performClick();
            LoginFlowTest.settle(1500);
            assertEquals(View.VISIBLE, v.findViewById(R.id.scan_pay_cl).getVisibility());
            assertEquals(View.GONE, v.findViewById(R.id.congratulation_screen_cl).getVisibility());

            // Grants grp_premium to u1 on the server; only the Refresh after this should find the
            // plan.
            LoginFlowTest.stub(server, "POST", "/stub/subscription?userId=u1&group=grp_premium");
            v.findViewById(R.id.bt_refresh).performClick();
            LoginFlowTest.settle(1500);
            assertEquals(View.VISIBLE, v.findViewById(R.id.congratulation_screen_cl).getVisibility());
            assertTrue(AppUserManager.instance.hasActiveSubscription());
            // Continue holds the focus (the menu stays shut) and the 5 s countdown returns to the home tab.
            assertTrue(v.findViewById(R.id.bt_continue_watch).isFocused());
            // Waits 6.5 s, which is 1.5 s beyond the 5 s countdown, so the return to the home tab
            // has happened.
            LoginFlowTest.settle(6500);
            assertTrue(LoginFlowTest.browse(home).getMainFragment() instanceof HomeFragmentV2);
        } finally {
            // Closing in finally destroys the activity even when an assertion fails.
            scenario[0].close();
        }
    }
}
