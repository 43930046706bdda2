/*
 * Collects the Extension children of an Extensions element into a map of AdUrlParams keyed by each
 * result's url. parse walks the children from the Extensions start tag to the closing tag and
 * hands each Extension to parseExtension, which branches on the type attribute. The two tracker
 * types are delegated to CustomTrackingParams.parse, while mxParameters is read here as name/value
 * pairs. A failure inside one Extension is logged and not rethrown.
 */
package app.vast

import ad.vast.AdUrlParams
import ad.vast.CustomTrackingParams
import android.util.Log
import app.vast.VastParser.expectEndTag
import app.vast.VastParser.expectStartTag
import app.vast.VastParser.getAttribute
import app.vast.VastParser.readText
import app.vast.VastParser.skipElement
import org.xmlpull.v1.XmlPullParser

/**
 * VAST specific extension parser that parses extensions with type in ["mxParameters", "mxAdTrackers", "mxCompanionTrackers"]
 */
class ExtensionsParser(private val parser: XmlPullParser) : Parser<MutableMap<String, AdUrlParams>> {
    override fun parse(errorListener: ErrorListener?): MutableMap<String, AdUrlParams> {
        expectStartTag(parser, "Extensions")
        parser.nextTag()
        var eventType = parser.eventType
        val extensions: MutableMap<String, AdUrlParams> = mutableMapOf()

        while (parser.name != "Extensions") {
            if (eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "Extension" -> {
                        try {
                            val extension = parseExtension(parser)
                            if (extension != null) {
                                // A later extension with the same url replaces the earlier one.
                                extensions[extension.url] = extension
                            }
                        } catch (e: Exception) {
                            Log.e("VastXmlParser", " error parsing Extensions tag ", e)
                        }
                    }
                    else -> {
                        skipElement(parser)
                    }
                }
            }

            eventType = parser.next()
        }

        expectEndTag(parser, "Extensions")
        return extensions
    }

    /**
     * Returns null when the type attribute is absent or is not one of the three handled types. In
     * that case the element is not read through to its end tag here.
     */
    private fun parseExtension(parser: XmlPullParser): AdUrlParams? {
        var adUrlParams: AdUrlParams? = null
        val nameValuePairs: MutableMap<String, String> = mutableMapOf()
        expectStartTag(parser, "Extension")

        val extensionType = getAttribute(parser, "type")
        if (extensionType != null) {
            parser.nextTag()
            when (extensionType) {
                "mxCompanionTrackers", "mxAdTrackers" -> {
                    adUrlParams = CustomTrackingParams.parse(parser, extensionType, nameValuePairs)
                }
                "mxParameters" -> {
                    // Each start tag inside the Extension becomes one pair of tag name and text. A
                    // missing text is stored as an empty string, and a repeated name keeps the
                    // last value, so <a>1</a><a>2</a> yields a=2.
                    var eventType: Int = parser.eventType
                    while (parser.name != "Extension") {
                        if (eventType == XmlPullParser.START_TAG) {
                            val name = parser.name
                            val value = readText(parser)
                            nameValuePairs[name] = value ?: ""
                        }
                        eventType = parser.next()
                    }

                    expectEndTag(parser, "Extension")

                    adUrlParams = AdUrlParams(extensionType, nameValuePairs)
                }

            }
        }

        return adUrlParams
    }
}
