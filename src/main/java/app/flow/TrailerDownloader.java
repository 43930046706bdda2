/*
 * Fetches trailer resources for a type and id after a three-second delay and reports them through
 * a callback. load records the callback and queues a delayed message. The handler then starts an
 * AsyncTask that downloads and parses the list in the background, and onPostExecute passes the
 * result or an error to the callback. cancel drops a queued request and cancels a running task. A
 * new load replaces the pending request and also the callback that any running task will use.
 */
package app.flow;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.media.info.ApiUtil;
import app.resource2.VideoResource;

public class TrailerDownloader {

    private TrailerCallback callback;
    private TrailerFetchTask fetchTask;

    /**
     * Created without a Looper, so messages run on the thread that built the downloader; what 100
     * is the only message handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                Log.d("DownLoadTrailerUtil", "begin");
                Bundle bundle = msg.getData();
                String type = bundle.getString("type");
                String id = bundle.getString("id");
                String url = "https://api.example/v1/trailer/" + type + "/" + id;
                // fetchTask is overwritten here, so cancel reaches only the most recently started
                // task.
                fetchTask = new TrailerFetchTask();
                fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
        }
    };

    public interface TrailerCallback {

        void onTrailersLoaded(List<VideoResource> trailers);

        void onError();

    }

    private void scheduleFetch(String type, String id) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("id", id);
        message.setData(bundle);
        message.what = 100;
        // The delay is 3 * 1000 = 3000 ms. Each call queues its own what-100 message; earlier
        // pending ones are dropped first.
        handler.removeMessages(100);
        handler.sendMessageDelayed(message, 3 * 1000);
        Log.d("DownLoadTrailerUtil", "startTimer");
    }

    /**
     * 有定时器则取消。若已加载，则取消加载。
     */
    public void cancel() {
        Log.d("DownLoadTrailerUtil", "cancel");
        handler.removeMessages(100);
        // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no callback
        // follows.
        if (fetchTask != null) {
            // 取消线程
            fetchTask.cancel(true);
            fetchTask = null;
        }
    }

    /**
     * The callback must be non-null, because onPostExecute calls it without checking.
     */
    public void load(String type, String id, TrailerCallback callback) {
        this.callback = callback;

        scheduleFetch(type, id);
    }

    private class TrailerFetchTask extends AsyncTask<String, Void, List<VideoResource>> {

        @Override
        protected List<VideoResource> doInBackground(String... urls) {
            List<VideoResource> resourceList = new ArrayList();
            try {
                String url = urls[0];
                String response = ApiUtil.getString(url);

                JSONObject jsonObject = new JSONObject(response);

                // A missing or null resources field leaves the list empty, and that reaches
                // onTrailersLoaded as an empty list rather than as an error.
                if (!jsonObject.isNull("resources")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("resources");
                    for (int i = 0; i< jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        // Each entry is cast to VideoResource; an entry that OnlineResource.from
                        // builds as another type throws, and the catch then fails the whole fetch.
                        resourceList.add((VideoResource) OnlineResource.from(jsonObj));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // After an exception null is returned, and onPostExecute reports the error on the
            // main thread instead of delivering a list.
            return resourceList;
        }

        @Override
        protected void onPostExecute(List<VideoResource> trailers) {
            super.onPostExecute(trailers);
            if (trailers == null) {
                callback.onError();
            } else {
                callback.onTrailersLoaded(trailers);
            }
        }

    }

}
