/*
 * A titled, typed group of GenreItem entries; its index identifies the group in click callbacks.
 */
package com.torvonex.videoplayer.tv.setting.model;

import java.io.Serializable;

public class Genre implements Serializable{
    public String title;
    public String type;
    public int index;
    public GenreItem[] list;
}
