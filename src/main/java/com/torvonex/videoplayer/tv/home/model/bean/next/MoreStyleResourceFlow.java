/*
 * Extends a resource flow with a second layout style read from the "moreStyle" key, and keeps that
 * style when the flow is copied.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import app.media.info.JsonUtil;

import org.json.JSONObject;

public class MoreStyleResourceFlow extends ResourceFlow {
    private ResourceStyle moreStyle;

    @Override
    public ResourceFlow copySlightly() {
        MoreStyleResourceFlow flow = new MoreStyleResourceFlow();
        flow.setName(getName());
        flow.setId(getId());
        flow.setType(getType());
        flow.setStyle(getStyle());
        flow.setRefreshUrl(getRefreshUrl());
        flow.setNextToken(getNextToken());
        flow.setLastToken(getLastToken());
        // Carries the extra style into the copy; as in the base copy, the child list is left
        // empty.
        flow.moreStyle = moreStyle;
        return flow;
    }

    public ResourceStyle getMoreStyle() {
        return moreStyle;
    }

    @Override
    public void initFromJson(JSONObject obj) {
        super.initFromJson(obj);
        // A missing or unrecognised value leaves moreStyle null, because getResourceStyle matches
        // no constant.
        moreStyle = ResourceStyle.getResourceStyle(JsonUtil.optStringOrNull(obj, "moreStyle"));
    }

    public void setMoreStyle(ResourceStyle moreStyle) {
        this.moreStyle = moreStyle;
    }
}
