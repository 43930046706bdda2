/*
 * Reads settings packed as key=value pairs into the advertiser text of a Google native ad, or into
 * the "Advertiser" text asset of a custom-format ad. getExtras picks the source by the ad's class,
 * and parseExtras splits the text into a map. Every accessor below parses the text again on each
 * call; nothing is cached. The AdType used here is the imported app.ads4 enum-like type, not the
 * registry class of the same name in this package. The remaining helpers check whether an activity
 * is alive and whether a color string is shaped like "#RRGGBB".
 */
package com.torvitec.monetize.v2.nativead.internal;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.ads4.AdType;

public class AdExtras {

    /**
     * Any other object, including null, gives an immutable empty map, so callers can always call
     * get() but must not put into the result.
     */
    public static Map<String, String> getExtras(Object nativeAdObj) {
        if (nativeAdObj instanceof com.google.android.gms.ads.nativead.NativeAd) {
            return parseNativeExtras((com.google.android.gms.ads.nativead.NativeAd) nativeAdObj);
        } else if (nativeAdObj instanceof com.google.android.gms.ads.nativead.NativeCustomFormatAd) {
            return parseAdmobExtras((com.google.android.gms.ads.nativead.NativeCustomFormatAd) nativeAdObj);
        } else {
            return Collections.emptyMap();
        }
    }

    private static Map<String, String> parseAdmobExtras(com.google.android.gms.ads.nativead.NativeCustomFormatAd nativeAdObj) {
        Map<String, String> adExtras = new HashMap<>();
        // Custom-format ads carry the packed text in their "Advertiser" text asset. A missing
        // asset gives null here, and then an empty map.
        String extras = nativeAdObj.getText("Advertiser") != null ?
                nativeAdObj.getText("Advertiser").toString() : null;
        return TextUtils.isEmpty(extras) ? adExtras : parseExtras(adExtras, extras);
    }

    private static Map<String, String> parseNativeExtras(com.google.android.gms.ads.nativead.NativeAd nativeAdObj) {
        Map<String, String> adExtras = new HashMap<>();
        String extras = nativeAdObj.getAdvertiser();
        // A null or empty advertiser gives a fresh, empty, mutable HashMap.
        return TextUtils.isEmpty(extras) ? adExtras : parseExtras(adExtras, extras);
    }

    private static Map<String, String> parseExtras(Map<String, String> adExtras, String extras) {
        // Pairs are separated by "~" and key from value by "=". For example, "adv=mxi~tag=top"
        // gives {adv=mxi, tag=top}. "a=b=c" splits into three parts and is dropped, and "a="
        // splits into one part and is dropped. If a key repeats, the later value wins.
        String[] extraStrings = extras.split("~");
        if (extraStrings.length <= 0) return adExtras;
        for (String extra : extraStrings) {
            if (TextUtils.isEmpty(extra)) continue;
            String[] s = extra.split("=");
            if (s.length == 2) {
                adExtras.put(s[0], s[1]);
            }
        }
        return adExtras;
    }

    public static boolean isInternalAd(Object o) {
        return getAdvType(o) == AdType.MX_INTERNAL_AD;
    }

    static AdType getAdvType(Object o) {
        String adv = getExtras(o).get("adv");
        if (adv == null) adv = "";
        // A null value is mapped to "" first, because a switch on a null String throws
        // NullPointerException. Both unknown values and a missing key fall to NORMAL_AD.
        switch (adv) {
            case "mxi":
                return AdType.MX_INTERNAL_AD;
            case "mxsvod":
                return AdType.MX_SVOD_AD;
            case "mxcta":
                return AdType.MX_CUSTOM_CTA_AND_TITLE;
            case "mximage":
                return AdType.MX_CUSTOM_IMAGE_ONLY;
            default:
                return AdType.NORMAL_AD;
        }
    }

    public static String getExtra(Object o, String key) {
        return getExtras(o).get(key);
    }

