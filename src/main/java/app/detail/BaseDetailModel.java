/*
 * Finds the previous and next episodes around the current video. getPlaybackPair gets the
 * collection from findCollection and scans its season flows for the current id. At a season edge
 * it asks a cached ResourceFlowSource for a neighbouring page, or falls back to the adjacent
 * season's source. Sources are created once per flow id and kept in flowSources, so pages loaded
 * during one call are seen by later calls. Flows named "Episodes" also count as section resources,
 * and resources are resolved through the continue-watch lookup in EpisodeDetailModel.
 */
package app.detail;

import android.text.TextUtils;
import android.util.Pair;

import app.resource2.VideoResource;
import com.torvonex.videoplayer.tv.common.source.PagedDataSource;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceCollection;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.SeasonResourceFlow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import navigation.Navigation;
import navigation.SimpleNavigation;

public abstract class BaseDetailModel extends PlayDetailModel {

    /**
     * Holds one source per flow id; a flow seen again reuses its source and any pages that source
     * has already loaded.
     */
    private Map<String, ResourceFlowSource> flowSources = new HashMap<>();

    public BaseDetailModel(VideoResource videoResource) {
        super(videoResource);
    }

    /**
     * Returns the cached source for the flow's id, or builds one from the flow's current list,
     * registers sourceListener on it once and caches it.
     */
    private ResourceFlowSource getOrCreateSource(ResourceFlow resourceFlow) {
        ResourceFlowSource flowSource = flowSources.get(resourceFlow.getId());
        if (flowSource == null) {
            flowSource = new ResourceFlowSource(resourceFlow);
            flowSource.registerSourceListener(sourceListener);
            flowSources.put(resourceFlow.getId(), flowSource);
        }
        return flowSource;
    }

    /**
     * All four callbacks have empty bodies, so a finished load does not update any pair; its pages
     * are used only when getPlaybackPair runs again and reads the cached source.
     */
    private PagedDataSource.SourceListener sourceListener = new PagedDataSource.SourceListener() {
        @Override
        public void onSourceError(PagedDataSource pagedDataSource, Throwable throwable) {
        }

        @Override
        public void onSourceLoading(PagedDataSource pagedDataSource) {
        }

        @Override
        public void onSourceGot(PagedDataSource pagedDataSource, boolean reload) {
        }

        @Override
        public void onSourceChanged(PagedDataSource pagedDataSource) {

        }
    };

    /**
     * Matches the exact name "Episodes" only.
     */
    private boolean isEpisodesFlow(OnlineResource resource) {
        return TextUtils.equals(resource.getName(), "Episodes");
    }

    @Override
    protected Navigation toPlaybackItem(VideoResource videoResource) {
        // A null resource gives a null navigation, so a missing side of the pair stays null.
        return videoResource == null ? null : new SimpleNavigation(videoResource);
    }

    @Override
    public Pair<Navigation, Navigation> getPlaybackPair() {
        // Both sides are null when there is no current video, or when the collection is missing or
        // has no entries.
        final VideoResource currentResource = getCurrentResource();
        if (currentResource == null) {
            return new Pair<>(null, null);
        }
        final ResourceCollection collection = findCollection();
        if (collection == null || collection.getResourceList() == null || collection.getResourceList().isEmpty()) {
            return new Pair<>(null, null);
        }

        return findAdjacentEpisodes(collection);
    }

