/*
 * Turns tracked Events into LogEvents, saves each to a TrackingDbHelper store and keeps them in a
 * pending set ordered by tmpId. On the main executor, events are enqueued and batches are cut by
 * estimated JSON size. Batches are then posted to the network executor, which wraps them in a
 * Payload and POSTs them. ResultHandler returns to the main executor: it deletes sent events from
 * the store, or puts failed ones back into pending. The pending set and lastId are shared by all
 * these tasks, which lock on the tracker. Events loaded from storage at startup make unsent events
 * from earlier runs pending again.
 */
package tracking2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import app.tracking2.TrackingDbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executor;

import com.google.gson.GsonBuilder;
import analytics.AnalyticsEvent;
import events.Event;
import dispatch.EventHub;
import tracker.EncryptedPayload;
import tracker.EventBatch;
import tracker.LogEvent;
import tracker.Payload;
import tracker.PlainPayload;
import tracking.ParamProvider;
import tracking.ParamTransformer;
import tracking.Tracker;
import tracking.ValueFormatter;
import util.crypto.NetworkUtil;
import logging.Logger;

/**
 * <pre>
 *
 *  thread model:
 *  mainExecutor thread is responsible for the following things:
 *   1.enqueue a LogEvent to the pending queue.
 *   2.request DB to remove the LogEvents if they are successfully sent.
 *
 *  netExecutor thread is responsible for the following things:
 *   1.construct a Payload from pending LogEvents.
 *   2.send the Payload to Network.
 *   3.callback to mainExecutor thread with the result.
 * </pre>
 */
public class MxTracker extends BaseTracker {
    ///////////////////////////////////////////////////////////////////////////
    // config fields
    ///////////////////////////////////////////////////////////////////////////

    /**
     * the event dispatcher.
     */
    public static final EventHub DISPATCHER = new EventHub() {
        @Override
        public void dispatch(Event event, EventListener listener) {
            // Events reach only MxTracker listeners; this dispatcher silently ignores any other
            // listener.
            if (listener instanceof MxTracker) {
                listener.onEvent(event);
            }
        }
    };
    /**
     * A shared override for the batch minimum, read from preferences when a tracker is built. A
     * value of -1 or any other negative means no override.
     */
    private static volatile int globalMinSize = -1;
    private String serverUrl;
    private String fallbackUrl;
    private int maxCount;
    private int minSize;
    /**
     * Byte budget for each batch, taken from the builder's maxBytes.
     */
    private int batchSize;
    private boolean gzipEnabled;
    private boolean legacyReport;
    private boolean singleSend;
    private ValueFormatter signer;
    /**
     * if it's not empty, will use this value as 'sign' of payload,
     * and will force to encrypt payload using it.
     */
    private String fixedSign;
    /**
     * false: keep data for a retry when receiving http 400.
     * true: clear data when receiving http 400.
     */
    private boolean retryOn400;
    ///////////////////////////////////////////////////////////////////////////
    // internal storage fields
    ///////////////////////////////////////////////////////////////////////////
    private Context context;
    /**
     * Events waiting to be sent, which are also stored in the database until ResultHandler removes
     * them after a successful send.
     */
    private TreeSet<LogEvent> pending;
    /**
     * Highest tmpId given out so far. EnqueueTask increments it to assign the next id.
     */
    private int lastId;
    private Executor netExecutor;
    private TrackingDbHelper store;
    private volatile Executor mainExecutor;
    ///////////////////////////////////////////////////////////////////////////
    // end of internal storage fields
    ///////////////////////////////////////////////////////////////////////////

    MxTracker(Builder builder) {
        super(builder.transformer, builder.paramProvider,
                builder.config);

        maxCount = builder.maxCount;
        signer = builder.signer;
        serverUrl = builder.serverUrl;

        minSize = builder.minSize;
        batchSize = builder.maxBytes;

        gzipEnabled = builder.gzipEnabled;

        fixedSign = builder.fixedSign;
        retryOn400 = builder.retryOn400;

        legacyReport = builder.legacyReport;
        singleSend = builder.singleSend;
        fallbackUrl = builder.fallbackUrl;
        builder.application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener
                (builder.application.getApplicationContext()));

        context = builder.application.getApplicationContext();
        // The comparator compares only tmpId, so the TreeSet treats two events with the same tmpId
        // as one and keeps only the first.
        pending = new TreeSet<LogEvent>(new Comparator<LogEvent>() {
            @Override
            public int compare(LogEvent logEvent, LogEvent logEvent2) {
                return logEvent.tmpId - logEvent2.tmpId;
            }
        }); //保证从小到大排列
        // Enqueue, flush and result handling run on the shared Tracker executor. Sends go through
        // a Tracker.SerialExecutor built on the builder's executor.
        mainExecutor = Tracker.executor;
        netExecutor = new Tracker.SerialExecutor(builder.executor);

