/*
 * A card-style flow that keeps the inherited parse and then reads four optional strings,
 * "tag_name", "tag_color", "description" and "background_image", through JsonUtil.optStringOrNull
 * into fields exposed by getters.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import app.media.info.JsonUtil;

import org.json.JSONObject;

public class CardResourceFlow extends MoreStyleResourceFlow {

    private String tagName;
    private String tagColor;
    private String description;
    private String backgroundImage;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getDescription() {
        return description;
    }

    public String getTagColor() {
        return tagColor;
    }

    public String getTagName() {
        return tagName;
    }

    @Override
    public void initFromJson(JSONObject jsonObj) {
        super.initFromJson(jsonObj);
        tagName = JsonUtil.optStringOrNull(jsonObj, "tag_name");
        tagColor = JsonUtil.optStringOrNull(jsonObj, "tag_color");
        description = JsonUtil.optStringOrNull(jsonObj, "description");
        backgroundImage = JsonUtil.optStringOrNull(jsonObj, "background_image");
    }

}
