/*
 * Sends an ApiException to the default EventBus for its registered subscribers.
 */
package app.util3;

public final class EventPoster {
    public static void postEvent(ApiException apiException)
    {
        org.greenrobot.eventbus.EventBus.getDefault().post(apiException);
    }
}
