/*
 * Selection state of a genre item; Gson reads and writes each constant as its number string "0",
 * "1" or "2".
 */
package com.torvonex.videoplayer.tv.setting.model;

import com.google.gson.annotations.SerializedName;

public enum ItemStatus {

    @SerializedName("0")
    STATUS_UNSELECTED(0),
    @SerializedName("1")
    STATUS_SELECTED(1),
    @SerializedName("2")
    STATUS_PROBABLY(2);

    private int val;

    ItemStatus(int value) {
        val = value;
    }

    public static ItemStatus getNextStatus(ItemStatus status) {
        switch (status) {
            case STATUS_UNSELECTED:
            case STATUS_PROBABLY:
                return STATUS_SELECTED;
            case STATUS_SELECTED:
            default:
                return STATUS_UNSELECTED;
        }
    }

    /**
     * Here probably counts as selected, although getNextStatus treats it like unselected and moves
     * it to selected.
     */
    public static boolean isSelected(ItemStatus status) {
        switch (status) {
            case STATUS_SELECTED:
            case STATUS_PROBABLY:
                return true;
            default:
                return false;
        }

    }


}
