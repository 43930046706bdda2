/*
 * Parses a flow carrying a tag name, tag colour, description and background image on top of its
 * parents' paging and style data, and uses its own name as the title.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import app.media.info.JsonUtil;

import org.json.JSONObject;

public class OriginalShowResourceFlow extends MoreStyleResourceFlow {

    /**
     * copySlightly is inherited and builds a MoreStyleResourceFlow, so these four fields are not
     * kept in a copy.
     */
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

    /**
     * Returns the name directly instead of going through getCardDisplayName.
     */
    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public void initFromJson(JSONObject obj) {
        super.initFromJson(obj);
        tagName = JsonUtil.optStringOrNull(obj, "tag_name");
        tagColor = JsonUtil.optStringOrNull(obj, "tag_color");
        description = JsonUtil.optStringOrNull(obj, "description");
        backgroundImage = JsonUtil.optStringOrNull(obj, "background_image");
    }
}
