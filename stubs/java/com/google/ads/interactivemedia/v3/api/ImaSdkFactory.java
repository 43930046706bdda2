// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.ImaSdkFactory (the SDK is not served by any registry).
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    private ImaSdkFactory() {}

    public static ImaSdkFactory getInstance() { return INSTANCE; }

    public ImaSdkSettings createImaSdkSettings() { return new ImaSdkSettings(); }

    public AdsRenderingSettings createAdsRenderingSettings() { return new AdsRenderingSettings(); }

    public AdsRequest createAdsRequest() { return new AdsRequest(); }

    public CompanionAdSlot createCompanionAdSlot() { return new CompanionAdSlot(); }

    /**
     * The Context goes unused here, while the SDK's loader needs it.
     */
    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, AdDisplayContainer container) {
        return new ImaAdsLoaderImpl(settings == null ? new ImaSdkSettings() : settings, container);
    }

    public static AdDisplayContainer createAdDisplayContainer(final ViewGroup container, final VideoAdPlayer player) {
        return new AdDisplayContainer() {
            private Collection<CompanionAdSlot> slots = new ArrayList<>();
            private final List<FriendlyObstruction> obstructions = new ArrayList<>();

            @Override
            public ViewGroup getAdContainer() { return container; }

            @Override
            public VideoAdPlayer getPlayer() { return player; }

            @Override
            public Collection<CompanionAdSlot> getCompanionSlots() { return slots; }

            @Override
            public void setCompanionSlots(Collection<CompanionAdSlot> companionSlots) {
                slots = companionSlots == null ? new ArrayList<>() : companionSlots;
            }

            // Obstructions are only kept in a list here; the SDK hands them to its Open
            // Measurement viewability checks.
            @Override
            public void registerFriendlyObstruction(FriendlyObstruction obstruction) { obstructions.add(obstruction); }

            @Override
            public void unregisterAllFriendlyObstructions() { obstructions.clear(); }

            @Override
            public void destroy() {
                obstructions.clear();
                player.release();
            }
        };
    }

    public FriendlyObstruction createFriendlyObstruction(final View view, final FriendlyObstructionPurpose purpose, final String reason) {
        return new FriendlyObstruction() {
            @Override
            public View getView() { return view; }

            @Override
            public FriendlyObstructionPurpose getPurpose() { return purpose; }

            @Override
            public String getDetailedReason() { return reason; }
        };
    }
}
