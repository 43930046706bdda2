/*
 * Reads a CustomTracking element into a map from tracking event type to the events of that type,
 * in document order. Parsing must begin with the parser on the CustomTracking start tag. It then
 * walks the children until the parser's current name is CustomTracking again, and finally checks
 * that this is the end tag. Tracking children become events, with ERROR ones built as
 * VerificationTrackingEvent, and any other child is passed to skipElement.
 */
package app.vast

import ad.vast.TrackingEvent
import ad.vast.TrackingEventType
import ad.vast.VerificationTrackingEvent
import app.vast.VastParser.expectEndTag
import app.vast.VastParser.expectStartTag
import app.vast.VastParser.getAttribute
import app.vast.VastParser.readText
import app.vast.VastParser.skipElement
import java.util.EnumMap
import java.util.LinkedList
import org.xmlpull.v1.XmlPullParser

/**
 * Parses VAST xml custom tracking
 */
class CustomTrackingParser(private val parser: XmlPullParser) :
    Parser<MutableMap<TrackingEventType, MutableList<TrackingEvent>>> {
    override fun parse(errorListener: ErrorListener?): MutableMap<TrackingEventType, MutableList<TrackingEvent>> {
        expectStartTag(parser, "CustomTracking")
        // Steps onto the first child. For an empty element this lands on the closing
        // CustomTracking tag, so the loop never runs and an empty map is returned.
        parser.nextTag()

        // An EnumMap keeps its keys in enum declaration order, and a type gets a key only once an
        // event of that type is read.
        val trackingEvents: MutableMap<TrackingEventType, MutableList<TrackingEvent>> =
            EnumMap<TrackingEventType, MutableList<TrackingEvent>>(
                TrackingEventType::class.java
            )
        var eventType: Int = parser.eventType

        // Text and other non-tag events have no matching name, so they keep the loop going and are
        // passed over by the eventType check.
        while (parser.name != "CustomTracking") {

            if (eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "Tracking" -> {
                        val tracking =
                            TrackingEventType.fromEventName(getAttribute(parser, "event"))

                        // A Tracking tag whose event attribute fromEventName maps to null is
                        // dropped without notice.
                        if (tracking != null) {
                            when (tracking) {
                                TrackingEventType.ERROR -> {
                                    val verification = VerificationTrackingEvent(
                                        tracking,
                                        readText(parser)
                                    )
                                    // Lists are created on first use for each type, so two
                                    // Tracking tags with the same event end up as two entries in
                                    // one LinkedList, first tag first.
                                    var eventList: MutableList<TrackingEvent>? =
                                        trackingEvents[verification.type]
                                    if (eventList == null) {
                                        eventList = LinkedList()
                                        trackingEvents[verification.type] = eventList
                                    }
                                    eventList.add(verification)
                                }
                                else -> {
                                    val event = TrackingEvent(
                                        tracking,
                                        readText(parser)
                                    )
                                    var eventList: MutableList<TrackingEvent>? =
                                        trackingEvents[event.type]
                                    if (eventList == null) {
                                        eventList = LinkedList()
                                        trackingEvents[event.type] = eventList
                                    }
                                    eventList.add(event)
                                }
                            }


                        }
                    }

                    else -> {
                        skipElement(parser)
                    }
                }


            }

            eventType = parser.next()
        }

        expectEndTag(parser, "CustomTracking")

        return trackingEvents
    }
}
