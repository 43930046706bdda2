/*
 * Loads each page of a paged source on a background AsyncTask and hands the result back on the
 * main thread. doLoadNext starts the task, which calls loadInBackground (asyncLoad by default) and
 * wraps either the value or the thrown error in a pair. onPostExecute then reports the error
 * through onError, or passes convert's list through onPreLoaded to onDataGot.
 */
package com.torvonex.videoplayer.tv.common.source;

import android.os.AsyncTask;
import android.util.Pair;

import java.util.List;

import org.json.JSONException;

public abstract class AsyncLoadSource<T, Data> extends PagedDataSource<Data> {
    /**
     * Only the latest task is held, so onStop can cancel it.
     */
    private AsyncTask<Void, Void, Pair<T, Throwable>> loader;

    public AsyncLoadSource() {
        super();
    }

    public AsyncLoadSource(List<Data> datas) {
        super(datas);
    }

    protected abstract List<Data> convert(T data, boolean reload);

    @Override
    protected void doLoadNext() {
        loader = new AsyncTask<Void, Void, Pair<T, Throwable>>() {

            @Override
            protected Pair<T, Throwable> doInBackground(Void... voids) {
                try {
                    T data = loadInBackground(isReload());
                    return new Pair<>(data, null);
                } catch (Throwable throwable) {
                    // Catching Throwable means any failure, including a runtime exception, comes
                    // back as the pair's second half instead of escaping the worker.
                    return new Pair<>(null, throwable);
                }
            }

            @Override
            protected void onPostExecute(Pair<T, Throwable> dataThrowablePair) {
                // A null result is treated as a failure even when no error was recorded.
                if (dataThrowablePair.first == null) {
                    onError(dataThrowablePair.second);
                    return;
                }
                onPreLoaded(convert(dataThrowablePair.first, isReload()));
            }
        };
        // THREAD_POOL_EXECUTOR lets loads run in parallel instead of queuing on AsyncTask's serial
        // default executor.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected T loadInBackground(boolean reload) throws JSONException {
        return asyncLoad(reload);
    }

    protected abstract T asyncLoad(boolean reload) throws JSONException;


    protected void onPreLoaded(List<Data> dataList) {
        onDataGot(dataList);
    }

    @Override
    public void onStop() {
        if (loader != null) {
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a stopped load
            // delivers neither data nor an error.
            loader.cancel(true);
            loader = null;
        }
    }
}
