package app.model;

/**
 * One entry of a track selection menu: a subtitle language, a quality level, or a header with no
 * track, built by the menu passed in. type is 1 for subtitle entries and 2 for quality entries.
 */
public class MediaSource {
    public final int type;
    public boolean isSelected;
    public final FormatTrack track;
    public final String title;

    public MediaSource(int type, Object menu, boolean selected, FormatTrack track, String title) {
        this.type = type;
        this.isSelected = selected;
        this.track = track;
        this.title = title;
    }

    public MediaSource(Object menu, boolean selected, FormatTrack track, String title) {
        this(1, menu, selected, track, title);
    }

    public FormatTrack getTrackInfo() {
        return track;
    }

    public String getName() {
        return title;
    }
}
