/*
 * Turns a VMAP document into an AdPodList of ad breaks. parse walks the whole vmap:VMAP element
 * and opens an AdBreak at each break start tag. It fills that break from the AdSource,
 * TrackingEvents and Extensions elements that follow, then commits it at the break's end tag.
 * Inline VAST data inside a source is handed to the injected adSourceParser. After the walk,
 * breaks sharing a timeOffset are merged into one, and XML or I/O failures are rethrown as
 * ParseException with a malformed-response code.
 */
package app.vast

import ad.vast.AdBreak
import ads.core.AdContainer
import ad.vast.AdPod
import ad.vast.AdPodList
import ad.vast.TrackingEvent
import ad.vast.TrackingEventType
import ads.core.AdErrorDetails
import ads.core.AdErrorDetails.AdErrorCode
import ads.core.AdErrorDetails.AdErrorType
import android.util.Log
import app.vast.VastParser.expectEndTag
import app.vast.VastParser.expectStartTag
import app.vast.VastParser.getAttribute
import app.vast.VastParser.getBooleanAttribute
import app.vast.VastParser.readText
import app.vast.VastParser.skipElement
import java.io.IOException
import java.util.EnumMap
import java.util.LinkedList
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * XML parsing for the VMAP spec of type - "vmap:VMAP"
 */
class VmapParser(parser: XmlPullParser, private var adSourceParser: Parser<AdContainer>) : Parser<AdPodList> {
    /**
     * parse hands this same object to the helpers, so their parameter and this.parser refer to one
     * stream, and advancing either moves both.
     */
    private var parser: XmlPullParser = parser

    /**
     * Requires the parser on the tagName start tag and expects it to finish on the matching end
     * tag. A null text from readText becomes an empty string.
     */
    private fun parseTextTag(parser: XmlPullParser, tagName: String): String {
        expectStartTag(parser, tagName)
        val text = readText(parser)
        expectEndTag(parser, tagName)
        return text ?: ""
    }

    /**
     * Reads only the start tag's attributes and does not advance, so parse's loop goes on into the
     * break's children. The timeOffset stored as startTime is the key later used to merge breaks.
     */
    private fun parseAdBreak(parser: XmlPullParser): AdBreak {
        expectStartTag(parser, "vmap:AdBreak")
        val adBreak = AdBreak()
        adBreak.setContentUrl(getAttribute(parser, "breakType"))
        adBreak.startTime = getAttribute(parser, "timeOffset")
        adBreak.setBreakId(getAttribute(parser, "breakId"))
        adBreak.setSourceId(getAttribute(parser, "repeatAfter"))
        return adBreak
    }

    /**
     * Keeps every event per type, in document order. A Tracking tag that throws is logged and
     * dropped, and the remaining tags are still read.
     */
    private fun parseTrackingEvents(parser: XmlPullParser): MutableMap<TrackingEventType, MutableList<TrackingEvent>> {
        expectStartTag(parser, "vmap:TrackingEvents")
        parser.nextTag()

        var eventType: Int = this.parser.eventType
        val trackingEvents = EnumMap<TrackingEventType, MutableList<TrackingEvent>>(TrackingEventType::class.java)

        while (this.parser.name != "vmap:TrackingEvents") {

            if (eventType == XmlPullParser.START_TAG) {
                when (this.parser.name) {
                    "vmap:Tracking" -> {
                        // Starts as an empty string so the log line still has a value if
                        // getAttribute itself throws.
                        var eventValue: String? = ""
                        try {
                            eventValue = getAttribute(parser, "event")
                            val eventName = TrackingEventType.fromEventName(eventValue)
                            if (eventName != null) {
                                val event = TrackingEvent(
                                    eventName,
                                    readText(parser)
                                )

                                // getOrPut creates the list on the first event of a type, so
                                // repeated types are appended in order.
                                trackingEvents.getOrPut(event.type) { LinkedList() }.add(event)
                            }
                        }catch (e:Exception){
                            Log.e("VMAPParser", "Event $eventValue not found ", e )
                        }
                    }
                    else -> {
                        skipElement(this.parser)
                    }
                }


            }

            eventType = this.parser.next()
        }

        expectEndTag(parser, "vmap:TrackingEvents")

        return trackingEvents
    }

