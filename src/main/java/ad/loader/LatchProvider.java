/*
 * Lets implementers hand out a CountDownLatch for callers to coordinate on.
 */
package ad.loader;

import java.util.concurrent.CountDownLatch;

public interface LatchProvider {
    CountDownLatch getLatch();
}
