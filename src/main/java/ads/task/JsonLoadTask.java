/*
 * Base AsyncTask for ad JSON jobs: subclasses do their work in doInBackground, and onPostExecute
 * passes the String result to deliverResult. The base deliverResult only tells the optional
 * TaskListener that the task finished. Subclasses that override it call super so the listener
 * still fires.
 */
package ads.task;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class JsonLoadTask extends AsyncTask {
    protected final JsonSource dataSource;
    private TaskListener listener;

    public interface TaskListener {
        void onTaskFinished(JsonLoadTask task);
    }

    public interface JsonSource {
        JSONObject getJson();

        void onResult(JSONObject json);
    }

    public JsonLoadTask(JsonSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    protected void deliverResult(String result) {
        if (this.listener != null) {
            this.listener.onTaskFinished(this);
        }
    }

    public void executeOn(ThreadPoolExecutor executor) {
        // Runs on the given pool instead of AsyncTask's default serial executor.
        executeOnExecutor(executor);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }
}
