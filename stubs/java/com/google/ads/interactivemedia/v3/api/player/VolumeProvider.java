// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.player.VolumeProvider (the SDK is not served by any registry).
package com.google.ads.interactivemedia.v3.api.player;

public interface VolumeProvider {
    int getVolume();
}
