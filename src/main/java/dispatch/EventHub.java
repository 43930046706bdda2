package dispatch;

import events.Event;
import tracking2.EventListener;

/**
 * Decides which listeners an event reaches. DEFAULT passes every event to every listener;
 * subclasses override dispatch (or onEvent) to filter.
 */
public class EventHub {
    public static final EventHub DEFAULT = new EventHub();

    public void onEvent(Event event, EventListener handler) {
        dispatch(event, handler);
    }

    public void dispatch(Event event, EventListener handler) {
        handler.onEvent(event);
    }
}
