/*
 * Groups selected item ids by genre type, with one OutputGenre holding each type and its id array.
 */
package com.torvonex.videoplayer.tv.setting.model;

public class OutputPrefer {
    public OutputGenre[] prefers;

    public OutputPrefer(OutputGenre[] prefers) {
        this.prefers = prefers;
    }

    public static class OutputGenre {
        public String type;
        public String[] ids;

        public OutputGenre(String type, String[] ids) {
            this.type = type;
            this.ids = ids;
        }
    }
}
