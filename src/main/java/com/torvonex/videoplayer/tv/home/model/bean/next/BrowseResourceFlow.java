/*
 * Adds only debug logging on top of the inherited parse: the raw JSON, the number of parsed
 * resources, and each resource with its name and type.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import android.util.Log;

import org.json.JSONObject;

public class BrowseResourceFlow extends MoreStyleResourceFlow {
    private static final String TAG = "BrowseResourceFlow";

    @Override
    public void initFromJson(JSONObject jsonObj) {
        super.initFromJson(jsonObj);
        Log.d(TAG, "initFromJson: " + jsonObj);

        Log.d(TAG, "initFromJson1: " + getResourceList().size());
        // Calls getName and getType on each parsed resource, so a null entry in the list would
        // throw here.
        for (OnlineResource onlineResource : getResourceList()) {
            Log.d(TAG, "initFromJson2: " + onlineResource + " " + onlineResource.getName() + " " + onlineResource.getType());
        }
    }

}
