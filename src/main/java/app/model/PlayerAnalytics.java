/*
 * Most report methods build one named event through event(), add their own fields to its params
 * map, and pass it to Tracker.trackEvent. The enter and exit reports instead hand their values to
 * AnalyticsEvents and EventReporter. Buffering starts from an event that AnalyticsEvents creates.
 * When a string argument this class puts into a map is null, it goes in as "".
 */
package app.model;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import java.util.Map;

import analytics.AnalyticsEvent;
import app.analytics2.AnalyticsEvents;
import app.analytics2.EngagementTracker;
import app.media.info.DateFormatUtil;
import app.stats.EventReporter;
import app.tracking.PlaybackParams;
import app.util3.ResourceTypeCodes;
import tracking.Tracker;

/**
 * Playback events of one online resource, reported by the CDN trackers: enter (first frame),
 * exit with play time, seeks, buffering spans, bandwidth, elapsed stream time and failures. Every
 * event carries the video id and type; a null resource sends them empty. A player opened with no
 * trail (an empty from list) reports its exit without card fields.
 */
public class PlayerAnalytics {

    /**
     * online picks the mode string "online" or "local". videoLength, position and playTime pass
     * through unchanged.
     */
    public static void reportExit(OnlineResource resource, long videoLength, long position, long playTime,
                                  PlaybackParams params, boolean online, String tag) {
        EventReporter.reportPlayEnd(resource, videoLength, position, playTime, online ? "online" : "local",
                params == null || params.isEmpty() ? null : params, null, tag);
    }

    /**
     * A null resource sends an empty id. The video type comes from the same videoType helper that
     * the map-based events use.
     */
    public static void reportEnter(OnlineResource resource, long waitTime, long time, String codec, String tag,
                                   boolean playingAd) {
        AnalyticsEvents.sendPlayerEnter(resource == null ? "" : resource.getId(), waitTime, playingAd,
                videoType(resource), tag);
    }

    public static void reportSeek(OnlineResource resource, long videoLength, long position, long target,
                                  PlaybackParams params) {
        // event() has already put videoID, videoType and time, so only the seek fields are added
        // here.
        AnalyticsEvent e = event("playerSeek", resource);
        Map<String, Object> o = e.getParams();
        o.put("videoLength", videoLength);
        o.put("currentPos", position);
        o.put("seekTo", target);
        // The trail is sent as the params' string form, or as "" when there are no params.
        o.put("fromStack", params == null ? "" : params.toString());
        Tracker.trackEvent(e);
    }

    public static void reportInit(String source, OnlineResource resource, String uri, String kind) {
        // source, uri and kind each go in as "" when null, so the event always has all three keys.
        AnalyticsEvent e = event("playerInit", resource);
        Map<String, Object> o = e.getParams();
        o.put("source", source == null ? "" : source);
        o.put("uri", uri == null ? "" : uri);
        o.put("kind", kind == null ? "" : kind);
        Tracker.trackEvent(e);
    }

    public static String segmentId(OnlineResource resource) {
        // Callers get "" instead of null, so the result can be passed straight to reportStreamEnd
        // as its segment id.
        return resource == null || resource.getId() == null ? "" : resource.getId();
    }

    public static void reportStreamEnd(long elapsed, OnlineResource resource, String tag, PlaybackParams params,
                                       long bytes, String segmentId) {
        AnalyticsEvent e = event("playerStreamElapsed", resource);
        Map<String, Object> o = e.getParams();
        o.put("elapsed", elapsed);
        // Here the tag is sent under the key "source", just as reportBuffering does.
        o.put("source", tag == null ? "" : tag);
        o.put("fromStack", params == null ? "" : params.toString());
        o.put("bytes", bytes);
        o.put("segmentID", segmentId == null ? "" : segmentId);
        Tracker.trackEvent(e);
    }

    public static void reportBandwidth(OnlineResource resource, int elapsedMs, long bytes, long bitrateEstimate) {
        // elapsedMs is an int here, while the other reports take their times as long.
        AnalyticsEvent e = event("playerBandwidth", resource);
        Map<String, Object> o = e.getParams();
        o.put("elapsed", elapsedMs);
        o.put("bytes", bytes);
        o.put("bitrate", bitrateEstimate);
        Tracker.trackEvent(e);
    }

    public static void reportBuffering(OnlineResource resource, long videoLength, long position, long loadTime,
                                       String tag, boolean seek) {
        // This event does not come from event(), so the resource fields and the hour are added by
        // hand below to match the other events.
        events.Event e = AnalyticsEvents.createPlayerBuffering();
        Map<String, Object> o = e.getParams();
        putResource(o, resource);
        o.put("videoLength", videoLength);
        o.put("currentPos", position);
        o.put("loadTime", loadTime);
        // seek tells whether this buffering span followed a seek rather than normal playback.
        o.put("seek", seek);
        o.put("source", tag == null ? "" : tag);
        o.put("time", DateFormatUtil.currentHour());
        Tracker.trackEvent(e);
    }

    public static void reportPlayFail(String message, OnlineResource resource, long videoLength, long position,
                                      String uri, boolean playingAd) {
        AnalyticsEvent e = event("playerPlayFail", resource);
        Map<String, Object> o = e.getParams();
        o.put("reason", message == null ? "" : message);
        o.put("videoLength", videoLength);
        o.put("currentPos", position);
        o.put("uri", uri == null ? "" : uri);
        o.put("playingAd", playingAd);
        Tracker.trackEvent(e);
    }

    private static AnalyticsEvent event(String name, OnlineResource resource) {
        // Every event built here goes through EngagementTracker.primaryEventFilter.
        AnalyticsEvent e = new AnalyticsEvent(name, EngagementTracker.primaryEventFilter);
        putResource(e.getParams(), resource);
        // The time field holds DateFormatUtil.currentHour() at the moment the event is built, not
        // the playback position.
        e.getParams().put("time", DateFormatUtil.currentHour());
        return e;
    }

    private static void putResource(Map<String, Object> o, OnlineResource resource) {
        // The id falls back to "" for a null resource or a null id, so the videoID key is always
        // present.
        o.put("videoID", resource == null || resource.getId() == null ? "" : resource.getId());
        o.put("videoType", videoType(resource));
    }

    private static String videoType(OnlineResource resource) {
        // A null resource or a null type gives "". Otherwise ResourceTypeCodes turns the type into
        // its code.
        return resource == null || resource.getType() == null ? "" : ResourceTypeCodes.typeCode(resource.getType());
    }
}
