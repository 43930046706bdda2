/*
 * Lists the tracking event types, each with its event-name string, and converts into them from two
 * sources. fromValue turns an AdEvent2 type into a constant by trying the playback mapping, then
 * the request-lifecycle mapping. fromEventName turns raw names into constants by exact string
 * match. PROGRESS, SHOW_AD, IMPRESSION, ERROR, BREAK_ERROR, VOLUME_CHANGE and
 * VERIFICATION_NOT_EXECUTED have no AdEvent2 source, so fromValue never returns them. Unknown
 * input yields null from both paths, and only the name path logs it.
 */
package ad.vast

import ad.tracking.AdEvent2
import android.util.Log

enum class TrackingEventType(val value: String) {
    START("start"),
    PROGRESS("progress"),
    FIRST_QUARTILE("firstQuartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    SKIP("skip"),
    SKIP_SHOWN("skip_shown"),
    MUTE("mute"),
    UNMUTE("unmute"),
    PLAYER_EXPAND("playerExpand"),
    PLAYER_COLLAPSE("playerCollapse"),
    SHOW_AD("show_ad"),
    LOADED("loaded"),

    /**
     * These values are capitalized (Impression, ClickTracking, Error), and name matching is
     * case-sensitive, so "impression" does not map to IMPRESSION.
     */
    IMPRESSION("Impression"),
    VIDEO_CLICK("ClickTracking"),
    COMPANION_CLICK("CompanionClickTracking"),
    PAUSE("pause"),
    RESUME("resume"),
    CREATIVEVIEW("creativeView"),
    ERROR("Error"),
    BREAK_START("breakStart"),
    BREAK_END("breakEnd"),
    BREAK_ERROR("breakError"),
    VERIFICATION_NOT_EXECUTED("verificationNotExecuted"),

    VOLUME_CHANGE("volumeChange"),
    VMAP_REQUESTED("vmapRequested"),
    VMAP_SUCCESS("vmapSuccess"),
    VMAP_FAIL("vmapFail"),
    DFF_RULE_MISMATCH_ERROR("dfpRulesMismatch"),

    VAST_REQUESTED("vastRequested"),
    VAST_SUCCESS("vastSuccess"),
    VAST_FAIL("vastFail"),
    BUFFERING("buffering");

    companion object {
        /** Maps a player or request event type; null for types with no trackers. */
        @JvmStatic
        fun fromValue(type: AdEvent2.AdEventType?): TrackingEventType? =
            if (type == null) null else fromPlayerEvent(type) ?: fromVastEvent(type)

        /**
         * Covers playback and break events only, e.g. SKIPPABLE_STATE_CHANGED gives SKIP_SHOWN;
         * request events such as VAST_REQUESTED fall to else and return null, which lets fromValue
         * try fromVastEvent.
         */
        fun fromPlayerEvent(playerEvent: AdEvent2.AdEventType): TrackingEventType? {
            return when (playerEvent) {
                AdEvent2.AdEventType.STARTED -> START
                AdEvent2.AdEventType.FIRST_QUARTILE -> FIRST_QUARTILE
                AdEvent2.AdEventType.MIDPOINT -> MIDPOINT
                AdEvent2.AdEventType.THIRD_QUARTILE -> THIRD_QUARTILE
                AdEvent2.AdEventType.COMPLETED-> COMPLETE
                AdEvent2.AdEventType.PAUSED -> PAUSE
                AdEvent2.AdEventType.RESUMED -> RESUME
                AdEvent2.AdEventType.SKIPPED -> SKIP
                AdEvent2.AdEventType.SKIPPABLE_STATE_CHANGED -> SKIP_SHOWN
                AdEvent2.AdEventType.LOADED -> LOADED
                AdEvent2.AdEventType.AD_BUFFERING -> BUFFERING
                AdEvent2.AdEventType.CREATIVE_VIEW -> CREATIVEVIEW
                AdEvent2.AdEventType.MUTE-> MUTE
                AdEvent2.AdEventType.UNMUTE -> UNMUTE
                AdEvent2.AdEventType.PLAYER_EXPANDED -> PLAYER_EXPAND
                AdEvent2.AdEventType.PLAYER_COLLAPSED -> PLAYER_COLLAPSE
                AdEvent2.AdEventType.CLICKED -> VIDEO_CLICK
                AdEvent2.AdEventType.COMPANION_CLICKED -> COMPANION_CLICK
                AdEvent2.AdEventType.AD_BREAK_STARTED -> BREAK_START
                AdEvent2.AdEventType.AD_BREAK_ENDED -> BREAK_END
                else -> null
            }
        }

        /**
         * Its cases share no key with fromPlayerEvent, so the order of the two lookups in
         * fromValue never changes the result.
         */
        fun fromVastEvent(vastEvent: AdEvent2.AdEventType): TrackingEventType? {
            return when (vastEvent) {
                AdEvent2.AdEventType.VMAP_REQUESTED -> VMAP_REQUESTED
                AdEvent2.AdEventType.VMAP_SUCCESS -> VMAP_SUCCESS
                AdEvent2.AdEventType.VMAP_FAIL -> VMAP_FAIL
                AdEvent2.AdEventType.VAST_REQUESTED -> VAST_REQUESTED
                AdEvent2.AdEventType.VAST_SUCCESS -> VAST_SUCCESS
                AdEvent2.AdEventType.VAST_FAIL -> VAST_FAIL
                AdEvent2.AdEventType.DFP_MX_RULES_MISMATCH_ERROR -> DFF_RULE_MISMATCH_ERROR
                else -> null
            }
        }

        /**
         * Compares name against each constant's value. All constants except
         * DFF_RULE_MISMATCH_ERROR are listed, so "dfpRulesMismatch", a null name or any unknown
         * string reaches the else branch.
         */
        fun fromEventName(name: String?): TrackingEventType? {
            return when (name) {
                START.value -> START
                PROGRESS.value -> PROGRESS
                FIRST_QUARTILE.value -> FIRST_QUARTILE
                MIDPOINT.value -> MIDPOINT
                THIRD_QUARTILE.value -> THIRD_QUARTILE
                COMPLETE.value -> COMPLETE
                PAUSE.value -> PAUSE
                RESUME.value -> RESUME
                CREATIVEVIEW.value -> CREATIVEVIEW
                SKIP.value -> SKIP
                SHOW_AD.value -> SHOW_AD
                LOADED.value -> LOADED
                IMPRESSION.value -> IMPRESSION
                VIDEO_CLICK.value -> VIDEO_CLICK
                COMPANION_CLICK.value -> COMPANION_CLICK
                ERROR.value -> ERROR
                BREAK_START.value -> BREAK_START
                BREAK_END.value -> BREAK_END
                BREAK_ERROR.value -> BREAK_ERROR
                VOLUME_CHANGE.value -> VOLUME_CHANGE
                VMAP_REQUESTED.value -> VMAP_REQUESTED
                VMAP_SUCCESS.value -> VMAP_SUCCESS
                VMAP_FAIL.value -> VMAP_FAIL
                VAST_REQUESTED.value -> VAST_REQUESTED
                VAST_SUCCESS.value -> VAST_SUCCESS
                VAST_FAIL.value -> VAST_FAIL
                VERIFICATION_NOT_EXECUTED.value -> VERIFICATION_NOT_EXECUTED
                BUFFERING.value -> BUFFERING
                MUTE.value -> MUTE
                UNMUTE.value -> UNMUTE
                PLAYER_EXPAND.value -> PLAYER_EXPAND
                PLAYER_COLLAPSE.value -> PLAYER_COLLAPSE
                SKIP_SHOWN.value -> SKIP_SHOWN
                else -> {
                    // The message includes the name, "null" included; callers only see the null
                    // result.
                    Log.e("EventNameMapper", "Unidentified event name $name")
                    null
                }
            }
        }
    }
}
