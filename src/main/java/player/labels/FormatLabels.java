/*
 * Builds short, human-readable labels for ExoPlayer track formats. buildLabel chooses by sample
 * MIME type: video tracks get a resolution name, text and audio tracks get a display name for
 * their language, and other tracks get language, bitrate, id and MIME type joined with commas.
 * Fields set to -1 or null, and the language "und", yield empty parts, and an entirely empty
 * result becomes "unknown".
 */
package player.labels;

import android.text.TextUtils;

import com.google.android.exoplayer2.util.MimeTypes;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import java.util.Locale;

public final class FormatLabels {

    /**
     * Matches the smaller dimension first, so 1280x720 gives "720p" through the first switch; only
     * when that fails does the larger dimension decide, so 640x352 gives "480p". Returns null when
     * neither matches.
     */
    private static String resolutionName(int larger, int smaller) {
        switch (smaller) {
            case 240:
                return "240p";
            case 360:
                return "360p";
            case 480:
                return "480p";
            case 720:
                return "720p";
            case 1080:
                return "1080p";
            case 144:
                return "144p";
        }
        switch (larger) {
            case 320:
                return "240p";
            case 640:
                return "480p";
            case 480:
                return "360p";
            case 192:
                return "144p";
            case 1280:
                return "720p";
            case 1920:
                return "1080p";
        }
        return null;
    }

    private static String bitrateLabel(Format format) {
        int bitrate = format.bitrate;
        // -1 marks an unknown bitrate; Locale.US keeps the decimal point, so 2500000 becomes
        // "2.50Mbit".
        return bitrate == -1 ? ""
                : String.format(Locale.US, "%.2fMbit", bitrate / 1000000f);
    }

    public static String languageLabel(Format format) {
        return TextUtils.isEmpty(format.language) || "und".equals(format.language) ? "" : format.language;
    }

    public static String localizedLanguageLabel(Format format) {
        // "und" is treated like an absent language, so it never reaches the display-name lookup.
        String language = TextUtils.isEmpty(format.language) || "und".equals(format.language)
                ? "" : format.language;
        return !TextUtils.isEmpty(language)
                ? LanguageNames.localeDisplayName(language) : "";
    }

    private static String resolutionLabel(Format format) {
        if (format.width == -1 || format.height == -1) {
            return "";
        }
        // Compare by the larger and the smaller dimension, whichever field holds it.
        int larger = Math.max(format.height, format.width);
        int smaller = Math.min(format.height, format.width);
        String label = resolutionName(larger, smaller);
        // Sizes not listed fall back to the smaller dimension, so 2560x1440 gives "1440p".
        return TextUtils.isEmpty(label) ? smaller + "p" : label;
    }

    private static String mimeTypeLabel(Format format) {
        return format.sampleMimeType != null ? format.sampleMimeType : "";
    }

    private static String idLabel(Format format) {
        return format.id != null ? "id:" + format.id : "";
    }

    public static String buildLabel(Format format) {
        String label;
        if (MimeTypes.isVideo(format.sampleMimeType)) {
            label = resolutionLabel(format);
        } else if (MimeTypes.getTrackType(format.sampleMimeType) == C.TRACK_TYPE_TEXT) {
            label = localizedLanguageLabel(format);
        } else if (MimeTypes.isAudio(format.sampleMimeType)) {
            label = localizedLanguageLabel(format);
        } else {
            label = joinNonEmpty(languageLabel(format), bitrateLabel(format));
            label = joinNonEmpty(label, idLabel(format));
            label = joinNonEmpty(label, mimeTypeLabel(format));
        }

        // Reached from every branch, for example a video track with unknown width or a text track
        // without a language.
        if (label.length() == 0) {
            label = "unknown";
        }

        return label;
    }

    /**
     * Joins the non-empty strings with ", "
     *
     * @return a single String, the joined strings
     */
    private static String joinNonEmpty(String a, String b) {
        // For example ("en", "") returns "en" with no trailing separator.
        if (a.length() == 0) {
            return b;
        } else if (b.length() == 0) {
            return a;
        } else {
            return a + ", " + b;
        }
    }
}
