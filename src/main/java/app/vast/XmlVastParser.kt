/*
 * Turns a VAST XML document, read through an XmlPullParser, into an AdContainer that holds the
 * parsed ad nodes, the top-level error URLs and the document version. Each parseX method expects
 * its own start tag, reads any attributes, then walks the children until the cursor names its
 * element again, handing known children to a deeper method and skipping the rest. Every method
 * shares the one pull cursor, so each has to leave it where its caller's next() can resume. The
 * entry point tracks the Ad currently open, swaps it for a richer node when InLine or Wrapper
 * appears, and keeps it at the Ad end tag. Errors flow through an ErrorForwarder, so the node
 * concerned hears each one before the caller's listener does.
 */
package app.vast

import ads.core.AdContainer
import ad.vast.AdCreativeSet
import ad.vast.AdEventSet
import ad.vast.BaseVastAd
import ad.vast.LinearAd
import ad.vast.LocalTrackingEvent
import ad.vast.MediaFile
import ad.vast.TrackingEvent
import ad.vast.TrackingEventType
import ad.vast.UrlTrackingEvent
import ad.vast.VastAdGroup
import ad.vast.VastAdNode
import ad.vast.VastCreative
import ad.vast.VastLinearAd
import ad.vast.VastMediaAd
import ad.vast.VerificationTrackingEvent
import ads.core.AdErrorDetails.AdErrorCode
import ads.core.AdErrorDetails
import ads.core.AdErrorDetails.AdErrorType
import ads.util.DurationParser
import android.util.Log
import android.webkit.URLUtil
import java.io.File
import java.io.IOException
import java.util.EnumMap
import java.util.LinkedList
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Holds only the pull parser; every parse call reads from it from its current position, so one
 * instance serves one pass over one document.
 */
class XmlVastParser(private val parser: XmlPullParser) : Parser<AdContainer> {

    companion object {
        private const val TAG = "VastXmlParser"
    }

    /**
     * Wraps the caller's optional listener so errors still reach the affected node when no
     * listener is given.
     */
    private class ErrorForwarder(
        private val delegate: ErrorListener2?
    ) : ErrorListener2 {

        /**
         * The entity is told first, then the delegate, so a listener that inspects the entity
         * already sees the error recorded there.
         */
        override fun onError(entity: ErrorListener, error: ParseException) {
            entity.onError(error)
            delegate?.onError(entity, error)
        }
    }

    /**
     * Accepts a URL that URLUtil treats as http or https, or a path to a local file that exists;
     * anything else throws.
     */
    @Throws(IOException::class)
    private fun validateMediaUrl(
        url: String
    ): String {
        // For example, a relative name such as "clip.mp4" passes only if that file exists relative
        // to the process's working directory.
        if(URLUtil.isNetworkUrl(url) || File(url).exists())
            return url
        else throw IOException("Invalid media url $url")
    }

    /**
     * Reads only the Ad element's attributes and returns with the cursor still on the Ad start
     * tag, so the Ad's children, including InLine or Wrapper, are reached by the main loop in
     * parse.
     */
    @Throws(IOException::class, XmlPullParserException::class, ParseException::class)
    private fun parseAd(
        parser: XmlPullParser,
        errorListener: ErrorListener2?
    ): VastAdNode {
        // The sequence attribute falls back to 0 when absent.
        VastParser.expectStartTag(parser, "Ad")
        return VastAdNode(
            VastParser.getAttribute(
                parser,
                "id",
                crucial = true
            ),
            VastParser.getIntAttribute(parser, "sequence") ?: 0,
        )
    }

