package dispatch;

import events.Event;
import tracking2.EventListener;

/**
 * Decides which listeners an event reaches. DEFAULT passes every event to every listener;
 * subclasses override onEvent to filter.
 */
public class EventHub {
    public static final EventHub DEFAULT = new EventHub();

    public void onEvent(Event event, EventListener handler) {
        handler.onEvent(event);
    }
}
