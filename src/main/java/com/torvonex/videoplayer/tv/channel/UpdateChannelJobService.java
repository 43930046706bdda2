/*
 * Refreshes the TV home-screen channels when the system runs this job, which TVApp schedules on TV
 * devices. onStartJob starts an AsyncTask that refreshes the channels and records an analytics
 * event, and the task reports completion through jobFinished in onPostExecute. onStopJob cancels
 * the task if it is still running.
 */
package com.torvonex.videoplayer.tv.channel;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import channels.TvChannelUtils;

import app.analytics2.AnalyticsEvents;


public class UpdateChannelJobService extends JobService {

    /**
     * Static, so the task holds no hidden reference to the service.
     */
    private static class CreateChannelTask extends AsyncTask<Void, Void, Boolean> {

        private final Context context;

        CreateChannelTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            TvChannelUtils.refresh(context.getApplicationContext());
            AnalyticsEvents.trackChannelUpdate();
            // Always true, so onPostExecute passes false and no reschedule is requested.
            return true;
        }
    }

    private CreateChannelTask channelTask;

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d("UpdateChannelJobService", "Starting channel creation job");
        channelTask = new CreateChannelTask(getApplicationContext()) {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Ask for a reschedule if the task failed
                jobFinished(params, !result);
            }
        };
        channelTask.execute();
        // True tells the scheduler the work goes on on another thread until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (channelTask != null) {
            channelTask.cancel(true);
        }
        // True asks the scheduler to reschedule a job that was stopped early.
        return true;
    }
}
