/*
 * Static event-tracking front end. Config.install sets the debug flag and default parameters and
 * creates a SerialExecutor; Builder.build creates the singleton with one listener per BaseTracker
 * builder. trackEvent and reportException queue tasks on that executor. Under a shared lock, each
 * task either hands its work to the instance or parks it in a pending list, and the lists are
 * replayed once build runs. Until install has run, both calls only log and return, so install must
 * come first.
 */
package tracking;

import android.app.Application;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import events.Event;
import tracking2.BaseTracker;
import tracking2.EventListener;
import logging.Logger;

public class Tracker {

    /**
     * Held by every executor task, so the pending lists and the instance lookup are never touched
     * by two tasks at once.
     */
    private final static Object lock = new Object();
    private static volatile Tracker instance;
    /**
     * Starts as EMPTY so dispatch can call provide without a null check; install replaces it only
     * with a non-null provider.
     */
    private static ParamProvider defaultParams = ParamProvider.EMPTY;
    private static LinkedList<Throwable> pendingErrors = new LinkedList<>();
    private static LinkedList<Event> pendingEvents = new LinkedList<>();
    private static boolean enabled;
    /**
     * Stays null until Config.install; checkInitialized treats null as not set up and drops the
     * call.
     */
    public static SerialExecutor executor;
    private List<EventListener> handlers;
    private ErrorHandler errorHandler;

    private Tracker(Builder builder) {

        errorHandler = builder.errorHandler;
        if (errorHandler == null) {
            errorHandler = new ErrorHandler() {
                @Override
                public void handle(Throwable t, boolean isEnabled) {
                    t.printStackTrace();
                }
            };
        }

        // Listeners keep the order in which their builders were added, and dispatch delivers
        // events in that order.
        handlers = new ArrayList<>(builder.handlers.size());
        for (BaseTracker.BaseBuilder tracker : builder.handlers) {
            handlers.add(BaseTracker.create(tracker));
        }
    }

    /**
     * Requires install to have run, because flushPending submits to executor. Events that were
     * parked earlier are replayed only when the flush task runs, after any tasks already queued.
     */
    private synchronized static Tracker create(Builder builder) {
        instance = new Tracker(builder);
        instance.flushPending();
        return instance;
    }

    private static boolean checkInitialized() {
        if (executor == null) {
            Logger.log("TK", "TrackingUtil hasn't been initialized firstly.");
            return false;
        }
        return true;
    }

