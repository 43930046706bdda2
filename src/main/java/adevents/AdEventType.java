package adevents;

/**
 * Generic ad events reported to an AdEventListener.
 */
public enum AdEventType {
    CLICKED,
    LOAD_FAIL,
    LOAD_SUCCESS,
    NOT_SHOWN,
    SHOWN
}
