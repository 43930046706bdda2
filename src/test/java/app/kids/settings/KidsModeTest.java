/*
 * Drives the kids-mode screens of HomeActivity under Robolectric at a television-sized
 * configuration, using LoginFlowTest's launch, open, browse and settle helpers and the backend
 * server that BackendTest provides. Dialogs are found by walking the fragment manager, and PIN and
 * e-mail text is entered by clicking keys of the on-screen keyboard. Results are read back from
 * AppInfo, the menu's row headers, toasts and the requests or mails the server recorded.
 * TabSource's static instance is reset before and after each test so that tab data loaded in one
 * test does not leak into the next.
 */
package app.kids.settings;

import static com.torvonex.videoplayer.tv.login.LoginFlowTest.browse;
import static com.torvonex.videoplayer.tv.login.LoginFlowTest.launch;
import static com.torvonex.videoplayer.tv.login.LoginFlowTest.open;
import static com.torvonex.videoplayer.tv.login.LoginFlowTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.Row;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.homev2.ui.HomeFragmentV2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.AdUrlFactory;
import app.db.ContinueWatchDbUtils;
import app.flow.TabSource;
import app.home.HomeHeaderItem;
import app.media.info.ApiUtil;
import app.playback.ContinueWatchRecorder;
import app.util3.AppInfo;
import settings.SettingsPanelsTest;
import stubs.server.BackendTest;

