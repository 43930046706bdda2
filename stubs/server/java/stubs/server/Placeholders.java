// Stand-in for the app's backend (not the real service): generated placeholder images and media,
// and the VAST 3 / VMAP 1.0 ad tags the ad code parses.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Builds each response body in code rather than reading stored files: PNG, WAV and HLS audio take
 * their colour or tone from the path's hash code, while the DASH, WebVTT, VAST and VMAP text is
 * assembled from JsonObject fields. png relies on the chunk writer, and hlsSegment relies on box
 * and concat. hlsSegment reuses wav's 8-bit samples, widened to 16-bit, and builds its moof twice
 * so that the trun data offset can count the moof's own length. hlsPlaylist names the init.mp4 and
 * numbered segments that hlsSegment answers. vmap's breakStart pixel is derived from the VAST tag
 * URL by swapping /v1/ads/vast/ for /px/ and dropping the query.
 */
final class Placeholders {
    private Placeholders() {
    }

    /** A small solid PNG whose colour comes from the path, so each image URL looks its own. */
    static byte[] png(String path) {
        int w = path.endsWith("_port.png") ? 18 : path.endsWith("_land.png") || path.endsWith("_big.png") ? 32 : 16;
        int h = path.endsWith("_port.png") ? 32 : path.endsWith("_land.png") || path.endsWith("_big.png") ? 18 : 16;
        int hash = path.hashCode();
        // Mid-range channels keep white and black text readable on top.
        byte r = (byte) (64 + (hash & 0x7f)), g = (byte) (64 + ((hash >> 8) & 0x7f)), b = (byte) (64 + ((hash >> 16) & 0x7f));
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = r;
                raw[i++] = g;
                raw[i++] = b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A short mono 8 kHz 8-bit PCM WAV tone (progressive media ExoPlayer's WavExtractor reads). */
    static byte[] wav(String path, int seconds) {
        int rate = 8000, n = rate * seconds;
        double freq = 220 + Math.floorMod(path.hashCode(), 440);
        ByteBuffer bb = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        bb.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        bb.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        bb.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            bb.put((byte) (128 + 40 * Math.sin(2 * Math.PI * freq * i / rate)));
        }
        return bb.array();
    }

    /** Live channels stream as HLS: segments of HLS_SECONDS of 16-bit mono PCM at HLS_RATE in fragmented MP4. */
    static final int HLS_SECONDS = 2, HLS_RATE = 8000, HLS_WINDOW = 10;

    /** The live media playlist of a channel at a wall-clock time: the last HLS_WINDOW segments, dated. */
    static String hlsPlaylist(String id, long nowMs) {
        long last = nowMs / (HLS_SECONDS * 1000L), first = last - HLS_WINDOW + 1;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:").append(HLS_SECONDS)
                .append("\n#EXT-X-MEDIA-SEQUENCE:").append(first).append("\n#EXT-X-MAP:URI=\"").append(id).append("/init.mp4\"\n")
                .append("#EXT-X-PROGRAM-DATE-TIME:").append(java.time.Instant.ofEpochMilli(first * HLS_SECONDS * 1000L)).append('\n');
        for (long seq = first; seq <= last; seq++) sb.append("#EXTINF:").append(HLS_SECONDS).append(".0,\n").append(id).append('/').append(seq).append(".mp4\n");
        return sb.toString();
    }

    /** The init segment (ftyp, moov with one 'sowt' PCM track) or media segment seq (moof, mdat) of a live channel. */
    static byte[] hlsSegment(String path, String seq) {
        if ("init".equals(seq)) {
            byte[] sowt = ByteBuffer.allocate(28).putShort(6, (short) 1).putShort(16, (short) 1).putShort(18, (short) 16).putInt(24, HLS_RATE << 16).array();
            byte[] stbl = box("stbl", box("stsd", 0, 1, box("sowt", sowt)), box("stts", 0, 0), box("stsc", 0, 0), box("stsz", 0, 0, 0), box("stco", 0, 0));
            byte[] tkhd = box("tkhd", 7, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000, 0, 0);
            byte[] mdia = box("mdia", box("mdhd", 0, 0, 0, HLS_RATE, 0, 0x55c40000), box("hdlr", 0, 0, "soun", 0, 0, 0, 0), box("minf", stbl));
            return concat(box("ftyp", "isom", 0, "isom"), box("moov", box("mvhd", 0, 0, 0, 1000, 0), box("trak", tkhd, mdia),
                    box("mvex", box("trex", 0, 1, 1, 0, 0, 0))));
        }
        long n = Long.parseLong(seq), samples = HLS_SECONDS * HLS_RATE;
        byte[] pcm = wav(path, HLS_SECONDS);
        ByteBuffer mdat = ByteBuffer.allocate((int) samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) mdat.putShort((short) ((pcm[44 + i] - 128) << 8));
        int[] offset = {0};
        java.util.function.Supplier<byte[]> moof = () -> box("moof", box("mfhd", 0, (int) n), box("traf", box("tfhd", 0x20000, 1),
                box("tfdt", 0x1000000, (int) (n * samples >>> 32), (int) (n * samples)), box("trun", 0x301, 1, offset[0], (int) samples, (int) samples * 2)));
        offset[0] = moof.get().length + 8;
        return concat(moof.get(), box("mdat", mdat.array()));
    }

    /** An ISO BMFF box of type whose body is parts in order: ints (4 bytes big-endian), strings (ASCII), byte arrays. */
    private static byte[] box(String type, Object... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object o : parts) {
            body.writeBytes(o instanceof byte[] ? (byte[]) o : o instanceof String ? ((String) o).getBytes(StandardCharsets.US_ASCII)
                    : ByteBuffer.allocate(4).putInt((Integer) o).array());
        }
        return concat(ByteBuffer.allocate(4).putInt(8 + body.size()).array(), type.getBytes(StandardCharsets.US_ASCII), body.toByteArray());
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] b : parts) out.writeBytes(b);
        return out.toByteArray();
    }

    /**
     * A static DASH manifest of a movie's "tracks": one video set with a representation per height,
     * an audio set per language, a WebVTT set per language (served by vtt). The video and audio
     * segments (under /dash/) are not served.
     */
    static String mpd(String base, JsonObject movie) {
        String id = movie.get("id").getAsString();
        JsonObject tracks = movie.getAsJsonObject("tracks");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" minBufferTime=\"PT2S\"")
                .append(" mediaPresentationDuration=\"PT").append(movie.get("duration").getAsInt()).append("S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\">\n<Period id=\"0\">\n")
                .append("<AdaptationSet id=\"0\" contentType=\"video\" mimeType=\"video/mp4\" codecs=\"avc1.640028\">\n");
        for (JsonElement h : tracks.getAsJsonArray("video")) {
            int height = h.getAsInt();
            sb.append("<Representation id=\"v").append(height).append("\" width=\"").append(height * 16 / 9).append("\" height=\"").append(height)
                    .append("\" bandwidth=\"").append(height * 4000).append("\"><BaseURL>").append(base).append("/dash/").append(id).append("/v").append(height).append(".mp4</BaseURL></Representation>\n");
        }
        sb.append("</AdaptationSet>\n");
        int set = 1;
        for (JsonElement l : tracks.getAsJsonArray("audio")) {
            sb.append("<AdaptationSet id=\"").append(set++).append("\" contentType=\"audio\" mimeType=\"audio/mp4\" codecs=\"mp4a.40.2\" lang=\"").append(l.getAsString())
                    .append("\"><Representation id=\"a_").append(l.getAsString()).append("\" bandwidth=\"128000\"><BaseURL>").append(base).append("/dash/").append(id)
                    .append("/a_").append(l.getAsString()).append(".mp4</BaseURL></Representation></AdaptationSet>\n");
        }
        for (JsonElement l : tracks.getAsJsonArray("text")) {
            sb.append("<AdaptationSet id=\"").append(set++).append("\" contentType=\"text\" mimeType=\"text/vtt\" lang=\"").append(l.getAsString())
                    .append("\"><Representation id=\"t_").append(l.getAsString()).append("\" bandwidth=\"1000\"><BaseURL>").append(base).append("/media/movie_film/").append(id)
                    .append(".").append(l.getAsString()).append(".vtt</BaseURL></Representation></AdaptationSet>\n");
        }
        return sb.append("</Period>\n</MPD>\n").toString();
    }

    /** WebVTT subtitles of one language: a single cue over the first ten minutes. */
    static String vtt(String language) {
        return "WEBVTT\n\n00:00:00.000 --> 00:10:00.000\n[" + language + "]\n";
    }

    /** 1x1 transparent GIF answered to tracking pixels. */
    static final byte[] PIXEL = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff,
            (byte) 0xff, (byte) 0xff, '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** VAST 3.0 inline ad: one linear creative with a media file, tracking events and a companion; an OM verification script. */
    static String vast(String base, JsonObject ad, String query) {
        String id = Catalogue.str(ad, "id");
        int seconds = ad.get("duration").getAsInt();
        String px = base + "/px/" + id + "/";
        StringBuilder t = new StringBuilder();
        for (String e : new String[]{"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete",
                "pause", "resume", "mute", "unmute", "skip", "close"}) {
            t.append("<Tracking event=\"").append(e).append("\"><![CDATA[").append(px).append(e).append("]]></Tracking>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<VAST version=\"3.0\"><Ad id=\"" + id + "\" sequence=\"1\"><InLine>"
                + "<AdSystem version=\"1\">stand-in</AdSystem><AdTitle>" + xml(Catalogue.str(ad, "title")) + "</AdTitle>"
                + "<Advertiser>" + xml(Catalogue.str(ad, "advertiser")) + "</Advertiser>"
                + "<Description>" + xml(Catalogue.str(ad, "title")) + "</Description>"
                + "<Error><![CDATA[" + px + "error?code=[ERRORCODE]]]></Error>"
                + "<Impression id=\"imp\"><![CDATA[" + px + "impression" + (query == null ? "" : "?" + query) + "]]></Impression>"
                + "<AdVerifications><Verification vendor=\"stand-in\"><JavaScriptResource apiFramework=\"omid\" browserOptional=\"true\"><![CDATA["
                + base + "/v1/ads/verification.js]]></JavaScriptResource><VerificationParameters><![CDATA[ad=" + id + "]]></VerificationParameters>"
                + "</Verification></AdVerifications>"
                + "<Creatives><Creative id=\"" + id + "_linear\" sequence=\"1\"><Linear skipoffset=\"00:00:01\">"
                + "<Duration>" + timeOffset(seconds) + "</Duration><TrackingEvents>" + t + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough id=\"click\"><![CDATA[" + Catalogue.str(ad, "clickThrough") + "]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + px + "click]]></ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile id=\"" + id + "_media\" delivery=\"progressive\" type=\"audio/wav\" width=\"640\" height=\"360\" bitrate=\"64\" scalable=\"true\" maintainAspectRatio=\"true\">"
                + "<![CDATA[" + base + "/media/ad/" + id + ".wav]]></MediaFile></MediaFiles></Linear></Creative>"
                + "<Creative id=\"" + id + "_companion\" sequence=\"1\"><CompanionAds><Companion id=\"" + id + "_300x250\" width=\"300\" height=\"250\">"
                + "<StaticResource creativeType=\"image/png\"><![CDATA[" + base + "/img/ad/" + id + "_companion.png]]></StaticResource>"
                + "<TrackingEvents><Tracking event=\"creativeView\"><![CDATA[" + px + "companionView]]></Tracking></TrackingEvents>"
                + "<CompanionClickThrough><![CDATA[" + Catalogue.str(ad, "clickThrough") + "]]></CompanionClickThrough>"
                + "</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** A VAST document with no ad, the answer for an unknown ad id. */
    static String emptyVast() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"/>";
    }

    static String timeOffset(long seconds) {
        return String.format("%02d:%02d:%02d.000", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** VMAP 1.0 with a pre-roll and a mid-roll (half way into the content), each an AdTagURI to a VAST tag. */
    static String vmap(String base, String preroll, String midroll, long midSeconds, String query) {
        String q = query == null ? "" : "?" + query;
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">"
                + adBreak("start", "preroll", base + "/v1/ads/vast/" + preroll + q)
                + adBreak(timeOffset(midSeconds), "midroll-1", base + "/v1/ads/vast/" + midroll + q)
                + "</vmap:VMAP>";
    }

    private static String adBreak(String offset, String id, String tag) {
        return "<vmap:AdBreak timeOffset=\"" + offset + "\" breakType=\"linear\" breakId=\"" + id + "\">"
                + "<vmap:AdSource id=\"" + id + "-ad\" allowMultipleAds=\"false\" followRedirects=\"true\">"
                + "<vmap:AdTagURI templateType=\"vast3\"><![CDATA[" + tag + "]]></vmap:AdTagURI></vmap:AdSource>"
                + "<vmap:TrackingEvents><vmap:Tracking event=\"breakStart\"><![CDATA[" + tag.replaceFirst("/v1/ads/vast/", "/px/")
                .replaceFirst("\\?.*", "") + "/breakStart]]></vmap:Tracking></vmap:TrackingEvents></vmap:AdBreak>";
    }
}
