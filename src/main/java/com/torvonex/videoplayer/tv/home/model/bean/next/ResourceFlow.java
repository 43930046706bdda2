/*
 * A paged list of resources. initFromJson reads the style, the limit and the next, last and
 * refresh URLs, then parses each child through OnlineResource.from and adds it to the collection.
 * A child whose type is a paging card is unwrapped instead: its URLs replace the flow's own and
 * its nested resources are added directly. All children from one parse share one request-id tag
 * built from a static counter.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import android.text.TextUtils;

import app.media.info.JsonUtil;
import app.media.info.ResourceTypes;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceFlow extends ResourceCollection {
    private ResourceStyle style;
    /**
     * Stays -1 until parsing sets it from "maxNumber".
     */
    private int maxNumber = -1;

    private String nextUrl, lastUrl, refreshUrl, qid;

    /**
     * Starts true; after parsing it is false only when "nomore" reads as 0.
     */
    private boolean noNoMore = true;

    private boolean cardDisplayNameGet;

    private String cardDisplayName;

    private int sectionIndex;

    private static long RequestIdTagForTrackingIncremental;

    public ResourceFlow() {
        // Gives add a type to check when a flow is built directly; OnlineResource.from replaces it
        // with the parsed type.
        type = ResourceType.ContainerType.CONTAINER_FAKE;
    }

    private static String createRequestIdTagForTracking() {
        // Builds the device prefix followed by the counter, then increments the counter; with the
        // counter at 0, the first two tags end in 0 and 1.
        return device.DeviceInfoProvider.prefix() + RequestIdTagForTrackingIncremental++;
    }

    /**
     * Copies identity, type, style and the three URLs, but no children, maxNumber, qid, noNoMore
     * or sectionIndex.
     */
    public ResourceFlow copySlightly() {
        ResourceFlow flow = new ResourceFlow();
        flow.setName(getName());
        flow.setId(getId());
        flow.setType(getType());
        flow.setStyle(getStyle());
        flow.setRefreshUrl(getRefreshUrl());
        flow.setLastToken(getLastToken());
        flow.setNextToken(getNextToken());
        return flow;
    }

    public String getCardDisplayName() {
        throw new RuntimeException("Not implemented");
    }

    public String getLastToken() {
        return lastUrl;
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    public String getNextToken() {
        return nextUrl;
    }

    public String getQid() {
        return qid;
    }

    public String getRefreshUrl() {
        return refreshUrl;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public ResourceStyle getStyle() {
        return style;
    }

    public String getTitle() {
        return getCardDisplayName();
    }

    @Override
    public void initFromJson(JSONObject obj) {
        super.initFromJson(obj);

        // Fields of the flow object are read first, so a paging card later in the array can
        // override the URLs.
        style = ResourceStyle.getResourceStyle(JsonUtil.optStringOrNull(obj, "listStyle"));
        maxNumber = JsonUtil.optIntOrMinusOne(obj, "maxNumber");
        nextUrl = JsonUtil.optStringOrNull(obj, "nextUrl");
        lastUrl = JsonUtil.optStringOrNull(obj, "lastUrl");
        refreshUrl = JsonUtil.optStringOrNull(obj, "refreshUrl");
        qid = JsonUtil.optStringOrNull(obj, "qid");
        JSONArray jsonArrayResources = obj.optJSONArray("resources");
        if (jsonArrayResources != null) {
            // Created lazily at the first successfully parsed child, so a parse that yields no
            // children uses no counter value.
            String requestIdTag = null;
            for (int i = 0; i < jsonArrayResources.length(); i++) {
                JSONObject resJsonObj = jsonArrayResources.optJSONObject(i);
                if (ResourceTypes.isPagingCardName(resJsonObj.optString("type"))) {
                    // optString gives an empty string, not null, when the card has no nextUrl; the
                    // emptiness checks treat both alike.
                    nextUrl = resJsonObj.optString("nextUrl");
                    lastUrl = JsonUtil.optStringOrNull(resJsonObj, "lastUrl");
                    refreshUrl = JsonUtil.optStringOrNull(resJsonObj, "refreshUrl");

                    JSONArray jsonArray = resJsonObj.optJSONArray("resources");
                    if (jsonArray != null) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            try {
                                OnlineResource res = OnlineResource.from(jsonArray.getJSONObject(j));
                                if (TextUtils.isEmpty(requestIdTag)) {
                                    requestIdTag = createRequestIdTagForTracking();
                                }
                                res.setRequestId(requestIdTag);
                                add(res);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    try {
                        OnlineResource res = OnlineResource.from(resJsonObj);
                        if (TextUtils.isEmpty(requestIdTag)) {
                            requestIdTag = createRequestIdTagForTracking();
                        }
                        res.setRequestId(requestIdTag);
                        add(res);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        noNoMore = JsonUtil.optIntOrMinusOne(obj, "nomore") != 0;
    }

    /**
     * True only when the refresh, last and next URLs are all null or empty.
     */
    public boolean isAllRequestUrlEmpty() {
        return (TextUtils.isEmpty(refreshUrl)
                && TextUtils.isEmpty(lastUrl)
                && TextUtils.isEmpty(nextUrl));
    }

    public boolean isNoNoMore() {
        return noNoMore;
    }

    public void setLastToken(String token) {
        lastUrl = token;
    }

    public void setNextToken(String token) {
        nextUrl = token;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setRefreshUrl(String refreshUrl) {
        this.refreshUrl = refreshUrl;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public void setStyle(ResourceStyle style) {
        this.style = style;
    }
}
