/*
 * Holds the stream address, DRM license URL and scheme, and format details for one playable
 * source, filled from JSON by three static factories. The array factory applies a fallback rule on
 * top of the single-object factory, while initFromJson reads a nested "playInfo" object and only
 * four of its keys. The download flag and offline key are set only through setters, and
 * preSizeCache is not assigned in this class.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfo implements Serializable {

    private String codec;
    private String profile;
    private String name;
    private boolean download;
    private String offlineKey;
    private String playUrl;
    private String drmUrl;
    private String drmScheme;
    private String extension;
    private boolean preSizeCache;
    /**
     * Fixed so that serialized instances stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = -5316410948748918972L;

    /**
     * Gets codec.
     *
     * @return the codec
     */
    public String getCodec() {
        return codec;
    }

    public boolean isDownload() {
        return download;
    }

    /**
     * Reads the drmUrl field; setDrmLicenseUrl writes the same field.
     */
    public String getDrmLicenseUrl() {
        return drmUrl;
    }

    /**
     * Gets drm scheme.
     *
     * @return the drm scheme
     */
    public String getDrmScheme() {
        return drmScheme;
    }

    public String getExtension() {
        return extension;
    }

    public String getName() {
        return name;
    }

    public String getOfflineKey() {
        return offlineKey;
    }

    public String getProfile() {
        return profile;
    }

    /**
     * Returns the playUrl field, which is null when parsing found no non-empty playUrl.
     */
    public String getUri() {
        return playUrl;
    }

    /**
     * Sets codec.
     *
     * @param codec the codec
     */
    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public void setDrmLicenseUrl(String drmLicenseUrl) {
        this.drmUrl = drmLicenseUrl;
    }

    /**
     * Sets drm scheme.
     *
     * @param drmScheme the drm scheme
     */
    public void setDrmScheme(String drmScheme) {
        this.drmScheme = drmScheme;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOfflineKey(String offlineKey) {
        this.offlineKey = offlineKey;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setUri(String url) {
        this.playUrl = url;
    }

    /**
     * Instantiates a new play info.
     */
    public PlayInfo() {
    }

    /**
     * Instantiates a new play info.
     */
    public PlayInfo(String uri) {
        // Sets only the stream address; every other field stays at its default.
        this.playUrl = uri;
    }

    /**
     * Parses all entries; entries without a playUrl are dropped, except that the
     * last of them is kept when no entry has a playUrl.
     *
     * @param jsonArray the json array
     */
    public static List<PlayInfo> fromJson(JSONArray jsonArray) throws JSONException {
        // Null or empty input gives an immutable empty list; an element that is not an object
        // makes getJSONObject throw JSONException.
        if (jsonArray == null || jsonArray.length() == 0) {
            return Collections.emptyList();
        }
        List<PlayInfo> infoList = new ArrayList<>(jsonArray.length());
        // Example: entries [A without url, B with url, C without url] give [B]; entries [A without
        // url, C without url] give [C].
        PlayInfo lastInfo = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            PlayInfo playInfo = fromJson(jsonArray.getJSONObject(i));
            if (TextUtils.isEmpty(playInfo.getUri())) {
                lastInfo = playInfo;
            } else {
                infoList.add(playInfo);
            }
        }
        if (infoList.isEmpty() && lastInfo != null) {
            infoList.add(lastInfo);
        }
        return infoList;
    }

    /**
     * @param jsonObject the json object
     * @return the play info
     */
    public static PlayInfo fromJson(JSONObject jsonObject) {
        // optString yields an empty string for missing keys, and each value is copied only when
        // non-empty, so absent keys leave fields null rather than empty.
        PlayInfo playInfo = new PlayInfo();
        String drmUrl = jsonObject.optString("drmUrl");
        String drmScheme = jsonObject.optString("drmScheme");
        String extension = jsonObject.optString("extension");
        String playUrl = jsonObject.optString("playUrl");
        String name = jsonObject.optString("name");
        String codec = jsonObject.optString("codec");
        String profile = jsonObject.optString("profile");
        if (!TextUtils.isEmpty(drmUrl)) {
            playInfo.setDrmLicenseUrl(drmUrl);
        }
        if (!TextUtils.isEmpty(drmScheme)) {
            playInfo.setDrmScheme(drmScheme);
        }
        if (!TextUtils.isEmpty(extension)) {
            playInfo.setExtension(extension);
        }
        if (!TextUtils.isEmpty(playUrl)) {
            playInfo.setUri(playUrl);
        }
        if (!TextUtils.isEmpty(name)) {
            playInfo.setName(name);
        }
        if (!TextUtils.isEmpty(codec)) {
            playInfo.setCodec(codec);
        }
        if (!TextUtils.isEmpty(profile)) {
            playInfo.setProfile(profile);
        }
        return playInfo;
    }

    /**
     * Reads the nested "playInfo" object, not the given object itself; when it is absent, an empty
     * PlayInfo with all fields null is returned rather than null.
     */
    public static PlayInfo initFromJson(JSONObject jsonObject) {
        PlayInfo playInfo = new PlayInfo();
        JSONObject obj = jsonObject.optJSONObject("playInfo");

        if (obj == null) {
            return playInfo;
        }

        // Only these four keys are read here; name, codec and profile stay null.
        String drmUrl = obj.optString("drmUrl");
        String drmScheme = obj.optString("drmScheme");
        String extension = obj.optString("extension");
        String playUrl = obj.optString("playUrl");

        if (!TextUtils.isEmpty(drmUrl)) {
            playInfo.setDrmLicenseUrl(drmUrl);
        }
        if (!TextUtils.isEmpty(drmScheme)) {
            playInfo.setDrmScheme(drmScheme);
        }
        if (!TextUtils.isEmpty(extension)) {
            playInfo.setExtension(extension);
        }
        if (!TextUtils.isEmpty(playUrl)) {
            playInfo.setUri(playUrl);
        }

        return playInfo;
    }
}
