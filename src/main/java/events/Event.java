package events;

import java.util.HashMap;
import java.util.Map;

import tracking2.EventListener;

/**
 * One analytics event: a name and its parameters. The tracker hands it to each of its listeners
 * through sendTo, which a subclass may narrow to some of them.
 */
public class Event {
    private final String name;
    private final Map<String, Object> params = new HashMap<>();

    public Event(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void sendTo(EventListener listener) {
        listener.onEvent(this);
    }

    @Override
    public String toString() {
        return name + params;
    }
}
