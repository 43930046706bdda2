/*
 * Holds two lookup tables that turn an AdEventType constant into a small case number, so a switch
 * can branch on an int instead of on the enum. Both arrays are indexed by ordinal and filled once
 * in the static initializer. Each table numbers its own group of events from 1 upward. Constants
 * not assigned in a table keep the default 0, which a switch using that table does not match with
 * any numbered case.
 */
package ad.vast;

/**
 * Maps enum ordinals to the case numbers used by switch statements on these enums.
 */
public final class EventSwitchMap {
    /**
     * Sized to every AdEventType constant so any ordinal is a valid index; only the player
     * playback events listed below get non-zero entries.
     */
    public static final int[] PLAYER_AD_EVENT_TYPES = new int[ad.tracking.AdEvent2.AdEventType.values().length];
    /**
     * Covers the VMAP/VAST request events; it is assigned inside the static block, after the
     * player table has been filled.
     */
    public static final int[] AD_REQUEST_EVENT_TYPES;

    static {
        // For example, reading PLAYER_AD_EVENT_TYPES at STARTED's ordinal gives 1, while reading
        // it at VMAP_REQUESTED's ordinal gives 0.
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.STARTED.ordinal()] = 1;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.FIRST_QUARTILE.ordinal()] = 2;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.MIDPOINT.ordinal()] = 3;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.THIRD_QUARTILE.ordinal()] = 4;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.COMPLETED.ordinal()] = 5;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.PAUSED.ordinal()] = 6;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.RESUMED.ordinal()] = 7;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.SKIPPED.ordinal()] = 8;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.SKIPPABLE_STATE_CHANGED.ordinal()] = 9;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.LOADED.ordinal()] = 10;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.AD_BUFFERING.ordinal()] = 11;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.CREATIVE_VIEW.ordinal()] = 12;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.MUTE.ordinal()] = 13;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.UNMUTE.ordinal()] = 14;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.PLAYER_EXPANDED.ordinal()] = 15;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.PLAYER_COLLAPSED.ordinal()] = 16;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.CLICKED.ordinal()] = 17;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.COMPANION_CLICKED.ordinal()] = 18;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.AD_BREAK_STARTED.ordinal()] = 19;
        PLAYER_AD_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.AD_BREAK_ENDED.ordinal()] = 20;
        // Each table has its own array, so the same ordinal can hold different numbers here and in
        // the player table.
        AD_REQUEST_EVENT_TYPES = new int[ad.tracking.AdEvent2.AdEventType.values().length];
        AD_REQUEST_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.VMAP_REQUESTED.ordinal()] = 1;
        AD_REQUEST_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.VMAP_SUCCESS.ordinal()] = 2;
        AD_REQUEST_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.VMAP_FAIL.ordinal()] = 3;
        AD_REQUEST_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.VAST_REQUESTED.ordinal()] = 4;
        AD_REQUEST_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.VAST_SUCCESS.ordinal()] = 5;
        AD_REQUEST_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.VAST_FAIL.ordinal()] = 6;
        AD_REQUEST_EVENT_TYPES[ad.tracking.AdEvent2.AdEventType.DFP_MX_RULES_MISMATCH_ERROR.ordinal()] = 7;
    }
}