    /**
     * Exceptions thrown by the handler are printed rather than propagated, so they cannot break
     * the executor task that called it.
     */
    private void reportError(Throwable t) {
        try {
            errorHandler.handle(t, isEnabled());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatch(Event event) {
        // Keys from the default parameters overwrite keys of the same name already on the event.
        event.getParams().putAll(defaultParams.provide(event));
        if (isEnabled()) {
            logEvent(event);
        }
        // If one listener throws, the rest still receive the event; the exception is reported
        // through reportException, which queues a separate task.
        for (EventListener handler : handlers) {
            try {
                event.sendTo(handler);
            } catch (Exception e) {
                reportException(e);
            }
        }
    }

    /**
     * Synchronized on the same class monitor as create, so a task reads the instance that create
     * assigned.
     */
    private synchronized static Tracker getInstance() {
        return instance;
    }

    public static void reportException(final Throwable t) {
        if (!checkInitialized()) {
            return;
        }
        // With no instance built yet, the throwable waits in pendingErrors until flushPending
        // replays it.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    Tracker tracker = getInstance();
                    if (tracker == null) {
                        Logger.log("TK", "TrackingUtil hasn't been initialized. Add exception to pending list.");
                        pendingErrors.add(t);
                        return;
                    }
                    tracker.reportError(t);
                }
            }
        });
    }

    /**
     * Does nothing on a null event, null provider, null params, or a null or empty result;
     * otherwise the provider's values overwrite existing keys.
     */
    private static void applyParams(Event event, ParamProvider provider) {
        if (event == null) {
            return;
        }
        if (provider == null) {
            return;
        }
        if (event.getParams() == null) {
            return;
        }
        Map<String, Object> params = provider.provide(event);
        if (params == null) {
            return;
        }
        if (params.isEmpty()) {
            return;
        }
        event.getParams().putAll(params);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Only the String "true" counts: a value of "true" gives true, while Boolean.TRUE or "TRUE"
     * gives false.
     */
    public static boolean isImmediate(Map<String, Object> params) {
        Object value = params.get("immediate__-");
        if (value instanceof String) {
            return TextUtils.equals((String) value, "true");
        }
        return false;
    }

    private void logEvent(Event event) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : event.getParams().entrySet()) {
            // Each entry becomes "key:value ; " followed by a newline, so a map with a=1 prints
            // "a:1 ; \n".
            sb.append(entry.getKey()).append(":").append(entry.getValue()).append(" ; \n");
        }
        Logger.print("TK", event.name() + " : " + sb.toString());
    }

    private void flushPending() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Replays all parked errors before all parked events, each in arrival order, and
                // clears each list after it is replayed, all under the lock.
                synchronized (lock) {
                    for (Throwable t : pendingErrors) {
                        reportError(t);
                    }
                    pendingErrors.clear();

                    for (Event event : pendingEvents) {
                        dispatch(event);
                    }
                    pendingEvents.clear();
                }
            }
        });
    }

    public static void trackEvent(final Event event) {
        trackEventWith(event, null);
    }

    public static void trackEventWith(final Event event, final ParamProvider provider) {
        // Logs before the initialization check, so the event's name is logged even when the event
        // is then dropped.
        Logger.log("TK", "trackEvent: name: %s", event.name());

        if (!checkInitialized()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Provider parameters are applied before the instance check, so parked events
                    // already carry them; default parameters are merged only at dispatch.
                    applyParams(event, provider);
                    Tracker tracker = getInstance();
                    if (tracker == null) {
                        Logger.log("TK", "TrackingUtil hasn't been initialized. Add event to pending list. " + event.name());
                        pendingEvents.add(event);
                        return;
                    }
                    tracker.dispatch(event);
                }
            }
        });
    }

    // Runs submitted tasks one after another on the wrapped executor.
    public static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        /**
         * Holds the task that has been handed to the wrapped executor; null means nothing is
         * running and the next execute call must start the chain.
         */
        Runnable active;
        private Executor executor;

        public SerialExecutor(Executor executor) {
            this.executor = executor;
        }

        /**
         * If the wrapped executor rejects a task, the task goes back to the head of the queue and
         * the executor is marked idle, so the next execute call retries it first.
         */
        private synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                try {
                    executor.execute(active);
                } catch (RejectedExecutionException e) {
                    tasks.addFirst(active);
                    active = null;
                }
            }
        }

        @Override
        public synchronized void execute(final Runnable command) {
            // The finally block starts the next task even when this one throws, so one failure
            // cannot stall the queue.
            tasks.offer(new Runnable() {
                public void run() {
                    try {
                        command.run();
                    } catch (Exception e) {
                        reportException(e);
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // When a task is already active, the new task waits; the running task's finally block
            // picks it up.
            if (active == null) {
                scheduleNext();
            }
        }
    }

    public static class Builder {
        private List<BaseTracker.BaseBuilder> handlers = new ArrayList<>(4);
        private ErrorHandler errorHandler;

        public Builder addHandler(BaseTracker.BaseBuilder handler) {
            handlers.add(handler);
            return this;
        }

        /**
         * Each call creates a new singleton that replaces any previous instance.
         */
        public Tracker build() {
            return Tracker.create(this);
        }

        public Builder setErrorHandler(ErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }
    }

    public static class Config {

        private boolean debug;
        private boolean sendEnabled;
        private ParamProvider defaultParams;
        private Application application;
        private ExecutorService executorService;

        /**
         * Reads only debug, executorService and defaultParams. Each call replaces the executor,
         * and tasks queued on the old executor still run there.
         */
        public void install() {
            enabled = debug;
            if (executorService == null) {
                // Wrapping the shared pool keeps tracking tasks strictly one at a time and in
                // submission order.
                executor = new SerialExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                executor = new SerialExecutor(executorService);
            }
            if (this.defaultParams != null) {
                Tracker.defaultParams = this.defaultParams;
            }
        }

        public Config setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Config setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Config setDefaultParams(ParamProvider defaultParams) {
            this.defaultParams = defaultParams;
            return this;
        }

        public Config setSendEnabled(boolean sendEnabled) {
            this.sendEnabled = sendEnabled;
            return this;
        }
    }
}
