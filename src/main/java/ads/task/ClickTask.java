/*
 * Task for a click. In the background it checks its JSON against the source's current JSON with
 * RectJsonFactory.isDuplicate and returns null for a duplicate; otherwise it passes its JSON to
 * the source and returns it as text. On the main thread, a non-empty result makes every container
 * whose ad type is in adIds record a click with that text and the task's timestamp. The listener
 * is then told the task finished.
 */
package ads.task;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

import ads.core.AdContainer;
import app.util.RectJsonFactory;
import ads.manager.AdManager;

public class ClickTask extends BaseTrackingTask {

    public ClickTask(JsonLoadTask.JsonSource dataSource, HashSet<String> adIds, JSONObject json, long timestamp) {
        super(dataSource, adIds, json, timestamp);
    }

    private void notifyClick(String postId) {
        AdManager manager = AdManager.getInstance();
        if (manager != null) {
            for (AdContainer container : manager.getContainers()) {
                if (super.adIds.contains(container.getAdType())) {
                    container.getTracker().trackClick(postId, super.timestamp);
                }
            }
        }
    }

    @Override
    protected void deliverResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            notifyClick(result);
        }
        super.deliverResult(result);
    }

    protected String runRequest(Object... params) {
        if (RectJsonFactory.isDuplicate(super.json, dataSource.getJson())) {
            return null;
        }
        dataSource.onResult(super.json);
        return super.json.toString();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runRequest(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }
}
