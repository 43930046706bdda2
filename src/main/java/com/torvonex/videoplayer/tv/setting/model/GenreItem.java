/*
 * One selectable genre entry whose status cycles on each click: unselected or probably become
 * selected, and selected goes back to unselected.
 */
package com.torvonex.videoplayer.tv.setting.model;

import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;

import java.io.Serializable;

public class GenreItem implements Serializable{
    public String name;
    public String id;
    public Poster[] poster;
    public ItemStatus status;
    public boolean isRecom;
    public int index;
    public void moveToNextStatus() {
        status = ItemStatus.getNextStatus(status);
    }
}
