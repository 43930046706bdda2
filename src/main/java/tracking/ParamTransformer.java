/*
 * Derives a parameter map from an event and its current parameters. IDENTITY returns a shallow
 * copy, so the caller's map is left unchanged.
 */
package tracking;

import java.util.HashMap;
import java.util.Map;

import events.Event;

public interface ParamTransformer {

    ParamTransformer IDENTITY = new ParamTransformer() {
        @Override
        public Map<String, Object> transform(Event event, Map<String, Object> params) {
            return new HashMap<>(params);
        }
    };

    Map<String, Object> transform(Event event, Map<String, Object> params);
}
