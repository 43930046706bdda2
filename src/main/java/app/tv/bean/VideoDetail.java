/*
 * Parses a video detail response. initFromJson takes the playable video and status from "profile",
 * then parses that profile again as selfProfile when it is non-empty. It builds relatedFlow from
 * "relatedCards", wiring season and self-profile flows to the feed, and then reads quiz poll info
 * and the CDN list. The description, UaInfo and publisher getters dereference feed directly, so
 * they need an initFromJson call that parsed a profile.
 */
package app.tv.bean;

import android.text.TextUtils;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.SeasonResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.SelfProfileResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.UaInfo;

import app.media.info.GsonHolder;
import app.media.info.JsonUtil;
import app.resource2.VideoResource;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoDetail extends OnlineResource {

    private VideoResource feed;

    //影片的相关推荐
    private ResourceFlow relatedFlow;

    private List<String> cdns;

    private PollInfo pollInfo;

    private OnlineResource selfProfile;

    private String status;

    private UaInfo uaInfo;

    /**
     * Returns null when "playCdns" is absent. The anonymous TypeToken subclass keeps
     * List<String> available to Gson at run time.
     */
    public static List<String> parseCdns(JSONObject rootJson) {
        // For example, "playCdns":["a","b"] gives a two-element list. An empty array gives an
        // empty list, not null.
        JSONArray cdnsJsonArray = JsonUtil.optJSONArrayOrDefault(rootJson, "playCdns", null);
        if (cdnsJsonArray == null) {
            return null;
        }
        return GsonHolder.getGson().fromJson(
                cdnsJsonArray.toString(), new TypeToken<List<String>>() {
                }.getType());
    }

    public String getDescription() {
        // Returns null for an empty or null description, so callers never receive "".
        if (TextUtils.isEmpty(feed.getDescription())) {
            return null;
        }
        return feed.getDescription();
    }

    public UaInfo getUaInfo() {
        return feed.getUaInfo();
    }

    public OnlineResource getPublisher() {
        if (feed.getPublisher() != null) {
            return feed.getPublisher();
        }
        return null;
    }

    public ResourceFlow getRelatedFlow() {
        return relatedFlow;
    }

    public VideoResource getFeed() {
        return feed;
    }

    public PollInfo getPollInfo() {
        return pollInfo;
    }

    public OnlineResource getSelfProfile() {
        return selfProfile;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public void initFromJson(JSONObject rootJson) {
        super.initFromJson(rootJson);

        JSONObject json = rootJson.optJSONObject("profile");
        // A missing "profile" leaves feed and status unset, and the rest of the response is still
        // parsed.
        if (json != null) {
            feed = (VideoResource) from(json);
            status = json.optString("status");
        }
        // A null feed leaves uaInfo unset. getUaInfo reads through feed rather than this field.
        if (feed != null) {
            uaInfo = feed.getUaInfo();
        }
        // Reads the profile a second time. An empty profile object {} still yields a feed above
        // but leaves selfProfile null.
        json = rootJson.optJSONObject("profile");
        if (json != null && json.length() > 0) {
            selfProfile = from(json);
            status = json.optString("status");
        }

        JSONArray relatedCardsArray = rootJson.optJSONArray("relatedCards");
        if (relatedCardsArray != null && relatedCardsArray.length() > 0) {
            // relatedFlow is assigned before parsing and is cleared again if parsing fails.
            try {
                relatedFlow = new ResourceFlow();
                List<OnlineResource> resourceArrayList = from(relatedCardsArray);

                for (int i = 0; i < resourceArrayList.size(); ++i) {
                    OnlineResource resource = resourceArrayList.get(i);
                    // Season flows get the current feed. Self-profile flows get both feed and
                    // selfProfile, and their video items take selfProfile's id as source name.
                    if (resource instanceof SeasonResourceFlow) {
                        ((SeasonResourceFlow) resource).setCurrentFeed(feed);
                    } else if (resource instanceof SelfProfileResourceFlow) {
                        ((SelfProfileResourceFlow) resource).setProfile(feed);
                        ((SelfProfileResourceFlow) resource).setSelfProfile(selfProfile);
                        // With a null selfProfile, getId throws, and the catch below sets
                        // relatedFlow back to null.
                        for (OnlineResource item : ((SelfProfileResourceFlow) resource).getResourceList()) {
                            if (item instanceof VideoResource) {
                                ((VideoResource) item).setSourceName(selfProfile.getId());
                            }
                        }
                    }
                }

                relatedFlow.setResourceList(resourceArrayList);
            } catch (java.lang.Exception e) {
                relatedFlow = null;
            }
        }
        // Quiz and CDN parsing run after relatedFlow whether or not related parsing succeeded.
        pollInfo = PollInfo.parse(rootJson.optJSONArray("quiz"));
        cdns = parseCdns(rootJson);
    }

}
