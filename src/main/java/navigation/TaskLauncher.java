/*
 * Builds a SetTask from the arguments and starts it with AsyncTask.execute.
 */
package navigation;

import android.os.Handler;

import java.util.Set;

public final class TaskLauncher {

    public static void runAsync(Handler handler, Set<String> set, SetCallback callback) {
        SetTask task = new SetTask(set, handler, callback);
        task.execute();
    }

}
