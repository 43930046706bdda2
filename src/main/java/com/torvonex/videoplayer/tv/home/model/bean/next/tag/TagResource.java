/*
 * Adds a list of background image strings to the generic resource parsing. Its resourceType is not
 * read from the item's own JSON; TagList copies its list-level value onto it.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next.tag;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import app.media.info.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TagResource extends OnlineResource {

    private List<String> backgroundPic;
    private String resourceType;

    public List<String> getBackgroundPic() {
        return this.backgroundPic;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        super.initFromJson(jsonObject);

        // A new list is made on every parse, so parsing twice replaces the images instead of
        // appending to them.
        backgroundPic = new ArrayList<>(1);
        JsonUtil.addStringsTo(backgroundPic, jsonObject, "backgroundPic");
    }
}
