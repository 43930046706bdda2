/*
 * Loads a ResourceFlow's items from the network and merges each result back into the flow. The
 * flow's existing list goes to the superclass, and onPreLoaded reports it at once. asyncLoad
 * fetches JSON from the refresh URL or the last paging token and parses it into a ResourceFlow.
 * convert then copies the new token, fills in a missing refresh URL, and either replaces the items
 * or appends them.
 */
package app.flow;

import android.text.TextUtils;

import app.media.info.ApiUtil;

import com.torvonex.videoplayer.tv.common.source.ValidatedFlowSource;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteFlowSource extends ValidatedFlowSource<OnlineResource> {

    /**
     * The same object the caller passed in; convert mutates it so its token and list follow what
     * has been loaded.
     */
    private final ResourceFlow mFlow;

    public RemoteFlowSource(ResourceFlow flow) {
        super(flow.getResourceList());
        mFlow = flow;
    }

    private String loadJson(ResourceFlow flow, String token) {
        if (TextUtils.isEmpty(token)) {
            return ApiUtil.getString(flow.getRefreshUrl());
        }

        return ApiUtil.getString(token);
    }

    @Override
    protected void onPreLoaded(List<OnlineResource> preData) {
        onDataGot(preData, true);
    }

    @Override
    protected boolean needsRefetch(ResourceFlow flow) {
        return false;
    }

    @Override
    protected ResourceFlow asyncLoad(boolean refresh) throws JSONException {
        // A refresh passes a null token and a page load passes mFlow's last token; loadJson
        // uses the flow's refresh URL for an empty token.
        String response = loadJson(mFlow, refresh ? null : mFlow.getLastToken());
        JSONObject json = new JSONObject(response);
        return (ResourceFlow) OnlineResource.from(json);
    }

    @Override
    protected List<OnlineResource> convert(ResourceFlow flow, boolean refresh) {
        mFlow.setLastToken(flow.getLastToken());
        if (TextUtils.isEmpty(mFlow.getRefreshUrl())) {
            mFlow.setRefreshUrl(flow.getRefreshUrl());
        }

        if (refresh) {
            mFlow.setResourceList(flow.getResourceList());
        } else {
            List<OnlineResource> data = flow.getResourceList();
            for (int i = 0; i < data.size(); i++) {
                // Each new item goes at the current end, which keeps the response order after the
                // existing items.
                mFlow.add(data.get(i), mFlow.getResourceList().size());
            }
        }
        // Returns only the page just fetched, not the merged list.
        return flow.getResourceList();
    }

}
