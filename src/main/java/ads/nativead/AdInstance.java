package ads.nativead;

import app.ads5.BlockTimer;

/**
 * A loaded-ad placement that tells whether its current ad was seen and gives the retry policy
 * that blocks its requests after a no-fill.
 */
public interface AdInstance {
    boolean isImpressed();

    BlockTimer getRetryPolicy();
}
