/*
 * Pages through a ResourceFlow by its next token. Starting from the flow's current resources, it
 * reloads from the start when no token is passed, and keeps the caller's flow object in step with
 * each loaded page. The JSON is fetched by the subclass's loadJson, parsed on the background
 * thread, and then merged in convert on the main thread.
 */
package com.torvonex.videoplayer.tv.common.source;

import android.text.TextUtils;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResourceFlowSource extends ValidatedFlowSource<OnlineResource> {

    /**
     * Shared with the caller: convert writes tokens, the refresh URL and the resource list back
     * into this object.
     */
    protected final ResourceFlow flow;

    public ResourceFlowSource(ResourceFlow flow) {
        super(flow.getResourceList());
        this.flow = flow;
        // A flow with no next token is already complete, so loadNext never starts a load.
        if (TextUtils.isEmpty(flow.getNextToken())) {
            onNoMoreData();
        }
    }

    @Override
    protected ResourceFlow asyncLoad(boolean reload) throws JSONException {
        // A null token makes loadJson fetch from the start.
        String json = loadJson(flow, reload ? null : flow.getNextToken());
        JSONObject jsonObject = new JSONObject(json);
        // If the parsed resource is not a ResourceFlow, the cast throws ClassCastException on the
        // worker thread, which reaches listeners as a load error.
        return (ResourceFlow) OnlineResource.from(jsonObject);
    }

    protected abstract String loadJson(ResourceFlow flow , String nextToken);
    @Override
    protected List<OnlineResource> convert(ResourceFlow data, boolean reload) {
        flow.setNextToken(data.getNextToken());
        if (reload) {
            // The last token is taken only on reload; appended pages leave the flow's existing
            // value.
            flow.setLastToken(data.getLastToken());
        }
        // A refresh URL already set is kept; only an empty one is filled from the loaded data.
        if (TextUtils.isEmpty(flow.getRefreshUrl())) {
            flow.setRefreshUrl(data.getRefreshUrl());
        }
        if (reload) {
            flow.setResourceList(data.getResourceList());
        } else {
            flow.add(data.getResourceList());
        }
        // An empty next token ends paging; on a reload, onDataGot then copies the cleared staged
        // flag into hasMoreData.
        if (TextUtils.isEmpty(data.getNextToken())) {
            onNoMoreData();
        }
        return data.getResourceList();
    }

}
