package com.torvonex.videoplayer.tv.home.model.bean.next;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One poster image of a resource: {@code url}, {@code width}, {@code height}, {@code type} (for
 * example "bigpic", "portrait"), plus {@code genre} and {@code new} as in app.poster.Posters.
 */
public class Poster implements Serializable {
    private String url;
    private int width;
    private int height;
    private String type = "";
    private String genre;
    private int isNew;

    public static Poster initFromJson(JSONObject json) {
        Poster poster = new Poster();
        poster.url = json.optString("url", null);
        poster.width = json.optInt("width");
        poster.height = json.optInt("height");
        poster.type = json.optString("type", "");
        poster.genre = json.optString("genre", null);
        poster.isNew = json.optInt("new");
        return poster;
    }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getGenre() { return genre; }

    public int getNew() { return isNew; }
}
