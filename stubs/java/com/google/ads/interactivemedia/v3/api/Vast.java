// Part of the IMA SDK stand-in (the SDK is not served by any registry); no counterpart in the SDK.
// Fetches an ad tag (a plain GET of the URL the app hands over, normally the local backend) and reads the VAST or
// VMAP answer into ad breaks of linear ads, following VAST wrappers up to 5 deep.
package com.google.ads.interactivemedia.v3.api;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

final class Vast {
    static final class MediaFile {
        String url, type, delivery;
        int width, height, bitrate;
    }

    static final class LinearAd {
        String id, adSystem, title, description, advertiser, adParameters, creativeId, clickThrough;
        double duration;
        double skipOffset = -1;
        final List<MediaFile> media = new ArrayList<>();
        final List<String> impressions = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        final Map<String, List<String>> tracking = new HashMap<>();
    }

    static final class Pod {
        final double timeOffset; // seconds; -1 = post-roll
        final List<LinearAd> ads = new ArrayList<>();

        Pod(double timeOffset) { this.timeOffset = timeOffset; }
    }

    private static final int MAX_REDIRECTS = 5;

    private final int timeoutMs;

    Vast(int timeoutMs) {
        this.timeoutMs = timeoutMs > 0 ? timeoutMs : 5000;
    }