        store = new TrackingDbHelper(context, builder.timeout);
        // Each construction reloads the static override, so the last tracker built sets the value
        // for all of them.
        globalMinSize = context.getSharedPreferences("tracking", Context.MODE_PRIVATE)
                .getInt("globalMinSize", -1);

        // Loading is queued in the constructor, before onEvent can post any EnqueueTask for this
        // instance, so lastId is meant to be restored before new ids are assigned.
        mainExecutor.execute(new LoadCacheTask()); //deferred
        // In single-send mode every request goes to fallbackUrl instead of the configured server
        // URL.
        if (singleSend) {
            serverUrl = fallbackUrl;
        }
    }//MxTracker

    /**
     * Takes events in tmpId order until their summed estimate reaches batchSize. The event that
     * crosses the limit is still included, so a batch can go over the budget. For example, with
     * batchSize 100 and sizes 40, 50 and 30, the running total goes 40, 90, 120, and all three are
     * taken. If minSize were 200, all three would go back and the result would be an empty,
     * immutable list.
     */
    public static List<LogEvent> takeBatch(int minSize, int batchSize, TreeSet<LogEvent> pending) {
        List<LogEvent> result = new LinkedList<LogEvent>();
        int size = 0;
        while (pending.size() > 0) {
            LogEvent nextEvent = pending.pollFirst();
            size += estimateSize(nextEvent);

            result.add(nextEvent);
            if (size >= batchSize) {
                break;
            }
        }
        if (result.size() == 0) return result;
        if (size < minSize) {
            //not enough for a batch, put them back.
            for (LogEvent event : result) {
                pending.add(event);
            }
            result = Collections.emptyList();
        }
        return result;
    }

    /**
     * Rough JSON length: key lengths plus the string form of each value, plus the event name,
     * logId and a fixed 13. For example, params {a: "bc"} with event "x" and logId "id1" gives
     * 1+2+1+3+13 = 20. A null value adds 0.
     */
    public static int estimateSize(LogEvent event) {
        if (event == null) {
            return 0;
        }
        //估算Json长度。
        int size = 0;
        for (Map.Entry<String, Object> entry : event.params.entrySet()) {
            size += entry.getKey().length();
            Object v = entry.getValue();
            if (v instanceof String) {
                size += ((String) v).length();
            } else if (v instanceof String[]) {
                for (int i = 0; i < ((String[]) v).length; i++) {
                    size += ((String[]) v)[i].length();
                }
            } else {
                size += v == null ? 0 : v.toString().length();
            }
        }
        // fixed overhead per event
        return size + event.event.length() + event.logId.length() + 13;
    }

    ///////////////////////////////////////////////////////////////////////////
    // private methods
    ///////////////////////////////////////////////////////////////////////////

    public static String toJson(Object o) {
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        return builder.create().toJson(o);
    }

    /**
     * @return the min size.
     */
    private int currentMinSize() {
        // A non-negative global value replaces the builder's minSize. For example, globalMinSize
        // 500 wins over minSize 0, while -1 keeps 0.
        return globalMinSize >= 0 ? globalMinSize : minSize;
    }

    private String buildPayload(List<LogEvent> currentBatch) {
        EventBatch batch = new EventBatch();
        // The batch is copied into a new ArrayList for serialization under the messages field.
        batch.messages = new ArrayList<LogEvent>(currentBatch);
        return toJson(batch);
    }

    // call this method if an Activity is `stopped`.
    private void scheduleFlush() {
        // Runs through the main executor, so it is ordered with enqueue and result tasks.
        mainExecutor.execute(new FlushTask());
    }

    private void flush(boolean finalFlush) {
        // With no connection nothing is taken from pending, so events wait for a later flush.
        if (!NetworkUtil.isNetworkConnected(context)) {
            return;
        }

        if (singleSend) {
            flushOne();
            return;
        }

        final List<LogEvent> currentBatch;
        // A final flush uses minimum 0, so any pending event can be sent. Otherwise the effective
        // minimum applies. Each call sends at most one batch.
        if (finalFlush) {
            currentBatch = takeBatch(0, batchSize, pending);
        } else {
            currentBatch = takeBatch(currentMinSize(), batchSize, pending);
        }
        if (currentBatch.size() == 0) {
            return;//no enough log for a batch, return.
        }
        netExecutor.execute(new SendTask(currentBatch));
    }

    private void flushOne() {
        if (pending.isEmpty()) {
            return;
        }
        // Sends the lowest-tmpId event alone. ResultHandler continues the chain in single-send
        // mode.
        LogEvent event = pending.pollFirst();
        List<LogEvent> currentBatch = new ArrayList<LogEvent>();
        currentBatch.add(event);
        netExecutor.execute(new SendTask(currentBatch));
    }

    @Override
    public void onEvent(Event event) {
        if (!shouldTrack(event)) {
            return;
        }
        LogEvent logEvent = new LogEvent(event.name());
        logEvent.params = buildParams(event);

        // When Tracker is enabled, any non-null value of a type not in the list throws a
        // RuntimeException on the caller's thread before anything is enqueued. A String[] value,
        // for example, fails here.
        if (Tracker.isEnabled()) {
            for (String key : logEvent.params.keySet()) {
                Object value = logEvent.params.get(key);
                if (null != value &&
                        !(value instanceof Integer) &&
                        !(value instanceof Long) &&
                        !(value instanceof Float) &&
                        !(value instanceof Double) &&
                        !(value instanceof String) &&
                        !(value instanceof Boolean)
                        ) {
                    throw new RuntimeException("MXTracker only support Integer, Long, Double, String, Boolean " +
                            "types." + event.name() + " : " + key + " : " + value.toString());
                }
            }
        }
        // The id, storage and flush are deferred to the main executor, so onEvent itself does not
        // touch pending.
        mainExecutor.execute(new EnqueueTask(logEvent));
    }

    public static class Builder extends BaseBuilder {
        private Application application;
        private String serverUrl;
        private Executor executor;
        private int maxCount;
        private int minSize;
        private int maxBytes;
        private int timeout;
        private boolean gzipEnabled;
        private boolean legacyReport;
        private boolean singleSend;
        private ParamTransformer transformer;
        private ParamProvider paramProvider;
        private ValueFormatter signer;
        private String fixedSign;
        private String fallbackUrl;
        private boolean retryOn400;

        public Builder setFixedSign(String fixedSign) {
            this.fixedSign = fixedSign;
            return this;
        }

        public Builder setRetryOn400(boolean retryOn400) {
            this.retryOn400 = retryOn400;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        @Override
        protected MxTracker build() {
            // Build needs a server URL. Other fields are given defaults: maxCount 100, timeout
            // 3000, maxBytes 100 * 1024 = 102400, minSize clamped up to 0, identity transformer,
            // empty provider, default signer and AsyncTask.THREAD_POOL_EXECUTOR.
            if (TextUtils.isEmpty(serverUrl)) {
                throw new RuntimeException("server address should not be empty.");
            }
            if (maxCount < 1) {
                maxCount = 100;
            }
            if (timeout < 1) {
                timeout = 3000;
            }
            if (transformer == null) {
                transformer = ParamTransformer.IDENTITY;
            }
            if (paramProvider == null) {
                paramProvider = ParamProvider.EMPTY;
            }
            if (signer == null) {
                signer = ValueFormatter.DEFAULT;
            }
            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }
            if (minSize < 0) {
                minSize = 0;
            }
            if (maxBytes < 1) {
                maxBytes = 100 * 1024;
            }
            return new MxTracker(this);
        }

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setLegacyReport(boolean legacyReport) {
            this.legacyReport = legacyReport;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setGzipEnabled(boolean gzipEnabled) {
            this.gzipEnabled = gzipEnabled;
            return this;
        }

        public Builder setMaxBytes(int maxBytes) {
            this.maxBytes = maxBytes;
            return this;
        }

        public Builder setMinSize(int minSize) {
            this.minSize = minSize;
            return this;
        }

        public Builder setSigner(ValueFormatter signer) {
            this.signer = signer;
            return this;
        }
    }//MxTracker.Builder

    private class FlushTask implements Runnable {
        @Override
        public void run() {
            synchronized (MxTracker.this) {
                // With nothing pending, no flush is tried, not even a network check.
                if (pending.size() == 0) return;
                // Final flush so that events reach the server with no minimum size when the app
                // leaves the foreground.
                flush(true);
            }
        }
    }

    private class LoadCacheTask implements Runnable {
        @Override
        public void run() {
            synchronized (MxTracker.this) {
                //load from cache
                long start = SystemClock.elapsedRealtime();
                // Stored messages become pending again, so events not removed after an earlier
                // successful send are retried.
                List<LogEvent> events = store.loadMessages();
                pending.addAll(events);
                // lastId becomes the higher of the store's maximum tmpId and the highest loaded
                // tmpId, so new ids continue above every saved event and do not collide in the
                // TreeSet.
                lastId = store.getMaxTmpId();
                if (pending.size() > 0) {
                    lastId = Math.max(lastId, pending.last().tmpId);
                }
                if (Tracker.isEnabled()) {
                    long end = SystemClock.elapsedRealtime();
                    String pendingJson = toJson(pending);
                    Logger.log("TK.MxTracker", "from cache: lastId: " + lastId +
                            " , event count: " + pending.size() + " costs: " + (end - start) + " ms. " +
                            pendingJson);
                }
                // When legacy reporting is off, the number of events restored from storage is
                // tracked as a separate analytics event.
                if (!legacyReport) {
                    AnalyticsEvent event = new AnalyticsEvent("mx_message_legacy",
                            EventHub.DEFAULT);
                    event.getParams().put("value", pending.size());
                    Tracker.trackEvent(event);
                }
            }//synchronized
        }
    }//LoadCacheTask

    private class EnqueueTask implements Runnable {

        final LogEvent event;

        public EnqueueTask(LogEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            synchronized (MxTracker.this) {
                // The id is assigned under the lock, so ids grow strictly in enqueue order and
                // pending keeps that order.
                this.event.tmpId = ++lastId;
                pending.add(this.event);
                // The event is saved before flushing, so it stays in the store until a successful
                // result removes it, even if the send fails.
                store.saveMessage(this.event);
                // Events marked immediate force a final flush, which ignores the minimum batch
                // size.
                boolean finalFlush = Tracker.isImmediate(this.event.params);
                flush(finalFlush);
            }
        }
    }//EnqueueTask

    private class SendTask implements Runnable {
        private List<LogEvent> events;

        public SendTask(List<LogEvent> currentBatch) {
            events = currentBatch;
        }


        @Override
        public void run() {
            if (events.size() == 0) {
                return;
            }
            int statusCode = -1;
            try {
                Payload payload;
                // Payload type: single-send always uses PlainPayload. Otherwise an empty fixedSign
                // gives a plain Payload and a set fixedSign gives an EncryptedPayload.
                if (!singleSend) {
                    if (TextUtils.isEmpty(fixedSign)) {
                        payload = new Payload();
                    } else {
                        payload = new EncryptedPayload();
                    }
                } else {
                    payload = new PlainPayload();
                }
                // init runs before payload.ts is read for the computed signature.
                payload.init();

                String usedSign = TextUtils.isEmpty(fixedSign) ? signer.format(
                        payload.ts) : fixedSign;
                String json = buildPayload(events);
                byte[] raw;
                try {
                    raw = (json).getBytes("utf-8");
                    payload.setGzip(gzipEnabled);
                    // The body is gzipped only when enabled, and the same flag is set on the
                    // payload so the two match.
                    payload.setRawDate(gzipEnabled ? NetworkUtil.gzip(raw) : raw, Tracker.isEnabled(),
                            usedSign);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                String msg = toJson(payload);

                // Connect timeout is 15000 ms and the second timeout is four times that, 60000 ms.
                int connectionTimeout = 15000;
                statusCode = NetworkUtil.postJson(serverUrl, msg,
                        connectionTimeout, connectionTimeout * 4);

                Logger.logFormat("TK.MxTracker", "send: statusCode: %d", statusCode);
            } finally {
                // The finally block makes sure every taken batch gets a result. If building or
                // posting throws, statusCode stays -1, which counts as failure, so the events
                // return to pending. The exception still leaves run.
                mainExecutor.execute(new ResultHandler(events, statusCode));
            }
        }

    }//SendTask


    private class ResultHandler implements Runnable {
        private List<LogEvent> events;
        int code;

        public ResultHandler(List<LogEvent> currentBatch, int statusCode) {
            this.events = currentBatch;
            this.code = statusCode;
        }

        private boolean isSuccess(int code) {
            // 200 always counts as success. 400 counts only when retryOn400 is true, and then the
            // batch is dropped from the store instead of kept.
            return code == 200 || (code == 400 && retryOn400);
        }

        @Override
        public void run() {
            synchronized (MxTracker.this) {
                //if OK, remove them from the cache.
                if (isSuccess(code)) {
                    for (LogEvent event : events) {
                        // Sent events leave only the store. They were already polled out of
                        // pending when the batch was taken.
                        store.removeMessage(event);
                    }
                } else {
                    //add back to pending
                    for (LogEvent event : events) {
                        // Failed events go back into pending and stay in the store, so a later
                        // flush sends them again.
                        pending.add(event);
                    }
                }
            }
            // In single-send mode this starts the next send. After a failure, the re-added event
            // still has the lowest tmpId, so it is picked again.
            if (singleSend) {
                flushOne();
            }
        }
    }

    /**
     * Only onActivityStopped does anything. It triggers a final flush when the app leaves the
     * foreground.
     */
    private class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {


        public ActivityLifecycleListener(Context applicationContext) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // A stop between two activities of the same app in the foreground does not flush. Only
            // a stop that leaves the app in the background does.
            if (!NetworkUtil.isAppInForeground(activity.getApplicationContext())) {
                scheduleFlush();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

}
