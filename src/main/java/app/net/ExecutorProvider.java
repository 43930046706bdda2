/*
 * Returns the ExecutorHolder pool for every AppConfig passed in.
 */
package app.net;

import java.util.concurrent.Executor;

public final class ExecutorProvider {

    public static Executor getExecutor(AppConfig config) {
        return ExecutorHolder.getExecutor();
    }

}
