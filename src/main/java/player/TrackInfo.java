/*
 * Mutable description of one media track, exposed both as public fields and through plain getters
 * and setters, which add no checks.
 */
package player;

import android.util.Pair;

public class TrackInfo {

    public String label;
    public int type;
    /**
     * Has no default, so it stays null until set; check it before unboxing either value.
     */
    public Pair<Integer, Integer> dimensions;
    public String mimeType;
    /**
     * Starts unselected; setSelected changes only this flag.
     */
    public boolean selected = false;
    /**
     * Defaults to 0 when never set, which looks the same as an explicit group 0.
     */
    public int groupIndex;

    public int getGroupIndex() {
        return groupIndex;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public Pair<Integer, Integer> getDimensions() {
        return dimensions;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDimensions(Pair<Integer, Integer> dimensions) {
        this.dimensions = dimensions;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
