/*
 * Enumerates why a view is declared as an obstruction over an ad.
 */
package ads.core;

public enum FriendlyObstructionPurpose {
    VIDEO_CONTROLS,
    CLOSE_AD,
    NOT_VISIBLE,
    OTHER
}
