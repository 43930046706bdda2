/*
 * Collects the distinct ids of OnlineResource objects through a Builder and renders them as a JSON
 * object with one "resourceIds" array. The set drops duplicate ids, and the HashSet gives no fixed
 * order.
 */
package app.history2;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceIds {

    private Set<String> resourceIds;

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // If put fails, the exception is printed and "{}" is returned.
            json.put("resourceIds", new JSONArray(resourceIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private ResourceIds(Builder builder) {
        // The set is shared with the builder, so resources added to it after build also appear
        // here.
        resourceIds = builder.resourceIds;
    }

    public static class Builder {

        private Set<String> resourceIds = new HashSet<>(2);

        public Builder addResource(OnlineResource resource) {
            resourceIds.add(resource.getId());
            return this;
        }

        public ResourceIds build() {
            return new ResourceIds(this);
        }
    }
}
