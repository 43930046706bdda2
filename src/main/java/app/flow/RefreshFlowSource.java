/*
 * Fetches a flow's page from its token, falling back to the flow's refresh URL when the token is
 * empty, and never reports that a refetch is needed.
 */
package app.flow;

import android.text.TextUtils;

import app.media.info.ApiUtil;

import com.torvonex.videoplayer.tv.common.source.ResourceFlowSource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;

public class RefreshFlowSource extends ResourceFlowSource {

    public RefreshFlowSource(ResourceFlow flow) {
        super(flow);
    }

    @Override
    protected String loadJson(ResourceFlow flow, String token) {
        if (TextUtils.isEmpty(token)) {
            // When there is no refresh URL either, the token becomes an empty string rather than
            // staying null before it is passed to ApiUtil.getString.
            token = !TextUtils.isEmpty(flow.getRefreshUrl()) ? flow.getRefreshUrl() : "";
        }

        return ApiUtil.getString(token);
    }

    @Override
    protected boolean needsRefetch(ResourceFlow flow) {
        return false;
    }

}