    /**
     * Builds one AdPod from a vmap:AdSource, starting on its start tag. A missing id falls back to
     * the current time in milliseconds as a string, and a missing allowMultipleAds or
     * followRedirects attribute defaults to true. Both AdTagURI spellings set the pod title.
     * VASTData or vmap:VASTAdData moves to the inner element and lets adSourceParser build the
     * pod's parent wrapper.
     */
    private fun parseAdSource(
        parser: XmlPullParser,
        errorListener: ErrorListener?
    ): AdPod {
        expectStartTag(parser, "vmap:AdSource")

        val id: String =
            getAttribute(parser, "id") ?: System.currentTimeMillis().toString()
        val allowMultipleAds: Boolean =
            getBooleanAttribute(parser, "allowMultipleAds") ?: true
        val followRedirects: Boolean =
            getBooleanAttribute(parser, "followRedirects") ?: true


        val adPod = AdPod(
            id,
            allowMultipleAds,
            followRedirects
        )


        this.parser.nextTag()
        var eventType: Int = this.parser.eventType


        while (this.parser.name != "vmap:AdSource") {
            if (eventType == XmlPullParser.START_TAG) {
                when (this.parser.name) {
                    "vmap:AdTagURI" -> {
                        val title = parseTextTag(this.parser, "vmap:AdTagURI")
                        adPod.title = title
                    }
                    "VASTData", "vmap:VASTAdData" -> {
                        // Moves onto the first element inside the data wrapper, which
                        // adSourceParser then parses.
                        this.parser.nextTag()
                        adPod.setParentWrapper(adSourceParser.parse(errorListener))

                    }
                    "AdTagURI" -> {
                        val title = parseTextTag(this.parser, "AdTagURI")
                        adPod.title = title
                    }
                    else -> {
                        skipElement(this.parser)
                    }
                }
            }

            eventType = this.parser.next()
        }

        expectEndTag(parser, "vmap:AdSource")
        return adPod
    }

