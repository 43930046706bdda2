package app.ads5;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * After a no-fill, an ad id is blocked from new requests for its no-fill timeout; a successful
 * load lifts the block. A timeout of 0 or less never blocks. Timers are kept per id, so every
 * placement of one ad id shares the same block.
 */
public class BlockTimer {

    private static final Map<String, BlockTimer> timers = new HashMap<>();

    private final String id;
    private final long timeoutMillis;
    private long blockedUntil;

    private BlockTimer(String id, long timeoutSec) {
        this.id = id;
        this.timeoutMillis = timeoutSec * 1000L;
    }

    /** The timeout of the first create for an id is kept. */
    public static synchronized BlockTimer create(String id, long timeoutSec) {
        BlockTimer timer = timers.get(id);
        if (timer == null) {
            timer = new BlockTimer(id, timeoutSec);
            timers.put(id, timer);
        }
        return timer;
    }

    /** Called on a no-fill: blocks the id for the timeout from now. */
    public synchronized void block() {
        if (timeoutMillis > 0) {
            blockedUntil = SystemClock.elapsedRealtime() + timeoutMillis;
        }
    }

    /** Called on a successful load. */
    public synchronized void reset() {
        blockedUntil = 0;
    }

    public synchronized boolean isBlocked() {
        return blockedUntil > SystemClock.elapsedRealtime();
    }

    /** The time left, for logs, such as "42s". */
    public synchronized String describe() {
        long left = Math.max(0, blockedUntil - SystemClock.elapsedRealtime());
        return (left / 1000) + "s";
    }
}
