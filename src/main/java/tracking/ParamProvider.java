/*
 * Supplies extra parameters for an event. EMPTY returns a new, empty, mutable map on every call.
 */
package tracking;

import java.util.HashMap;
import java.util.Map;

import events.Event;

public interface ParamProvider {

    ParamProvider EMPTY = new ParamProvider() {
        @Override
        public Map<String, Object> provide(Event event) {
            return new HashMap<>();
        }
    };

    Map<String, Object> provide(Event event);
}
