/*
 * Background task that removes a set from HistoryRepository and then reports a SetJob for the same
 * set. Outcomes reach the caller through the given Handler.
 */
package navigation;

import android.os.AsyncTask;
import android.os.Handler;

import app.history.HistoryRepository;
import app.playback.NullChecks;

import java.util.Set;

class SetTask extends AsyncTask {

    final Set set;

    final Handler handler;

    final SetCallback callback;

    SetTask(final Set set, Handler handler, SetCallback callback) {
        this.set = set;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            HistoryRepository.getInstance().removeHistory(set);
            // Notification happens only when both handler and callback are non-null, so a caller
            // may pass null for either to skip it.
            if (NullChecks.isNotNull(handler) && NullChecks.isNotNull(callback)) {
                // Success is posted before the job is reported.
                handler.post(new PostCallback(this));
            }

            SetJob.create(set).report();
        } catch (Exception e) {
            if (NullChecks.isNotNull(handler) && NullChecks.isNotNull(callback)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        }
        return null;
    }
}
