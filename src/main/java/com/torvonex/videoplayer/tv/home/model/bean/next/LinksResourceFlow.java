/*
 * A flow that keeps the inherited parse and also reads the "targetType" key through
 * JsonUtil.optStringOrNull.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import app.media.info.JsonUtil;

import org.json.JSONObject;

public class LinksResourceFlow extends ResourceFlow {

    private static final String TARGET_TYPE = "targetType";

    private String targetType;


    public String getTargetType() {
        return targetType;
    }

    @Override
    public void initFromJson(JSONObject jsonObj) {
        super.initFromJson(jsonObj);
        targetType = JsonUtil.optStringOrNull(jsonObj, TARGET_TYPE);
    }

}
