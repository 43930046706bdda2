package errors;

import java.util.function.Consumer;

/**
 * Reports uncaught exceptions to the given handler, then hands them to the handler that was
 * installed before, so the process still ends as it would have.
 */
public final class ErrorHandlers {
    private ErrorHandlers() {
    }

    public static void setErrorHandler(Consumer<Throwable> handler) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            try {
                handler.accept(error);
            } finally {
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
