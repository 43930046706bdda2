/*
 * Lazily builds one shared Gson instance that writes ResourceType values as their typeName()
 * string.
 */
package app.media.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;

import java.lang.reflect.Type;

public class GsonHolder {
    private static Gson gson;

    /**
     * Synchronized on the class, so concurrent first calls build only one instance.
     */
    public static synchronized Gson getGson() {

        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            // A hierarchy adapter covers every class implementing ResourceType. Because it is only
            // a JsonSerializer, it affects writing and not reading.
            builder.registerTypeHierarchyAdapter(ResourceType.class, new ResourceTypeAdapter());
            gson = builder.create();
        }
        return gson;
    }

    private static class ResourceTypeAdapter implements JsonSerializer<ResourceType> {

        @Override
        public JsonElement serialize(ResourceType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.typeName());
        }
    }

}
