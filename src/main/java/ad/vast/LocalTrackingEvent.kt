/*
 * Tracking event of a type and URL, passing false where UrlTrackingEvent passes true.
 */
package ad.vast

class LocalTrackingEvent(type: TrackingEventType, url: String): TrackingEvent(type, url,false)
