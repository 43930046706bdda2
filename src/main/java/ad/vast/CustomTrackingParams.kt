/*
 * Reads a CustomTracking XML element into tracking events that stay tied to the URL and headers of
 * the request that returned them.
 */
package ad.vast

import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import app.vast.CustomTrackingParser
import app.vast.ParseException
import app.vast.VastParser

class CustomTrackingParams(url: String, headers: Map<String, String>) : AdUrlParams(url, headers) {
    lateinit var events: Map<TrackingEventType, List<TrackingEvent>>

    companion object {
        @Throws(IOException::class, XmlPullParserException::class, ParseException::class)
        fun parse(parser: XmlPullParser, url: String, headers: Map<String, String>): AdUrlParams {
            val params = CustomTrackingParams(url, headers)
            VastParser.expectStartTag(parser, "CustomTracking")
            // Assigned before parse returns, so a params object handed back by parse never has an
            // uninitialized lateinit events.
            params.events = CustomTrackingParser(parser).parse()
            VastParser.expectEndTag(parser, "CustomTracking")
            return params
        }
    }
}
