/*
 * Describes a seek-bar thumbnail image, parsed from JSON by the static initFromJson factory, which
 * copies eight keys into string fields through the setters. isValid then tells callers whether
 * enough fields are present to use it; every value stays as raw text, so numeric ones must be
 * parsed by the caller.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class SeekThumbImage implements Serializable{

    private String bigPicNum;
    private String column;
    private String height;
    private String interval;
    private String row;
    private String total;
    private String url;
    private String width;

    public SeekThumbImage() {
        super();
    }

    /**
     * A null json throws NullPointerException on the first optString call; a missing key becomes
     * an empty string from optString, not null.
     */
    public static SeekThumbImage initFromJson(JSONObject json) {
        SeekThumbImage thumbImage = new SeekThumbImage();
        // big_pic_num is the only key whose JSON name differs from its field name.
        String seekBigPicNum = json.optString("big_pic_num");
        String total = json.optString("total");
        String column = json.optString("column");
        String row = json.optString("row");
        String width = json.optString("width");
        String height = json.optString("height");
        String url = json.optString("url");
        String interval = json.optString("interval");

        thumbImage.setWidth(width);
        thumbImage.setHeight(height);
        thumbImage.setUrl(url);
        thumbImage.setBigPicNum(seekBigPicNum);
        thumbImage.setColumn(column);
        thumbImage.setRow(row);
        thumbImage.setTotal(total);
        thumbImage.setInterval(interval);
        return thumbImage;
    }

    public String getBigPicNum() {
        return bigPicNum;
    }

    public String getColumn() {
        return column;
    }

    public String getHeight() {
        return height;
    }

    public String getInterval() {
        return interval;
    }

    public String getRow() {
        return row;
    }

    public String getTotal() {
        return total;
    }

    public String getUrl() {
        return url;
    }

    public String getWidth() {
        return width;
    }

    /**
     * Requires seven non-empty fields; bigPicNum is not checked. TextUtils.isEmpty treats null and
     * empty alike, so an object parsed from JSON lacking "interval" gets an empty interval and
     * isValid returns false.
     */
    public boolean isValid(){
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(total) &&
                 !TextUtils.isEmpty(column) && !TextUtils.isEmpty(row) &&
                !TextUtils.isEmpty(width) && !TextUtils.isEmpty(height) && !TextUtils.isEmpty(interval);
    }

    public void setBigPicNum(String bigPicNum) {
        this.bigPicNum = bigPicNum;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
