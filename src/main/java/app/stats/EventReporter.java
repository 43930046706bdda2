package app.stats;

import android.content.res.Resources;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import app.media.info.AppContextHolder;
import app.media.info.DateFormatUtil;

import app.resource2.VideoResource;

import app.tracking.PlaybackParams;

import app.util3.ResourceTypeCodes;

import app.analytics2.AnalyticsEvents;

import java.util.Map;

import events.Event;
import analytics.AnalyticsEvent;
import app.analytics2.EngagementTracker;

import tracking.Tracker;

/**
 * Static helpers that each fill the parameter map of one analytics event with video and UI
 * details, then pass the event to Tracker.trackEvent. Most events come from AnalyticsEvents
 * factory methods, while the two player-settings helpers build an AnalyticsEvent by name with
 * EngagementTracker.primaryEventFilter. Many null strings are sent as empty strings so the key is
 * still present. Some methods read the resource without a null check, so those methods need a
 * non-null resource.
 */
public class EventReporter {


    public static void reportAutoPlay(String item, String position, int autoPlayed) {
        // Uses the event from createSkipClicked and adds the item, its position and the autoPlayed
        // value unchanged.
        Event e = AnalyticsEvents.createSkipClicked();
        Map<String, Object> o = e.getParams();

        o.put("itemID", item);
        o.put("position", position);
        o.put("autoPlayed", autoPlayed);
        Tracker.trackEvent(e);
    }

    public static void reportItemClick(String item, String position) {
        // Sends the createSkipShown event with only the item and its position.
        Event e = AnalyticsEvents.createSkipShown();
        Map<String, Object> o = e.getParams();

        o.put("itemID", item);
        o.put("position", position);
        Tracker.trackEvent(e);
    }

    public static void reportPlayEnd(OnlineResource resource, long videoLength, long currentPos,
                                     long playTime, String type, PlaybackParams playbackParams, OnlineResource relatedResource, String platform) {
        Event e = AnalyticsEvents.createOnlinePlayExited();
        Map<String, Object> o = e.getParams();

        // Tab details are read from the shared AppContextHolder store; a missing entry is sent as
        // an empty string.
        String tabID = (String) AppContextHolder.getObject("tabID");
        String tabType = (String) AppContextHolder.getObject("tabType");
        String tabName = (String) AppContextHolder.getObject("tabName");
        o.put("tabId", tabID == null ? "" : tabID);
        o.put("tabType", tabType == null ? "" : tabType);
        o.put("tabName", tabName == null ? "" : tabName);
        if (resource != null) {
            o.put("videoID", resource.getId());
            // videoType here is the code from ResourceTypeCodes, while reportVideoLoad sends the
            // caller's type string and reportVideoLevel sends the type name.
            o.put("videoType", ResourceTypeCodes.typeCode(resource.getType()));
            o.put("type", type);
            if(playbackParams!=null) {
                o.put("fromStack", playbackParams.toString());

                // Card details come from the first entry of playbackParams, so a non-null
                // playbackParams must hold at least one entry.
                String cardID = playbackParams.get(0).getId();
                String cardName = playbackParams.get(0).getName();
                String cardType = playbackParams.get(0).getType();

                o.put("cardID", cardID == null ? "" : cardID);
                o.put("cardName", cardName == null ? "" : cardName);
                o.put("cardType", cardType == null ? "" : cardType);
            }
            if(resource instanceof VideoResource) {
                // A publisher ID is added only for a VideoResource that has a publisher.
                if(((VideoResource)resource).getPublisher()!=null) {
                    o.put("publisherID", ((VideoResource)resource).getPublisher().getId());
                }
            }
        }
        o.put("videoLength", videoLength);
        o.put("currentPos", currentPos);

        // A play time longer than the video is sent as -1: a playTime of 130000 with a videoLength
        // of 120000 gives -1, while 90000 is sent as is.
        if(playTime > videoLength) {
            o.put("playTime", -1);
        } else {
            o.put("playTime", playTime);
        }

        o.put("time", DateFormatUtil.currentHour());
        o.put("source", platform != null ? platform : "");

        Tracker.trackEvent(e);
    }

    public static void reportVideoLoad(OnlineResource resource, long videoLength, long currentPos,
                                long loadTime, boolean playAds, String type) {
        Event e = AnalyticsEvents.createPlayerBuffering();
        Map<String, Object> o = e.getParams();

        // resource is read without a null check, so callers must pass a non-null one.
        o.put("videoID", resource.getId());
        o.put("videoLength", videoLength);
        o.put("currentPos", currentPos);
        o.put("loadTime", loadTime);
        o.put("time", DateFormatUtil.currentHour());
        o.put("videoType", type);
        o.put("playingAd", playAds);

        Tracker.trackEvent(e);
    }

    public static void reportVideoLevel(OnlineResource resource, String level) {
        Event e = AnalyticsEvents.createQualitySelection();
        Map<String, Object> o = e.getParams();

        o.put("videoID", resource.getId());
        o.put("videoType", resource.getType().typeName());
        o.put("level", level);
        Tracker.trackEvent(e);
    }


    public static void reportSubtitleChange(VideoResource resource, String language, String preLang) {
        Event e = AnalyticsEvents.createSubtitleLanguageSelection();
        Map<String, Object> o = e.getParams();

        o.put("videoID", resource.getId());
        o.put("videoType", resource.getType().typeName());
        Resources res = AppContextHolder.getAppContext().getResources();
        // Subtitles count as off only when language equals the localized turn-off label; any other
        // value, null included, is sent with turnOnSubtitle set to 1.
        if (res.getString(R.string.play_subtitle_turnoff).equals(language)) {
            o.put("turnOnSubtitle", 0); // off
        } else {
            o.put("turnOnSubtitle", 1); // on
        }
        o.put("language", language == null ? "" : language);
        o.put("prevLanguage", preLang == null ? "" : preLang);
        Tracker.trackEvent(e);
    }

    /** A player setting event (for example opening the settings panel) for the playing video. */
    public static void trackSettingsEvent(OnlineResource resource, String event) {
        // The event is built directly by name rather than through AnalyticsEvents; a null resource
        // or event is sent as an empty string.
        Event e = new AnalyticsEvent("playerSettings", EngagementTracker.primaryEventFilter);
        Map<String, Object> o = e.getParams();
        o.put("videoID", resource == null ? "" : resource.getId());
        o.put("event", event == null ? "" : event);
        Tracker.trackEvent(e);
    }

    /** An option chosen in a player setting category (quality, subtitle, audio ...). */
    public static void trackOptionChanged(OnlineResource resource, String category, String option) {
        // Follows the same pattern as trackSettingsEvent, and a null category or option each
        // becomes an empty string.
        Event e = new AnalyticsEvent("playerOptionChanged", EngagementTracker.primaryEventFilter);
        Map<String, Object> o = e.getParams();
        o.put("videoID", resource == null ? "" : resource.getId());
        o.put("category", category == null ? "" : category);
        o.put("option", option == null ? "" : option);
        Tracker.trackEvent(e);
    }
}
