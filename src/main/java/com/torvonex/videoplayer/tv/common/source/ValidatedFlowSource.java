/*
 * Wraps background loading of resource flows with a check that can repeat non-reload loads. It
 * also keeps the most recent accepted flow until the data is cleared.
 */
package com.torvonex.videoplayer.tv.common.source;

import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;

import java.util.List;

import org.json.JSONException;

public abstract class ValidatedFlowSource<D> extends AsyncLoadSource<ResourceFlow, D> {

    private ResourceFlow cachedFlow;

    public ValidatedFlowSource(List<D> datas) {
        super(datas);
    }

    @Override
    protected ResourceFlow loadInBackground(boolean reload) throws JSONException {
        if (reload) {
            // Reload results are cached without any needsRefetch check.
            cachedFlow = super.loadInBackground(true);
            return cachedFlow;
        }
        ResourceFlow flow = super.loadInBackground(false);
        // Retries the load up to two times while the check reports true
        for (int i = 0; i < 2; i++) {
            if (!needsRefetch(flow)) {
                cachedFlow = flow;
                return flow;
            }
            flow = super.loadInBackground(false);
        }
        return flow;
    }

    @Override
    protected void clearData() {
        super.clearData();
        cachedFlow = null;
    }

    protected abstract boolean needsRefetch(ResourceFlow flow);
}
