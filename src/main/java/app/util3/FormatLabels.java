package app.util3;

import android.text.TextUtils;

import com.google.android.exoplayer2.Format;

import java.util.Locale;

public final class FormatLabels {

    private static String formatBitrate(Format format) {
        int bitrate = format.i;
        // Locale.US keeps the decimal point as '.', e.g. 2500000 gives "2.50Mbit".
        return bitrate == Format.NO_VALUE ? ""
                : String.format(Locale.US, "%.2fMbit",
                        bitrate / 1000000f);
    }

    private static String getResolutionLabel(Format format) {
        // Empty unless both fields are set; only s appears, e.g. 720 gives "720p".
        return format.r == Format.NO_VALUE || format.s == Format.NO_VALUE
                ? ""
                : format.s + "p";
    }

    private static String getMimeType(Format format) {
        return format.m == null ? "" : format.m;
    }

    private static String getIdLabel(Format format) {
        return format.b == null
                ? ""
                : "id:" + format.b;
    }
    public static int getHeight(Format format)
    {
        if (b6.v_2.s(format.m)) {
            return (format.r == Format.NO_VALUE || format.s == Format.NO_VALUE)
                    ? 0
                    : format.s;
        } else {
            return (format.r == Format.NO_VALUE || format.s == Format.NO_VALUE)
                    ? 0
                    : format.s;
        }
    }
    public static String getLanguage(Format format)
    {
        // "und", the ISO 639 code for undetermined, counts as no language.
        return (android.text.TextUtils.isEmpty(format.d) || "und".equals(format.d)) ? "" : format.d;
    }

    public static String getLanguageLabel(Format format)
    {

        String language = (android.text.TextUtils.isEmpty(format.d) || "und".equals(format.d)) ? ""
                : format.d;

        return !android.text.TextUtils.isEmpty(language)
                ? LocaleNames.localizeName(language)
                : "";
    }
    public static String describeTrack(Format format) {
        String label;
        if (b6.v_2.s(format.m)) {
            label = getResolutionLabel(format);
        } else  if (b6.v_2.l(format.m)== 3) {
            label = getLanguageLabel(format);
        } else if (b6.v_2.p(format.m)) {
            label = getLanguage(format);
        }else{
           // Empty parts are dropped, so language, bitrate, id and MIME type are joined with ", "
           // only between values that are present.
           label =  joinLabel(
                    joinLabel(
                            joinLabel(
                                    getLanguage(format),
                                    formatBitrate(format)
                            ),
                            getIdLabel(format)
                    ),
                    getMimeType(format)
            );

        }
        // "unknown" when every part was empty.
        return label.length() == 0 ? "unknown" : label;
    }
    private static String joinLabel(
            String primary,
            String extra
    ) {

        // e.g. ("", "id:1") gives "id:1"; ("en", "id:1") gives "en, id:1".
        if (primary.length() == 0) {
            primary = extra;
        } else if (extra.length() != 0) {
            primary = primary + ", " + extra;
        }

        return primary;
    }
}
