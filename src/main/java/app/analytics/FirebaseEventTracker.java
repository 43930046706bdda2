package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;
import java.util.Set;

import events.Event;
import dispatch.EventHub;
import tracking.ParamProvider;
import tracking.ParamTransformer;
import tracking.Tracker;
import tracking2.BaseTracker;
import tracking2.EventListener;
import util.crypto.NetworkUtil;
import logging.Logger;

public class FirebaseEventTracker extends BaseTracker {

    private final FirebaseAnalytics analytics;
    // when set, events are validated but not sent to Firebase
    private final boolean localOnly;

    /**
     * Collects the filter, param provider and context; the other settings the constructor reads,
     * config and localOnly, come from BaseBuilder.
     */
    public static class Builder extends BaseBuilder {
        private ParamTransformer eventFilter;
        private ParamProvider paramProvider;
        private Context context;

        public Builder setEventFilter(ParamTransformer eventFilter) {
            this.eventFilter = eventFilter;
            return this;
        }

        @Override
        protected FirebaseEventTracker build() {
            // A missing filter or param provider falls back to IDENTITY and EMPTY, so the
            // superclass receives non-null values from build().
            if (eventFilter == null) {
                eventFilter = ParamTransformer.IDENTITY;
            }
            if (paramProvider == null) {
                paramProvider = ParamProvider.EMPTY;
            }
            return new FirebaseEventTracker(this);
        }

        public Builder setContext(Context ctx) {
            context = ctx;
            return this;
        }
    }

    /**
     * Takes the filter, provider, config and localOnly flag from the builder, and passes the
     * context set through setContext to FirebaseAnalytics.getInstance.
     */
    public FirebaseEventTracker(Builder builder) {
        super(builder.eventFilter, builder.paramProvider, builder.config);
        this.localOnly = builder.localOnly;
        analytics = FirebaseAnalytics.getInstance(builder.context);
    }

    /**
     * Delivers an event only when the listener is a FirebaseEventTracker; any other listener gets
     * nothing.
     */
    public static final EventHub eventDispatcher = new EventHub() {

        @Override
        public void dispatch(Event event, EventListener listener) {
            if (listener instanceof FirebaseEventTracker) {
                listener.onEvent(event);
            }
        }
    };

    @Override
    public void logEvent(Event event) {
        if (!isValid(event)) {
            return;
        }
        // Every check under this flag either drops the event or only logs a warning; without the
        // flag, only isValid, key and string truncation and Boolean conversion apply.
        boolean dbgBuild = Tracker.isEnabled();
        if (dbgBuild) {
            // A name over 40 characters, or one not starting with an ASCII letter, drops the
            // event; for example "1st_open" fails the first-character check.
            if (event.name().length() > 40) {
                Logger.warn("Firebase event name should contain 1 to 40 alphanumeric characters or underscores. %s", event.name());
                return;
            } else if ((event.name().charAt(0) < 'a' || event.name().charAt(0) > 'z') && (event.name().charAt(0) < 'A' || event.name().charAt(0) > 'Z')) {
                Logger.warn("Firebase event name should begin with alphabetic character. %s", event.name());
                return;
            }
        }
        final Map<String, Object> params = extractParams(event);
        final Bundle bundle = new Bundle();
        if (params != null) {
            Set<String> paramKeys = params.keySet();
            if (dbgBuild) {
                // More than 50 keys drops the event; 26 to 50 keys only warn, and the event is
                // still sent.
                if (paramKeys.size() > 50) {
                    Logger.warn("Firebase event doesn't support over 25 parameters." + event.name());
                    return;
                } else if (paramKeys.size() > 25) { // allow parameters from 25 to 50.
                    Logger.warn("Firebase event doesn't support over 25 parameters." + event.name() + ", pls check this(https://support.google.com/firebase/answer/7397304?hl=en)");
                }
            }
            for (String key : paramKeys) {
                Object param = params.get(key);
                // Null values are skipped, so they never reach the bundle and are not
                // type-checked.
                if (param == null) {
                    continue;
                }
                if (dbgBuild) {
                    // A single parameter of another type, or a key starting with "firebase_",
                    // abandons the whole event, not just that key.
                    if (!(param instanceof String) && !(param instanceof Integer) &&
                            !(param instanceof Long) && !(param instanceof Float) &&
                            !(param instanceof Double) && !(param instanceof Boolean)) {
                        Logger.warn("Firebase only support String, Integer, Long, Float, Double type." + event.name() + " : " + key + " : " + param.toString());
                        return;
                    } else if (key.startsWith("firebase_")) {
                        Logger.warn("firebase_ prefix is reserved." + key);
                        return;
                    }
                    // Long keys and long strings only warn here; they are shortened below in every
                    // mode.
                    if (key.length() > 40) {
                        Logger.warn("Firebase event parameter name should be in 40 characters." + key);
                    }
                    if (param instanceof String && ((String) param).length() > 100) {
                        Logger.warn("Firebase event string parameter value should be in 100 characters." + event.name() + " : " + key + " : " + param);
                    }
                }
                // Keys are cut to their first 40 characters, so a 45-character key keeps
                // characters 0 to 39, and two long keys with the same 40-character prefix get the
                // same bundle key.
                if (key.length() > 40) {
                    key = key.substring(0, 40);
                }
                // String values longer than 100 characters keep only their first 100.
                if (param instanceof String) {
                    if (((String) param).length() > 100) {
                        param = ((String) param).substring(0, 100);
                    }
                }
                // Booleans are sent as the strings "true" or "false".
                if (param instanceof Boolean) {
                    param = param.toString();
                }
                NetworkUtil.putObjectIntoBundle(bundle, key, param);
            }
            if (dbgBuild) {
                // A non-numeric "value" parameter drops the event after the bundle has been built.
                // A Boolean "value" counts as non-numeric, because this check reads the original
                // map.
                Object value = params.get("value");
                if (value != null && !(value instanceof Integer) && !(value instanceof Float) && !(value instanceof Double) && !(value instanceof Long)) {
                    Logger.warn("Firebase value parameter should be Double or Long." + event.name() + " : " + value.toString());
                    return;
                }
            }
        }

        // With localOnly set, every check above still runs but nothing is sent.
        if (!localOnly) {
            analytics.logEvent(event.name(), bundle);
        }
    }
}
