/*
 * Pages through a ResourceFlow loaded from the network. loadPrevious and loadNextPage record a
 * direction and a flag, then reload. asyncLoad fetches the flow from lastToken, nextToken or the
 * refresh URL, and convert updates the tokens and hasMore flags. onPreLoaded then prepends,
 * appends or replaces the shared resources list before passing it on. BaseDetailModel reads that
 * list through getResources to find neighbouring episodes.
 */
package app.detail;

import android.text.TextUtils;

import app.media.info.ApiUtil;
import com.torvonex.videoplayer.tv.common.source.AsyncLoadSource;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceFlowSource extends AsyncLoadSource<ResourceFlow, OnlineResource> {

    private ResourceFlow flow;

    // 1 loads the previous page, 2 the next page, anything else refreshes
    private int loadDirection;
    private String nextToken = "";
    private String lastToken = "";
    private boolean hasMoreBefore = true;
    private boolean hasMoreAfter = true;
    private boolean loadingPrevious = false;
    private boolean loadingNext = false;

    /**
     * Items from every page loaded so far, kept in display order.
     */
    private List<OnlineResource> resources = new ArrayList<>();
    private boolean singleLoad;

    /**
     * Starts with an empty list and both hasMore flags true; onPreLoaded hands each result
     * straight to the superclass.
     */
    public ResourceFlowSource(ResourceFlow flow, boolean singleLoad) {
        this.flow = flow;
        this.nextToken = flow.getNextToken();
        this.lastToken = flow.getLastToken();
        this.singleLoad = singleLoad;
    }

    /**
     * Seeds the list with the flow's items; each hasMore flag is true only when its token is
     * non-empty.
     */
    public ResourceFlowSource(ResourceFlow flow) {
        this.flow = flow;
        if (this.flow != null && this.flow.getResourceList() != null) {
            resources.addAll(this.flow.getResourceList());
        }
        this.nextToken = flow.getNextToken();
        this.lastToken = flow.getLastToken();

        hasMoreAfter = !TextUtils.isEmpty(this.nextToken);
        hasMoreBefore = !TextUtils.isEmpty(this.lastToken);
    }

    List<OnlineResource> getResources() {
        return resources;
    }

    public String getLastToken() {
        return lastToken;
    }

    public String getNextToken() {
        return nextToken;
    }

    public boolean hasNext() {
        return hasMoreAfter;
    }

    public boolean hasPrevious() {
        return hasMoreBefore;
    }

    /**
     * Returns false without loading when no next token remains, so callers fall back to other
     * flows.
     */
    public boolean loadNextPage() {
        if (hasNext()) {
            setLoadDirection(2);
            loadingNext = true;
            reload();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same contract as loadNextPage, for earlier pages.
     */
    public boolean loadPrevious() {
        if (hasPrevious()) {
            setLoadDirection(1);
            loadingPrevious = true;

            reload();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onError(Throwable e) {
        // Clears both paging flags, so the next result is treated as a refresh.
        super.onError(e);

        loadingPrevious = false;
        loadingNext = false;
    }

    @Override
    protected void onPreLoaded(List<OnlineResource> resources) {
        if (singleLoad) {
            super.onPreLoaded(resources);
            return;
        }
        // A refresh replaces the list, except that an empty result keeps the old items.
        if (!loadingPrevious && !loadingNext) {
            if (!resources.isEmpty()) {
                this.resources.clear();
                this.resources.addAll(resources);
            }
        } else {
            // Example: with the list [e4, e5], a previous page [e1, e2, e3] gives [e1 .. e5], and
            // a next page [e6] would then give [e1 .. e6].
            if (loadingPrevious) {
                loadingPrevious = false;
                this.resources.addAll(0, resources);
            }

            if (loadingNext) {
                loadingNext = false;
                this.resources.addAll(resources);
            }
        }

        super.onPreLoaded(this.resources);
    }


    /**
     * The direction stays set until it is changed again, so a later plain reload reuses it.
     */
    public void setLoadDirection(int direction) {
        loadDirection = direction;
    }

    @Override
    protected ResourceFlow asyncLoad(boolean update) throws JSONException {
        String refreshUrl = "";
        // A token is used as the whole request URL; a direction whose token is empty falls through
        // to the flow's refresh URL.
        if (loadDirection == 1 && !TextUtils.isEmpty(lastToken)) {
            refreshUrl = lastToken;
        } else if (loadDirection == 2 && !TextUtils.isEmpty(nextToken)) {
            refreshUrl = nextToken;
        } else if (!TextUtils.isEmpty(flow.getRefreshUrl())) {
            refreshUrl = flow.getRefreshUrl();
        }
        String value = ApiUtil.getString(refreshUrl);
        // The response must parse to a ResourceFlow, or the cast throws.
        OnlineResource resource = OnlineResource.from(new JSONObject(value));
        return (ResourceFlow) resource;
    }

    @Override
    protected List<OnlineResource> convert(ResourceFlow resourceFlow, boolean cache) {
        // Only the token for the load direction is replaced. Paging only clears the hasMore
        // flags; a refresh sets both from the new tokens.
        if (loadDirection == 1) {
            this.lastToken = resourceFlow.getLastToken();
            if (TextUtils.isEmpty(this.lastToken)) {
                hasMoreBefore = false;
            }
        } else if (loadDirection == 2) {
            this.nextToken = resourceFlow.getNextToken();
            if (TextUtils.isEmpty(this.nextToken)) {
                hasMoreAfter = false;
            }
        } else {
            lastToken = resourceFlow.getLastToken();
            nextToken = resourceFlow.getNextToken();
            hasMoreBefore = !TextUtils.isEmpty(lastToken);
            hasMoreAfter = !TextUtils.isEmpty(nextToken);
        }

        // A new list is returned so that onPreLoaded can merge it into resources.
        final List<OnlineResource> resources = new ArrayList<>();
        resources.addAll(resourceFlow.getResourceList());

        return resources;
    }
}
