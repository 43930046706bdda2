// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose (the SDK is not served by any registry).
package com.google.ads.interactivemedia.v3.api;

public enum FriendlyObstructionPurpose { VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER }
