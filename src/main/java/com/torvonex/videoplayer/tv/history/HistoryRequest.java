/*
 * Holds the fields of one watch-history entry, set together by param and rendered by toString as
 * brace-delimited key/value text. @Keep stops code shrinking from removing or renaming the class
 * and its fields. Segment ids appear in the output only when they are non-empty.
 */
package com.torvonex.videoplayer.tv.history;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class HistoryRequest {
    private String resourceType;
    private String videoId;
    private long watchAt;
    private String channelId;
    private long duration;
    private long lastWatchTime;
    private long watchedDuration;
    private String segmentIds;

    /**
     * Overwrites all eight fields in a single call with no checks, so a field passed as null stays
     * null and prints as "null".
     */
    public void param(String resourceType,
                      String videoId,
                      long watchAt,
                      String channelId,
                      long duration,
                      long lastWatchTime,
                      long watchedDuration,
                      String segmentIds) {
        this.resourceType = resourceType;
        this.videoId = videoId;
        this.watchAt = watchAt;
        this.channelId = channelId;
        this.duration = duration;
        this.lastWatchTime = lastWatchTime;
        this.watchedDuration = watchedDuration;
        this.segmentIds = segmentIds;
    }

    @Override
    public String toString() {
        // A null or empty segmentIds drops the segment key entirely. Otherwise it is written under
        // the key watchedSegmentIds, not the field name, for example "..., watchedDuration=30,
        // watchedSegmentIds='a,b'}". String values are single-quoted and numbers are not.
        if (TextUtils.isEmpty(segmentIds)) {
            return "{" +
                    "resourceType='" + resourceType + '\'' +
                    ", videoId='" + videoId + '\'' +
                    ", channelId='" + channelId + '\'' +
                    ", watchAt=" + watchAt +
                    ", duration=" + duration +
                    ", lastWatchTime=" + lastWatchTime +
                    ", watchedDuration=" + watchedDuration +
                    '}';
        } else {
            return "{" +
                    "resourceType='" + resourceType + '\'' +
                    ", videoId='" + videoId + '\'' +
                    ", channelId='" + channelId + '\'' +
                    ", watchAt=" + watchAt +
                    ", duration=" + duration +
                    ", lastWatchTime=" + lastWatchTime +
                    ", watchedDuration=" + watchedDuration +
                    ", watchedSegmentIds='" + segmentIds + '\'' +
                    '}';
        }
    }
}
