/*
 * Reads ad-response XML with an XmlPull parser and turns it into ad pod lists or custom-tracking
 * maps, and holds small helpers that the response parsers share. createParser builds a parser with
 * namespace processing off. parseAdResponse or parseCustomTracking then feeds that parser a string
 * and walks the top-level events, skipping unknown elements whole with skipElement until the
 * expected root appears. A VMAP root goes to VmapParser, while a bare VAST root is parsed by the
 * caller's parser and wrapped into one preroll break. The attribute and text readers throw
 * ParseException with a schema-validation code when a value marked crucial is missing.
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
import android.text.TextUtils
import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object VastParser {
    // The same helpers for callers that pass the parser as first argument (also imported
    // under the XmlParserUtils name by the VMAP and extension parsers).
    @JvmStatic @JvmName("requireEndTag")
    fun expectEndTag(parser: XmlPullParser, tag: String) = parser.expectEndTag(tag)

    @JvmStatic @JvmName("requireStartTag")
    fun expectStartTag(parser: XmlPullParser, tag: String) = parser.expectStartTag(tag)

    @JvmStatic @JvmName("attribute")
    fun getAttribute(parser: XmlPullParser, attrName: String, crucial: Boolean = false): String? =
        parser.getAttribute(attrName, crucial)

    @JvmStatic @JvmName("booleanAttribute")
    fun getBooleanAttribute(parser: XmlPullParser, attrName: String): Boolean? = parser.getBooleanAttribute(attrName)

    @JvmStatic @JvmName("intAttribute")
    fun getIntAttribute(parser: XmlPullParser, attrName: String): Int? = parser.getIntAttribute(attrName)

    @JvmStatic @JvmName("longAttribute")
    fun getLongAttribute(parser: XmlPullParser, attrName: String): Long? = parser.getLongAttribute(attrName)

    @JvmStatic @JvmName("text")
    fun readText(parser: XmlPullParser, crucial: Boolean = false): String? = parser.readText(crucial)

    @JvmStatic @JvmName("skip")
    fun skipElement(parser: XmlPullParser) = parser.skipElement()

    @JvmStatic @JvmName("customTracking")
    fun parseCustomTracking(parser: XmlPullParser, xml: String): Map<TrackingEventType, List<TrackingEvent>>? =
        parser.parseCustomTracking(xml)

    fun XmlPullParser.expectEndTag(tag: String) {
        // Throws XmlPullParserException unless the current event is an END_TAG named tag; the null
        // namespace matches any namespace.
        require(XmlPullParser.END_TAG, null, tag)
    }

    fun XmlPullParser.expectStartTag(tag: String) {
        require(XmlPullParser.START_TAG, null, tag)
    }

    fun XmlPullParser.getAttribute(attrName: String, crucial: Boolean = false): String? {
        // apply hands back the raw value, so an attribute that is present but empty comes back as
        // an empty string; only an absent attribute with crucial set throws.
        return getAttributeValue(null, attrName).apply {
            if (this == null && crucial) {
                throw ParseException(AdErrorDetails(
                        type = AdErrorType.LOAD,
                        code = AdErrorCode.VAST_SCHEMA_VALIDATION_ERROR,
                        message = "$attrName is mandatory"
                ))
            }
        }
    }

    fun XmlPullParser.getBooleanAttribute(attrName: String): Boolean? {
        // Kotlin's toBoolean gives true only for "true" in any letter case, so any other present
        // value gives false rather than null.
        return getAttribute(attrName)?.toBoolean()
    }

    fun XmlPullParser.getIntAttribute(attrName: String): Int? {
        // toInt throws NumberFormatException on a non-numeric value; only an absent attribute
        // yields null.
        return getAttribute(attrName)?.toInt()
    }

    fun XmlPullParser.getLongAttribute(attrName: String): Long? {
        return getAttribute(attrName)?.toLong()
    }

    fun XmlPullParser.readText(crucial: Boolean = false): String? {
        return next().let { event ->
            if (event == XmlPullParser.TEXT) {
                // Null text becomes an empty string, and nextTag then moves onto the element's
                // END_TAG, so the parser normally ends on the closing tag; for <Id></Id>, next()
                // already lands on END_TAG and the result is null.
                val result = text?.trim() ?: ""
                nextTag()
                result
            } else {
                null
            }
        }.apply {
            // Empty and null results are treated alike here; name is read after the move, so it is
            // the end tag of the same element.
            if (TextUtils.isEmpty(this) && crucial) {
                throw ParseException(AdErrorDetails(
                        type = AdErrorType.LOAD,
                        code = AdErrorCode.VAST_SCHEMA_VALIDATION_ERROR,
                        message = "$name is mandatory"
                ))
            }
        }
    }

    fun createParser(): XmlPullParser {
        return XmlPullParserFactory.newInstance().newPullParser().apply {
            // With namespaces off, prefixed tags keep their prefix in name, which is why
            // parseAdResponse matches the literal "vmap:VMAP".
            setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        }
    }

    fun XmlPullParser.parseCustomTracking(xml: String): Map<TrackingEventType, List<TrackingEvent>>? {
        // setInput restarts the parser at START_DOCUMENT; that event matches no branch and is
        // stepped past by next().
        setInput(StringReader(xml))
        while (true) {
            when (eventType) {
                // Any other start tag is skipped together with its subtree, so only a top-level
                // CustomTracking is found; reaching END_DOCUMENT without one returns null.
                XmlPullParser.START_TAG -> when (name) {
                    "CustomTracking" -> return CustomTrackingParser(this).parse()
                    else -> skipElement()
                }
                XmlPullParser.END_DOCUMENT -> return null
            }
            next()
        }
    }

    fun XmlPullParser.parseAdResponse(vastParser: Parser<AdContainer>, xml: String, listener: ErrorListener?): AdPodList? {
        setInput(StringReader(xml))
        while (true) {
            when (eventType) {
                XmlPullParser.START_TAG -> when (name) {
                    "vmap:VMAP" -> {
                        // The parser is handed on while still positioned on the VMAP start tag,
                        // together with vastParser.
                        return VmapParser(this, vastParser).parse(listener)
                    }
                    "VAST" -> {
                        // A plain VAST document is wrapped into a single preroll break
                        val adWrappers = vastParser.parse(listener)
                        // The break always gets id "preroll", index 0 and start "start", and it
                        // holds a single pod with id "1" whose parent wrapper is the parsed VAST
                        // result.
                        return AdPodList().apply {
                            addPod(AdBreak().apply {
                                setBreakId("preroll")
                                setContentUrl("linear")
                                podIndex = 0
                                startTime = "start"
                                val adPod = AdPod("1", true, true)
                                adPod.setParentWrapper(adWrappers)
                                pods.add(adPod)
                                // Called only once the pod is already in pods.
                                calculateDurations()
                            })
                        }
                    }
                    else -> skipElement()
                }
                XmlPullParser.END_DOCUMENT -> return null
            }
            next()
        }
    }

    // Skips the current element together with all of its nested elements
    fun XmlPullParser.skipElement() {
        when {
            // Callers must be on a START_TAG; any other event throws IOException.
            eventType != XmlPullParser.START_TAG -> throw IOException("$eventType not of type start tag")
            else -> {
                // depth counts the open elements. For <A><B/></A> it goes 1, 2, 1, 0 and stops on
                // A's END_TAG, which the callers' loops then step past with next().
                var depth = 1
                while (depth != 0) {
                    depth += when (next()) {
                        XmlPullParser.START_TAG -> 1
                        XmlPullParser.END_TAG -> -1
                        else -> 0
                    }
                }
            }
        }
    }
}
