/*
 * Models a content publisher parsed from JSON, with artwork, a description, related card flows and
 * subscription state. initFromJson fills the fields after the parent parse, giving images,
 * relatedCards and poster fresh lists each time. create wraps construction and parsing and
 * swallows failures. The subscriber count and state can change afterwards through the Subscribable
 * setters, and posterList hands poster consumers a non-null list.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next.publisher;

import android.text.TextUtils;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.Subscribable;

import app.media.info.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.resource2.PosterProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourcePublisher extends OnlineResource implements Subscribable, PosterProvider {

    private List<String> images;
    private List<ResourceFlow> relatedCards;
    private String description;
    private String shareUrl;
    private boolean subscribed;
    private int subscribers;
    private String status;
    private List<Poster> poster;

    private String icon;


    public String getDescription() {
        return description;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setRelatedCards(List<ResourceFlow> relatedCards) {
        this.relatedCards = relatedCards;
    }

    public List<String> getImages() {
        return images;
    }

    public List<ResourceFlow> getRelatedCards() {
        return relatedCards;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Deprecated
    public String getPoster() {
        if (poster != null && !poster.isEmpty() && !TextUtils.isEmpty(poster.get(0).getUrl())) {
            return poster.get(0).getUrl();
        } else if (!TextUtils.isEmpty(icon)) {
            return icon;
        }
        return "";
    }

    public String getPoster(int index) {
        if (poster != null && !poster.isEmpty() && poster.size() > index) {
            return poster.get(index).getUrl();
        } else {
            return "";
        }
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public void setSubscribers(int num) {
        subscribers = num;
    }

    @Override
    public int getSubscribers() {
        return subscribers;
    }

    @Override
    public void setSubscribed(boolean sub) {
        subscribed = sub;
    }

    @Override
    public boolean isSubscribed() {
        return subscribed;
    }

    @Override
    public void initFromJson(JSONObject json) {
        try {
            super.initFromJson(json);
            // images is reset to an empty list on each parse and nothing from the JSON is added to
            // it; it is filled only through setImages.
            images = new ArrayList<>(1);
            icon = JsonUtil.optStringOrNull(json, "icon");
            subscribers = json.optInt("subscribers");
            // Any non-zero isSubscribed counts as subscribed; a missing key defaults to 0, so
            // false.
            subscribed = json.optInt("isSubscribed", 0) != 0;
            description = JsonUtil.optStringOrNull(json, "description");
            relatedCards = new ArrayList<>();
            JSONArray array = json.optJSONArray("relatedCards");
            if (null != array && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {

                    // Each related card must parse as a ResourceFlow; any other type throws
                    // ClassCastException, which propagates out of initFromJson.
                    ResourceFlow resourceFlow = (ResourceFlow) from(array.getJSONObject(i));
                    relatedCards.add(resourceFlow);
                }
            }
            // Reassigned on every parse, so posters from an earlier parse are dropped.
            poster = new ArrayList<>();
            JSONArray posterAry = json.optJSONArray("poster");
            if (null != posterAry) {
                if (posterAry.length() > 0) {
                    for (int i = 0; i < posterAry.length(); i++) {
                        poster.add(Poster.initFromJson(posterAry.getJSONObject(i)));
                    }
                }
            }
            shareUrl = JsonUtil.optStringOrNull(json, "deeplinkUrl");
            status = JsonUtil.optStringOrNull(json, "status");
        } catch (Throwable thrown) {
            // JSONException and others are rethrown unchanged; create catches them as Exception.
            throw sneakyThrow(thrown);
        }
    }


    public static ResourcePublisher create(JSONObject json) {
        ResourcePublisher resourcePublisher = new ResourcePublisher();
        // A null json gives a publisher with every field at its default, and parsing is skipped.
        if (json == null) return resourcePublisher;
        try {
            resourcePublisher.initFromJson(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourcePublisher;
    }


    @Override
    public List<Poster> posterList() {
        // Before parsing this falls back to an immutable empty list, so callers can iterate
        // without a null check but must not add to it.
        return poster != null ? poster : Collections.emptyList();
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The callback receives the clicked publisher and its position.
     */
    public interface PublisherClickListener {
        void onClick(ResourcePublisher publisher, int position);
    }
}
