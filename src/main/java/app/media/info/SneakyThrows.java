/*
 * Throws any Throwable, checked ones included, without a throws clause, by casting it to an
 * inferred unchecked type parameter.
 */
package app.media.info;

public class SneakyThrows {
    public static void sneakyThrow(Throwable t) {
        throwUnchecked(t);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable t) throws T {
        throw (T) t;
    }
}
