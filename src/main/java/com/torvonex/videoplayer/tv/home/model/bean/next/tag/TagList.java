/*
 * Parses a JSON page of tag resources into this collection. Each "resources" entry is built
 * through OnlineResource.from, and an entry that fails is printed and skipped. An empty result is
 * rejected. Only after that check are "resourceType" and "nextToken" read, and the type is copied
 * onto every item. Any exception leaves initFromJson through sneakyThrow.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next.tag;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceCollection;

import app.media.info.CollectionUtils;
import app.media.info.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取List<TagResource>
 * 格式:
 * "resourceType"
 * "nextToken"
 * "resources": [
 *
 */
public class TagList extends ResourceCollection {

    private String resourceType;
    private String nextToken;
    public String getNextToken() {
        return nextToken;
    }

    public String getResourceType() {
        return resourceType;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        try {
            super.initFromJson(jsonObject);
            JSONArray array = jsonObject.optJSONArray("resources");
            if (array != null) {
                for (int index = 0; index < array.length(); index++) {
                    try {
                        // Each element is parsed in its own try, so one bad entry does not stop
                        // the remaining ones from loading.
                        add(OnlineResource.from(array.getJSONObject(index)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (CollectionUtils.isEmpty(getResourceList())) {
                throw new JSONException("Unsupported item.");
            }

            resourceType = JsonUtil.optStringOrNull(jsonObject,"resourceType");
            nextToken = JsonUtil.optStringOrNull(jsonObject,"nextToken");
            for (OnlineResource resource : getResourceList()) {
                // Every parsed item must be a TagResource; any other type raises
                // ClassCastException, which is rethrown below.
                TagResource tag = (TagResource)resource;
                tag.setResourceType(resourceType);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
