/*
 * Holds one helper that returns its value unchanged, ignoring the callback.
 */
package app.net;

public final class CallbackResults<T> {
  public static <T> T passThrough(HttpClient.Callback<T> c, T t) {
    return t;
  }

}
