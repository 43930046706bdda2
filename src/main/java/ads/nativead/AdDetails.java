package ads.nativead;

import ads.core.AdError2;
import app.ads5.BlockTimer;

/**
 * An ad loaded through an SDK request: the SDK's callbacks and the timer that blocks its id after
 * a no-fill.
 */
public interface AdDetails {
    void onAdLoaded();

    void onAdFailed(AdError2 error);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();

    BlockTimer getBlockTimer();
}