    override fun parse(errorListener: ErrorListener?): AdPodList {
        try {
            expectStartTag(parser, "vmap:VMAP")

            // receiving a vmap, containing a vmap:AdSource
            val adPods = AdPodList()
            // The version attribute of the root becomes the list's label.
            adPods.setLabel(getAttribute(parser, "version"))
            // Holds the break currently being filled. It is replaced at each vmap:AdBreak start
            // tag and added to adBreakList at the matching end tag.
            var adBreak: AdBreak? = null
            parser.next()

            var eventType: Int = parser.eventType
            var adBreakList = mutableListOf<AdBreak>()
            while (parser.name != "vmap:VMAP") {
                if (eventType == XmlPullParser.START_TAG) {
                    val tag = parser.name
                    if (tag == null) {
                        skipElement(parser)

                    } else {
                        when (tag) {
                            "vmap:AdBreak" -> {
                                // We found the beginning of a new ad break
                                adBreak = parseAdBreak(parser)
                            }
                            "vmap:AdSource" -> {

                                // Requires a vmap:AdBreak to have been opened earlier. The source
                                // is appended to that break's pods.
                                adBreak!!.pods.add(
                                    parseAdSource(
                                        parser,
                                        errorListener
                                    )
                                )

                            }
                            "vmap:TrackingEvents" -> {
                                // When there is a current break, its trackingEvents is set to a
                                // fresh map, and the parsed per-type lists are then merged into
                                // trackingEventMap. Without a current break, the parsed events are
                                // dropped. Any exception in this block is caught and the walk
                                // continues.
                                try {
                                    if (adBreak != null) {
                                        adBreak.trackingEvents =
                                            EnumMap<TrackingEventType, MutableList<TrackingEvent>>(
                                                TrackingEventType::class.java
                                            )

                                    }

                                    for (trackingEvents in parseTrackingEvents(parser)) {

                                        var eventList: MutableList<TrackingEvent>? =
                                            adBreak?.trackingEventMap?.get(trackingEvents.key)
                                        if (eventList == null) {
                                            eventList = LinkedList()
                                            adBreak?.trackingEventMap?.put(
                                                trackingEvents.key,
                                                eventList
                                            )
                                        }

                                        eventList.addAll(trackingEvents.value)
                                    }
                                } catch (e: Exception) {

                                }
                            }
                            "Extensions" -> {
                                // ExtensionsParser is called without an error listener. Its result
                                // is copied into a HashMap and stored as the break's mediaFiles.
                                adBreak?.mediaFiles = HashMap(ExtensionsParser(parser).parse())
                            }
                            else -> {
                                skipElement(parser)
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG && parser.name == "vmap:AdBreak") {
                    if (adBreak != null) {
                        adBreakList.add(adBreak)
                    }
                }

                eventType = parser.next()
            }
            // group vmap by start time

            val breakHashMap = mutableMapOf<String?, AdBreak>()

            // Breaks are keyed by startTime, including null. The first break seen for a key is
            // kept, and each later one is merged into it. For offsets start, start and end this
            // gives two breaks, the first holding the pods of both start breaks.
            for (adBreakItem in adBreakList) {

                val existingBreak = breakHashMap[adBreakItem.startTime]
                if (existingBreak != null) {

                    // check if existingBreak has trackingEvents or create a new list of tracking events
                    if (existingBreak.trackingEventMap == null) {
                        existingBreak.trackingEvents =
                            EnumMap<TrackingEventType, MutableList<TrackingEvent>>(TrackingEventType::class.java)
                    } else {
                        existingBreak.trackingEvents = existingBreak.trackingEventMap
                    }


                    // For each type, the later break's events are appended after the existing ones
                    // and removed from the later map, and whatever types remain are then added
                    // whole. For example, existing {START: [a]} and later {START: [b], COMPLETE:
                    // [c]} give {START: [a, b], COMPLETE: [c]}.
                    existingBreak.trackingEventMap!!.forEach {
                        adBreakItem.trackingEventMap?.get(it.key)?.let { laterEvents -> it.value.addAll(laterEvents) }
                        adBreakItem.trackingEventMap?.remove(it.key)
                    }
                    if (adBreakItem.trackingEventMap != null) {
                        existingBreak.trackingEventMap!!.putAll(adBreakItem.trackingEventMap!!)
                    }

                    // Extension maps merge when both breaks have one. A later break's map is
                    // taken over if the earlier break has none.
                    if (adBreakItem.mediaFiles != null && existingBreak.mediaFiles != null) {
                        existingBreak.mediaFiles!!.putAll(adBreakItem.mediaFiles!!)
                    } else if (adBreakItem.mediaFiles != null) {
                        existingBreak.mediaFiles = adBreakItem.mediaFiles
                    }

                    existingBreak.pods.addAll(adBreakItem.pods)
                    // Once a second break joins a key, every pod in the merged break is set
                    // inactive, including the earlier ones.
                    existingBreak.pods.forEach { it.setActive(false) }


                    // Durations are recalculated after each merge so they reflect the combined
                    // pods.
                    existingBreak.calculateDurations()

                } else {
                    breakHashMap[adBreakItem.startTime] = adBreakItem
                    adBreakItem.calculateDurations()
                }
            }

            adBreakList.clear()
            // mutableMapOf keeps insertion order, so breaks come out ordered by the first
            // appearance of each startTime.
            adBreakList.addAll(breakHashMap.values)
            // A VMAP with no committed breaks fails with VMAP_EMPTY_RESPONSE. This ParseException
            // is not caught by the handlers below and leaves the method unchanged.
            if (adBreakList.size > 0) {
                adPods.pods = ArrayList(adBreakList)

            } else {
                throw ParseException(
                    AdErrorDetails(
                        AdErrorType.LOAD,
                        AdErrorCode.VMAP_EMPTY_RESPONSE,
                        "Empty vmap response"
                    )
                )

            }
            expectEndTag(parser, "vmap:VMAP")

            return adPods
        } catch (e: XmlPullParserException) {
            throw ParseException(
                AdErrorDetails(
                    AdErrorType.LOAD,
                    AdErrorCode.VMAP_MALFORMED_RESPONSE,
                    e.message ?: "VMAP parsing failure"
                ),
                e
            )
        } catch (e: IOException) {
            throw ParseException(
                AdErrorDetails(
                    AdErrorType.LOAD,
                    AdErrorCode.VMAP_MALFORMED_RESPONSE,
                    e.message ?: "VMAP parsing failure"
                ),
                e
            )
        }
    }
}
