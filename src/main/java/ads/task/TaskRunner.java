/*
 * submit gives each task this runner as its listener and queues it, starting it only when nothing
 * is running; onTaskFinished clears running and polls the next, so tasks chain through the
 * one-thread executor.
 */
package ads.task;

import java.util.ArrayDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs signal tasks one at a time, in the order they were submitted, on its own thread.
 */
public class TaskRunner implements JsonLoadTask.TaskListener {
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    private final ArrayDeque<JsonLoadTask> queue = new ArrayDeque<>();
    /**
     * Null when idle; runNext sets it to the polled task, or back to null once the queue is empty.
     */
    private JsonLoadTask running;

    public void submit(JsonLoadTask task) {
        task.setListener(this);
        queue.add(task);
        if (running == null) {
            runNext();
        }
    }

    @Override
    public void onTaskFinished(JsonLoadTask task) {
        running = null;
        runNext();
    }

    private void runNext() {
        running = queue.poll();
        if (running != null) {
            running.executeOn(executor);
        }
    }
}
