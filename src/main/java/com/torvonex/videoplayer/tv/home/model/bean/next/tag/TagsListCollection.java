/*
 * Fills the collection from the "resources" array and then reads the "picList" strings. Each entry
 * is built with OnlineResource.from, and entries that fail are printed and skipped. Unlike
 * TagList, an empty result is accepted, and no resource type is pushed down to the items.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next.tag;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceCollection;

import app.media.info.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagsListCollection extends ResourceCollection {

    private List<String> picList;

    public List<String> getPicList() {
        return this.picList;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        super.initFromJson(jsonObject);
        JSONArray array = jsonObject.optJSONArray("resources");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject tagObj = array.getJSONObject(i);
                    add(OnlineResource.from(tagObj));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // The list is recreated on each parse, so earlier picture strings are dropped, not merged.
        picList = new ArrayList<>(1);
        JsonUtil.addStringsTo(picList, jsonObject, "picList");
    }
}