    public static String getSurveyId(Object nativeAdObj) {
        Map<String, String> adExtras = getExtras(nativeAdObj);
        // Only an adType of "Survey", in any letter case, yields the surveyId. Any other adType
        // gives null even if a surveyId is present.
        return "Survey".equalsIgnoreCase(adExtras.get("adType")) ?
                adExtras.get("surveyId") : null;
    }

    /**
     * A non-empty "tadv" extra takes priority. Otherwise the raw advertiser text is returned,
     * which for an ad carrying extras is the whole packed "~"/"=" string, not a name.
     */
    public static String getAdvertiser(Object nativeAdObj) {
        //first check tadv
        String tadv = getExtras(nativeAdObj).get("tadv");
        if (!TextUtils.isEmpty(tadv)) return tadv;
        String advertiser = null;
        if (nativeAdObj instanceof com.google.android.gms.ads.nativead.NativeAd) {
            advertiser = ((com.google.android.gms.ads.nativead.NativeAd) nativeAdObj).getAdvertiser();
        } else if (nativeAdObj instanceof com.google.android.gms.ads.nativead.NativeCustomFormatAd) {
            com.google.android.gms.ads.nativead.NativeCustomFormatAd admobNativeAd =
                    (com.google.android.gms.ads.nativead.NativeCustomFormatAd) nativeAdObj;
            advertiser = admobNativeAd.getText("Advertiser") != null ?
                    admobNativeAd.getText("Advertiser").toString() : null;
        }
        return advertiser;
    }

    public static String getWatchlistId(Object nativeAdObj) {
        Map<String, String> adExtras = getExtras(nativeAdObj);
        return adExtras.get("watchlistId");
    }

    public static String getMxct(Object nativeAdObj) {
        return getExtras(nativeAdObj).get("mxct");
    }

    public static String getCtaBoxColor(Object nativeAdObj) {
        return getExtras(nativeAdObj).get("ctaBoxColor");
    }

    public static String getCtaTextColor(Object nativeAdObj) {
        return getExtras(nativeAdObj).get("ctaTextColor");
    }

    public static String getHtml(Object nativeAdObj) {
        return getExtras(nativeAdObj).get("ht");
    }

    public static String getAdExtension(Object nativeAdObj) {
        Map<String, String> adExtras = getExtras(nativeAdObj);
        if (adExtras.containsKey("ad_extensionV2"))
            return adExtras.get("ad_extensionV2");

        return null;
    }

    public static String getAppInstallId(Object nativeAdObj) {
        return getExtras(nativeAdObj).get("appInstallId");
    }

    public static boolean isActivityAlive(Activity activity) {
        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices can
        // check only isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return false;
            } else {
                return true;
            }
        } else {
            if (activity == null || activity.isFinishing()) {
                return false;
            } else {
                return true;
            }
        }
    }

    public static boolean isHexColor(String textColor) {
        if (TextUtils.isEmpty(textColor)) return false;
        // Checks only the length and the leading '#'. "#1A2B3C" passes, while "#FFF" and the
        // nine-character "#AARRGGBB" form return false.
        if (textColor.length() != 7) return false;
        return textColor.startsWith("#");
    }

    public static boolean isCustomAd(Object nativeAdObj) {
        Map<String, String> adExtras = getExtras(nativeAdObj);
        // Only the exact value "1" marks a custom ad. "true" or " 1" does not.
        return "1".equals(adExtras.get("ca"));
    }

    public static String getTag(Map<String, String> extras) {
        // These two take an already parsed map, so a caller can run getExtras once and read
        // several keys from it.
        return extras.get("tag");
    }

    public static String getLabel(Map<String, String> extras) {
        return extras.get("label");
    }

    /** The house-ad targeting key carried in the extras, recorded when the ad is clicked. */
    public static String getTargeting(Object nativeAdObj) {
        return getExtras(nativeAdObj).get("targeting");
    }
}
