/*
 * Task for an impression whose background step only turns its JSON into text. On the main thread,
 * that text and the timestamp go to the tracker of every container whose ad type is in adIds, and
 * then the listener is notified. Unlike the click task, it has no duplicate check, does not update
 * the source and does not test for an empty result.
 */
package ads.task;

import java.util.HashSet;

import org.json.JSONObject;

import ads.core.AdContainer;
import ads.manager.AdManager;

public class ImpressionTask extends BaseTrackingTask {
    public ImpressionTask(JsonLoadTask.JsonSource dataSource, HashSet<String> adIds, JSONObject json, long timestamp) {
        super(dataSource, adIds, json, timestamp);
    }

    private void notifyExposure(String postId) {
        AdManager manager = AdManager.getInstance();
        if (manager != null) {
            for (AdContainer container : manager.getContainers()) {
                if (super.adIds.contains(container.getAdType())) {
                    container.getTracker().trackImpression(postId, super.timestamp);
                }
            }
        }
    }

    @Override
    protected void deliverResult(String result) {
        notifyExposure(result);
        super.deliverResult(result);
    }

    protected String buildResult(Object... params) {
        return json.toString();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return buildResult(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }
}
