package app.subscription.groups

import android.app.Application
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TimeProviderTest {

    /** The first x-server-ts sets the clock, which then runs on; later values are ignored. */
    @Test
    fun firstServerTimeSetsTheClockAndLaterOnesAreIgnored() {
        // The clock is process-wide: forget a server time that an earlier test's requests brought.
        TimeProvider::class.java.getDeclaredField("serverTimeMs").apply { isAccessible = true }.setLong(TimeProvider, 0L)
        assertFalse(TimeProvider.isSynced())
        val serverTime = 1_000_000_000_000L
        TimeProvider.setServerTime(serverTime)
        assertTrue(TimeProvider.isSynced())
        assertEquals(serverTime, TimeProvider.now())

        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        TimeProvider.setServerTime(5L)
        assertEquals(serverTime + 5_000L, TimeProvider.now())
        assertEquals(TimeProvider.now(), TimeProvider.currentTimeMillis())
        // Leave no 2001 clock behind for later tests.
        TimeProvider::class.java.getDeclaredField("serverTimeMs").apply { isAccessible = true }.setLong(TimeProvider, 0L)
    }
}
