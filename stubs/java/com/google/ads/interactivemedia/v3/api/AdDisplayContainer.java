// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdDisplayContainer (the SDK is not served by any registry).
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.Collection;

public interface AdDisplayContainer {
    ViewGroup getAdContainer();

    VideoAdPlayer getPlayer();

    Collection<CompanionAdSlot> getCompanionSlots();

    void setCompanionSlots(Collection<CompanionAdSlot> slots);

    void registerFriendlyObstruction(FriendlyObstruction obstruction);

    void unregisterAllFriendlyObstructions();

    void destroy();
}