/**
 * Kids Mode turned on with an age group and a new PIN shows the kids menu (its
 * request carries the age group as x-kids-mode, its ad tags kidsmode=1, its continue-watching keeps
 * that age group); changing the PIN and turning it off refuse a wrong PIN and take the right one.
 * Forgot PIN refuses an invalid e-mail and sends the PIN to a valid one through the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class KidsModeTest extends BackendTest {
    @Before
    public void prepare() throws Exception {
        ReflectionHelpers.setStaticField(TabSource.class, "instance", null);
    }

    @After
    public void cleanUp() {
        ReflectionHelpers.setStaticField(TabSource.class, "instance", null);
    }

    /**
     * Collects each menu row's header subtitle in order; the tests compare these ids with the
     * expected menu, for example Home, Settings, KidsMode, Exit while kids mode is on.
     */
    private static List<String> menu(HomeActivity home) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < browse(home).rowsAdapter.size(); i++) {
            ids.add(((HomeHeaderItem) ((Row) browse(home).rowsAdapter.get(i)).getHeaderItem()).getSubtitle());
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T dialog(HomeActivity home, Class<T> type) {
        List<Fragment> all = home.getSupportFragmentManager().getFragments();
        // Scans from the end so that the most recently added fragment of the type is returned when
        // older ones of that type are still attached; the test fails when none is found.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i))) return (T) all.get(i);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Types each character by clicking the keyboard child whose tv_char text equals it. Only
     * children currently laid out in the RecyclerView are searched, so a key that has no view
     * counts as missing and fails the assertion.
     */
    private static void type(Fragment dialog, String keys) throws InterruptedException {
        RecyclerView keyboard = dialog.getView().findViewById(R.id.keyboard);
        for (char key : keys.toCharArray()) {
            boolean found = false;
            for (int i = 0; i < keyboard.getChildCount() && !found; i++) {
                View child = keyboard.getChildAt(i);
                if (String.valueOf(key).contentEquals(((TextView) child.findViewById(R.id.tv_char)).getText())) {
                    child.performClick();
                    found = true;
                }
            }
            assertTrue("no key " + key, found);
            // A short settle after each key lets the click take effect before the next key is
            // looked up.
            settle(50);
        }
    }

    /**
     * The one-second settle after the click lets any dialog it opens or closes reach the fragment
     * manager before the caller searches it.
     */
    private static void click(Fragment f, int id) throws InterruptedException {
        f.getView().findViewById(id).performClick();
        settle(1000);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void turnedOnWithAgeAndPinShowsKidsTabsAndOffNeedsThePin() throws Exception {
        // The one-element array lets launch hand back the scenario it creates, so the finally
        // block can close it.
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = launch(scenario);
        try {
            // Before kids mode is on, menu position 9 opens the kids mode page.
            Fragment kids = open(home, 9);
            assertTrue(kids instanceof KidsModeFragment);
            click(kids, R.id.turn_on_kids_mode);
            ChooseAgeFragment age = dialog(home, ChooseAgeFragment.class);
            // age_b is the choice that later reads back from AppInfo as age range B.
            click(age, R.id.age_b);
            click(age, R.id.confirm);
            PinFragment pin = dialog(home, PinFragment.class);
            type(pin, "2468");
            click(pin, R.id.next);
            // The extra wait lets the menu and the tab reload finish before they are read.
            settle(2000);
            assertTrue(AppInfo.isKidsMode());
            assertEquals("B", AppInfo.getAgeRange());
            assertEquals(home.getString(R.string.kids_mode_turned_on), ShadowToast.getTextOfLatestToast());
            List<String> ids = menu(home);
            assertEquals(Arrays.asList("Home", "Settings", "KidsMode", "Exit"), ids);
            // The kids tab (/v1/tab/kidsmode) shows its rows.
            HomeFragmentV2 page = (HomeFragmentV2) browse(home).getMainFragment();
            assertEquals("Kids Movies", ((Row) page.rowsAdapter.get(0)).getHeaderItem().getName());
            assertEquals("B", SettingsPanelsTest.sentHeader(server, "/v1/tab/kidsmode", "x-kids-mode"));
            // Video ad tags say kids mode; continue-watching keeps the chosen age group's items only.
            assertTrue(Uri.parse(AdUrlFactory.appendAdTagParams(server.baseUrl() + "/v1/ads/vmap", "m_kite", null))
                    .getQueryParameter("cust_params").contains("&kidsmode=1"));
            // One resource from each card is saved to continue-watching: the fourth of home_new
            // and the first of kids_movies. Exactly one of them must come back from the kids list.
            for (String card : new String[] {"home_new", "kids_movies"}) { // m_river (13+), m_kite (B)
                JSONObject movie = new JSONObject(ApiUtil.getString("https://api.example/v1/card/" + card))
                        .getJSONArray("resources").getJSONObject(card.equals("home_new") ? 3 : 0);
                ContinueWatchRecorder.saveContinueWatch(OnlineResource.from(movie), 60000, 10000, null);
            }
            ContinueWatchDbUtils watched = ContinueWatchDbUtils.getInstance(home);
            List<OnlineResource> kept = watched.getKidsAgeContinueWatchs();
            assertEquals(1, kept.size());
            assertEquals("m_kite", kept.get(0).getId());

            // With kids mode on, the menu holds only four rows, so the kids page now sits at
            // position 2.
            kids = open(home, 2);
            // Changing the PIN asks for the current one first.
            click(kids, R.id.change_pin);
            pin = dialog(home, PinFragment.class);
            // A wrong current PIN shows the incorrect label and leaves the dialog open; four
            // clears then empty the four digits before the right PIN is typed.
            type(pin, "1111");
            click(pin, R.id.next);
            assertEquals(View.VISIBLE, pin.getView().findViewById(R.id.incorrect).getVisibility());
            for (int i = 0; i < 4; i++) click(pin, R.id.clear);
            type(pin, "2468");
            click(pin, R.id.next);
            // Once the current PIN is accepted, the same dialog takes the new PIN.
            type(pin, "1357");
            click(pin, R.id.next);
            assertEquals("1357", AppInfo.getPin());
            assertEquals(home.getString(R.string.pin_changed_successfully), ShadowToast.getTextOfLatestToast());
            // Turning kids mode off also asks for the PIN, now the changed one, and a wrong entry
            // must leave kids mode on.
            click(kids, R.id.change_kids_mode);
            pin = dialog(home, PinFragment.class);
            type(pin, "1111");
            click(pin, R.id.next);
            assertEquals(View.VISIBLE, pin.getView().findViewById(R.id.incorrect).getVisibility());
            assertTrue(AppInfo.isKidsMode());
            for (int i = 0; i < 4; i++) click(pin, R.id.clear);
            type(pin, "1357");
            click(pin, R.id.next);
            settle(2000);
            assertTrue(!AppInfo.isKidsMode());
            // Out of kids mode the full menu returns, headed by Login.
            assertEquals("Login", menu(home).get(0));
            // The kids list read outside kids mode still holds its item.
            kept = watched.getKidsAgeContinueWatchs();
            // Deleting everything before the assertions keeps these continue-watching rows from
            // outlasting the test, even when an assertion below fails.
            watched.deleteAll();
            assertEquals(1, kept.size());
            assertEquals("m_kite", kept.get(0).getId());
        } finally {
            scenario[0].close();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void forgotPinRefusesAnInvalidEmailAndMailsThePin() throws Exception {
        // A finished kids setup with a known PIN and age ranges is written straight into AppInfo,
        // so the forgot-PIN path starts without going through the age and PIN dialogs.
        AppInfo.setPin("2468");
        AppInfo.setAgeRange("A,B,C");
        AppInfo.setKidsSetupDone(true);
        ActivityScenario<HomeActivity>[] scenario = new ActivityScenario[1];
        HomeActivity home = launch(scenario);
        try {
            Fragment kids = open(home, 9);
            // change_pin opens the PIN dialog, and its forgot_pin button leads to the e-mail
            // dialog.
            click(kids, R.id.change_pin);
            click(dialog(home, PinFragment.class), R.id.forgot_pin);
            KidsEmailFragment email = dialog(home, KidsEmailFragment.class);
            type(email, "a@b");
            click(email, R.id.okay);
            assertEquals(View.VISIBLE, email.getView().findViewById(R.id.incorrect_email).getVisibility());

            // A refused address leaves the input empty, so the valid address is typed from
            // scratch.
            assertEquals("", ((TextView) email.getView().findViewById(R.id.input_email)).getText().toString());
            type(email, "a@b.co");
            click(email, R.id.okay);
            settle(1000);
            // Reads the mails recorded by the server's mails endpoint; the first item must hold
            // the typed address and the PIN set at the start of the test.
            try (InputStream in = new URL(server.baseUrl() + "/stub/mails").openStream()) {
                JsonObject mail = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
                assertEquals("a@b.co", mail.get("mail").getAsString());
                assertEquals("2468", mail.get("code").getAsString());
            }
            assertEquals(home.getString(R.string.check_email), ShadowToast.getTextOfLatestToast());
        } finally {
            scenario[0].close();
        }
    }
}
