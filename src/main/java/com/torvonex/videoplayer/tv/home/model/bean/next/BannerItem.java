/*
 * Parses a banner entry from JSON. After the inherited parse it adds each "resources" object built
 * by OnlineResource.from, skipping entries that throw. It rejects the banner if the resource list
 * is still empty, then reads the description and poster list. getInner and setRequestId both rely
 * on that non-empty list and treat its first element as the banner's content.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import com.google.gson.annotations.SerializedName;
import app.media.info.CollectionUtils;
import app.media.info.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerItem extends ResourceCollection {
    @SerializedName("poster")
    private List<Poster> poster;

    @SerializedName("description")
    private String description;


    public String getDescription() {
        return description;
    }


    /**
     * Safe from an empty list only after initFromJson has passed its non-empty check; before that,
     * get(0) throws.
     */
    public OnlineResource getInner() {
        return getResourceList().get(0);
    }

    /**
     * Needs initFromJson to have run, since poster is only assigned there; returns the first
     * poster's URL or "" when there are none.
     */
    @Deprecated
    public String getPoster() {
        if (!poster.isEmpty()) {
            return poster.get(0).getUrl();
        }
        return "";
    }

    @Override
    @SneakyThrows
    public void initFromJson(JSONObject jsonObj) {
        super.initFromJson(jsonObj);

        // resources
        JSONArray resourcesArray = jsonObj.optJSONArray("resources");
        if (resourcesArray != null) {
            for (int i = 0; i < resourcesArray.length(); i++) {
                // Each resource is parsed on its own, so one bad entry is printed and skipped
                // without dropping the rest.
                try {
                    OnlineResource resource = OnlineResource.from(resourcesArray.getJSONObject(i));
                    add(resource);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Fails the whole item when no resource is left, whether or not the entries came from this
        // loop.
        if (CollectionUtils.isEmpty(getResourceList())) {
            throw new JSONException("Unsupported item.");
        }

        description = JsonUtil.optStringOrNull(jsonObj, "description");
        // Always replaced with a fresh list, so posterList returns an empty list, not null, when
        // "poster" is missing; a non-object element makes getJSONObject throw out of the method.
        poster = new ArrayList<>();
        JSONArray array = jsonObj.optJSONArray("poster");
        if (array != null && array.length() > 0) {
            for (int index = 0; index < array.length(); index++) {
                poster.add(Poster.initFromJson(array.getJSONObject(index)));
            }
        }
    }


    public List<Poster> posterList() {
        return this.poster;
    }

    @Override
    public void setRequestId(String requestId) {
        // The id is set on both the banner and its first inner resource, so both carry the same
        // request id.
        super.setRequestId(requestId);
        final OnlineResource resource = getInner();
        resource.setRequestId(requestId);
    }
}
