/*
 * Holds a list of language names together with genre groups.
 */
package com.torvonex.videoplayer.tv.setting.model;

public class InputPrefer{
    public String[] langs;
    public Genre[] genre;
}
