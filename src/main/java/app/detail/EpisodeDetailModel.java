/*
 * Detail model for a single episode, keyed by a detail link built from the resource's type and id.
 * After each applied detail it pushes the current resource onto the shared NavigationStack. Its
 * static findResourceById, which BaseDetailModel also uses, returns the continue-watch record for
 * a video id.
 */
package app.detail;

import android.text.TextUtils;

import app.db.ContinueWatchDbUtils;
import app.resource2.VideoResource;
import app.tv.bean.VideoDetail;
import app.util3.UrlBuilder;
import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import navigation.Navigation;
import navigation.NavigationStack;
import navigation.SimpleNavigation;

public class EpisodeDetailModel extends PlayDetailModel {

    /**
     * Kept alongside the base class's resource and read only when building the detail key.
     */
    private VideoResource resource;

    private EpisodeDetailModel(VideoResource videoResource) {
        super(videoResource);
        resource = videoResource;
    }

    @Override
    protected String getDetailKey() {
        // With no resource, the key is the empty string.
        if (resource == null) {
            return "";
        }
        return UrlBuilder.buildDetailLink(resource.getType().typeName(), resource.getId());
    }

    public static PlayDetailModel create(VideoResource videoResource) {
        return new EpisodeDetailModel(videoResource);
    }

    private boolean isEpisodesResource(OnlineResource onlineResource) {
        return TextUtils.equals(onlineResource.getName(), "Episodes");
    }

    @Override
    public void applyDetail(VideoDetail videoDetail) {
        super.applyDetail(videoDetail);
        final NavigationStack navigationStack = NavigationStack.getInstance();
        // pushIfChanged receives the resource that is current after super.applyDetail has run.
        navigationStack.pushIfChanged(new SimpleNavigation(getCurrentResource()));
    }

    @Override
    protected Navigation toPlaybackItem(VideoResource videoResource) {
        return new SimpleNavigation(videoResource);
    }

    public static OnlineResource findResourceById(VideoResource videoResource) {
        // Null input gives null without touching the store.
        if (videoResource == null) {
            return null;
        }
        return ContinueWatchDbUtils.getInstance(TVApp.getApp()).getContinueWatch(videoResource.getId());
    }

    @Override
    protected boolean isSectionResource(OnlineResource onlineResource) {
        return super.isSectionResource(onlineResource) || isEpisodesResource(onlineResource);
    }

}
