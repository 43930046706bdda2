/*
 * A flow that keeps the inherited parse and also reads an "icon" string through
 * JsonUtil.optStringOrNull.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import app.media.info.JsonUtil;

import org.json.JSONObject;

public class Channel extends MoreStyleResourceFlow {

    private String icon;

    public String getIcon() {
        return icon;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        super.initFromJson(jsonObject);
        icon = JsonUtil.optStringOrNull(jsonObject, "icon");
    }

}
