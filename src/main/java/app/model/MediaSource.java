package app.model;

/**
 * One entry of a track selection menu: a subtitle language, a quality level, or a header with no
 * track, built by the menu passed in. type is 1 for subtitle entries and 2 for quality entries.
 * As a settings panel row its label is the main line and it has no description line.
 */
public class MediaSource extends FilterItemBase {
    public final int type;
    public final TrackSelectionMenu menu;
    public boolean isSelected;
    /** Whether the menu had this entry selected when it built it. */
    public final boolean isDefault;
    public final FormatTrack track;
    public final String title;

    public MediaSource(int type, TrackSelectionMenu menu, boolean selected, FormatTrack track, String title) {
        this.type = type;
        this.menu = menu;
        this.isSelected = selected;
        this.isDefault = selected;
        this.track = track;
        this.title = title;
    }

    public MediaSource(TrackSelectionMenu menu, boolean selected, FormatTrack track, String title) {
        this(1, menu, selected, track, title);
    }

    public FormatTrack getTrackInfo() {
        return track;
    }

    public String getName() {
        return title;
    }

    /** Has the menu that built this entry play its track (no track means auto, or subtitles off). */
    public void applyTrack() {
        menu.selectOption(this);
    }

    public void updateState() {
        applyTrack();
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public String getSubtitle() {
        return title == null ? "" : title;
    }

    @Override
    public String getTitle() {
        return "";
    }
}
