/*
 * Single-method predicate over an event that returns true when the event passes.
 */
package tracking;

import events.Event;

public interface Filter {
    boolean test(Event event);
}
