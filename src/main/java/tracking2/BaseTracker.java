package tracking2;

import java.util.HashMap;
import java.util.Map;

import events.Event;
import tracking.Filter;
import tracking.ParamProvider;
import tracking.ParamTransformer;

/**
 * A listener of the Tracker that sends events somewhere. An event passes its filter (config; none
 * lets all through), then its parameters are the event's own plus the provider's, run through the
 * transformer. Subclasses send in logEvent, or take over onEvent.
 */
public abstract class BaseTracker implements EventListener {
    private final ParamTransformer transformer;
    private final ParamProvider provider;
    private final Filter config;

    protected BaseTracker(ParamTransformer transformer, ParamProvider provider, Filter config) {
        this.transformer = transformer == null ? ParamTransformer.IDENTITY : transformer;
        this.provider = provider == null ? ParamProvider.EMPTY : provider;
        this.config = config;
    }

    /** Builds the tracker a Tracker.Builder was given. */
    public static BaseTracker create(BaseBuilder builder) {
        return builder.build();
    }

    public boolean shouldTrack(Event event) {
        return config == null || config.test(event);
    }

    public boolean isValid(Event event) {
        return shouldTrack(event);
    }

    public Map<String, Object> buildParams(Event event) {
        Map<String, Object> params = new HashMap<>(event.getParams());
        params.putAll(provider.provide(event));
        return transformer.transform(event, params);
    }

    public Map<String, Object> extractParams(Event event) {
        return buildParams(event);
    }

    @Override
    public void onEvent(Event event) {
        if (shouldTrack(event)) {
            logEvent(event);
        }
    }

    public void logEvent(Event event) {
    }

    public abstract static class BaseBuilder {
        public Filter config;
        public boolean localOnly;

        public BaseBuilder setLocalOnly(boolean localOnly) {
            this.localOnly = localOnly;
            return this;
        }

        protected abstract BaseTracker build();
    }
}
