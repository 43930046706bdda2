/*
 * An online resource holding an ordered list of child resources, admitting a child only when its
 * own type accepts the child's type. Each add is checked on its own, and a rejected child is
 * logged rather than thrown.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ResourceCollection extends OnlineResource {
    /**
     * getResourceList returns this live list, so changes made through it skip the type check.
     */
    private List<OnlineResource> resources = new ArrayList<OnlineResource>();

    public static boolean isEmpty(ResourceCollection resources) {
        return (resources == null || resources.getResourceList() == null || resources.getResourceList().isEmpty());
    }

    public ResourceCollection() {
    }

    public void add(List<OnlineResource> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (OnlineResource resource : list) {
            add(resource);
        }
    }

    public void clear() {
        resources.clear();
    }

    public List<OnlineResource> getResourceList() {
        return resources;
    }

    @Override
    public void initFromJson(JSONObject obj) {
        super.initFromJson(obj);
    }

    /**
     * Clears first, so a null list leaves the collection empty rather than unchanged.
     */
    public void setResourceList(List<OnlineResource> list) {
        clear();
        if (list == null) {
            return;
        }
        add(list);
    }

    public void add(OnlineResource res) {
        // Needs type to be set beforehand, as OnlineResource.from and the ResourceFlow constructor
        // do.
        if (type.isSupportedChild(res.getType())) {
            resources.add(res);
        } else {
            new IllegalArgumentException("type is not supported. " + res.getType().typeName() + " in " + type.typeName()).printStackTrace();
        }
    }

    public void add(OnlineResource res, int index) {
        if (type.isSupportedChild(res.getType())) {
            // index must be within 0..size, or the list throws IndexOutOfBoundsException.
            resources.add(index, res);
        } else {
            new IllegalArgumentException("type is not supported. " + res.getType().typeName() + " in " + type.typeName()).printStackTrace();
        }
    }
}
