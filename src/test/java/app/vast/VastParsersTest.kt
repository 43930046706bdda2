/*
 * Parses VAST and VMAP XML from inline strings and checks the resulting ad model. Most tests build
 * a document from the inline and vast helpers, run it through parseVast and inspect the
 * AdContainer and the error codes gathered by Errors. The wrapper test parses a second document
 * and attaches it to the wrapper to check that counts, the next creative to fetch and merged
 * trackers follow the wrapper. VMAP input goes through parseAdResponse instead, which yields ad
 * breaks with offsets, pods and per-ad positions, and throws for a VMAP without breaks.
 */
package app.vast

import ad.vast.AdBreak
import ad.vast.LinearAd
import ad.vast.TrackingEventType
import ad.vast.VastLinearAd
import ads.core.AdContainer
import ads.core.AdUtils
import ads.core.AdErrorDetails.AdErrorCode
import app.vast.VastParser.parseAdResponse
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import java.io.StringReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.app.Application

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VastParsersTest {

    /**
     * Builds one InLine ad whose id is written into every URL, so ads in the same document can be
     * told apart. It has one linear creative (30.5 s long, skippable after 5 s, two tracking
     * events, a click-through and a click tracker, one MP4) and one 300 by 250 image companion;
     * extra is inserted right after Creatives.
     */
    private fun inline(id: String, extra: String = "") = """
        <Ad id="$id"><InLine>
          <AdSystem>sys</AdSystem><AdTitle>title $id</AdTitle>
          <Impression>http://t.example/imp/$id</Impression>
          <Error>http://t.example/err/$id?c=[ERRORCODE]</Error>
          <Creatives>
            <Creative id="c$id" sequence="1"><Linear skipoffset="00:00:05">
              <Duration>00:00:30.500</Duration>
              <TrackingEvents>
                <Tracking event="start">http://t.example/start/$id</Tracking>
                <Tracking event="firstQuartile">http://t.example/q1/$id</Tracking>
              </TrackingEvents>
              <VideoClicks><ClickThrough>http://click.example/$id</ClickThrough>
                <ClickTracking id="ct">http://t.example/click/$id</ClickTracking></VideoClicks>
              <MediaFiles><MediaFile id="m1" delivery="progressive" type="video/mp4" width="640" height="360" bitrate="800">http://media.example/$id.mp4</MediaFile></MediaFiles>
            </Linear></Creative>
            <Creative id="comp$id"><CompanionAds>
              <Companion id="cmp" width="300" height="250">
                <StaticResource creativeType="image/png">http://img.example/$id.png</StaticResource>
                <TrackingEvents><Tracking event="creativeView">http://t.example/cv/$id</Tracking></TrackingEvents>
              </Companion>
            </CompanionAds></Creative>
          </Creatives>$extra
        </InLine></Ad>"""

    /**
     * Wraps the ads in a VAST root, defaulting to version 3.0.
     */
    private fun vast(body: String, version: String = "3.0") = """<VAST version="$version">$body</VAST>"""

    /**
     * Keeps every error code in the order the parser reports it, so tests can compare against an
     * exact list.
     */
    private class Errors : ErrorListener2 {
        val codes = ArrayList<AdErrorCode>()
        override fun onError(entity: ErrorListener, error: ParseException) {
            codes.add(error.error.errorCode)
        }
    }

    /**
     * nextTag moves the pull parser from the document start onto the root VAST element, where
     * XmlVastParser.parse begins reading.
     */
    private fun parseVast(xml: String, errors: ErrorListener2?): AdContainer {
        val parser = VastParser.createParser()
        parser.setInput(StringReader(xml))
        parser.nextTag()
        return XmlVastParser(parser).parse(errors)
    }

    @Test
    fun inlineVastGivesAPlayableAdWithItsMediaTrackersAndCompanion() {
        val errors = Errors()
        val doc = parseVast(vast(inline("a1")), errors)
        assertTrue(errors.codes.isEmpty())
        assertEquals("3.0", doc.version)
        val ad = doc.ads.single() as LinearAd
        assertEquals("a1", ad.getAdId())
        // The 00:00:30.500 duration comes back in whole seconds as 31, so the half second is
        // rounded up rather than dropped.
        assertEquals(31L, ad.getDuration())
        assertEquals(5L, ad.getSkipTimeOffset())
        assertTrue(ad.isSkippable())
        assertEquals("http://media.example/a1.mp4", ad.getMediaFiles()!!.single().url)
        val trackers = ad.getAllTrackers()!!
        assertEquals("http://t.example/start/a1", trackers[TrackingEventType.START]!!.single().url)
        assertEquals("http://t.example/imp/a1", trackers[TrackingEventType.IMPRESSION]!!.single().url)
        assertEquals("http://t.example/click/a1", trackers[TrackingEventType.VIDEO_CLICK]!!.single().url)
        // The Error URL with its [ERRORCODE] macro becomes a single ERROR tracker.
        assertEquals(1, trackers[TrackingEventType.ERROR]!!.size)
        val companion = ad.getCompanionAds().single()
        assertEquals(300, companion.width)
        assertEquals("http://img.example/a1.png", companion.getResourceValue())
    }

    @Test
    fun vast2And4DocumentsParseTheSameWay() {
        for (version in listOf("2.0", "4.1")) {
            // An extra Extensions element is added so the other versions are also checked with
            // content the ads do not use.
            val doc = parseVast(vast(inline("v", "<Extensions/>"), version), Errors())
            assertEquals(version, doc.version)
            assertEquals(31L, (doc.ads.single() as LinearAd).getDuration())
        }
    }

    @Test
    fun wrapperKeepsItsTagUriAndResolvedAdsCountThroughTheWrapper() {
        val wrapperXml = vast("""<Ad id="w1"><Wrapper followAdditonalWrappers="true">
            <AdSystem>s</AdSystem><VASTAdTagURI>http://ads.example/next.xml</VASTAdTagURI>
            <Impression>http://t.example/imp/w1</Impression>
            <Error>http://t.example/err/w1</Error>
            <Creatives><Creative><Linear><TrackingEvents>
              <Tracking event="complete">http://t.example/complete/w1</Tracking>
            </TrackingEvents></Linear></Creative></Creatives>
          </Wrapper></Ad>""")
        val doc = parseVast(wrapperXml, Errors())
        val wrapper = doc.ads.single() as VastLinearAd
        assertEquals("http://ads.example/next.xml", wrapper.url)
        // Unresolved: the wrapper itself is the next creative to fetch.
        assertTrue(doc.findFirstCreative() === wrapper)

        // Two inline ads, i1 and i2, stand for the response fetched from the wrapper's tag URI.
        val resolved = parseVast(vast(inline("i1") + inline("i2")), Errors())
        wrapper.attachTo(resolved)
        // After attaching, counting goes through the wrapper into the resolved document: 2 ads,
        // though doc itself holds only the wrapper.
        assertEquals(2, doc.countAds())
        // With the wrapper resolved, no creative is left to fetch.
        assertEquals(null, doc.findFirstCreative())
        // The inline ad reports the wrapper's error pixel after its own.
        val inlineAd = resolved.ads[0] as LinearAd
        assertEquals(2, inlineAd.getTrackingEvents()!!.size)
        // Its trackers hold the wrapper's impression and error pixels once each.
        val trackers = inlineAd.getAllTrackers()!!
        // Impressions are ordered with the inline ad's own first and the wrapper's after it.
        assertEquals(listOf("http://t.example/imp/i1", "http://t.example/imp/w1"),
            trackers[TrackingEventType.IMPRESSION]!!.map { it.url })
        // One error tracker is i1's own and one is inherited from the wrapper.
        assertEquals(2, trackers[TrackingEventType.ERROR]!!.size)
    }

    @Test
    fun emptyAndMalformedVastAreReportedThroughTheListener() {
        val empty = Errors()
        // A VAST with only an Error element and no Ad is an empty response; its error URL is still
        // kept on the document for reporting.
        val doc = parseVast(vast("<Error>http://t.example/noad</Error>"), empty)
        assertEquals(listOf(AdErrorCode.VAST_EMPTY_RESPONSE), empty.codes)
        assertEquals(1, doc.collectErrors()!!.size)

        val malformed = Errors()
        // The media file's body is not a URL, which is reported as malformed rather than as
        // missing media.
        parseVast(vast("""<Ad id="x"><InLine><Creatives><Creative><Linear><Duration>00:00:10</Duration>
            <MediaFiles><MediaFile type="video/mp4">not a url</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad>"""), malformed)
        assertEquals(listOf(AdErrorCode.VAST_MALFORMED_RESPONSE), malformed.codes)

        val missingMedia = Errors()
        // contains rather than an exact list, so other codes reported for this bare linear ad do
        // not fail the check.
        parseVast(vast("""<Ad id="y"><InLine><Creatives><Creative><Linear></Linear></Creative></Creatives></InLine></Ad>"""), missingMedia)
        assertTrue(missingMedia.codes.contains(AdErrorCode.VAST_MEDIA_NOT_FOUND))
    }

    @Test
    fun vmapBreaksCarryTheirOffsetsPodsAndNumberedAds() {
        // Two breaks: a pre-roll at start whose ads (p1 and p2) are embedded as VAST data and
        // which has two breakStart trackers, and a mid-roll at ten minutes that only points at a
        // tag URI.
        val xml = """<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
          <vmap:AdBreak timeOffset="start" breakType="linear" breakId="pre">
            <vmap:AdSource id="pre-1" allowMultipleAds="true" followRedirects="true">
              <vmap:VASTAdData>${vast(inline("p1") + inline("p2"))}</vmap:VASTAdData>
            </vmap:AdSource>
            <vmap:TrackingEvents><vmap:Tracking event="breakStart">http://t.example/bs1</vmap:Tracking>
              <vmap:Tracking event="breakStart">http://t.example/bs2</vmap:Tracking></vmap:TrackingEvents>
          </vmap:AdBreak>
          <vmap:AdBreak timeOffset="00:10:00.000" breakType="linear" breakId="mid">
            <vmap:AdSource id="mid-1"><vmap:AdTagURI templateType="vast3">http://ads.example/mid.xml</vmap:AdTagURI></vmap:AdSource>
          </vmap:AdBreak>
        </vmap:VMAP>"""
        val parser = VastParser.createParser()
        val vastParser = XmlVastParser(parser)
        // With a null listener nothing collects errors, so the result is read directly.
        val list = parser.parseAdResponse(vastParser, xml, null)!!
        assertEquals(2, list.pods.size)
        val pre = list.pods[0]
        // The offset "start" maps to 0.
        assertEquals(0L, pre.startTimeMillis)
        assertEquals(2, pre.adList.size)
        // Positions count from 1, so the second ad of the two-ad pod is at 2, and each ad knows
        // the pod holds 2.
        assertEquals(2, pre.adList[1].getAdPodInfo()!!.adPosition)
        assertEquals(2, pre.adList[0].getAdPodInfo()!!.totalAds)
        assertEquals(listOf("http://t.example/bs1", "http://t.example/bs2"),
            pre.getAllTrackers()!![TrackingEventType.BREAK_START]!!.map { it.url })
        val mid = list.pods[1]
        // 00:10:00.000 gives 600, so this value holds seconds.
        assertEquals(600L, mid.startTimeMillis)
        // The unfetched break keeps one pod titled by its tag URI and has no ads yet.
        assertEquals("http://ads.example/mid.xml", mid.pods.single().title)
        assertFalse(mid.adList.isNotEmpty())
    }

    @Test
    fun podInfoOfABreakAt20SecondsHasTimeOffset20() {
        // The break starts at 00:00:20 and the player's pod info reports an offset of 20.0; the
        // combined info must carry 20.
        val adBreak = AdBreak().apply { startTime = "00:00:20" }
        val info = object : AdPodInfo {
            override fun getTotalAds() = 1
            override fun getAdPosition() = 1
            override fun getMaxDuration() = 0.0
            override fun getPodIndex() = 0
            override fun getTimeOffset() = 20.0
            override fun isBumper() = false
        }
        assertEquals(20L, AdUtils.createPodInfo(info, adBreak).timeOffset)
    }

    @Test
    fun vmapWithoutBreaksIsAnEmptyResponse() {
        val parser = VastParser.createParser()
        // If nothing is thrown, exceptionOrNull is null and the cast fails the test.
        val e = runCatching {
            parser.parseAdResponse(XmlVastParser(parser), """<vmap:VMAP version="1.0"></vmap:VMAP>""", null)
        }.exceptionOrNull() as ParseException
        // A VMAP with no AdBreak is thrown as an empty response rather than passed to a listener.
        assertEquals(AdErrorCode.VMAP_EMPTY_RESPONSE, e.error.errorCode)
    }
}
