/*
 * Receiver of Event objects. MxTracker.DISPATCHER passes events only to listeners that are
 * MxTracker instances.
 */
package tracking2;

import events.Event;

public interface EventListener {
    public abstract void onEvent(Event event);
}
