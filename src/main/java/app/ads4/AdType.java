/*
 * Enumerates five ad kinds; only the constant names are defined here.
 */
package app.ads4;

public enum AdType {
    NORMAL_AD,
    MX_INTERNAL_AD,
    MX_CUSTOM_IMAGE_ONLY,
    MX_CUSTOM_CTA_AND_TITLE,
    MX_SVOD_AD
}