    /**
     * Collects each Verification child in order; a failure inside one Verification is logged and
     * that entry is left out, while the others are still collected.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    private fun parseAdVerifications(
        parser: XmlPullParser
    ): List<AdEventSet> {
        VastParser.expectStartTag(parser, "AdVerifications")
        parser.nextTag()
        var eventType = parser.eventType
        val verifications = mutableListOf<AdEventSet>()
        // The loop ends when the cursor names AdVerifications again, which is its end tag.
        while (parser.name != "AdVerifications") {
            when(eventType) {
                XmlPullParser.START_TAG -> {
                    when(parser.name) {
                        "Verification" -> try {
                            // Any Exception from a single verification is caught here, so it never
                            // reaches the listener or aborts the document.
                            verifications.add(parseVerification(parser))
                        } catch (t: Exception) {
                            Log.e(TAG, " error parsing verification tag ", t)
                        }
                        else -> VastParser.skipElement(parser)
                    }
                }
            }
            // next() rather than nextTag() is used, so text and end-tag events also pass through
            // the when and are ignored.
            eventType = parser.next()
        }
        VastParser.expectEndTag(parser, "AdVerifications")
        return verifications
    }

    /**
     * Builds one companion creative from its attributes and children; the errorListener parameter
     * is not consulted in this method.
     */
    @Throws(IOException::class, XmlPullParserException::class, ParseException::class)
    private fun parseCompanion(
        parser: XmlPullParser,
        errorListener: ErrorListener2?
    ): VastCreative {
        VastParser.expectStartTag(parser, "Companion")
        // Captured before nextTag(), so the first pass of the loop sees the Companion start-tag
        // type while the cursor already sits on the first child.
        var eventType = parser.eventType
        val companion = VastCreative()
        val otherEvents = mutableListOf<UrlTrackingEvent>()
        // Missing id becomes an empty string and missing width or height becomes 0, so callers
        // never see null for these three.
        companion.creativeId = VastParser.getAttribute(parser, "id") ?: ""
        companion.width = VastParser.getIntAttribute(parser, "width") ?: 0
        companion.height = VastParser.getIntAttribute(parser, "height") ?: 0
        // Moves from the Companion start tag to its first child tag.
        parser.nextTag()
        // Stops once the cursor reaches the Companion end tag.
        while(parser.name != "Companion") {
            when(eventType) {
                XmlPullParser.START_TAG -> {
                    when(parser.name) {
                        "StaticResource" -> {
                            // resourceType records the kind of resource most recently read, so if
                            // both StaticResource and HTMLResource appear, the later one names the
                            // type.
                            companion.resourceType = "StaticResource"
                            val resource = VastCreative.StaticResource()
                            // The creativeType attribute has to be read before readText, while the
                            // cursor is still on the StaticResource start tag.
                            resource.apiFramework = VastParser.getAttribute(parser, "creativeType")
                            resource.uri = VastParser.readText(parser)
                            companion.staticResource = resource
                        }
                        "HTMLResource" -> {
                            companion.resourceType = "HTMLResource"
                            val htmlSource = VastCreative.HtmlResource()
                            htmlSource.content = VastParser.readText(parser)
                            companion.htmlResource = htmlSource
                        }
                        "TrackingEvents" -> {
                            companion.events = parseTrackingEvents(parser)
                        }
                        "CompanionClickThrough" -> {
                            // CompanionClickThrough text is kept in adId.
                            companion.adId = VastParser.readText(parser)
                        }
                        // The element name matched here is the value string of COMPANION_CLICK, so
                        // changing that enum value changes which tag is recognised.
                        TrackingEventType.COMPANION_CLICK.value -> {
                            otherEvents.add(
                                UrlTrackingEvent(
                                    TrackingEventType.COMPANION_CLICK,
                                    VastParser.getAttribute(parser, "id") ?: "",
                                    VastParser.readText(parser)
                                )
                            )
                        }
                        else -> VastParser.skipElement(parser)
                    }
                }
            }
            eventType = parser.next()
        }
        // urlTrackingEvents is assigned only when at least one click event was found, so a
        // companion without clicks keeps the field's default.
        if(otherEvents.isNotEmpty())
            companion.urlTrackingEvents = otherEvents
        VastParser.expectEndTag(parser, "Companion")
        return companion
    }

