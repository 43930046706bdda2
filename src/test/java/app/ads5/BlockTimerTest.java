/*
 * Exercises BlockTimer's no-fill blocking by advancing the Robolectric main looper's clock. The
 * plain Application keeps the app's own start-up out of the test. Timers are shared per id, so
 * each test uses its own id.
 */
package app.ads5;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

/** No-fill blocking of an ad id: blocked for its timeout after a no-fill, lifted by a load. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlockTimerTest {

    @Test
    public void noFillBlocksUntilTimeoutOrSuccess() {
        BlockTimer timer = BlockTimer.create("unit-a", 30);
        assertFalse(timer.isBlocked());
        timer.block();
        assertTrue(timer.isBlocked());
        // create returns the existing timer for an id already in use. The later 29 s check shows
        // the original 30 s timeout still applies, not the 5 s passed here.
        assertSame(timer, BlockTimer.create("unit-a", 5));

        // After 29 s the block still holds, and after 31 s in total it has lifted, so expiry falls
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(timer.isBlocked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(timer.isBlocked());

        timer.block();
        // reset lifts a fresh block at once, without waiting for the timeout.
        timer.reset();
        assertFalse(timer.isBlocked());
    }

    @Test
    public void zeroTimeoutNeverBlocks() {
        // With a timeout of 0, block() leaves the id unblocked.
        BlockTimer timer = BlockTimer.create("unit-b", 0);
        timer.block();
        assertFalse(timer.isBlocked());
    }
}
