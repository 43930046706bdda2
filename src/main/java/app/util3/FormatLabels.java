/*
 * Builds readable labels for ExoPlayer Format tracks. describeTrack picks a label by MIME type:
 * resolution for video, a localized language name for text, the raw language code for audio, and
 * for anything else a comma-joined list of language, bitrate, id and MIME type. An empty result
 * becomes "unknown". The language helpers treat "und" like a missing language.
 */
package app.util3;

import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Locale;

public final class FormatLabels {

    private static String formatBitrate(Format format) {
        int bitrate = format.bitrate;
        // Locale.US keeps a dot as the decimal separator. For example, a bitrate of 2500000 gives
        // "2.50Mbit", and NO_VALUE gives an empty string.
        return bitrate == Format.NO_VALUE ? ""
                : String.format(Locale.US, "%.2fMbit",
                        bitrate / 1000000f);
    }

    private static String getResolutionLabel(Format format) {
        // Empty unless both fields are set; only the height appears, e.g. 720 gives "720p".
        return format.width == Format.NO_VALUE || format.height == Format.NO_VALUE
                ? ""
                : format.height + "p";
    }

    private static String getMimeType(Format format) {
        return format.sampleMimeType == null ? "" : format.sampleMimeType;
    }

    private static String getIdLabel(Format format) {
        return format.id == null
                ? ""
                : "id:" + format.id;
    }
    /**
     * Returns 0 when width or height is unset, otherwise the height, for video and non-video
     * formats alike.
     */
    public static int getHeight(Format format)
    {
        if (MimeTypes.isVideo(format.sampleMimeType)) {
            return (format.width == Format.NO_VALUE || format.height == Format.NO_VALUE)
                    ? 0
                    : format.height;
        } else {
            return (format.width == Format.NO_VALUE || format.height == Format.NO_VALUE)
                    ? 0
                    : format.height;
        }
    }
    public static String getLanguage(Format format)
    {
        return (android.text.TextUtils.isEmpty(format.language) || "und".equals(format.language)) ? "" : format.language;
    }

    public static String getLanguageLabel(Format format)
    {

        String language = (android.text.TextUtils.isEmpty(format.language) || "und".equals(format.language)) ? ""
                : format.language;

        // LocaleNames maps the code to a display name from resource arrays, and falls back to the
        // code itself when no name is found.
        return !android.text.TextUtils.isEmpty(language)
                ? LocaleNames.localizeName(language)
                : "";
    }
    /** The label the track menus show for a format (see describeTrack). */
    public static String getTrackName(Format format) {
        return describeTrack(format);
    }

    public static String describeTrack(Format format) {
        String label;
        if (MimeTypes.isVideo(format.sampleMimeType)) {
            label = getResolutionLabel(format);
        } else  if (MimeTypes.getTrackType(format.sampleMimeType)== C.TRACK_TYPE_TEXT) {
            label = getLanguageLabel(format);
        } else if (MimeTypes.isAudio(format.sampleMimeType)) {
            label = getLanguage(format);
        }else{
           // Parts are joined in order, and empty ones are dropped by joinLabel. For example,
           // language "en", bitrate 128000, id "1" and no MIME type give "en, 0.13Mbit, id:1".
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
        return label.length() == 0 ? "unknown" : label;
    }
    private static String joinLabel(
            String primary,
            String extra
    ) {

        // An empty primary is replaced by extra, and an empty extra leaves primary unchanged, so
        // no stray ", " appears.
        if (primary.length() == 0) {
            primary = extra;
        } else if (extra.length() != 0) {
            primary = primary + ", " + extra;
        }

        return primary;
    }
}