    /**
     * Returns at the first Linear or CompanionAds child of a Creative, or null if neither appears;
     * children after the first such element are not handled here.
     */
    @Throws(IOException::class, XmlPullParserException::class, ParseException::class)
    private fun parseCreative(
        parser: XmlPullParser,
        ad: VastAdNode?,
        errorListener: ErrorListener2?
    ): BaseVastAd? {
        VastParser.expectStartTag(parser, "Creative")
        // The id defaults to an empty string and the sequence attribute, kept as adTitle, defaults
        // to "1".
        val adId = VastParser.getAttribute(parser, "id") ?: ""
        val adTitle = VastParser.getAttribute(parser, "sequence") ?: "1"
        parser.nextTag()
        var eventType = parser.eventType
        // Ends at the Creative end tag when neither Linear nor CompanionAds was found.
        while(parser.name != "Creative") {
            when(eventType) {
                XmlPullParser.START_TAG -> {
                    when(parser.name) {
                        "Linear" -> {
                            // The creative is filled in place by parseLinear inside apply, so
                            // converted is complete once apply returns.
                            val converted = VastMediaAd(adId).apply {
                                this.adTitle = adTitle
                                parseLinear(parser, this, ad, errorListener)
                            }
                            // These checks run only when the owning node is a LinearAd, which is
                            // what parseInLine passes; each problem is reported through the
                            // listener and parsing continues.
                            if(ad is LinearAd) {
                                // parseLinear stores the Duration text in mediaType, so null here
                                // means the Linear had no Duration element.
                                if(converted.mediaType == null) {
                                    errorListener?.onError(ad, ParseException(
                                        AdErrorDetails(
                                            AdErrorType.LOAD,
                                            AdErrorCode.VAST_SCHEMA_VALIDATION_ERROR,
                                            "Linear creative duration is missing"
                                        ),
                                        fatal = true
                                    ))
                                }
                                // The comparison is true both when mediaFiles is null and when it
                                // is an empty list; for a list with one file isEmpty() is false
                                // and no error is sent.
                                if(converted.mediaFiles?.isEmpty() != false) {
                                    errorListener?.onError(ad, ParseException(
                                        AdErrorDetails(
                                            AdErrorType.LOAD,
                                            AdErrorCode.VAST_MEDIA_NOT_FOUND,
                                            "No media found in linear creative"
                                        ),
                                        fatal = true
                                    ))
                                }
                            }
                            // Returning here leaves the cursor on the Linear end tag; the
                            // remaining siblings and the Creative end tag are then walked by
                            // parseCreatives, whose loop skips other start tags and ignores the
                            // Creative end tag.
                            return converted
                        }
                        "CompanionAds" -> {
                            // Same early return as for Linear; a Creative holding both Linear and
                            // CompanionAds yields only whichever comes first.
                            return parseCompanionAds(parser, adId, adTitle, ad, errorListener)
                        }
                        else -> VastParser.skipElement(parser)
                    }
                }
            }
            eventType = parser.next()
        }
        return null
    }

    /**
     * Gathers one entry per Creative child, in document order.
     */
    @Throws(IOException::class, XmlPullParserException::class, ParseException::class)
    private fun parseCreatives(
        parser: XmlPullParser,
        ad: VastAdNode?,
        errorListener: ErrorListener2?
    ): List<BaseVastAd?> {
        VastParser.expectStartTag(parser, "Creatives")
        parser.nextTag()
        // Entries may be null for a Creative that held neither Linear nor CompanionAds.
        val creatives = mutableListOf<BaseVastAd?>()
        var eventType = parser.eventType
        while(parser.name != "Creatives") {
            when(eventType) {
                XmlPullParser.START_TAG -> {
                    when(parser.name) {
                        "Creative" -> creatives.add(parseCreative(parser, ad, errorListener))
                        else -> VastParser.skipElement(parser)
                    }
                }
            }
            eventType = parser.next()
        }
        VastParser.expectEndTag(parser, "Creatives")
        return creatives
    }

