/*
 * User-action state for a resource: thumb counts and status, a watchlist flag, a watch position
 * and a loaded flag. from() fills the counts, status and watchlist from JSON; watchAt and loaded
 * keep their defaults, 0 and false, until setters run.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import app.media.info.JsonUtil;

import org.json.JSONObject;

public class UaInfo extends OnlineResource {

    private int upcount;
    /**
     * Thumb status: 1 means up and -1 means down; any other value makes both isUp and isDown
     * false.
     */
    private int updown;
    private int downcount;
    /**
     * Stored as 1 or 0; only 1 counts as in the watchlist, and a missing isInWatchlist key reads
     * as 0 through optInt.
     */
    private int watchlist;
    private int watchAt;
    private boolean loaded = false;

    public static UaInfo from(JSONObject jsonObject) {
        UaInfo uaInfo = new UaInfo();
        uaInfo.upcount = JsonUtil.optIntOrMinusOne(jsonObject, "thumbUpCount");
        uaInfo.downcount = JsonUtil.optIntOrMinusOne(jsonObject, "thumbDownCount");
        uaInfo.watchlist = jsonObject.optInt("isInWatchlist");
        uaInfo.updown = JsonUtil.optIntOrMinusOne(jsonObject, "thumbStatus");

        return uaInfo;
    }

    public boolean isAddToWatchList() {
        return watchlist == 1;
    }

    public boolean isDown() {
        return updown == -1;
    }

    public boolean isUp() {
        return updown == 1;
    }

    public void setDowncount(int downcount) {
        this.downcount = downcount;
    }

    public void setUpcount(int upcount) {
        this.upcount = upcount;
    }

    public void setUpdown(int updown) {
        this.updown = updown;
    }

    public int getDowncount() {
        return downcount;
    }

    public int getUpcount() {
        return upcount;
    }

    public int getUpdown() {
        return updown;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setAddToWatchList(boolean isWatchlist) {
        this.watchlist = isWatchlist ? 1 : 0;
    }

    public boolean isWatchlist() {
        return watchlist == 1;
    }

    public void setWatchAt(int watchAt) {
        this.watchAt = watchAt;
    }

    public int getWatchAt() {
        return watchAt;
    }
}
