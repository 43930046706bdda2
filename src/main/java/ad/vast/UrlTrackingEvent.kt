package ad.vast

/**
 * Always passes true as the third TrackingEvent argument.
 */
class UrlTrackingEvent: TrackingEvent {
    constructor(type: TrackingEventType, text: String?): super(type, text, true)

    // the event name is not kept
    constructor(type: TrackingEventType, eventName: String, text: String?): this(type, text)
}
