/*
 * Generic holder for a "resources" list and an "upcoming" list, rendered as JSON by the shared
 * Gson instance. The Builder only fills resources, so upcoming stays an empty list.
 */
package app.history2;

import app.media.info.GsonHolder;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ResourceList<T> {

    @SerializedName( "resources" )
    public List<T> resources;

    @SerializedName( "upcoming" )
    public List<T> upcoming;

    @Override
    public String toString() {
        return GsonHolder.getGson().toJson(this);
    }

    private ResourceList(Builder builder) {
        // Both lists are shared with the builder, not copied.
        resources   = builder.resources;
        upcoming    = builder.upcoming;
    }

    public static class Builder<T> {

        private List<T> resources   = new ArrayList<T>(1);
        private List<T> upcoming    = new ArrayList<T>(1);

        public Builder addResource(T resource) {
            resources.add(resource);
            return this;
        }

        /**
         * Returns a raw ResourceList, so callers must cast to the typed form.
         */
        public ResourceList build() {
            return new ResourceList(this);
        }

    }
}
