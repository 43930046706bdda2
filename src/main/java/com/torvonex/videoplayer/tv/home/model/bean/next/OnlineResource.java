/*
 * Base model for items parsed from server JSON. A static table maps each supported type name to a
 * ResourceType, and from(JSONObject) uses that table to build the matching subclass, stamp its
 * type and let it read its own fields. Collection subclasses use the same entry point for each
 * child, so one call walks a whole tree of resources. toJson and toJsonArray write back only id,
 * name and type, and ClickListener is the callback contract for UI items that show these
 * resources.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import android.view.View;

import app.media.info.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineResource implements Serializable {
    protected ResourceType type;
    private String name;
    private String id;

    private String attach;
    private String attachContent;
    /**
     * Set from "mostCount" through optIntOrMinusOne; mostCountString is not assigned anywhere in
     * this class.
     */
    private int mostCount;
    private String mostCountString;

    private String flowFlag;

    /**
     * Not read from JSON; ResourceFlow stamps each parsed child with a tag shared across that
     * parse.
     */
    private String requestId;

    /**
     * Filled once at class load from six ResourceType groups, keeping only supported entries; if
     * two groups share a type name, the later group's entry wins because put replaces it.
     */
    private static final HashMap<String, ResourceType> typeMap = new HashMap<>();

    static {
        for (ResourceType.TabType typeEnum : ResourceType.TabType.values()) {
            if (typeEnum.isSupported()) {
                typeMap.put(typeEnum.typeName(), typeEnum);
            }
        }
        for (ResourceType.ContainerType typeEnum : ResourceType.ContainerType.values()) {
            if (typeEnum.isSupported()) {
                typeMap.put(typeEnum.typeName(), typeEnum);
            }
        }
        for (ResourceType.CardType typeEnum : ResourceType.CardType.values()) {
            if (typeEnum.isSupported()) {
                typeMap.put(typeEnum.typeName(), typeEnum);
            }
        }
        for (ResourceType.FeedType typeEnum : ResourceType.FeedType.values()) {
            if (typeEnum.isSupported()) {
                typeMap.put(typeEnum.typeName(), typeEnum);
            }
        }
        for (ResourceType.RealType typeEnum : ResourceType.RealType.values()) {
            if (typeEnum.isSupported()) {
                typeMap.put(typeEnum.typeName(), typeEnum);
            }
        }

        for (ResourceType.WrapperType typeEnum : ResourceType.WrapperType.values()) {
            if (typeEnum.isSupported()) {
                typeMap.put(typeEnum.typeName(), typeEnum);
            }
        }
    }

    /**
     * Throws RuntimeException for an unknown or unsupported type. A missing "type" key makes
     * getString throw JSONException, which sneakyThrow rethrows undeclared rather than wrapping
     * it.
     */
    public static OnlineResource from(JSONObject obj) {
        String typeName = null;
        try {
            typeName = obj.getString("type");
            ResourceType type = typeMap.get(typeName);
            if (type == null) {
                throw new RuntimeException("type error : " + typeName);
            }
            OnlineResource resource = type.createResource();
            // The type is assigned before initFromJson because collection subclasses add children
            // while parsing, and each of those adds checks this type.
            resource.type = type;
            resource.initFromJson(obj);
            return resource;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns null for names not in the table, including types marked unsupported.
     */
    public static ResourceType from(String typeName) {
        return typeMap.get(typeName);
    }

    // Rethrows the original throwable unchanged, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Goes through the collection's add, so the item is dropped with a logged stack trace if the
     * collection's type does not accept it.
     */
    protected void addTo(ResourceFlow collection) {
        collection.add(this);
    }

    public String getAttach() {
        return attach;
    }

    public String getAttachContent() {
        return attachContent;
    }

    public String getFlowFlag() {
        return flowFlag;
    }

    public String getId() {
        return id;
    }

    public int getMostCount() {
        return mostCount;
    }

    public String getMostCountString() {
        return mostCountString;
    }

    public String getName() {
        return name;
    }

    public String getRequestId() {
        return requestId;
    }

    public ResourceType getType() {
        return type;
    }

    /**
     * Subclasses call this first through super before reading their own keys; requestId and
     * mostCountString are not touched here.
     */
    public void initFromJson(JSONObject obj) {
        id = JsonUtil.optStringOrNull(obj, "id");
        name = JsonUtil.optStringOrNull(obj, "name");
        attach = JsonUtil.optStringOrNull(obj, "attach");
        attachContent = JsonUtil.optStringOrNull(obj, "attachContent");
        flowFlag = JsonUtil.optStringOrNull(obj, "flowFlag");
        mostCount = JsonUtil.optIntOrMinusOne(obj, "mostCount");
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setFlowFlag(String flowFlag) {
        this.flowFlag = flowFlag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMostCount(int mostCount) {
        this.mostCount = mostCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setType(ResourceType type) {
        this.type = type;
    }

    /**
     * Writes only id, name and type, using an empty string for a null type; org.json's put drops a
     * key whose value is null, and a JSONException yields null.
     */
    public JSONObject toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("id", id);
            object.put("name", name);
            object.put("type", type == null ? "" : type.typeName());
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Elements that fail to parse, such as one with an unknown type, are logged and skipped, so
     * the result can be shorter than the array; null or empty input gives an immutable empty list.
     */
    public static List<OnlineResource> from(JSONArray json) {
        if (json == null || json.length() == 0) {
            return Collections.emptyList();
        }
        ArrayList<OnlineResource> resources = new ArrayList<>(json.length());
        for (int i = 0; i < json.length(); i++) {
            try {
                resources.add(from(json.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resources;
    }

    public static JSONArray toJsonArray(List<OnlineResource> list) {
        JSONArray array = new JSONArray();
        if (list == null || list.isEmpty()) {
            return array;
        }
        for (OnlineResource resource : list) {
            JSONObject obj = resource.toJson();
            // Items whose toJson failed are left out of the array.
            if (obj == null) {
                continue;
            }
            array.put(obj);
        }

        return array;
    }

    /**
     * Returns null, not an empty array, for null or empty input; each slot holds optString of the
     * matching element.
     */
    public static String[] parseHiddenTag(JSONArray optJSONArray) {
        if (optJSONArray != null && optJSONArray.length() > 0) {
            String[] dislike = new String[optJSONArray.length()];
            for (int i = 0; i < dislike.length; i++) {
                dislike[i] = optJSONArray.optString(i);
            }
            return dislike;
        }
        return null;
    }

    /**
     * Callbacks for a UI item bound to a resource at a list position; focus loss reports only the
     * position and the view.
     */
    public interface ClickListener {
        void onClick(OnlineResource res, int position);

        void bindData(OnlineResource res, int position);

        void onItemFocus(OnlineResource res, int position, View view);

        void onItemFocusLost(int position, View view);

        @Deprecated
        void onIconClicked(OnlineResource res, int position);

        boolean isFromOriginalCard();
    }

}
