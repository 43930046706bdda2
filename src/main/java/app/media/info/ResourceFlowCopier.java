/*
 * Copies flows through their copySlightly method. Any other resource, or null, is handed back as
 * the same reference.
 */
package app.media.info;

import com.torvonex.videoplayer.tv.home.model.bean.next.MoreStyleResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;

import java.util.HashMap;

public class ResourceFlowCopier {
    private static final HashMap<String, String> flowCache = new HashMap<>();

    public static OnlineResource copyResource(OnlineResource resource) {
        if (resource instanceof ResourceFlow) {
            return copyFlow((ResourceFlow) resource);
        }
        return resource;
    }

    public static ResourceFlow copyFlow(ResourceFlow flow) {
        if (flow instanceof MoreStyleResourceFlow) {
            return ((MoreStyleResourceFlow) flow).copySlightly();
        }
        // Every non-null flow passes this check, so only null reaches the final return.
        if (flow instanceof ResourceFlow) {
            return flow.copySlightly();
        }
        return flow;
    }
}