    /**
     * Builds a LinearAd from an InLine element, keyed by the id of the Ad that encloses it.
     */
    @Throws(IOException::class, XmlPullParserException::class, ParseException::class)
    private fun parseInLine(
        parser: XmlPullParser,
        ad: VastAdNode?,
        errorListener: ErrorListener2?
    ): LinearAd {
        VastParser.expectStartTag(parser, "InLine")
        parser.nextTag()
        // Requires an Ad start tag to have come first; without one, ad is null and the !! throws,
        // which parse reports as a malformed response.
        val converted = LinearAd(ad!!.id)
        var eventType = parser.eventType
        while(parser.name != "InLine") {
            when(eventType) {
                XmlPullParser.START_TAG -> {
                    when(parser.name) {
                        "Creatives" -> {
                            // The new LinearAd is passed as the owner, so duration and media
                            // checks in parseCreative apply to these creatives.
                            val creatives = parseCreatives(parser, converted, errorListener)
                            converted.creatives = creatives
                        }
                        "Description" -> {
                            // A Description with no text is stored as an empty string.
                            converted.setDescription(VastParser.readText(parser) ?: "")
                        }
                        "AdSystem" -> {
                            // AdSystem and AdTitle both call setAdTitle, so whichever of the two
                            // appears later in the document sets the final title.
                            converted.setAdTitle(VastParser.readText(parser))
                        }
                        "AdTitle" -> {
                            converted.setAdTitle(VastParser.readText(parser))
                        }
                        "Advertiser" -> {
                            converted.setAdvertiserName(VastParser.readText(parser) ?: "")
                        }
                        "Impression" -> {
                            // The impression list is created on first use and extended for each
                            // further Impression, keeping document order; three Impression
                            // elements give a list of three.
                            val impressions = converted.impressions ?: LinkedList()
                            impressions.add(
                                LocalTrackingEvent(
                                    TrackingEventType.IMPRESSION,
                                    VastParser.readText(parser) ?: ""
                                )
                            )
                            converted.impressions = impressions
                        }
                        "Error" -> {
                            // Error URLs gather the same way as impressions, one entry per Error
                            // element.
                            val errors = converted.errors ?: LinkedList()
                            errors.add(
                                VerificationTrackingEvent(
                                    TrackingEventType.ERROR,
                                    VastParser.readText(parser) ?: ""
                                )
                            )
                            converted.errors = errors
                        }
                        "AdVerifications" -> {
                            // The parsed verification sets are stored through setCompanions.
                            converted.setCompanions(parseAdVerifications(parser))
                        }
                        "Extensions" -> {
                            // Extensions are read by ExtensionsParser on the same cursor, and its
                            // result is copied into a HashMap before being stored.
                            converted.setMediaFileMap(HashMap(ExtensionsParser(parser).parse()))
                        }
                        else -> VastParser.skipElement(parser)
                    }
                }
            }
            eventType = parser.next()
        }
        VastParser.expectEndTag(parser, "InLine")
        return converted
    }

    /**
     * Fills an existing VastMediaAd from a Linear element; the skip offset is worked out only
     * after the children are read, because a percentage needs the duration.
     */
    @Throws(IOException::class, XmlPullParserException::class, ParseException::class)
    private fun parseLinear(
        parser: XmlPullParser,
        converted: VastMediaAd,
        ad: VastAdNode?,
        errorListener: ErrorListener2?
    ) {
        VastParser.expectStartTag(parser, "Linear")
        // The skipoffset attribute has to be read before nextTag(), while the cursor is on the
        // Linear start tag; its raw text is also kept in apiFramework.
        val skipOffset = VastParser.getAttribute(parser, "skipoffset")
        converted.apiFramework = skipOffset
        parser.nextTag()
        var eventType = parser.eventType
        while(parser.name != "Linear") {
            when(eventType) {
                XmlPullParser.START_TAG -> {
                    when(parser.name) {
                        "Duration" -> {
                            // The Duration text is stored as read in mediaType and also parsed by
                            // DurationParser into duration.
                            converted.mediaType = VastParser.readText(parser)
                            converted.duration = DurationParser.parse(converted.mediaType)
                        }
                        "MediaFiles" -> {
                            // Any media URL that fails validation throws out of here, and nothing
                            // between here and parse catches it.
                            converted.mediaFiles = parseMediaFiles(parser, ad, errorListener)
                        }
                        "AdParameters" -> {
                            // AdParameters text is stored in clickThrough.
                            converted.clickThrough = VastParser.readText(parser)
                        }
                        "TrackingEvents" -> {
                            converted.events = parseTrackingEvents(parser)
                        }
                        "VideoClicks" -> {
                            // The VideoClicks result is stored in wrapper.
                            converted.wrapper = parseVideoClicks(parser)
                        }
                        else -> VastParser.skipElement(parser)
                    }
                }
            }
            eventType = parser.next()
        }
        VastParser.expectEndTag(parser, "Linear")
        if(skipOffset != null) {
            // A percentage is taken of the parsed duration; for example, a duration of 30000 with
            // "25%" gives 30000 * 25.0 / 100 = 7500. A non-numeric value such as "x%" throws
            // NumberFormatException, which parse reports as malformed.
            if(skipOffset.contains("%")) {
                converted.skipOffset = (converted.duration * skipOffset.replace(
                    "%",
                    ""
                ).toDouble() / 100).toLong()
            } else converted.skipOffset = DurationParser.parse(skipOffset)
        }
    }

