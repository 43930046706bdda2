/*
 * A named Event whose delivery goes through an EventHub: sendTo hands the event and the listener
 * to the hub's onEvent instead of calling the listener itself. A null hub is replaced by
 * EventHub.DEFAULT.
 */
package analytics;

import dispatch.EventHub;
import events.Event;
import tracking2.EventListener;

/**
 * An event that reaches only the listeners its EventHub lets through. The constants are the
 * names of the ad and download events.
 */
public class AnalyticsEvent extends Event {
    public static final String LOAD_SUCCESS = "adLoadSuccess";
    public static final String LOAD_FAIL = "adLoadFail";
    public static final String SHOWN = "adShown";
    public static final String NOT_SHOWN = "adNotShown";
    public static final String CLICKED = "adClicked";
    public static final String CLOSED = "adClosed";
    public static final String AD_CLAIMED = "adClaimed";
    public static final String MEDIATION_AD_LOAD = "mediationAdLoad";
    public static final String SURVEY_AD_SHOWN = "surveyAdShown";
    public static final String SURVEY_AD_SUBMITTED = "surveyAdSubmitted";
    public static final String APP_DOWNLOADED = "appDownloaded";
    public static final String APP_INSTALLED = "appInstalled";

    private final EventHub hub;

    public AnalyticsEvent(String name, EventHub hub) {
        super(name);
        // Putting the default in place here means sendTo never has to check for a missing hub.
        this.hub = hub == null ? EventHub.DEFAULT : hub;
    }

    @Override
    public void sendTo(EventListener listener) {
        hub.onEvent(this, listener);
    }
}
