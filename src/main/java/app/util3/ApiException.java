package app.util3;

/** A failure of an API call that knows how to report itself to the app (see EventPoster). */
public interface ApiException {
    void report();
}
