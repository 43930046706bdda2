// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.FriendlyObstruction (the SDK is not served by any registry).
package com.google.ads.interactivemedia.v3.api;

import android.view.View;

public interface FriendlyObstruction {
    View getView();

    FriendlyObstructionPurpose getPurpose();

    String getDetailedReason();
}