    /**
     * Builds one MediaFile per MediaFile child; a single bad or missing URL aborts the whole
     * document rather than dropping that file.
     */
    @Throws(IOException::class, XmlPullParserException::class, ParseException::class)
    private fun parseMediaFiles(
        parser: XmlPullParser,
        ad: VastAdNode?,
        errorListener: ErrorListener2?
    ): MutableList<MediaFile> {
        VastParser.expectStartTag(parser, "MediaFiles")
        parser.nextTag()
        val mediaFileList = mutableListOf<MediaFile>()
        // Reads the class's parser field; every caller passes that same object, so this is the
        // same cursor as the parameter.
        var eventType = this.parser.eventType
        while(this.parser.name != "MediaFiles") {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    when(this.parser.name) {
                        "MediaFile" -> {
                            // Every attribute is read before readText, because reading the text
                            // moves the cursor off the start tag.
                            val file = MediaFile()
                            file.fileId = VastParser.getAttribute(this.parser, "id")
                            file.delivery = VastParser.getAttribute(this.parser, "delivery")
                            file.width = VastParser.getIntAttribute(this.parser, "width")
                            file.height = VastParser.getIntAttribute(this.parser, "height")
                            file.mimeType = VastParser.getAttribute(this.parser, "type", true)
                            // fileSize takes the bitrate attribute, falling back to minBitrate,
                            // and stays null if both are absent.
                            file.fileSize = VastParser.getLongAttribute(this.parser, "bitrate")
                                ?: VastParser.getLongAttribute(this.parser, "minBitrate")
                            file.scalable = VastParser.getBooleanAttribute(this.parser, "scalable")
                            file.maintainAspectRatio = VastParser.getBooleanAttribute(
                                this.parser,
                                "maintainAspectRatio"
                            )
                            // The !! throws when readText yields null, and validateMediaUrl throws
                            // IOException for an unusable URL; parse turns either one into a fatal
                            // VAST_MALFORMED_RESPONSE.
                            file.url = validateMediaUrl(
                                VastParser.readText(
                                    this.parser,
                                    true
                                )!!
                            )
                            mediaFileList.add(file)
                        }
                        else -> VastParser.skipElement(this.parser)
                    }
                }
            }
            eventType = this.parser.next()
        }
        VastParser.expectEndTag(parser, "MediaFiles")
        return mediaFileList
    }

    /**
     * Groups Tracking children by event type, keeping the URLs for each type in document order.
     */
    @Throws(IOException::class, XmlPullParserException::class, ParseException::class)
    private fun parseTrackingEvents(
        parser: XmlPullParser
    ): Map<TrackingEventType, MutableList<TrackingEvent>> {
        VastParser.expectStartTag(parser, "TrackingEvents")
        parser.nextTag()
        // EnumMap keeps the keys in the declaration order of TrackingEventType.
        val events = EnumMap<TrackingEventType, MutableList<TrackingEvent>>(
            TrackingEventType::class.java
        )
        var eventType = parser.eventType
        while(parser.name != "TrackingEvents") {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    when(parser.name) {
                        "Tracking" -> {
                            // An event name that fromEventName does not recognise gives null, and
                            // that Tracking element is passed over; its text and end tag then go
                            // through the loop as ignored events.
                            val type = TrackingEventType.fromEventName(
                                VastParser.getAttribute(parser, "event"))
                            if(type != null) {
                                val event = TrackingEvent(
                                    type,
                                    VastParser.readText(parser)
                                )
                                // The first event of a type creates its list; for example, two
                                // Tracking elements that share a recognised event name end up in
                                // one list of two.
                                events.getOrPut(event.eventType) { LinkedList() }.add(event)
                            }
                        }
                        else -> VastParser.skipElement(parser)
                    }
                }
            }
            eventType = parser.next()
        }
        VastParser.expectEndTag(parser, "TrackingEvents")
        return events
    }

    /**
     * Reads one Verification element: the vendor attribute goes to adSystem, JavaScriptResource
     * text to creativeType, and VerificationParameters text to vendor.
     */
    @Throws(IOException::class, XmlPullParserException::class, ParseException::class)
    private fun parseVerification(
        parser: XmlPullParser
    ): AdEventSet {
        VastParser.expectStartTag(parser, "Verification")
        val eventSet = AdEventSet()
        // The attribute is read before nextTag(), while the cursor is on the Verification start
        // tag.
        eventSet.adSystem = VastParser.getAttribute(parser, "vendor")
        parser.nextTag()
        var eventType = parser.eventType
        while(parser.name != "Verification") {
            when(eventType) {
                XmlPullParser.START_TAG -> {
                    when (parser.name) {
                        "JavaScriptResource" -> {
                            eventSet.creativeType = VastParser.readText(parser)
                        }
                        "TrackingEvents" -> {
                            eventSet.events = parseTrackingEvents(parser)
                        }
                        "VerificationParameters" -> {
                            eventSet.vendor = VastParser.readText(parser)
                        }
                        else -> VastParser.skipElement(parser)
                    }
                }
            }
            eventType = parser.next()
        }
        VastParser.expectEndTag(parser, "Verification")
        return eventSet
    }

    /**
     * Collects click-tracking URLs and the click-through URL from a VideoClicks element into an
     * AdCreativeSet.
     */
    @Throws(IOException::class, XmlPullParserException::class, ParseException::class)
    private fun parseVideoClicks(
        parser: XmlPullParser
    ): AdCreativeSet {
        VastParser.expectStartTag(parser, "VideoClicks")
        parser.nextTag()
        val converted = AdCreativeSet()
        val videoClicks = mutableListOf<UrlTrackingEvent>()
        var eventType = this.parser.eventType
        while(this.parser.name != "VideoClicks") {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    when(this.parser.name) {
                        // The element name matched here is the value string of VIDEO_CLICK; each
                        // match adds one URL event with its id, or an empty id when none is given.
                        TrackingEventType.VIDEO_CLICK.value -> {
                            videoClicks.add(
                                UrlTrackingEvent(
                                    TrackingEventType.VIDEO_CLICK,
                                    VastParser.getAttribute(this.parser, "id") ?: "",
                                    VastParser.readText(this.parser)
                                )
                            )
                        }
                        "ClickThrough" -> {
                            // ClickThrough text is stored in vastUrl; if it appears more than
                            // once, the last one is kept.
                            converted.vastUrl = VastParser.readText(this.parser)
                        }
                        else -> {}
                    }
                }
            }
            eventType = this.parser.next()
        }
        // mediaList is assigned only when at least one click event was found.
        if(videoClicks.isNotEmpty())
            converted.mediaList = videoClicks
        VastParser.expectEndTag(parser, "VideoClicks")
        return converted
    }

    /**
     * Builds a VastLinearAd from a Wrapper element, keyed by the enclosing Ad's id; like
     * parseInLine, it requires an Ad to have come first.
     */
    @Throws(IOException::class, XmlPullParserException::class, ParseException::class)
    private fun parseWrapper(
        parser: XmlPullParser,
        ad: VastAdNode?,
        errorListener: ErrorListener2?
    ): VastLinearAd {
        // allowMultipleAds and fallbackOnNoAd default to false when absent, while
        // followAdditionalWrappers defaults to true.
        VastParser.expectStartTag(parser, "Wrapper")
        // Attributes belong to the Wrapper element, so read them before advancing to its children
        val converted = VastLinearAd(
            ad!!.id,
            VastParser.getBooleanAttribute(parser, "allowMultipleAds") ?: false,
            VastParser.getBooleanAttribute(parser, "fallbackOnNoAd") ?: false,
            VastParser.getBooleanAttribute(parser, "followAdditionalWrappers") ?: true
        )
        parser.nextTag()
        var eventType = parser.eventType
        while(parser.name != "Wrapper") {
            when(eventType) {
                XmlPullParser.START_TAG -> {
                    when(parser.name) {
                        "VASTAdTagURI" -> {
                            // The URL of the next VAST document is read here; a second
                            // VASTAdTagURI replaces the first.
                            converted.url = VastParser.readText(parser, true)
                        }
                        "Impression" -> {
                            val impressions = converted.impressions ?: LinkedList()
                            impressions.add(
                                LocalTrackingEvent(
                                    TrackingEventType.IMPRESSION,
                                    VastParser.readText(parser) ?: ""
                                )
                            )
                            converted.impressions = impressions
                        }
                        "Error" -> {
                            val errors = converted.errors ?: LinkedList()
                            errors.add(
                                VerificationTrackingEvent(
                                    TrackingEventType.ERROR,
                                    VastParser.readText(parser) ?: ""
                                )
                            )
                            converted.errors = errors
                        }
                        "Creatives" -> {
                            // Creatives are parsed with the wrapper as owner; parseCreative runs
                            // its duration and media checks only for a LinearAd owner.
                            converted.creatives = parseCreatives(parser, converted, errorListener)
                        }
                        "AdVerifications" -> {
                            converted.setCompanions(parseAdVerifications(parser))
                        }
                        "Extensions" -> {
                            converted.setMediaFileMap(HashMap(ExtensionsParser(parser).parse()))
                        }
                        else -> VastParser.skipElement(parser)
                    }
                }
            }
            eventType = parser.next()
        }
        VastParser.expectEndTag(parser, "Wrapper")
        // A wrapper without VASTAdTagURI is reported against the wrapper itself, and the wrapper
        // is still returned and kept by parse.
        if(converted.url == null)
            errorListener?.onError(converted, ParseException(
                AdErrorDetails(
                    AdErrorType.LOAD,
                    AdErrorCode.VAST_SCHEMA_VALIDATION_ERROR,
                    "AdTagUri missing in wrapper"
                )
            ))
        return converted
    }

    /**
     * Builds a group of companion creatives; a Companion that fails is logged, reported as
     * non-fatal and left out, while the rest are kept.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseCompanionAds(
        parser: XmlPullParser,
        adId: String,
        adTitle: String,
        ad: VastAdNode?,
        errorListener: ErrorListener2?
    ) : VastAdGroup = run {
        VastParser.expectStartTag(parser, "CompanionAds")
        // The group takes the Creative's id and its sequence text as title.
        val group = VastAdGroup(adId).apply {
            this.adTitle = adTitle
        }
        parser.nextTag()
        var eventType = parser.eventType
        val companions = LinkedList<VastCreative>()
        while(parser.name != "CompanionAds") {
            when(eventType) {
                XmlPullParser.START_TAG -> {
                    when(parser.name) {
                        "Companion" -> {
                            try {
                                // parseCompanion failures include exceptions from readText and the
                                // other VastParser helpers; they are caught here instead of
                                // aborting the document.
                                companions.add(parseCompanion(parser, errorListener))
                            }catch (t: Exception) {
                                Log.e(TAG, "Companion parsing ", t)
                                // ad is non-null on the paths from parseInLine and parseWrapper,
                                // which always pass their new node; a null here would make the !!
                                // throw out of the catch block.
                                errorListener?.onError(
                                    ad!!, ParseException(
                                        AdErrorDetails(
                                            AdErrorType.LOAD,
                                            AdErrorCode.COMPANION_GENERAL_ERROR,
                                            t.message ?: "Companion parsing failure"
                                        ), t,
                                        fatal = false
                                    )
                                )
                            }
                        }
                        else -> VastParser.skipElement(parser)
                    }
                }
            }
            eventType = parser.next()
        }
        VastParser.expectEndTag(parser, "CompanionAds")
        // The group's creatives are replaced by the collected list, which is empty if every
        // Companion failed or none was present.
        group.creatives = companions
        group
    }

    /** A plain listener hears each error without the node it concerns. */
    override fun parse(errorListener: ErrorListener?): AdContainer =
        parse(errorListener?.let { outer -> ErrorListener2 { _, error -> outer.onError(error) } })

    /**
     * Entry point that walks the whole document and always returns the container; success or
     * failure shows through the listener and the container's own error records, never through a
     * thrown exception.
     */
    fun parse(
        errorListener: ErrorListener2?
    ): AdContainer {
        // The node for the Ad currently open: a plain VastAdNode after the Ad start tag, then a
        // LinearAd or VastLinearAd once InLine or Wrapper is read.
        var converted: VastAdNode? = null
        var eventType = 0
        val containerAd = AdContainer()
        val adList = mutableListOf<VastAdNode>()
        // All nested methods get the forwarder, so each error reaches the node it names as well as
        // the caller.
        val errorForwarder = ErrorForwarder(errorListener)
        try {
            // The root element must be VAST; its version attribute is kept on the container.
            VastParser.expectStartTag(parser, "VAST")
            containerAd.version = VastParser.getAttribute(parser, "version")
            // next() is used here, so whitespace text and comments between elements also pass
            // through the when, where they match nothing.
            eventType = parser.next()
            while(parser.name != "VAST") {
                when(eventType) {
                    XmlPullParser.START_TAG -> {
                        when {
                            // parseAd returns while still on the Ad start tag, so the loop goes on
                            // to meet InLine or Wrapper as ordinary children.
                            parser.name == "Ad" -> converted = parseAd(parser, errorForwarder)
                            parser.name == "InLine" -> converted = parseInLine(parser, converted, errorForwarder)
                            parser.name == "Wrapper" -> converted = parseWrapper(parser, converted, errorForwarder)
                            // Only Error elements that no nested method consumed reach here, such
                            // as those directly under VAST; each one carries the
                            // VAST_EMPTY_RESPONSE code.
                            parser.name == "Error" -> {
                                val errors = containerAd.errors ?: LinkedList()
                                errors.add(
                                    VerificationTrackingEvent(
                                        TrackingEventType.ERROR,
                                        VastParser.readText(
                                            parser
                                        ) ?: "",
                                        mutableListOf(AdErrorCode.VAST_EMPTY_RESPONSE)
                                    )
                                )
                                containerAd.errors = errors
                            }
                            else -> VastParser.skipElement(parser)
                        }
                    }
                    // At each Ad end tag, the node built for that Ad is kept if it came from
                    // InLine or Wrapper; an Ad with neither leaves a plain VastAdNode, which
                    // throws and ends the whole parse.
                    XmlPullParser.END_TAG -> {
                        if(parser.name == "Ad") {
                            when {
                                // converted is null only if an Ad end tag comes before any Ad
                                // start tag; nothing is added then.
                                converted == null -> {}
                                converted is VastLinearAd || converted is LinearAd -> {
                                    // converted is not cleared after being added; the next Ad
                                    // start tag replaces it through parseAd.
                                    if(converted != null) adList.add(converted)
                                } else -> throw ParseException(AdErrorDetails(
                                    AdErrorType.LOAD,
                                    AdErrorCode.VAST_SCHEMA_VALIDATION_ERROR,
                                    "Invalid vast response"
                                ))
                            }
                        }
                    }
                }
                eventType = parser.next()
            }
            // The container's ads are assigned only once the loop completes, so after any thrown
            // exception they are never set.
            VastParser.expectEndTag(parser, "VAST")
            containerAd.ads = adList
            // For example, a document holding only an Error element records that URL, keeps no ads
            // and reports a fatal VAST_EMPTY_RESPONSE against the container.
            if(adList.isEmpty()) {
                errorForwarder.onError(
                    containerAd, ParseException(
                        AdErrorDetails(
                            AdErrorType.LOAD,
                            AdErrorCode.VAST_EMPTY_RESPONSE,
                            "Empty vast response"
                        ),
                        fatal = true
                    )
                )
            }
        }catch(t: ParseException) {
            // A ParseException, such as the one thrown at an Ad end tag, is passed on unchanged,
            // keeping its own code and fatal flag.
            errorForwarder.onError(containerAd, t)
        }catch(t: Exception) {
            // Any other exception, such as IOException, XmlPullParserException, a failed !!, or a
            // number that cannot be parsed, becomes a fatal VAST_MALFORMED_RESPONSE with the
            // original as its cause.
            errorForwarder
                .onError(
                    containerAd,
                    ParseException(
                        AdErrorDetails(
                            AdErrorType.LOAD,
                            AdErrorCode.VAST_MALFORMED_RESPONSE,
                            t.message ?: "Vast parsing failure"
                        ),
                        t,
                        fatal = true
                    ),
                )
        }
        // Returned in every case, partly filled when parsing stopped early.
        return containerAd
    }
}
