/*
 * Pairs an AdEvent2 item with start and end positions that begin at -1 and can only be set; only
 * the item has a getter.
 */
package app.model;

import ad.tracking.AdEvent2;

public class PlaybackRange {
    private final AdEvent2 item;
    private long startPosition = -1L;
    private long endPosition = -1L;

    public PlaybackRange(AdEvent2 item) {
        this.item = item;
    }

    public AdEvent2 getItem() {
        return this.item;
    }

    public void setStartPosition(long position) {
        this.startPosition = position;
    }

    public void setEndPosition(long position) {
        this.endPosition = position;
    }

}
