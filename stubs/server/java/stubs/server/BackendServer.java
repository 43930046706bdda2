// Stand-in for the app's backend (not the real service): a small local HTTP server that computes
// every answer from stubs/server/catalogue.json and the request. The app reaches it through the
// system property tvapp.backend.url (requests to hosts under .example go to that base, path and
// query kept); it routes on the path only. Test-only control endpoints live under /stub/.
package stubs.server;

import static stubs.server.Catalogue.arr;
import static stubs.server.Catalogue.obj;
import static stubs.server.Catalogue.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's backend API from the loaded catalogue, plus per-user state held in the maps
 * below. Each request goes through exchange, which parses the path, query and body into a Req,
 * runs route while holding this object's monitor, and writes the Resp that comes back. Any
 * RuntimeException along the way becomes a 500 JSON error. route hands /stub/ paths to control,
 * where a test can seed logins, partner tokens, subscriptions, ad placements and the analytics
 * key, and can read back recorded mails, batches, pixels, headers and history. Every other path is
 * matched first against the exact switch cases, then against the regex patterns.
 */
public final class BackendServer {
    /** A login code lives this long before its status answers "expired". */
    static final long CODE_TTL_MS = 10 * 60_000L;
    /**
     * Only loginCode draws from this, taking one of 32 characters for each of the six code
     * positions.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService executor;
    /**
     * Loaded once in start, whose base is then set to this server's URL so that every link built
     * into an answer points back here.
     */
    private final Catalogue cat;

    // ------------------------------------------------------------ state (guarded by this)
    private static final class User { String id, name, email, phone; }
    /**
     * created is the epoch millis when the code was issued. expired is set only by /stub/expire,
     * while expired() checks the time limit separately. confirmed is the user that /stub/confirm
     * attached, and it stays null while the code is waiting.
     */
    private static final class LoginCode { String code, token; long created; boolean expired; User confirmed; }
    /**
     * start and expiration are epoch millis. When reportUserId is set, it replaces the user id in
     * the status answer.
     */
    private static final class Subscription { String groupId, reportUserId; long start, expiration; }

    /**
     * Users by id, kept in creation order. When no userId is given, /stub/confirm and
     * /stub/partner number new users from this map's size plus one.
     */
    private final Map<String, User> users = new LinkedHashMap<>();
    /**
     * Maps a session token, which is the exact authorization header value, to its user. Nothing
     * here ever removes an entry, so a token stays valid for the life of the server.
     */
    private final Map<String, User> sessions = new HashMap<>();
    /**
     * The same LoginCode is stored under both its token and its code. loginStatus removes both
     * entries once a confirmed code is collected, so each code signs in exactly once.
     */
    private final Map<String, LoginCode> codesByToken = new HashMap<>(), codesByCode = new HashMap<>();
    /**
     * Partner token to user, seeded by /stub/partner. Unlike login codes, these are not removed
     * when used, so the same token signs in again on every call.
     */
    private final Map<String, User> partnerTokens = new HashMap<>();
    /**
     * Keyed by user id rather than by session or device, so a guest never has a subscription.
     */
    private final Map<String, Subscription> subscriptions = new HashMap<>();
    /**
     * For each userKey, maps a video id to the last entry posted for it. Insertion order is kept
     * and addHistory removes before putting, so the newest entry is always last; cardItems reads
     * the map backwards and nextToPlay keeps the last match.
     */
    private final Map<String, LinkedHashMap<String, JsonObject>> history = new HashMap<>();
    /**
     * For each userKey, the type:id pairs hidden from the home screen channels.
     */
    private final Map<String, Set<String>> homeDeleted = new HashMap<>();
    private final Map<String, JsonArray> langs = new HashMap<>();
    /**
     * For each userKey, maps a preference type such as tvshow or movie to the array of chosen
     * genre ids.
     */
    private final Map<String, Map<String, JsonArray>> prefers = new HashMap<>();
    /**
     * Search counts by lower-cased keyword; hotQuery ranks keywords by these counts.
     */
    private final Map<String, Integer> searchCounts = new LinkedHashMap<>();
    private final Map<String, JsonObject> requestHeaders = new HashMap<>(); // path -> the last request's headers (names lower case)
    /**
     * Appended in arrival order and read through the /stub/ endpoints; nothing here ever clears
     * them.
     */
    private final List<JsonObject> mails = new ArrayList<>(), batches = new ArrayList<>(), pixels = new ArrayList<>();
    /**
     * Set through /stub/analytics/key and passed to Payloads.events for each batch; it is null
     * until a key is set.
     */
    private PrivateKey analyticsKey;

    private BackendServer(HttpServer http, Catalogue cat) {
        this.http = http;
        this.cat = cat;
        // Daemon threads, so the server does not keep the JVM alive by itself. Handlers still run
        // one at a time, because exchange synchronizes on this object around route.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        // A single context covers every path; all dispatching happens in route.
        http.createContext("/", this::exchange);
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        // Binds to the loopback address only. A backlog of 0 asks for the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer server = new BackendServer(http, Catalogue.load());
        // The base is set before http.start, so no request can be answered with links built from
        // an unset base. The port is already known here because HttpServer.create binds the
        // socket.
        server.cat.base = server.baseUrl();
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        // stop(0) closes at once without waiting for open exchanges to finish; shutdownNow then
        // interrupts the handler threads.
        http.stop(0);
        executor.shutdownNow();
    }

