/*
 * Offers a static helper that reports whether a reference is non-null.
 */
package app.playback;

public class NullChecks {

     public static boolean isNotNull(Object object) {
    return (object != null);
}
}