    /**
     * Worked case: the entries are Season1 with s1e1..s1e3 and Season2 with s2e1 and s2e2, and the
     * current video is s2e1. At j = 0 the Season2 source has nothing earlier, and with no last
     * token loadPrevious returns false, so the Season1 source supplies its last item, s1e3. j is
     * not the last index, so next is videoAt(seasonEpisodes, 1), which is s2e2. The result is
     * (s1e3, s2e2).
     */
    private Pair<Navigation, Navigation> findAdjacentEpisodes(ResourceCollection collection) {
        List<OnlineResource> resourceList = collection.getResourceList();
        if (resourceList == null || resourceList.isEmpty()) {
            return new Pair<>(null, null);
        }
        VideoResource next, previous;
        next = previous = null;
        for (int i = 0; i < resourceList.size(); ++i) {
            OnlineResource result = resourceList.get(i);
            // Only season flows are searched for the current video; other entries are skipped here
            // but can still serve as neighbouring flows below.
            if (!(result instanceof SeasonResourceFlow)) {
                continue;
            }
            SeasonResourceFlow resourceFlow = (SeasonResourceFlow) result;
            List<OnlineResource> seasonEpisodes = resourceFlow.getResourceList();
            if (seasonEpisodes == null || seasonEpisodes.isEmpty()) {
                continue;
            }
            for (int j = 0; j < seasonEpisodes.size(); j++) {
                result = seasonEpisodes.get(j);
                if (!(result instanceof VideoResource)) {
                    continue;
                }
                // Ids are compared, so the first season entry holding the current id wins, and the
                // method returns there.
                if (TextUtils.equals(getCurrentResource().getId(), result.getId())) {
                    ResourceFlowSource flowSource = getOrCreateSource(resourceFlow);
                    //if current play item is first, give previous
                    if (j - 1 < 0) {
                        // The source may already hold earlier pages prepended to it, so it is
                        // searched before more are requested.
                        previous = findPreviousEpisode(flowSource);
                        // When loadPrevious starts a page load it returns true, so the fallback
                        // below is skipped and previous stays null for this call.
                        if (previous == null && !flowSource.loadPrevious()) {
                            // A preceding ResourceFlow entry is used. If its source is still
                            // empty, a reload is started and previous stays null for this call.
                            OnlineResource pre = i - 1 < 0 ? null : resourceList.get(i - 1);
                            if (pre instanceof ResourceFlow) {
                                ResourceFlowSource previousSource = getOrCreateSource((ResourceFlow) pre);
                                if (!previousSource.isEmpty()) {
                                    previous = (VideoResource) previousSource.get(previousSource.size() - 1);
                                } else {
                                    previousSource.reload();
                                }
                            }
                        }
                    }

                    // Works like the previous-item branch: the current source is searched first,
                    // then a next page is requested. Only when no next page remains does the
                    // following flow's first item serve, or that flow's source is reloaded.
                    if (j == seasonEpisodes.size() - 1) {
                        next = findNextEpisode(flowSource);
                        if (next == null && !flowSource.loadNextPage()) {
                            OnlineResource nextResource = (i + 1) >= resourceList.size() ? null : resourceList.get(i + 1);
                            if (nextResource instanceof ResourceFlow) {
                                ResourceFlowSource nextSource = getOrCreateSource((ResourceFlow) nextResource);
                                if (!nextSource.isEmpty()) {
                                    next = (VideoResource) nextSource.get(0);
                                } else {
                                    nextSource.reload();
                                }
                            }
                        }
                    }
                    // Plain neighbours within the season's own list; a non-video neighbour
                    // gives null.
                    if (previous == null) {
                        previous = videoAt(seasonEpisodes, j - 1);
                    }
                    if (next == null) {
                        next = videoAt(seasonEpisodes, j + 1);
                    }
                    // Each side passes through toPlaybackItem, so subclasses decide the navigation
                    // type.
                    return new Pair<>(toPlaybackItem(previous), toPlaybackItem(next));
                }
            }
        }
        // Reached when the current video is in no season flow.
        return new Pair<>(null, null);
    }


    /**
     * Searches the whole source list by id and takes the item before the match; gives null when
     * the match is first or there is no match.
     */
    private VideoResource findPreviousEpisode(ResourceFlowSource flowSource) {
        List<OnlineResource> resources = flowSource.getResources();
        for (int i = 0; i < resources.size(); ++i) {
            if (TextUtils.equals(resources.get(i).getId(), getCurrentResource().getId())) {
                return videoAt(resources, i - 1);
            }
        }
        return null;
    }

    /**
     * Same search as findPreviousEpisode, taking the item after the match instead.
     */
    private VideoResource findNextEpisode(ResourceFlowSource flowSource) {
        List<OnlineResource> resources = flowSource.getResources();
        for (int i = 0; i < resources.size(); ++i) {
            if (TextUtils.equals(resources.get(i).getId(), getCurrentResource().getId())) {
                return videoAt(resources, i + 1);
            }
        }
        return null;
    }

    /** The item at index when it is a VideoResource; null when it is another kind or out of range. */
    private static VideoResource videoAt(List<OnlineResource> list, int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof VideoResource
                ? (VideoResource) list.get(index) : null;
    }

    @Override
    protected OnlineResource resolveResource(VideoResource videoResource) {
        // Looks the video up in the continue-watch store by its id.
        return EpisodeDetailModel.findResourceById(videoResource);
    }

    @Override
    protected boolean isSectionResource(OnlineResource onlineResource) {
        // Adds "Episodes" flows to the base class's section test.
        return super.isSectionResource(onlineResource) || isEpisodesFlow(onlineResource);
    }
}