    /** Manual runs: java ... stubs.server.BackendServer [port]; prints the base URL for tvapp.backend.url. */
    public static void main(String[] args) throws IOException {
        // Defaults to port 8080. A first argument that is not a number makes parseInt throw before
        // anything starts.
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + server.baseUrl() + "  (run the app with -Dtvapp.backend.url=" + server.baseUrl() + ")");
    }

    // ------------------------------------------------------------ HTTP plumbing
    static final class Req {
        /**
         * path is the raw, still-encoded path, query holds the decoded pairs, and body is the
         * whole request body read as UTF-8.
         */
        String method, path, body;
        Map<String, String> query = new HashMap<>();
        HttpExchange ex;

        String q(String key) {
            // An empty value, as in ?keyword=, counts the same as a missing one, so handlers only
            // need to test for null.
            String v = query.get(key);
            return v == null || v.isEmpty() ? null : v;
        }

        int page() {
            // A missing, negative or non-numeric page all give 0; for example, page=-3 and
            // page=abc both give 0.
            try {
                return Math.max(0, Integer.parseInt(query.getOrDefault("page", "0")));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String header(String name) {
            // The lookup ignores case because the JDK's Headers class normalizes names. An empty
            // value counts as absent.
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null || v.isEmpty() ? null : v;
        }

        JsonObject json() {
            // Gives null for any body that is not a JSON object, whether it is empty, malformed,
            // an array or a bare value. Each POST handler therefore answers 400 on null instead of
            // throwing.
            try {
                JsonElement e = JsonParser.parseString(body);
                return e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    static final class Resp {
        /**
         * An answer before it is written: status, Content-Type and raw bytes. An empty body is
         * sent without content.
         */
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status; this.type = type; this.body = body;
        }
    }

    static Resp json(int status, JsonElement body) {
        return new Resp(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Resp ok(JsonElement body) {
        return json(200, body);
    }

    static Resp error(int status, String message) {
        // Every failure has the same shape, carrying the message, the numeric status and the
        // status fail.
        return json(status, obj("message", message, "code", status, "status", "fail"));
    }

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = new Req();
            req.ex = ex;
            req.method = ex.getRequestMethod();
            // The raw path keeps its percent-escapes, so the patterns and the header record both
            // see the encoded form.
            req.path = ex.getRequestURI().getRawPath();
            // The whole body is read before routing, even for GET, so json() can parse it later.
            req.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                // Pairs are split on & and then at the first =. A key without = gets an empty
                // value, which q treats as absent, and a repeated key keeps its last value.
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                    // URLDecoder also turns + into a space, so keyword=a+b becomes "a b".
                    req.query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
            // The handlers share the maps without any locking of their own, so route runs under
            // this object's monitor and only one request is handled at a time; parsing above
            // happens outside the lock.
            synchronized (this) {
                resp = route(req);
            }
        } catch (RuntimeException e) {
            // A RuntimeException from decoding or from any handler becomes a 500 whose message is
            // the exception's text. An IOException from reading the body is not caught here and
            // reaches HttpServer instead.
            resp = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        // Every answer carries the server clock, error answers included.
        ex.getResponseHeaders().set("x-server-ts", String.valueOf(System.currentTimeMillis()));
        // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked body.
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    /**
     * Each pattern must match the whole raw path, so /v1/tab/a/b fails TAB. DETAIL also accepts
     * /v1/profile/... DASH takes id.mpd or id.<lower-case suffix>.vtt, and HLS takes id.m3u8,
     * id/init.mp4 or id/<digits>.mp4.
     */
    private static final Pattern TAB = Pattern.compile("/v1/tab/([^/]+)"), CARD = Pattern.compile("/v1/card/([^/]+)"),
            DETAIL = Pattern.compile("/v1/(?:detail|profile)/([^/]+)/([^/]+)"), RELATED = Pattern.compile("/v1/related/([^/]+)/([^/]+)"),
            SEASON = Pattern.compile("/v1/season/([^/]+)/episodes"), PROGRAMS = Pattern.compile("/v1/channel/([^/]+)/programs"),
            BROWSE = Pattern.compile("/v1/paging/browse_item/([^/]+)"), TRAILER = Pattern.compile("/v1/trailer/([^/]+)/([^/]+)"),
            VAST = Pattern.compile("/v1/ads/vast/([^/]+)"), NATIVE = Pattern.compile("/v1/ads/native/([^/]+)"), SURVEY = Pattern.compile("/v1/survey/([^/]+)"), PIXEL = Pattern.compile("/px/([^/]+)/([^/]+)"),
            DASH = Pattern.compile("/media/movie_film/([^/.]+)(?:\\.mpd|\\.([a-z]+)\\.vtt)"),
            HLS = Pattern.compile("/media/live_channel/([^/.]+)(?:\\.m3u8|/(init|\\d+)\\.mp4)");

    private Resp route(Req r) {
        String p = r.path;
        // Control paths skip both the header record and the session check.
        if (p.startsWith("/stub/")) return control(r);
        JsonObject sent = new JsonObject();
        // Only the first value of each header is kept, and names are lower-cased so /stub/headers
        // can be read with one spelling. Headers are recorded before any 404 or 401, so refused
        // requests are recorded too.
        r.ex.getRequestHeaders().forEach((k, v) -> sent.addProperty(k.toLowerCase(Locale.ROOT), v.get(0)));
        requestHeaders.put(p, sent);
        Matcher m;
        // Images, media and pixels are answered before the session check, so a stale authorization
        // header never blocks them.
        if (p.startsWith("/img/")) return new Resp(200, "image/png", Placeholders.png(p));
        if ((m = DASH.matcher(p)).matches()) {
            JsonObject movie = cat.movies.get(m.group(1));
            // A movie without tracks has no DASH form and gets 404. Group 2 is null for the
            // manifest and holds the subtitle suffix for a .vtt.
            if (movie == null || !movie.has("tracks")) return error(404, "no DASH movie " + m.group(1));
            String doc = m.group(2) == null ? Placeholders.mpd(cat.base, movie) : Placeholders.vtt(m.group(2));
            return new Resp(200, m.group(2) == null ? "application/dash+xml" : "text/vtt", doc.getBytes(StandardCharsets.UTF_8));
        }
        if ((m = HLS.matcher(p)).matches()) {
            if (!cat.channels.containsKey(m.group(1))) return error(404, "no channel " + m.group(1));
            // init or a segment number gets a segment; a bare .m3u8 gets a playlist built from the
            // current time.
            return m.group(2) != null ? new Resp(200, "audio/mp4", Placeholders.hlsSegment(p, m.group(2)))
                    : new Resp(200, "application/vnd.apple.mpegurl", Placeholders.hlsPlaylist(m.group(1), System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
        }
        // Any other /media/ path is a WAV whose length mediaSeconds derives from the file name.
        if (p.startsWith("/media/")) return new Resp(200, "audio/wav", Placeholders.wav(p, mediaSeconds(p)));
        if ((m = PIXEL.matcher(p)).matches()) {
            // Each hit is logged with its ad id, event, raw query and time for /stub/pixels.
            pixels.add(obj("ad", m.group(1), "event", m.group(2), "query", r.ex.getRequestURI().getRawQuery(),
                    "time", System.currentTimeMillis()));
            return new Resp(200, "image/gif", Placeholders.PIXEL);
        }
        boolean post = "POST".equals(r.method);
        // An authorization header that names no session is refused (the app logs out on 401).
        String auth = r.header("authorization");
        // The login, status and partner-login paths stay open even with a stale header, so a
        // signed-out app can sign in again. A request with no authorization header at all passes
        // as a guest.
        if (auth != null && !sessions.containsKey(auth) && !p.startsWith("/v1/tv/login/") && !p.equals("/v1/tv/partner-login")) {
            return error(401, "session expired or unknown");
        }
        switch (p) {
            case "/v1/tabs": return tabs();
            // The kids tab is served here at page 0 whatever page is asked. TAB would look up the
            // id kidsmode instead, and tabs() leaves the kids tab out of its list.
            case "/v1/tab/kidsmode": return ok(tabFlow(cat.tabs.get("kids"), 0, r));
            case "/v1/paging/live_channels/all": return ok(cat.page("livetv", "live_channels", "Live TV",
                    cat.all("live_channel", c -> true), r.page(), cat.base + "/v1/paging/live_channels/all"));
            case "/v1/search/sections": return searchSections(r);
            case "/v1/search/more": return searchMore(r);
            case "/v2/search/hotquery": return hotQuery(r);
            case "/v1/search/filters": return searchFilters();
            case "/v1/search/suggest": return searchSuggest(r);
            case "/v1/tv/login/code": return loginCode();
            case "/v1/tv/login/status": return loginStatus(r);
            // A non-POST request to a POST-only path gets 405 rather than falling through to the
            // pattern routes below.
            case "/v1/tv/partner-login": return post ? partnerLogin(r) : error(405, "POST only");
            case "/v1/svod/subscribe/status": return subscriptionStatus(r);
            case "/v1/svod/subscribe/groups": return ok(groups());
            case "/v1/ua/add/history": return post ? addHistory(r) : error(405, "POST only");
            case "/v1/ua/remove/history": return post ? removeHistory(r) : error(405, "POST only");
            case "/v1/episodes_next": return post ? episodesNext(r) : error(405, "POST only");
            case "/v1/tv/homescreen/channels": return homeChannels(r);
            case "/v1/tv/homescreen/channels/delete": return post ? homeDelete(r) : error(405, "POST only");
            case "/v1/user/config": return post ? userConfig(r) : error(405, "POST only");
            case "/v1/user_prefer": return userPrefer(r);
            case "/v1/user_prefer_config": return post ? userPreferConfig(r) : error(405, "POST only");
            case "/mail/pwd": return post ? mail(r) : error(405, "POST only");
            case "/v1/client/bigtv/records": return post ? analytics(r) : error(405, "POST only");
            case "/v1/ads/config": return ok(adConfig());
            case "/v1/ads/vmap": return vmap(r);
            case "/v1/ads/omsdk.js": case "/v1/ads/verification.js":
                return new Resp(200, "application/javascript", ("// stand-in " + p + "\n").getBytes(StandardCharsets.UTF_8));
            case "/openwrap/video/json": return bid(r);
            case "/v1/ads/offer": return offer(r.q("id"));
            default: break;
        }
        // Pattern routes are only reached when no exact case has returned.
        if ((m = TAB.matcher(p)).matches()) {
            JsonObject tab = cat.tabs.get(m.group(1));
            return tab == null ? error(404, "unknown tab") : ok(tabFlow(tab, r.page(), r));
        }
        if ((m = CARD.matcher(p)).matches()) {
            JsonObject card = cat.cards.get(m.group(1));
            return card == null ? error(404, "unknown card") : ok(card(card, r.page(), r));
        }
        if ((m = DETAIL.matcher(p)).matches()) return detail(m.group(1), m.group(2), r);
        if ((m = RELATED.matcher(p)).matches()) {
            List<JsonObject> related = related(m.group(1), m.group(2));
            return related == null ? error(404, "unknown id") : ok(cat.page("normal", "related_" + m.group(2), "More Like This",
                    related, r.page(), cat.base + p));
        }
        if ((m = SEASON.matcher(p)).matches()) {
            JsonObject season = cat.seasons.get(m.group(1));
            if (season == null) return error(404, "unknown season");
            List<JsonObject> eps = new ArrayList<>();
            // Each episode carries the caller's own watch position.
            for (JsonElement e : season.getAsJsonArray("episodes")) eps.add(watched(cat.episode(e.getAsJsonObject()), r));
            return ok(cat.page("normal", "season_" + m.group(1), str(season, "name"), eps, r.page(), cat.base + p));
        }
        if ((m = PROGRAMS.matcher(p)).matches()) {
            JsonObject channel = cat.channels.get(m.group(1));
            Long day = parseLong(r.q("day"));
            // day must parse as a long that the catalogue has programmes for. A missing or
            // non-numeric day gets the same 404 as an unknown channel.
            if (channel == null || day == null || !cat.hasDay(day)) return error(404, "unknown channel or day");
            return ok(programmes(channel, day));
        }
        if ((m = BROWSE.matcher(p)).matches()) return browse(m.group(1), r);
        if ((m = TRAILER.matcher(p)).matches()) return trailers(m.group(1), m.group(2));
        if ((m = SURVEY.matcher(p)).matches()) return post ? answerSurvey(m.group(1), r) : survey(m.group(1));
        if ((m = NATIVE.matcher(p)).matches()) return nativeAd(m.group(1));
        if ((m = VAST.matcher(p)).matches()) {
            JsonObject ad = cat.creatives.get(m.group(1));
            // An unknown creative still answers 200 with an empty VAST, so the player sees no ad
            // rather than an error. The raw query is passed on into the VAST.
            String xml = ad == null ? Placeholders.emptyVast() : Placeholders.vast(cat.base, ad, r.ex.getRequestURI().getRawQuery());
            return new Resp(200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }
        return error(404, "no such endpoint: " + p);
    }

    /**
     * Gives null for null or non-numeric text, so callers can treat a bad number as absent.
     */
    static Long parseLong(String s) {
        try {
            return s == null ? null : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String enc(String s) {
        // Form encoding, so a space in a keyword becomes + in the links built below, and exchange
        // decodes it back.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Who is asking: the session's user id, else the device (x-an-id / X-Client-Id). */
    private String userKey(Req r) {
        // A device key is prefixed with device:, so it never equals a user id. With no session and
        // neither device header, every guest shares device:anonymous, and with it the same
        // history, deletions and preferences.
        User u = r.header("authorization") == null ? null : sessions.get(r.header("authorization"));
        if (u != null) return u.id;
        String device = r.header("x-an-id") != null ? r.header("x-an-id") : r.header("X-Client-Id");
        return "device:" + (device == null ? "anonymous" : device);
    }

    // ------------------------------------------------------------ tabs and rows
    private Resp tabs() {
        JsonArray list = new JsonArray();
        for (JsonObject tab : cat.tabs.values()) {
            // The kids tab is reachable only through /v1/tab/kidsmode, so it is left out here.
            if ("kids".equals(str(tab, "id"))) continue;
            list.add(obj("type", "tab", "id", str(tab, "id"), "name", str(tab, "name"),
                    "refreshPath", cat.base + "/v1/tab/" + str(tab, "id")));
        }
        return ok(obj("type", "tabs", "id", "tabs", "name", "Tabs", "resources", list));
    }

    private JsonObject tabFlow(JsonObject tab, int page, Req r) {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonElement e : tab.getAsJsonArray("cards")) {
            // Each card is built at page 0 whatever the tab page is. A card whose resources come
            // out empty, such as a history card with no history, is dropped before the tab's cards
            // are paged.
            JsonObject card = card(e.getAsJsonObject(), 0, r);
            if (card.getAsJsonArray("resources").size() > 0) cards.add(card);
        }
        JsonObject flow = cat.page("tab", str(tab, "id"), str(tab, "name"), cards, page, cat.base + "/v1/tab/" + str(tab, "id"));
        // refreshPath always names page 0 of the tab.
        flow.addProperty("refreshPath", cat.base + "/v1/tab/" + str(tab, "id"));
        return flow;
    }

    private List<JsonObject> cardItems(JsonObject card, Req r) {
        List<JsonObject> items = new ArrayList<>();
        // A history card lists the caller's watched items newest first by walking the
        // insertion-ordered map backwards. Ids the catalogue no longer resolves are skipped.
        if ("history".equals(str(card, "type"))) {
            LinkedHashMap<String, JsonObject> h = history.getOrDefault(userKey(r), new LinkedHashMap<>());
            List<String> ids = new ArrayList<>(h.keySet());
            for (int i = ids.size() - 1; i >= 0; i--) {
                JsonObject item = cat.item(str(h.get(ids.get(i)), "resourceType"), ids.get(i));
                if (item != null) items.add(watched(item, r));
            }
        } else if (card.has("items")) {
            for (JsonElement e : card.getAsJsonArray("items")) {
                // Entries are type:id strings split at the first colon, so movie_film:m1 looks up
                // cat.item("movie_film", "m1"). An entry without a colon leaves ref[1] out of
                // bounds, and the request becomes a 500.
                String[] ref = e.getAsString().split(":", 2);
                JsonObject item = cat.item(ref[0], ref[1]);
                if (item != null) items.add(watched(item, r));
            }
        } else {
            // Otherwise the card is a filter over all items of its itemType, where genre, language
            // and kidsOnly each narrow the list only when set. Items chosen this way get no watch
            // position.
            String genre = str(card, "genre"), language = str(card, "language");
            boolean kidsOnly = Catalogue.flag(card, "kidsOnly");
            items = cat.all(str(card, "itemType"), src -> (genre == null || Catalogue.tagged("genres", genre).test(src))
                    && (language == null || Catalogue.tagged("languages", language).test(src))
                    && (!kidsOnly || Catalogue.flag(src, "kids")));
        }
        return items;
    }

    private JsonObject card(JsonObject card, int page, Req r) {
        String id = str(card, "id"), type = str(card, "type");
        List<JsonObject> items = cardItems(card, r);
        // Banner cards are not paged. Each item becomes one banner that wraps the item itself, and
        // maxNumber is passed through unchanged for the app to cap.
        if ("banners".equals(type)) {
            JsonArray banners = new JsonArray();
            for (JsonObject item : items) {
                banners.add(obj("type", "banner", "id", "banner_" + str(item, "id"), "name", str(item, "name"),
                        "description", str(item, "description"), "poster", item.get("poster"), "resources", arr(item)));
            }
            return obj("type", "banners", "id", id, "name", str(card, "name"), "maxNumber", card.get("maxNumber"), "resources", banners);
        }
        // Every other card type is paged by cat.page, with a link back to /v1/card/{id}.
        return cat.page(type, id, str(card, "name"), items, page, cat.base + "/v1/card/" + id);
    }

    /** Adds the asking user's watch position to a video item. */
    private JsonObject watched(JsonObject item, Req r) {
        // Adds to the given object and returns it. Only the three watch fields that the caller's
        // last history entry for this id holds are copied.
        JsonObject h = history.getOrDefault(userKey(r), new LinkedHashMap<>()).get(str(item, "id"));
        if (h != null) {
            for (String k : new String[]{"watchAt", "lastWatchTime", "watchedDuration"}) {
                if (h.has(k)) item.add(k, h.get(k));
            }
        }
        return item;
    }

    /** Media last 2 s; an episode with credits marks lasts until its credits end, so its marks fall inside it. */
    private int mediaSeconds(String path) {
        // The file name without .wav names the episode. For example, /media/x/e1.wav whose credits
        // are [1200, 1260] lasts 1260 s, the second credits value; any other media lasts 2 s.
        JsonObject episode = cat.episodes.get(path.substring(path.lastIndexOf('/') + 1).replace(".wav", ""));
        return episode != null && episode.has("credits") ? episode.getAsJsonArray("credits").get(1).getAsInt() : 2;
    }

    // ------------------------------------------------------------ detail
    private Resp detail(String type, String id, Req r) {
        JsonObject item = cat.item(type, id);
        if (item == null) return error(404, "no " + type + " with id " + id);
        // A show's or season's directPlayUrl (?playdirect=1) answers as the detail of the episode to play.
        if ("1".equals(r.q("playdirect")) && ("tvshow_show".equals(type) || "tvshow_season".equals(type))) {
            JsonObject show = "tvshow_show".equals(type) ? cat.shows.get(id) : cat.showOf.get(id);
            return detail("tvshow_episode", str(nextToPlay(show, "tvshow_season".equals(type) ? id : null, r), "id"), r);
        }
        // The profile carries the caller's watch position for the item itself.
        watched(item, r);
        JsonObject out = obj("id", id, "name", str(item, "name"), "type", type, "profile", item);
        JsonArray related = new JsonArray();
        switch (type) {
            case "movie_film":
            case "shortvideo_video":
                // Movies and trailers get a More Like This row; relatedRow maps a trailer id back
                // to its movie or show.
                related.add(relatedRow(type, id));
                out.add("playCdns", arr("default"));
                break;
            case "tvshow_episode":
            case "tvshow_season":
            case "tvshow_show": {
                // For an episode or season, the show is found through cat.showOf.
                JsonObject show = "tvshow_show".equals(type) ? cat.shows.get(id) : cat.showOf.get(id);
                related.add(seasonsCard(show));
                related.add(relatedRow("tvshow_show", str(show, "id")));
                if (!"tvshow_episode".equals(type)) {
                    // A show or season carries the episode to play as redirectVideo, and it also
                    // appears beside the show under relateInfo.
                    JsonObject video = watched(nextToPlay(show, "tvshow_season".equals(type) ? id : null, r), r);
                    out.add("redirectVideo", video);
                    out.add("relateInfo", obj("show", cat.show(show), "video", video));
                } else { // "Episodes": the episode's season, whose next episode the player moves on to
                    out.add("playCdns", arr("default"));
                    JsonObject season = cat.seasonOf.get(id);
                    // An episode's Episodes card holds its whole season in catalogue order,
                    // without watch positions.
                    JsonArray eps = new JsonArray();
                    for (JsonElement e : season.getAsJsonArray("episodes")) eps.add(cat.episode(e.getAsJsonObject()));
                    related.add(obj("type", "paging", "id", "episodes_" + id, "name", "Episodes", "resources", arr(obj("type", "season",
                            "id", str(season, "id"), "name", str(season, "name"), "sequence", season.get("sequence"), "resources", eps))));
                }
                break;
            }
            case "live_channel":
            case "live_program": {
                // A programme names its own channel, and its id carries the day after a ~, so an
                // id of p~19000 reads day 19000.
                String channelId = "live_channel".equals(type) ? id : str(item, "channelId");
                // A channelid query that disagrees with the item's channel is refused with 404.
                if (r.q("channelid") != null && !r.q("channelid").equals(channelId)) return error(404, "program not on channel");
                JsonObject channel = cat.channels.get(channelId);
                // A channel shows today's programmes.
                long day = "live_channel".equals(type) ? Catalogue.today() : Long.parseLong(id.split("~")[1]);
                out.add("channel", cat.channel(channel));
                out.add("programs", arr(programmes(channel, day)));
                break;
            }
            default:
                break;
        }
        // relatedCards is left out when there is nothing to relate.
        if (related.size() > 0) out.add("relatedCards", related);
        return ok(out);
    }

    private List<JsonObject> related(String type, String id) {
        // Any type other than tvshow_show is looked up among movies.
        JsonObject src = "tvshow_show".equals(type) ? cat.shows.get(id) : cat.movies.get(id);
        // null only for an unknown source, which callers tell apart from an empty list; the source
        // itself is always excluded.
        if (src == null) return null;
        return cat.all(type, o -> !str(o, "id").equals(id) && sharesGenre(o, src));
    }

    private static boolean sharesGenre(JsonObject a, JsonObject b) {
        // True as soon as any genre of a is tagged on b.
        for (JsonElement g : a.getAsJsonArray("genres")) {
            if (Catalogue.tagged("genres", g.getAsString()).test(b)) return true;
        }
        return false;
    }

    private JsonObject relatedRow(String type, String id) {
        // A trailer id is trailer_ followed by the movie or show id, so trailer_m1 gives m1; any
        // other id is used as it is.
        String src = "shortvideo_video".equals(type) ? id.substring("trailer_".length()) : id;
        // The row is about a show when the id names a show, and about a movie otherwise.
        String t = cat.shows.containsKey(src) ? "tvshow_show" : "movie_film";
        List<JsonObject> items = related(t, src);
        // An unknown source gives an empty row rather than an error.
        return cat.page("normal", "related_" + src, "More Like This", items == null ? List.of() : items, 0,
                cat.base + "/v1/related/" + t + "/" + src);
    }

    /** The show's seasons: a "season" card of season_info flows whose refreshUrl lists the episodes. */
    private JsonObject seasonsCard(JsonObject show) {
        JsonArray seasons = new JsonArray();
        for (JsonElement e : show.getAsJsonArray("seasons")) {
            JsonObject s = e.getAsJsonObject();
            // Each season reports its episode count and the URL the app calls to page through its
            // episodes; reversed is sent as 0.
            seasons.add(obj("type", "season_info", "id", str(s, "id"), "name", str(s, "name"), "sequence", s.get("sequence"),
                    "count", s.getAsJsonArray("episodes").size(), "reversed", 0,
                    "refreshUrl", cat.base + "/v1/season/" + str(s, "id") + "/episodes"));
        }
        return obj("type", "season", "id", "seasons_" + str(show, "id"), "name", "Seasons", "resources", seasons);
    }

    /** The episode to play for a show (or one season): the last watched one, else the first. */
    private JsonObject nextToPlay(JsonObject show, String seasonId, Req r) {
        // Walks the caller's history from oldest to newest, keeping the last match, so the most
        // recently posted episode of this show (and of this season, if given) wins. The show is
        // compared with ==, so it must be the same object that cat.showOf maps the episode to.
        LinkedHashMap<String, JsonObject> h = history.getOrDefault(userKey(r), new LinkedHashMap<>());
        String pick = null;
        for (String id : h.keySet()) {
            if (cat.episodes.containsKey(id) && cat.showOf.get(id) == show
                    && (seasonId == null || seasonId.equals(str(cat.seasonOf.get(id), "id")))) pick = id;
        }
        if (pick == null) {
            // With no matching history, the first episode of the given season, or of the show's
            // first season, is chosen.
            JsonObject season = seasonId != null ? cat.seasons.get(seasonId) : show.getAsJsonArray("seasons").get(0).getAsJsonObject();
            pick = str(season.getAsJsonArray("episodes").get(0).getAsJsonObject(), "id");
        }
        return cat.episode(cat.episodes.get(pick));
    }

    /** One day of a channel's programmes, linked to the days before and after. */
    private JsonObject programmes(JsonObject channel, long day) {
        // nextUrl and lastUrl are null at the edges of the days the catalogue has. For example,
        // day 5 with days 4 and 5 gives a lastUrl of ...day=4 and no nextUrl.
        String self = cat.base + "/v1/channel/" + str(channel, "id") + "/programs?day=";
        JsonArray list = new JsonArray();
        for (JsonObject p : cat.programmes(channel, day)) list.add(p);
        return obj("type", "livetv", "id", str(channel, "id") + "_" + day, "name", str(channel, "name"),
                "refreshUrl", self + day, "nextUrl", cat.hasDay(day + 1) ? self + (day + 1) : null,
                "lastUrl", cat.hasDay(day - 1) ? self + (day - 1) : null, "resources", list);
    }

    // ------------------------------------------------------------ search, browse, trailers
    private static final String[][] SECTIONS = {{"movie_film", "Movies"}, {"tvshow_show", "Shows"},
            {"tvshow_episode", "Episodes"}, {"live_channel", "Live TV"}};

    private Resp searchSections(Req r) {
        // The keyword is trimmed. A blank keyword gets 400 and is not counted.
        String keyword = r.q("keyword") == null ? null : r.q("keyword").trim();
        if (keyword == null || keyword.isEmpty()) return error(400, "keyword required");
        // Keywords are counted lower-cased, so Drama and drama add to one count. The count is
        // taken even when nothing is found.
        searchCounts.merge(keyword.toLowerCase(Locale.ROOT), 1, Integer::sum);
        JsonArray sections = new JsonArray();
        for (String[] s : SECTIONS) {
            List<JsonObject> found = cat.search(s[0], keyword);
            // Empty sections are left out. Each section kept is page 0, and links to searchMore
            // for its further pages.
            if (!found.isEmpty()) {
                sections.add(cat.page("normal", "search_" + s[0], s[1], found, 0,
                        cat.base + "/v1/search/more?section=" + s[0] + "&keyword=" + enc(keyword)));
            }
        }
        // When nothing is found anywhere, the answer is a recommendation list of popular movies
        // and shows instead.
        if (sections.size() == 0) {
            return ok(obj("type", "search_recommend_list", "id", "search_recommend", "name", keyword, "resources",
                    arr(cat.page("normal", "recommend", "You May Like", popular(), 0, cat.base + "/v2/search/hotquery"))));
        }
        // qid is a fresh random id for each search.
        return ok(obj("type", "search_section_list", "id", "search", "name", keyword, "qid", UUID.randomUUID().toString(),
                "resources", sections));
    }

    private Resp searchMore(Req r) {
        // Unlike searchSections, the keyword is used as sent, without trimming or counting. A
        // missing keyword or an unknown section gets 400.
        String keyword = r.q("keyword"), section = r.q("section");
        for (String[] s : SECTIONS) {
            if (s[0].equals(section) && keyword != null) {
                return ok(cat.page("normal", "search_" + s[0], s[1], cat.search(s[0], keyword), r.page(),
                        cat.base + "/v1/search/more?section=" + s[0] + "&keyword=" + enc(keyword)));
            }
        }
        return error(400, "keyword and section required");
    }

    /** Movies and shows, most watched first (over every user's history). */
    private List<JsonObject> popular() {
        // Counts each history map's ids, crediting each episode to its show. For example, user A
        // watching e1 and e2 of show s1 while user B watches movie m1 gives s1 a count of 2 and m1
        // a count of 1.
        Map<String, Integer> views = new HashMap<>();
        for (LinkedHashMap<String, JsonObject> h : history.values()) {
            for (String id : h.keySet()) {
                views.merge(cat.showOf.containsKey(id) ? str(cat.showOf.get(id), "id") : id, 1, Integer::sum);
            }
        }
        List<JsonObject> items = cat.all("movie_film", o -> true);
        items.addAll(cat.all("tvshow_show", o -> true));
        // Sorted by count, highest first. Equal counts keep catalogue order, because List.sort is
        // stable.
        items.sort((a, b) -> views.getOrDefault(str(b, "id"), 0) - views.getOrDefault(str(a, "id"), 0));
        return items;
    }

    /** Items of the most searched keywords first, then the most watched. */
    private Resp hotQuery(Req r) {
        List<String> keywords = new ArrayList<>(searchCounts.keySet());
        // Keywords are ranked by search count, highest first.
        keywords.sort((a, b) -> searchCounts.get(b) - searchCounts.get(a));
        Map<String, JsonObject> items = new LinkedHashMap<>();
        for (String k : keywords) {
            // The items each keyword finds, followed by the popular list, are merged by id;
            // putIfAbsent keeps the first place an item earns, so no item appears twice.
            for (String[] s : SECTIONS) for (JsonObject o : cat.search(s[0], k)) items.putIfAbsent(str(o, "id"), o);
        }
        for (JsonObject o : popular()) items.putIfAbsent(str(o, "id"), o);
        return ok(cat.page("normal", "hotquery", "Top Searches", new ArrayList<>(items.values()), r.page(),
                cat.base + "/v2/search/hotquery"));
    }

    /** The search screen's genre and language tiles; a genre names its browse id per category that has items under it. */
    /** GET /v1/search/suggest?keyword=: the names of the items a search for the keyword finds (eight at most); no keyword: 400. */
    private Resp searchSuggest(Req r) {
        String keyword = r.q("keyword") == null ? "" : r.q("keyword").trim();
        if (keyword.isEmpty()) return error(400, "keyword required");
        // Names rather than items are deduplicated, in section order, and only the first eight are
        // kept.
        Set<String> names = new LinkedHashSet<>();
        for (String[] s : SECTIONS) for (JsonObject item : cat.search(s[0], keyword)) names.add(str(item, "name"));
        JsonArray out = new JsonArray();
        names.stream().limit(8).forEach(out::add);
        return ok(obj("suggestions", out));
    }

    private Resp searchFilters() {
        JsonArray genres = new JsonArray(), languages = new JsonArray();
        // A genre is listed only when at least one show or movie carries it, with one ids entry
        // for each such type. Languages are listed without any such check.
        for (JsonObject g : cat.genres.values()) {
            JsonArray ids = new JsonArray();
            for (String type : new String[]{"tvshow_show", "movie_film"}) {
                if (!cat.all(type, Catalogue.tagged("genres", str(g, "id"))).isEmpty()) ids.add(obj("category", type, "id", str(g, "id")));
            }
            if (ids.size() > 0) genres.add(obj("id", str(g, "id"), "type", "genre", "name", str(g, "name"), "ids", ids,
                    "poster", cat.posters("genre", str(g, "id"))));
        }
        for (JsonObject l : cat.languages.values()) {
            languages.add(obj("id", str(l, "id"), "type", "language", "name", str(l, "name"), "poster", cat.posters("language", str(l, "id"))));
        }
        return ok(obj("type", "search_filters", "genres", genres, "languages", languages));
    }

    private Resp browse(String type, Req r) {
        // Only movie_film and tvshow_show can be browsed.
        if (!"movie_film".equals(type) && !"tvshow_show".equals(type)) return error(404, "unknown browse type");
        String genre = r.q("genres"), language = r.q("languages");
        if (genre == null && language == null) return error(400, "genres or languages required");
        // When both genres and languages are given, both must exist, but the genre decides the row
        // and the language is otherwise ignored.
        if (genre != null && !cat.genres.containsKey(genre) || language != null && !cat.languages.containsKey(language)) {
            return error(404, "unknown genre or language");
        }
        String key = genre != null ? "genres" : "languages", value = genre != null ? genre : language;
        // The row's title is the genre's or language's name, and its paging link carries only the
        // key that was used.
        return ok(cat.page("normal", "browse_" + type + "_" + value, (genre != null ? cat.genres : cat.languages).get(value)
                .get("name").getAsString(), cat.all(type, Catalogue.tagged(key, value)), r.page(),
                cat.base + "/v1/paging/browse_item/" + type + "?" + key + "=" + enc(value)));
    }

    private Resp trailers(String type, String id) {
        JsonObject item = cat.item(type, id);
        if (item == null) return error(404, "no " + type + " with id " + id);
        // An episode or season uses its show's trailer, while any other item uses its own id. An
        // item without a trailer gets an empty row, not a 404.
        String of = cat.showOf.containsKey(id) ? str(cat.showOf.get(id), "id") : id;
        JsonObject trailer = cat.trailer("trailer_" + of);
        return ok(obj("type", "normal", "id", "trailers_" + id, "name", "Trailers", "resources",
                trailer == null ? new JsonArray() : arr(trailer)));
    }

    // ------------------------------------------------------------ login, partner login
    private Resp loginCode() {
        LoginCode c = new LoginCode();
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
            c.code = code.toString();
        } while (codesByCode.containsKey(c.code));
        // The token is what the app polls with, while the code is what the phone enters; each is
        // looked up in its own map.
        c.token = UUID.randomUUID().toString();
        c.created = System.currentTimeMillis();
        codesByCode.put(c.code, c);
        codesByToken.put(c.token, c);
        return ok(obj("code", c.code, "token", c.token, "qrCodeLink", cat.base + "/tv-login?code=" + c.code));
    }

    private boolean expired(LoginCode c) {
        // A code counts as expired once /stub/expire flags it, or once more than CODE_TTL_MS
        // (600000 ms) has passed since it was issued. A code made at t=0 still waits at t=600000
        // and is expired at t=600001.
        return c.expired || System.currentTimeMillis() - c.created > CODE_TTL_MS;
    }

    private Resp loginStatus(Req r) {
        LoginCode c = r.q("token") == null ? null : codesByToken.get(r.q("token"));
        // An unknown token gets 404 with status invalid, while an expired or waiting code gets 200
        // with that status.
        if (c == null) return json(404, obj("status", "invalid", "message", "unknown token"));
        if (expired(c)) return ok(obj("status", "expired"));
        if (c.confirmed == null) return ok(obj("status", "waiting_for_login"));
        // Once confirmed, the code leaves both maps, so the next poll with the same token gets
        // invalid.
        codesByToken.remove(c.token);
        codesByCode.remove(c.code);
        return ok(signIn(c.confirmed, obj("status", "ok")));
    }

    /** Opens a session for the user: profile (with the session token) and its svod summary. */
    private JsonObject signIn(User u, JsonObject into) {
        // Each sign-in makes a new token, a UUID with its dashes removed, which gives 32 hex
        // digits. Earlier tokens of the same user stay valid.
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u);
        into.add("profile", obj("token", token, "id", u.id, "name", u.name, "email", u.email, "phone", u.phone,
                "avatar", cat.base + "/img/avatar/" + u.id + ".png"));
        Subscription s = subscriptions.get(u.id);
        // svod is added only while the subscription has not yet expired.
        if (s != null && s.expiration > System.currentTimeMillis()) {
            into.add("svod", obj("groupIds", arr(s.groupId), "expiration", s.expiration));
        }
        return into;
    }

    private Resp partnerLogin(Req r) {
        JsonObject body = r.json();
        String token = body == null ? null : str(body, "token");
        if (token == null || token.isEmpty()) return error(400, "token required");
        // The token is not removed after use, so a partner token can sign in any number of times.
        User u = partnerTokens.get(token);
        if (u == null) return error(401, "partner token not accepted");
        return ok(signIn(u, obj("status", "ok")));
    }

    private User user(String id, String name, String email, String phone) {
        // Creates the user or updates it. A null argument keeps the stored value, and a new user
        // without one gets a default; for example, id user3 with no name becomes Viewer user3.
        User u = users.get(id);
        if (u == null) {
            u = new User();
            u.id = id;
            users.put(id, u);
        }
        u.name = name != null ? name : u.name != null ? u.name : "Viewer " + id;
        u.email = email != null ? email : u.email != null ? u.email : id + "@mail.example";
        u.phone = phone != null ? phone : u.phone != null ? u.phone : "+910000000000";
        return u;
    }

    // ------------------------------------------------------------ subscriptions
    private JsonObject group(JsonObject g) {
        String id = str(g, "id"), img = cat.base + "/img/group/" + id + "_";
        JsonArray images = new JsonArray();
        // Six image kinds, each 320x180, under /img/group/{id}_{kind}.png.
        for (String t : new String[]{"group_logo", "group_logo_ribbon", "group_logo_square", "group_poster", "group_active", "group_details_active"}) {
            images.add(obj("type", t, "url", img + t + ".png", "width", 320, "height", 180));
        }
        // Only an adfree group's ad_config excludes the video ads and single native banner URIs;
        // every other group excludes nothing.
        boolean adFree = "adfree".equals(str(g, "type"));
        return obj("id", id, "cmsId", str(g, "cmsId"), "name", str(g, "name"), "type", str(g, "type"),
                "description", str(g, "description"), "posters", cat.posters("group", id), "images", images,
                "videos", obj("success_video_url", cat.media("group", id)), "plans", g.get("plans"),
                "priority", g.get("priority"), "theme", g.get("theme"),
                "ad_config", obj("excludeFilter", obj("uri", adFree ? arr("ott/videoads", "ott/singlenative/banner") : arr())));
    }

    private JsonObject groups() {
        JsonArray list = new JsonArray();
        for (JsonObject g : cat.groups.values()) list.add(group(g));
        return obj("groups", list);
    }

    private Resp subscriptionStatus(Req r) {
        User u = r.header("authorization") == null ? null : sessions.get(r.header("authorization"));
        // A guest (no session) has no subscription; an unknown session was refused before the routes.
        Subscription s = u == null ? null : subscriptions.get(u.id);
        // With no session or no subscription, the answer is 204 with no body.
        if (s == null) return new Resp(204, "application/json; charset=utf-8", new byte[0]);
        boolean active = s.expiration > System.currentTimeMillis();
        // The price comes from the group's first plan. A group missing from the catalogue, or one
        // without plans, makes this lookup throw, and the request becomes a 500.
        JsonObject plan = cat.groups.get(s.groupId).getAsJsonArray("plans").get(0).getAsJsonObject();
        // The state is decided by comparing expiration with now at the moment of the request;
        // autoRenew follows the same flag.
        return ok(obj("userId", s.reportUserId != null ? s.reportUserId : u.id, "state", active ? "active" : "expired",
                "stateCode", active ? 1 : -1, "subState", active ? "active" : "expired", "start", s.start, "expiration", s.expiration,
                "autoRenew", active, "trialConsumed", true, "totalRenewals", 0, "upgradeAvailable", false, "active", active,
                "paidPrice", str(plan, "currentPrice"), "paidCurrency", str(plan, "currency"),
                "group", group(cat.groups.get(s.groupId))));
    }

    // ------------------------------------------------------------ user actions
    private Resp addHistory(Req r) {
        JsonObject body = r.json();
        // resources must be a JSON array, or the answer is 400.
        if (body == null || !body.has("resources") || !body.get("resources").isJsonArray()) return error(400, "resources required");
        LinkedHashMap<String, JsonObject> h = history.computeIfAbsent(userKey(r), k -> new LinkedHashMap<>());
        int added = 0;
        for (JsonElement e : body.getAsJsonArray("resources")) {
            JsonObject entry = e.getAsJsonObject();
            String id = str(entry, "videoId"), type = str(entry, "resourceType");
            // An entry whose videoId and resourceType do not name a catalogue item is skipped and
            // not counted.
            if (id == null || type == null || cat.item(type, id) == null) continue;
            // Removing before putting moves a re-watched id to the newest end. The whole posted
            // entry is stored, so watched later echoes its watchAt, lastWatchTime and
            // watchedDuration.
            h.remove(id);
            h.put(id, entry);
            added++;
        }
        return ok(obj("status", "ok", "count", added));
    }

    private Resp removeHistory(Req r) {
        JsonObject body = r.json();
        if (body == null || !body.has("resourceIds") || !body.get("resourceIds").isJsonArray()) return error(400, "resourceIds required");
        LinkedHashMap<String, JsonObject> h = history.computeIfAbsent(userKey(r), k -> new LinkedHashMap<>());
        int removed = 0;
        for (JsonElement e : body.getAsJsonArray("resourceIds")) {
            // count is how many of the ids were actually present; ids not in the history are
            // ignored.
            if (h.remove(e.getAsString()) != null) removed++;
        }
        return ok(obj("status", "ok", "count", removed));
    }

    private Resp episodesNext(Req r) {
        JsonObject body = r.json();
        if (body == null || !body.has("resourceIds") || !body.get("resourceIds").isJsonArray()) return error(400, "resourceIds required");
        JsonArray out = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("resourceIds")) {
            String id = e.getAsString();
            // Ids that are not episodes are skipped silently.
            if (!cat.episodes.containsKey(id)) continue;
            List<String> order = new ArrayList<>();
            // Each known episode's show is flattened into one list across its seasons, in
            // catalogue order, and the following episode is returned. For example, seasons [e1,
            // e2] and [e3] give e3 for e2 and nothing for e3.
            for (JsonElement s : cat.showOf.get(id).getAsJsonArray("seasons")) {
                for (JsonElement ep : s.getAsJsonObject().getAsJsonArray("episodes")) order.add(str(ep.getAsJsonObject(), "id"));
            }
            int at = order.indexOf(id);
            if (at + 1 < order.size()) {
                out.add(obj("id", id, "type", "tvshow_episode", "nextEpisode", cat.episode(cat.episodes.get(order.get(at + 1)))));
            }
        }
        return ok(obj("resources", out));
    }

    private Resp homeChannels(Req r) {
        String type = r.q("type");
        // If type is given it must be movie_film or tvshow_show; without it both kinds are listed,
        // movies first.
        if (type != null && !"movie_film".equals(type) && !"tvshow_show".equals(type)) return error(400, "unknown type");
        Set<String> deleted = homeDeleted.getOrDefault(userKey(r), Set.of());
        List<JsonObject> items = new ArrayList<>();
        for (String t : type != null ? new String[]{type} : new String[]{"movie_film", "tvshow_show"}) {
            for (JsonObject o : cat.all(t, src -> true)) {
                // Deletions are matched as type:id, so deleting a movie never hides a show with
                // the same id.
                if (!deleted.contains(t + ":" + str(o, "id"))) items.add(o);
            }
        }
        JsonArray list = new JsonArray();
        items.forEach(list::add);
        return ok(obj("resources", arr(obj("type", "normal", "id", "homescreen_" + (type == null ? "home" : type), "name",
                type == null ? "Recommended" : "movie_film".equals(type) ? "Movies" : "Shows", "resources", list))));
    }

    private Resp homeDelete(Req r) {
        JsonObject body = r.json();
        String id = body == null ? null : str(body, "id"), type = body == null ? null : str(body, "type");
        if (id == null || type == null) return error(400, "id and type required");
        // Only an existing item can be hidden. The hidden set never shrinks, and adding the same
        // item twice has no further effect.
        if (cat.item(type, id) == null) return error(404, "no " + type + " with id " + id);
        homeDeleted.computeIfAbsent(userKey(r), k -> new HashSet<>()).add(type + ":" + id);
        return ok(obj("status", "ok"));
    }

    private Resp userConfig(Req r) {
        JsonObject body = r.json();
        if (body == null || !body.has("lang") || !body.get("lang").isJsonArray()) return error(400, "lang required");
        // Replaces the caller's language array exactly as sent; userPrefer reports it back,
        // defaulting to en.
        langs.put(userKey(r), body.getAsJsonArray("lang"));
        return ok(obj("status", "ok"));
    }

    private Resp userPrefer(Req r) {
        Map<String, JsonArray> mine = prefers.getOrDefault(userKey(r), Map.of());
        JsonArray genre = new JsonArray();
        // Settings shows one genre group per item type ("tvshow", "movie", GenreWrappers).
        String[][] groups = {{"Shows", "tvshow"}, {"Movies", "movie"}};
        for (int g = 0; g < groups.length; g++) {
            Map<String, JsonObject> from = cat.genres;
            // Both groups list every catalogue genre. status is 1 for an id the caller saved under
            // the group's type, matched by JSON equality, so a saved number never equals a string
            // id.
            JsonArray chosen = mine.getOrDefault(groups[g][1], new JsonArray()), list = new JsonArray();
            int i = 0;
            for (JsonObject o : from.values()) {
                boolean selected = chosen.contains(o.get("id"));
                list.add(obj("name", str(o, "name"), "id", str(o, "id"), "poster", cat.posters("genre", str(o, "id")),
                        "status", selected ? "1" : "0", "isRecom", false, "index", i++));
            }
            genre.add(obj("title", groups[g][0], "type", groups[g][1], "index", g, "list", list));
        }
        return ok(obj("langs", langs.getOrDefault(userKey(r), arr("en")), "genre", genre));
    }

    private Resp userPreferConfig(Req r) {
        JsonObject body = r.json();
        if (body == null || !body.has("prefers") || !body.get("prefers").isJsonArray()) return error(400, "prefers required");
        Map<String, JsonArray> mine = prefers.computeIfAbsent(userKey(r), k -> new HashMap<>());
        for (JsonElement e : body.getAsJsonArray("prefers")) {
            JsonObject p = e.getAsJsonObject();
            // Each entry with both a type and ids replaces that type's list. Entries missing
            // either are skipped, and other types keep their lists.
            if (str(p, "type") != null && p.has("ids")) mine.put(str(p, "type"), p.getAsJsonArray("ids"));
        }
        return ok(obj("status", "ok"));
    }

    // ------------------------------------------------------------ mail, analytics
    private Resp mail(Req r) {
        JsonObject body = r.json();
        // key must be the string 1, and content must be present.
        if (body == null || !"1".equals(str(body, "key")) || str(body, "content") == null) return error(400, "key and content required");
        try {
            // The decrypted content must hold both mail and code. It is then stored with its
            // received time for /stub/mails, and content that cannot be decrypted or parsed gets
            // 400.
            JsonObject content = Payloads.decryptMail(str(body, "content"));
            if (str(content, "mail") == null || str(content, "code") == null) return error(400, "mail and code required");
            content.addProperty("received", System.currentTimeMillis());
            mails.add(content);
            return ok(obj("status", "success"));
        } catch (GeneralSecurityException | IllegalArgumentException | IllegalStateException e) {
            return error(400, "content not readable");
        }
    }

    private Resp analytics(Req r) {
        JsonObject body = r.json();
        if (body == null || str(body, "data") == null) return error(400, "not a batch");
        JsonElement events = Payloads.events(body, analyticsKey);
        // Every batch with a data field is kept, whether or not it is readable. index is the
        // batch's position in arrival order starting at 0, and events is JSON null when
        // Payloads.events gives null.
        batches.add(obj("index", batches.size(), "received", System.currentTimeMillis(), "body", body,
                "readable", events != null, "events", events == null ? com.google.gson.JsonNull.INSTANCE : events));
        return ok(obj("status", "ok"));
    }

    // ------------------------------------------------------------ ads
    /** Who answered which survey (advertising id, else the session user or device), so a second answer is refused. */
    private final Set<String> surveyAnswers = new HashSet<>();
    /** The creative or survey the home banner's ad placement serves (POST /stub/ads/banner?id=); null: the pre-roll creative. */
    private volatile String bannerAd, bannerAdType = "admobAppInstallContent", rollPreroll, rollMid;
    /** The app start's full-screen placement (POST /stub/ads/appstart); null: the ad config has none. */
    private volatile JsonObject appStartAd;

    private JsonObject findSurvey(String id) {
        JsonArray surveys = cat.root.getAsJsonObject("ads").getAsJsonArray("surveys");
        // A catalogue without a surveys array gives null for every id.
        if (surveys != null) for (JsonElement e : surveys) if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        return null;
    }

    /** GET /v1/survey/{id}: the survey's questions with their answer kind and options. */
    private Resp survey(String id) {
        JsonObject survey = findSurvey(id);
        if (survey == null) return error(404, "unknown survey");
        JsonArray queries = new JsonArray();
        for (JsonElement e : survey.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            queries.add(obj("id", str(q, "id"), "question", obj("value", str(q, "question")),
                    "answer", obj("type", str(q, "type"), "options", q.getAsJsonArray("options"))));
        }
        return ok(obj("id", id, "questionAndAnswers", queries));
    }

    /** POST /v1/survey/{id}: checks the answer against the question's kind and options; one answer per person. */
    private Resp answerSurvey(String id, Req r) {
        JsonObject survey = findSurvey(id), body = r.json();
        if (survey == null) return error(404, "unknown survey");
        if (body == null) return error(400, "JSON body expected");
        JsonArray questions = survey.getAsJsonArray("questions");
        // Without questionAndAnswerId the first question is answered; with one, it must name a
        // question of this survey, or the answer is 400.
        JsonObject question = questions.get(0).getAsJsonObject();
        String qid = str(body, "questionAndAnswerId");
        if (qid != null) {
            question = null;
            for (JsonElement e : questions) if (qid.equals(str(e.getAsJsonObject(), "id"))) question = e.getAsJsonObject();
            if (question == null) return error(400, "unknown question");
        }
        // A paragraph question needs non-blank text. Any other kind needs a non-empty
        // multiChoiceAnswerIds array in which every id is one of the question's options; repeated
        // ids are accepted.
        if ("PARAGRAPH".equals(str(question, "type"))) {
            String text = str(body, "paragraphAnswer");
            if (text == null || text.trim().isEmpty()) return error(400, "answer text expected");
        } else {
            JsonArray chosen = body.has("multiChoiceAnswerIds") && body.get("multiChoiceAnswerIds").isJsonArray()
                    ? body.getAsJsonArray("multiChoiceAnswerIds") : new JsonArray();
            Set<String> options = new HashSet<>();
            for (JsonElement o : question.getAsJsonArray("options")) options.add(str(o.getAsJsonObject(), "id"));
            if (chosen.size() == 0) return error(400, "no option chosen");
            for (JsonElement c : chosen) if (!options.contains(c.getAsString())) return error(400, "unknown option " + c.getAsString());
        }
        // An advertiseId takes priority over the session or device as the person's identity, and
        // its ad: prefix keeps it apart from any userKey. The answer is checked before it is
        // recorded, so a rejected answer does not use up the person's one answer.
        String who = str(body, "advertiseId") != null ? "ad:" + str(body, "advertiseId") : userKey(r);
        // The key is person, survey and question, so the same person may answer each question
        // once; Set.add returning false marks a repeat, answered with 409.
        if (!surveyAnswers.add(who + "|" + id + "|" + str(question, "id"))) return error(409, "already responded");
        return ok(obj("id", id, "questionAndAnswers", new JsonArray()));
    }

    private JsonObject adConfig() {
        // The answer is rebuilt on every call from the current control settings, so a /stub/ads
        // change shows on the next /v1/ads/config.
        String creative = cat.base + "/v1/ads/native/" + cat.root.getAsJsonObject("ads").get("preroll").getAsString();
        // The app builds its placements from the "ad_config" section (per-type defaults would be under "global_config").
        // The video rolls' Open Measurement: the OM SDK's script the app loads and the partner it names.
        return obj("defaultUrl", cat.base + "/v1/ads/offer", "OmSdkURL", cat.base + "/v1/ads/omsdk.js", "OmPartnerName", "Torvonex",
                "ad_config", obj("ott", obj(
                "interstitialForAppStart", appStartAd == null ? null : appStartAd.deepCopy(),
                "rewarded", obj("type", "rewarded", "enable", "1", "ads", arr(obj("type", "DFPRewardedVideo", "enable", true, "id", creative))),
                "videoAds", obj("videoRoll", obj("type", "videoRoll", "enable", "1", "vastTimeOut", 5000, "ads", arr(obj("name", "default", "enable", "1",
                        "baseUrl", cat.base + "/v1/ads/vmap", "needParameter", true, "cmsId", "stand-in",
                        "mediaLoadTimeoutInMs", 60000, "vastTimeoutInMs", 5000, "preloadDuration", 5000, "maxBitrate", 2000,
                        "retry", 1, "pubmaticConfig", obj("enable", true, "pubId", "p77", "profileId", 3, "adUnitId", "roll"))))),
                "singleNative", obj("banner", obj("default", obj("type", "panelNative", "enable", "1", "startPosition", 1, "interval", 3,
                        "ads", arr(obj("type", bannerAdType, "id", bannerAdType.equals("mxAppInstall") ? bannerAd : cat.base + "/v1/ads/native/"
                                + (bannerAd != null ? bannerAd : cat.root.getAsJsonObject("ads").get("preroll").getAsString())))))))));
    }

    /** GET /v1/ads/native/{adId}: a creative as the ad SDK stand-in reads a native, full-screen or rewarded ad; unknown id: no fill (204). */
    private Resp nativeAd(String id) {
        JsonObject ad = cat.creatives.get(id), survey = findSurvey(id);
        // A survey with the same id as a creative wins. Its advertiser field carries adType and
        // surveyId joined by ~, for the app to split.
        if (survey != null) { // a survey ad: the ad SDK's extras (advertiser) name the survey the app fetches
            return ok(obj("headline", "Survey", "callToAction", "Submit", "advertiser", "adType=Survey~surveyId=" + id));
        }
        // An unknown id answers 204 with no body, which means no fill.
        if (ad == null) return new Resp(204, "application/json", new byte[0]);
        return ok(obj("headline", str(ad, "title"), "body", str(ad, "advertiser") + ": " + str(ad, "title"), "callToAction", "Learn more",
                "advertiser", str(ad, "advertiser"), "icon", cat.base + "/img/ad/" + id + "_icon.png",
                "images", arr(cat.base + "/img/ad/" + id + ".png"), "clickUrl", str(ad, "clickThrough"),
                "rewardType", "coins", "rewardAmount", 10));
    }

    /** GET /openwrap/video/json: a header-bidding answer; its targeting names the bid for the publisher's ad unit and size. Without pubId or adUnitId: 400. */
    private Resp bid(Req r) {
        if (r.q("pubId") == null || r.q("adUnitId") == null) return error(400, "pubId and adUnitId are required");
        // size defaults to 640x360. A size starting with 1280 bids 2.50, and any other size bids
        // 1.00.
        String size = r.q("size") == null ? "640x360" : r.q("size");
        // pwtsid joins pubId and adUnitId with a dash, so pubId=p77 and adUnitId=roll give
        // p77-roll.
        return ok(obj("targeting", obj("pwtsid", r.q("pubId") + "-" + r.q("adUnitId"), "pwtpid", "pubmatic", "pwtplt", "video",
                "pwtecp", size.startsWith("1280") ? "2.50" : "1.00", "pwtbst", "1")));
    }

    /** GET /v1/ads/offer?type=&id=: a creative as a house offer that opens its click-through in the web view; unknown id: 404. */
    private Resp offer(String id) {
        // A missing or unknown id gets 404.
        JsonObject ad = id == null ? null : cat.creatives.get(id);
        if (ad == null) return error(404, "unknown offer");
        return ok(obj("title", str(ad, "title"), "description", str(ad, "advertiser"), "icon", cat.base + "/img/ad/" + id + "_icon.png",
                "cover", cat.base + "/img/ad/" + id + ".png", "action", "Open", "actionType", "web_h5", "actionUrl", str(ad, "clickThrough")));
    }

    private Resp vmap(Req r) {
        String vid = r.q("vid");
        JsonObject video = vid == null ? null : cat.movies.containsKey(vid) ? cat.movies.get(vid) : cat.episodes.get(vid);
        // The mid-roll second comes from a /stub/ads/roll mid if one is set, else half the movie's
        // or episode's duration, else 30 for an unknown or missing vid; a 3600 s movie gives 1800.
        // A stored mid that is not a number makes parseLong throw, which answers 500.
        long mid = rollMid != null ? Long.parseLong(rollMid) : video == null ? 30 : video.get("duration").getAsLong() / 2;
        JsonObject ads = cat.root.getAsJsonObject("ads");
        // The pre-roll is the control override if one is set; the mid-roll always comes from the
        // catalogue.
        String xml = Placeholders.vmap(cat.base, rollPreroll != null ? rollPreroll : ads.get("preroll").getAsString(), ads.get("midroll").getAsString(), mid,
                r.ex.getRequestURI().getRawQuery());
        return new Resp(200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------ test-only control endpoints
    private Resp control(Req r) {
        // No session check applies here, and the method is ignored everywhere except
        // /stub/subscription.
        switch (r.path) {
            case "/stub/ads/appstart": { // the app start's placement: its caps and the type of its one ad (the pre-roll creative)
                String creative = cat.base + "/v1/ads/native/" + cat.root.getAsJsonObject("ads").get("preroll").getAsString();
                // interval, maxShownPerDay and noAdTime are stored as the query strings, or null
                // when absent. The one ad always points at the pre-roll creative, and its type
                // defaults to DFPInterstitial.
                appStartAd = obj("type", "DFPInterstitial", "enable", "1", "interval", r.q("interval"), "maxShownPerDay", r.q("maxShownPerDay"),
                        "noAdTime", r.q("noAdTime"), "ads", arr(obj("type", r.q("type") != null ? r.q("type") : "DFPInterstitial", "id", creative)));
                return ok(appStartAd);
            }
            case "/stub/ads/roll": // the VMAP's pre-roll names creative A (an unknown id: an empty VAST), its mid-roll stands at second S; none: the catalogue's
                // Both values are replaced on every call, so a call without preroll or mid clears
                // that override.
                rollPreroll = r.q("preroll");
                rollMid = r.q("mid");
                return ok(obj("preroll", rollPreroll));
            case "/stub/ads/banner":
                // A call without id clears bannerAd, and a call without type sets the type back to
                // admobAppInstallContent.
                bannerAd = r.q("id");
                bannerAdType = r.q("type") != null ? r.q("type") : "admobAppInstallContent";
                return ok(obj("id", bannerAd, "type", bannerAdType));
            case "/stub/confirm": { // the phone confirming a login code
                // Codes are matched upper-cased, so a code typed in lower case still works. A
                // confirmed code can be confirmed again, with the last user winning, until
                // loginStatus collects it.
                LoginCode c = r.q("code") == null ? null : codesByCode.get(r.q("code").toUpperCase(Locale.ROOT));
                if (c == null || expired(c)) return error(404, "unknown or expired code");
                // Without userId, a new id user<n> is made from the user count plus one; a given
                // userId updates that existing user.
                c.confirmed = user(r.q("userId") != null ? r.q("userId") : "user" + (users.size() + 1), r.q("name"), r.q("email"), r.q("phone"));
                return ok(obj("status", "ok", "userId", c.confirmed.id));
            }
            case "/stub/expire": {
                LoginCode c = r.q("token") == null ? null : codesByToken.get(r.q("token"));
                if (c == null) return error(404, "unknown token");
                c.expired = true;
                return ok(obj("status", "ok"));
            }
            case "/stub/partner": {
                if (r.q("token") == null) return error(400, "token required");
                // The same user rules apply as for /stub/confirm, with a partner<n> id as the
                // default, and the token is bound to that user.
                User u = user(r.q("userId") != null ? r.q("userId") : "partner" + (users.size() + 1), r.q("name"), r.q("email"), r.q("phone"));
                partnerTokens.put(r.q("token"), u);
                return ok(obj("status", "ok", "userId", u.id));
            }
            case "/stub/subscription": {
                String userId = r.q("userId");
                if (userId == null) return error(400, "userId required");
                // DELETE removes the user's subscription and answers none if there was none; any
                // other method sets a new one.
                if ("DELETE".equals(r.method)) {
                    return ok(obj("status", subscriptions.remove(userId) != null ? "ok" : "none"));
                }
                // The default group is the first in catalogue order, and an empty group map makes
                // next() throw.
                String groupId = r.q("group") != null ? r.q("group") : cat.groups.keySet().iterator().next();
                if (!cat.groups.containsKey(groupId)) return error(404, "unknown group");
                Long days = parseLong(r.q("days"));
                Subscription s = new Subscription();
                s.groupId = groupId;
                s.reportUserId = r.q("reportUserId");
                // Start is backdated one day and the expiration counts that day too, so days=30
                // expires 30 days from now. A missing or non-numeric days also gives 30 days,
                // because 31 × 86400000 ms after start is 30 days after now.
                s.start = System.currentTimeMillis() - 86_400_000L;
                s.expiration = s.start + (days == null ? 31 : days + 1) * 86_400_000L;
                subscriptions.put(userId, s);
                return ok(obj("status", "ok", "expiration", s.expiration));
            }
            case "/stub/analytics/key":
                try {
                    // The request body is the key. If parsing fails, the previous key stays in
                    // place, because the assignment only happens after a successful parse.
                    analyticsKey = Payloads.privateKey(r.body);
                    return ok(obj("status", "ok"));
                } catch (GeneralSecurityException | IllegalArgumentException e) {
                    return error(400, "not a PKCS#8 RSA private key");
                }
            // Each read returns the whole list recorded so far; nothing is cleared by reading.
            case "/stub/analytics": return ok(list(batches));
            case "/stub/pixels": return ok(list(pixels));
            case "/stub/mails": return ok(list(mails));
            // Keyed by the raw path the request used, without its query, and holding only the last
            // request to that path.
            case "/stub/headers": return requestHeaders.containsKey(r.q("path")) ? ok(requestHeaders.get(r.q("path"))) : error(404, "no request to that path");
            case "/stub/history": {
                // userId reads a signed-in user's history, and device otherwise names the device
                // key.
                String key = r.q("userId") != null ? r.q("userId") : "device:" + r.q("device");
                JsonArray out = new JsonArray();
                for (JsonObject e : history.getOrDefault(key, new LinkedHashMap<>()).values()) out.add(e);
                return ok(obj("count", out.size(), "items", out));
            }
            default:
                return error(404, "no such control endpoint: " + r.path);
        }
    }

    private static JsonObject list(List<JsonObject> items) {
        // Every recorded list is returned in the same shape, with count and items in arrival
        // order.
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return obj("count", items.size(), "items", out);
    }
}
