/*
 * Pairs a video resource with its UaInfo in two final fields that only the constructor sets.
 */
package app.tv.bean;

import app.resource2.VideoResource;

import com.torvonex.videoplayer.tv.home.model.bean.next.UaInfo;

public class DetailInfo {

    private final VideoResource feed;
    private final UaInfo uaInfo;

    public DetailInfo(VideoResource feed, UaInfo uaInfo) {
        this.feed = feed;
        this.uaInfo = uaInfo;
    }
}
