/*
 * Maps JSON into Download records. optString fills missing text keys with "" and optLong fills a
 * missing size with 0. desc always keeps its default, since no parser sets it.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Download implements Serializable {
    public String desc = "desc";
    public String url;
    public String codec;
    public String rate;
    public String profile;
    public long size;
    public String title;

    /**
     * A non-empty object gives a one-element list; a null or empty object gives
     * Collections.emptyList(), which callers cannot add to.
     */
    public static List<Download> from(JSONObject json) {
        if (json == null || json.length() == 0) {
            return Collections.emptyList();
        }
        List<Download> list = new ArrayList<>(json.length());
        try {
            list.add(initFromJson(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static Download initFromJson(JSONObject json) {
        Download m = new Download();

        m.url = json.optString("url");
        m.codec = json.optString("codec");
        m.profile = json.optString("profile");
        m.rate = json.optString("rate");
        m.size = json.optLong("size");
        m.title = json.optString("title");

        return m;
    }

    /**
     * Any failure is swallowed and the items parsed so far are returned; for [obj, 5, obj]
     * getJSONObject(1) throws and the list holds only the first record.
     */
    public static List<Download> from(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return Collections.emptyList();
        }

        List<Download> list = new ArrayList<>(jsonArray.length());
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(initFromJson(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {

        }
        return list;
    }
}
