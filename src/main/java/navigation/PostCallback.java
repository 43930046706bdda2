/*
 * Runnable posted to a Handler that passes a SetTask's set to that task's success callback.
 */
package navigation;

class PostCallback implements Runnable {

    final SetTask task;

    PostCallback(SetTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onSuccess(task.set);
    }
}
