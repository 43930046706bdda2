package app.model;

import com.google.android.exoplayer2.Format;

import java.util.List;

/**
 * One selectable track: its format with the group and track index it has in the renderer's
 * TrackGroupArray. Sorting puts tracks in the order of their language label in the list given to
 * setLanguageOrder (when one was given), then from the largest height and bitrate down, so tracks
 * of one language or one quality stand next to each other.
 */
public class FormatTrack implements Comparable<FormatTrack> {

    private final Format format;
    private final int groupIndex;
    private final int trackIndex;
    private List<String> languageOrder;

    private FormatTrack(Format format, int groupIndex, int trackIndex) {
        this.format = format;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
    }

    public static FormatTrack create(Format format, int groupIndex, int trackIndex) {
        return new FormatTrack(format, groupIndex, trackIndex);
    }

    /**
     * Two tracks are one quality when they have the same height.
     */
    public static boolean isSameQuality(FormatTrack first, FormatTrack second) {
        return first.format.height == second.format.height;
    }

    public Format getFormat() {
        return format;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setLanguageOrder(List<String> languageOrder) {
        this.languageOrder = languageOrder;
    }

    private int languageRank() {
        if (languageOrder == null) {
            return -1;
        }
        int rank = languageOrder.indexOf(format.language);
        return rank < 0 ? Integer.MAX_VALUE : rank;
    }

    @Override
    public int compareTo(FormatTrack other) {
        int result = Integer.compare(languageRank(), other.languageRank());
        if (result == 0) {
            result = Integer.compare(other.format.height, format.height);
        }
        if (result == 0) {
            result = Integer.compare(other.format.bitrate, format.bitrate);
        }
        return result;
    }
}
