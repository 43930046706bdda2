/*
 * Checks RetryActivity's offline flow end to end under Robolectric. online() sets or clears the
 * shadow ConnectivityManager's active network. open() has the caller start RetryActivity with a
 * listener that appends to a shared log, then builds the activity from the recorded intent. The
 * test toggles connectivity between presses and reads the log, so the callback order is checked as
 * well as the outcomes.
 */
package com.torvonex.videoplayer.tv.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.torvonex.videoplayer.television.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Offline, the caller opens RetryActivity; Retry with no network shows the toast and stays,
 * Retry once online runs the caller's action and closes, Back runs the caller's back action.
 */
@RunWith(RobolectricTestRunner.class)
public class RetryActivityTest {

    /**
     * Null active network info means no network, which is the offline case here.
     */
    private static void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * The log is shared across both openings, so the second one's callback is appended after the
     * first's.
     */
    private static RetryActivity open(Activity caller, StringBuilder log) {
        RetryActivity.start(caller, new RetryListener() {
            @Override
            public void onRetry() {
                log.append("retry;");
            }

            @Override
            public void onBackPressed() {
                log.append("back;");
            }
        });
        // start() only records the intent on the caller's shadow; the activity is then built by
        // hand from that intent.
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(RetryActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, so focus and click handling are live.
        return Robolectric.buildActivity(RetryActivity.class, started).setup().get();
    }

    @Test
    public void retryRunsTheActionOnlyWhenOnlineAndBackRunsTheBackAction() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder log = new StringBuilder();
        online(false);
        RetryActivity retry = open(caller, log);
        // Retry must hold focus at open, so a remote's center key reaches it with no navigation.
        assertTrue(retry.findViewById(R.id.tv_retry).isFocused());
        // The center key is sent as a down/up pair, the way a remote delivers a press.
        retry.findViewById(R.id.tv_retry).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        retry.findViewById(R.id.tv_retry).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(retry.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(retry.isFinishing());
        // Offline, the retry callback must not run: the log stays empty.
        assertEquals("", log.toString());

        online(true);
        retry.findViewById(R.id.tv_retry).performClick();
        assertTrue(retry.isFinishing());
        assertEquals("retry;", log.toString());

        // A fresh RetryActivity is opened because the first one finished after the successful
        // retry.
        retry = open(caller, log);
        retry.onBackPressed();
        assertTrue(retry.isFinishing());
        assertEquals("retry;back;", log.toString());
    }
}
