package ad.vast;

/**
 * Maps enum ordinals to the case numbers used by switch statements on these enums.
 */
public final class EventSwitchMap {
    public static final int[] PLAYER_AD_EVENT_TYPES = new int[ads.player.PlayerAdEvent.Type.values().length];
    public static final int[] AD_REQUEST_EVENT_TYPES;

    static {
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.STARTED.ordinal()] = 1;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.FIRST_QUARTILE.ordinal()] = 2;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.MIDPOINT.ordinal()] = 3;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.THIRD_QUARTILE.ordinal()] = 4;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.COMPLETED.ordinal()] = 5;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.PAUSED.ordinal()] = 6;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.RESUMED.ordinal()] = 7;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.SKIPPED.ordinal()] = 8;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.SKIPPABLE_STATE_CHANGED.ordinal()] = 9;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.LOADED.ordinal()] = 10;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.AD_BUFFERING.ordinal()] = 11;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.CREATIVE_VIEW.ordinal()] = 12;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.MUTE.ordinal()] = 13;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.UNMUTE.ordinal()] = 14;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.PLAYER_EXPANDED.ordinal()] = 15;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.PLAYER_COLLAPSED.ordinal()] = 16;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.CLICKED.ordinal()] = 17;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.COMPANION_CLICKED.ordinal()] = 18;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.AD_BREAK_STARTED.ordinal()] = 19;
        PLAYER_AD_EVENT_TYPES[ads.player.PlayerAdEvent.Type.AD_BREAK_ENDED.ordinal()] = 20;
        AD_REQUEST_EVENT_TYPES = new int[ads.tracking.AdRequestEvent.Type.values().length];
        AD_REQUEST_EVENT_TYPES[ads.tracking.AdRequestEvent.Type.VMAP_REQUESTED.ordinal()] = 1;
        AD_REQUEST_EVENT_TYPES[ads.tracking.AdRequestEvent.Type.VMAP_SUCCESS.ordinal()] = 2;
        AD_REQUEST_EVENT_TYPES[ads.tracking.AdRequestEvent.Type.VMAP_FAIL.ordinal()] = 3;
        AD_REQUEST_EVENT_TYPES[ads.tracking.AdRequestEvent.Type.VAST_REQUESTED.ordinal()] = 4;
        AD_REQUEST_EVENT_TYPES[ads.tracking.AdRequestEvent.Type.VAST_SUCCESS.ordinal()] = 5;
        AD_REQUEST_EVENT_TYPES[ads.tracking.AdRequestEvent.Type.VAST_FAIL.ordinal()] = 6;
        AD_REQUEST_EVENT_TYPES[ads.tracking.AdRequestEvent.Type.DFP_MX_RULES_MISMATCH_ERROR.ordinal()] = 7;
    }
}