    /** The ad breaks of the tag's answer, in time order (post-roll last); throws AdError when there are none. */
    List<Pod> load(String adTagUrl, String adsResponse) throws AdError {
        String xml = adsResponse;
        if (xml == null) {
            if (adTagUrl == null || adTagUrl.isEmpty()) {
                throw new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.INVALID_ARGUMENTS, "Ad tag url must non-null and non empty.");
            }
            xml = fetch(adTagUrl);
        }
        List<Pod> pods = new ArrayList<>();
        Element root = parse(xml);
        if ("VMAP".equals(local(root))) {
            for (Element adBreak : children(root, "AdBreak")) {
                Pod pod = new Pod(parseOffset(adBreak.getAttribute("timeOffset")));
                Element source = child(adBreak, "AdSource");
                Element data = source == null ? null : child(source, "VASTAdData");
                Element tag = source == null ? null : child(source, "AdTagURI");
                try {
                    if (data != null && child(data, "VAST") != null) readVast(child(data, "VAST"), pod.ads, 0);
                    else if (tag != null) readVast(parse(fetch(text(tag))), pod.ads, 0);
                } catch (AdError e) {
                    continue; // a break whose ads can't be had is left out
                }
                if (!pod.ads.isEmpty()) pods.add(pod);
            }
        } else {
            Pod pod = new Pod(0);
            readVast(root, pod.ads, 0);
            if (!pod.ads.isEmpty()) pods.add(pod);
        }
        if (pods.isEmpty()) throw new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "The VAST response document is empty.");
        pods.sort((a, b) -> Double.compare(a.timeOffset < 0 ? Double.MAX_VALUE : a.timeOffset, b.timeOffset < 0 ? Double.MAX_VALUE : b.timeOffset));
        return pods;
    }

    private void readVast(Element vast, List<LinearAd> out, int depth) throws AdError {
        if (!"VAST".equals(local(vast))) throw malformed("root element is " + local(vast));
        for (Element ad : children(vast, "Ad")) {
            Element inline = child(ad, "InLine");
            Element wrapper = child(ad, "Wrapper");
            if (inline != null) {
                LinearAd linear = readInline(ad, inline);
                if (linear != null) out.add(linear);
            } else if (wrapper != null) {
                if (depth >= MAX_REDIRECTS) {
                    throw new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_TOO_MANY_REDIRECTS, "Maximum number of VAST wrapper redirects reached.");
                }
                List<LinearAd> wrapped = new ArrayList<>();
                readVast(parse(fetch(text(child(wrapper, "VASTAdTagURI")))), wrapped, depth + 1);
                LinearAd extra = new LinearAd();
                readCommon(wrapper, extra);
                for (LinearAd w : wrapped) {
                    w.impressions.addAll(extra.impressions);
                    w.errors.addAll(extra.errors);
                    for (Map.Entry<String, List<String>> e : extra.tracking.entrySet()) {
                        List<String> list = w.tracking.get(e.getKey());
                        if (list == null) w.tracking.put(e.getKey(), list = new ArrayList<>());
                        list.addAll(e.getValue());
                    }
                }
                out.addAll(wrapped);
            }
        }
    }

    private LinearAd readInline(Element ad, Element inline) {
        Element creatives = child(inline, "Creatives");
        if (creatives == null) return null;
        for (Element creative : children(creatives, "Creative")) {
            // Only the first Linear creative of an ad is read; companion creatives are skipped,
            // whereas the SDK uses them to fill companion slots.
            Element linear = child(creative, "Linear");
            if (linear == null) continue;
            LinearAd out = new LinearAd();
            out.id = ad.getAttribute("id");
            out.creativeId = creative.hasAttribute("id") ? creative.getAttribute("id") : creative.getAttribute("adId");
            out.adSystem = text(child(inline, "AdSystem"));
            out.title = text(child(inline, "AdTitle"));
            out.description = text(child(inline, "Description"));
            out.advertiser = text(child(inline, "Advertiser"));
            out.adParameters = text(child(linear, "AdParameters"));
            out.duration = parseTime(text(child(linear, "Duration")));
            String skip = linear.getAttribute("skipoffset");
            if (skip != null && skip.endsWith("%")) {
                out.skipOffset = out.duration * Double.parseDouble(skip.substring(0, skip.length() - 1).trim()) / 100;
            } else if (skip != null && !skip.isEmpty()) {
                out.skipOffset = parseTime(skip);
            }
            Element mediaFiles = child(linear, "MediaFiles");
            for (Element m : mediaFiles == null ? new ArrayList<Element>() : children(mediaFiles, "MediaFile")) {
                MediaFile f = new MediaFile();
                f.url = text(m);
                f.type = m.getAttribute("type");
                f.delivery = m.getAttribute("delivery");
                f.width = parseInt(m.getAttribute("width"));
                f.height = parseInt(m.getAttribute("height"));
                f.bitrate = parseInt(m.getAttribute("bitrate"));
                if (f.url != null && !f.url.isEmpty()) out.media.add(f);
            }
            Element clicks = child(linear, "VideoClicks");
            out.clickThrough = clicks == null ? null : text(child(clicks, "ClickThrough"));
            readCommon(inline, out);
            Element events = child(linear, "TrackingEvents");
            for (Element t : events == null ? new ArrayList<Element>() : children(events, "Tracking")) {
                List<String> list = out.tracking.get(t.getAttribute("event"));
                if (list == null) out.tracking.put(t.getAttribute("event"), list = new ArrayList<>());
                list.add(text(t));
            }
            return out;
        }
        return null;
    }

    /** Impression and Error URLs of an InLine or Wrapper, and a wrapper's linear tracking events. */
    private static void readCommon(Element adBody, LinearAd out) {
        for (Element e : children(adBody, "Impression")) out.impressions.add(text(e));
        for (Element e : children(adBody, "Error")) out.errors.add(text(e));
        if (child(adBody, "InLine") == null && "Wrapper".equals(local(adBody))) {
            Element creatives = child(adBody, "Creatives");
            for (Element c : creatives == null ? new ArrayList<Element>() : children(creatives, "Creative")) {
                Element linear = child(c, "Linear");
                Element events = linear == null ? null : child(linear, "TrackingEvents");
                for (Element t : events == null ? new ArrayList<Element>() : children(events, "Tracking")) {
                    List<String> list = out.tracking.get(t.getAttribute("event"));
                    if (list == null) out.tracking.put(t.getAttribute("event"), list = new ArrayList<>());
                    list.add(text(t));
                }
            }
        }
    }

    String fetch(String url) throws AdError {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(timeoutMs);
            c.setReadTimeout(timeoutMs);
            try {
                if (c.getResponseCode() / 100 != 2) {
                    throw new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.FAILED_TO_REQUEST_ADS, "HTTP " + c.getResponseCode() + " for " + url);
                }
                try (InputStream in = c.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    return out.toString("UTF-8");
                }
            } finally {
                c.disconnect();
            }
        } catch (SocketTimeoutException e) {
            throw new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_LOAD_TIMEOUT, "VAST ad tag load timed out: " + url);
        } catch (IOException e) {
            throw new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.ADS_REQUEST_NETWORK_ERROR, "Ads request failed: " + e);
        }
    }

    /**
     * URLs are requested as written, with no VAST macros such as [ERRORCODE] filled in as the SDK
     * does.
     */
    static void ping(List<String> urls) {
        if (urls == null) return;
        for (final String url : urls) {
            if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) continue;
            new Thread(() -> {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(5000);
                    c.getResponseCode();
                    c.disconnect();
                } catch (IOException ignored) {
                    // a tracking ping that fails is dropped
                }
            }, "ima-ping").start();
        }
    }

    private static Element parse(String xml) throws AdError {
        if (xml == null || xml.trim().isEmpty()) {
            throw new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "The VAST response document is empty.");
        }
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8")));
            return doc.getDocumentElement();
        } catch (Exception e) {
            throw malformed(e.toString());
        }
    }

    private static AdError malformed(String why) {
        return new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_MALFORMED_RESPONSE, "The ad response was not understood: " + why);
    }

    private static String local(Node n) {
        String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(local(n))) out.add((Element) n);
        }
        return out;
    }

    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String text(Element e) {
        return e == null ? null : e.getTextContent().trim();
    }

    private static int parseInt(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm" in seconds; 0 when absent. */
    static double parseTime(String s) {
        if (s == null || s.isEmpty()) return 0;
        String[] parts = s.trim().split(":");
        double seconds = 0;
        for (String p : parts) seconds = seconds * 60 + Double.parseDouble(p);
        return seconds;
    }

    /** VMAP timeOffset: "start" = 0, "end" = -1 (post-roll), else a time. */
    private static double parseOffset(String s) {
        if (s == null || s.isEmpty() || "start".equals(s)) return 0;
        if ("end".equals(s)) return -1;
        return parseTime(s);
    }
}
