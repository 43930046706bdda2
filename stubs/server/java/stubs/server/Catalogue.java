// Stand-in for the app's backend (not the real service): the catalogue of stubs/server/catalogue.json
// and the resource JSON the app's parsers read (OnlineResource.from and its subclasses).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/** Builds every resource answer from the catalogue; base is the server's own base URL. */
final class Catalogue {
    final JsonObject root;
    final int pageSize;
    final Map<String, JsonObject> genres = new LinkedHashMap<>(), languages = new LinkedHashMap<>(),
            movies = new LinkedHashMap<>(), shows = new LinkedHashMap<>(), seasons = new LinkedHashMap<>(),
            episodes = new LinkedHashMap<>(), channels = new LinkedHashMap<>(), cards = new LinkedHashMap<>(),
            tabs = new LinkedHashMap<>(), groups = new LinkedHashMap<>(), creatives = new LinkedHashMap<>();
    /** seasonId or episodeId to its show; episodeId to its season. */
    final Map<String, JsonObject> showOf = new LinkedHashMap<>(), seasonOf = new LinkedHashMap<>();
    String base;

    Catalogue(JsonObject root) {
        this.root = root;
        pageSize = root.get("pageSize").getAsInt();
        index(root.getAsJsonArray("genres"), genres);
        index(root.getAsJsonArray("languages"), languages);
        index(root.getAsJsonArray("movies"), movies);
        index(root.getAsJsonArray("channels"), channels);
        index(root.getAsJsonArray("groups"), groups);
        index(root.getAsJsonObject("ads").getAsJsonArray("creatives"), creatives);
        index(root.getAsJsonArray("shows"), shows);
        for (JsonObject show : shows.values()) {
            int seasonNum = 0;
            for (JsonElement se : show.getAsJsonArray("seasons")) {
                JsonObject season = se.getAsJsonObject();
                season.addProperty("sequence", ++seasonNum);
                seasons.put(str(season, "id"), season);
                showOf.put(str(season, "id"), show);
                int episodeNum = 0;
                for (JsonElement ee : season.getAsJsonArray("episodes")) {
                    JsonObject episode = ee.getAsJsonObject();
                    episode.addProperty("episodeNum", ++episodeNum);
                    episode.addProperty("seasonNum", seasonNum);
                    episodes.put(str(episode, "id"), episode);
                    showOf.put(str(episode, "id"), show);
                    seasonOf.put(str(episode, "id"), season);
                }
            }
        }
        index(root.getAsJsonArray("tabs"), tabs);
        tabs.put("kids", root.getAsJsonObject("kidsTab"));
        for (JsonObject tab : tabs.values()) {
            index(tab.getAsJsonArray("cards"), cards);
        }
    }

    /** The catalogue beside the server: the classpath copy (test resources) or stubs/server/catalogue.json. */
    static Catalogue load() throws IOException {
        InputStream in = Catalogue.class.getClassLoader().getResourceAsStream("stubs/server/catalogue.json");
        if (in == null) {
            Path file = Paths.get(System.getProperty("tvapp.backend.catalogue", "stubs/server/catalogue.json"));
            in = Files.newInputStream(file);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Catalogue(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    private static void index(JsonArray array, Map<String, JsonObject> into) {
        for (JsonElement e : array) {
            into.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            if (v instanceof JsonElement) a.add((JsonElement) v);
            else if (v instanceof Number) a.add((Number) v);
            else a.add(String.valueOf(v));
        }
        return a;
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            String k = (String) keyValues[i];
            if (v == null) continue;
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, String.valueOf(v));
        }
        return o;
    }

    // ---------------------------------------------------------------- items

    JsonArray posters(String kind, String id) {
        String img = base + "/img/" + kind + "/" + id;
        return arr(obj("url", img + "_land.png", "width", 320, "height", 180, "type", "landscape"),
                obj("url", img + "_port.png", "width", 180, "height", 270, "type", "portrait"),
                obj("url", img + "_big.png", "width", 640, "height", 360, "type", "bigpic"));
    }

    JsonArray playInfo(String kind, String id) {
        if (dash(kind, id)) return arr(obj("playUrl", media(kind, id), "name", "auto", "codec", "h264", "profile", "high", "extension", "mpd"));
        return arr(obj("playUrl", media(kind, id), "name", "auto", "codec", "pcm", "profile", "sd", "extension", "live_channel".equals(kind) ? "m3u8" : "wav"));
    }

    /** A movie with "tracks" streams as DASH: several video heights, audio and subtitle languages. */
    boolean dash(String kind, String id) {
        return "movie_film".equals(kind) && movies.containsKey(id) && movies.get(id).has("tracks");
    }

    String media(String kind, String id) {
        return base + "/media/" + kind + "/" + id + (dash(kind, id) ? ".mpd" : "live_channel".equals(kind) ? ".m3u8" : ".wav");
    }

    private JsonArray refs(JsonObject item, String key, Map<String, JsonObject> from, String type) {
        JsonArray out = new JsonArray();
        if (item.has(key)) {
            for (JsonElement e : item.getAsJsonArray(key)) {
                JsonObject g = from.get(e.getAsString());
                if (g != null) out.add(obj("type", type, "id", str(g, "id"), "name", str(g, "name")));
            }
        }
        return out;
    }

    private void common(JsonObject out, JsonObject src, String kind) {
        out.add("poster", posters(kind, str(src, "id")));
        out.add("genres", refs(src, "genres", genres, "genre"));
        out.add("languages", refs(src, "languages", languages, "language"));
        out.addProperty("status", "online");
        if (src.has("year")) { // epoch ms as text, as DateFormatUtil reads it
            long ms = LocalDate.of(src.get("year").getAsInt(), 7, 1).toEpochDay() * 86_400_000L;
            out.addProperty("publishTime", String.valueOf(ms));
        }
        if (src.has("rating")) out.add("ratingInfo", obj("rating", str(src, "rating"), "descriptors", new JsonArray()));
        if (src.has("ageBuckets")) out.add("ageBuckets", src.get("ageBuckets"));
        JsonArray persons = new JsonArray(); // cast as "star", directors as "director"
        for (String[] k : new String[][]{{"cast", "star"}, {"directors", "director"}}) {
            if (!src.has(k[0])) continue;
            for (JsonElement n : src.getAsJsonArray(k[0])) {
                persons.add(obj("type", k[1], "id", n.getAsString().toLowerCase().replace(' ', '_'), "name", n.getAsString()));
            }
        }
        if (persons.size() > 0) out.add("persons", persons);
        JsonArray svod = src.has("svod") ? src.getAsJsonArray("svod") : new JsonArray();
        out.add("svod", obj("groupIds", svod, "adfreeGroupIds", src.has("adfree") ? src.getAsJsonArray("adfree") : new JsonArray()));
    }

    JsonObject movie(JsonObject m) {
        String id = str(m, "id");
        JsonObject o = obj("type", "movie_film", "id", id, "name", str(m, "name"), "description", str(m, "description"),
                "duration", m.get("duration"), "playUrl", media("movie_film", id), "download_right", 0,
                "descriptionUrlOfVideoAd", base + "/v1/detail/movie_film/" + id, "nameOfVideoAd", "default");
        common(o, m, "movie_film");
        o.add("playInfo", playInfo("movie_film", id));
        o.add("autoPlayInfo", arr(obj("playUrl", media("trailer", id))));
        return o;
    }

    JsonObject showRef(JsonObject show) {
        return obj("type", "tvshow_show", "id", str(show, "id"), "name", str(show, "name"),
                "poster", posters("tvshow_show", str(show, "id")));
    }

    JsonObject seasonRef(JsonObject season) {
        return obj("type", "tvshow_season", "id", str(season, "id"), "name", str(season, "name"),
                "sequence", season.get("sequence"), "poster", posters("tvshow_season", str(season, "id")),
                "videoCount", season.getAsJsonArray("episodes").size());
    }

    JsonObject episode(JsonObject e) {
        String id = str(e, "id");
        JsonObject show = showOf.get(id), season = seasonOf.get(id);
        JsonObject o = obj("type", "tvshow_episode", "id", id, "name", str(e, "name"),
                "description", str(show, "name") + " S" + e.get("seasonNum") + " E" + e.get("episodeNum") + ": " + str(e, "name"),
                "duration", e.get("duration"), "episodeNum", e.get("episodeNum"), "seasonNum", e.get("seasonNum"),
                "seasonId", str(season, "id"), "season", seasonRef(season), "playUrl", media("tvshow_episode", id),
                "levelInfos", arr(showRef(show), seasonRef(season)), "download_right", 0, "nameOfVideoAd", "default");
        common(o, show, "tvshow_episode");
        o.add("poster", posters("tvshow_episode", id));
        o.add("playInfo", playInfo("tvshow_episode", id));
        JsonArray seasons = show.getAsJsonArray("seasons"); // the show's latest episode (its shows still run: showUpdateEnded 0)
        JsonArray latest = seasons.get(seasons.size() - 1).getAsJsonObject().getAsJsonArray("episodes");
        if (id.equals(str(latest.get(latest.size() - 1).getAsJsonObject(), "id"))) o.addProperty("isShowLastEpisode", 1);
        for (String mark : new String[]{"intro", "credits"}) { // skip marks, seconds into the stream
            if (!e.has(mark)) continue;
            o.add(mark + "StartTime", e.getAsJsonArray(mark).get(0));
            o.add(mark + "EndTime", e.getAsJsonArray(mark).get(1));
        }
        return o;
    }

    JsonObject show(JsonObject s) {
        String id = str(s, "id");
        JsonArray seasonList = s.getAsJsonArray("seasons");
        int count = 0;
        for (JsonElement se : seasonList) count += se.getAsJsonObject().getAsJsonArray("episodes").size();
        JsonObject o = obj("type", "tvshow_show", "id", id, "name", str(s, "name"), "description", str(s, "description"),
                "videoCount", count, "albumCount", seasonList.size(), "isInWatchlist", 0, "inWatchCount", 0,
                "directPlayUrl", base + "/v1/detail/tvshow_show/" + id + "?playdirect=1",
                "autoPlayInfo", arr(obj("playUrl", media("trailer", id))));
        common(o, s, "tvshow_show");
        return o;
    }

    JsonObject season(JsonObject season) {
        JsonObject show = showOf.get(str(season, "id"));
        JsonObject o = seasonRef(season);
        o.addProperty("description", str(show, "name") + ", " + str(season, "name"));
        o.add("levelInfos", arr(showRef(show)));
        common(o, show, "tvshow_season");
        o.add("poster", posters("tvshow_season", str(season, "id")));
        return o;
    }

    JsonObject channel(JsonObject c) {
        String id = str(c, "id");
        JsonObject o = obj("type", "live_channel", "id", id, "name", str(c, "name"), "description", str(c, "description"),
                "category", c.get("category"), "playUrl", media("live_channel", id), "timestamp", System.currentTimeMillis(),
                "catchup_right", c.has("catchup") ? 1 : 0);
        common(o, c, "live_channel");
        o.add("playInfo", playInfo("live_channel", id));
        return o;
    }

    /** Programme slot of a channel on a day (in ZONE): id = channelId~epochDay~slot. */
    JsonObject programme(JsonObject c, long day, int slot) {
        int minutes = c.get("slotMinutes").getAsInt();
        JsonArray names = c.getAsJsonArray("programmes");
        String title = names.get((int) ((day + slot) % names.size())).getAsString();
        long start = LocalDate.ofEpochDay(day).atStartOfDay(ZONE).toInstant().toEpochMilli() + slot * minutes * 60_000L;
        String id = str(c, "id") + "~" + day + "~" + slot;
        JsonObject o = obj("type", "live_program", "id", id, "name", title, "showName", title,
                "channelId", str(c, "id"), "channelTitle", str(c, "name"), "startTime", start,
                "stopTime", start + minutes * 60_000L, "programme_desc", title + " on " + str(c, "name"),
                "category", c.getAsJsonArray("category").get(0).getAsString(), "playUrl", media("live_program", id),
                "poster", posters("live_program", str(c, "id") + "_" + slot), "status", "online",
                "language", refs(c, "languages", languages, "language"));
        // Past days keep their streams for the channel's "catchup" days only.
        if (day >= today() - (c.has("catchup") ? c.get("catchup").getAsInt() : 0)) o.add("playInfo", playInfo("live_program", id));
        else o.remove("playUrl");
        return o;
    }

    List<JsonObject> programmes(JsonObject c, long day) {
        List<JsonObject> out = new ArrayList<>();
        int slots = 24 * 60 / c.get("slotMinutes").getAsInt();
        for (int slot = 0; slot < slots; slot++) out.add(programme(c, day, slot));
        return out;
    }

    /** The programme guide's days are the app's (India's) days. */
    static final ZoneOffset ZONE = ZoneOffset.ofHoursMinutes(5, 30);

    static long today() {
        return LocalDate.now(ZONE).toEpochDay();
    }

    /** Days with programmes: liveDays before today up to liveDays after it. */
    boolean hasDay(long day) {
        int span = root.get("liveDays").getAsInt();
        return Math.abs(day - today()) <= span;
    }

    /** Any item by type and id, or null when the catalogue has none. */
    JsonObject item(String type, String id) {
        JsonObject src;
        switch (type) {
            case "movie_film": return (src = movies.get(id)) == null ? null : movie(src);
            case "tvshow_episode": return (src = episodes.get(id)) == null ? null : episode(src);
            case "tvshow_show": return (src = shows.get(id)) == null ? null : show(src);
            case "tvshow_season": return (src = seasons.get(id)) == null ? null : season(src);
            case "live_channel": return (src = channels.get(id)) == null ? null : channel(src);
            case "live_program": {
                String[] p = id.split("~");
                if (p.length != 3 || (src = channels.get(p[0])) == null) return null;
                try {
                    long day = Long.parseLong(p[1]);
                    int slot = Integer.parseInt(p[2]);
                    return hasDay(day) && slot >= 0 && slot < 24 * 60 / src.get("slotMinutes").getAsInt()
                            ? programme(src, day, slot) : null;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            case "shortvideo_video": return trailer(id);
            default: return null;
        }
    }

    /** A trailer (short video) of a movie or show: id = trailer_<itemId>. */
    JsonObject trailer(String trailerId) {
        if (trailerId == null || !trailerId.startsWith("trailer_")) return null;
        String of = trailerId.substring("trailer_".length());
        JsonObject src = movies.containsKey(of) ? movies.get(of) : shows.get(of);
        if (src == null) return null;
        JsonObject o = obj("type", "shortvideo_video", "id", trailerId, "name", str(src, "name") + " (Trailer)",
                "description", str(src, "description"), "duration", 2, "playUrl", media("trailer", of));
        common(o, src, "trailer");
        o.add("playInfo", playInfo("trailer", of));
        return o;
    }

    List<JsonObject> all(String type, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        Map<String, JsonObject> from = "movie_film".equals(type) ? movies : "tvshow_show".equals(type) ? shows
                : "live_channel".equals(type) ? channels : "tvshow_episode".equals(type) ? episodes : Map.of();
        for (JsonObject src : from.values()) {
            if (keep.test(src)) out.add(item(type, str(src, "id")));
        }
        return out;
    }

    static Predicate<JsonObject> tagged(String key, String value) {
        return src -> {
            if (!src.has(key)) return false;
            for (JsonElement e : src.getAsJsonArray(key)) if (e.getAsString().equals(value)) return true;
            return false;
        };
    }

    /** Items matching the keyword in name or description, of one type. */
    List<JsonObject> search(String type, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        return all(type, src -> (str(src, "name") + " " + (src.has("description") ? str(src, "description") : "")).toLowerCase(Locale.ROOT).contains(k));
    }

    // ---------------------------------------------------------------- flows

    static String withQuery(String url, String key, Object value) {
        return url + (url.contains("?") ? "&" : "?") + key + "=" + value;
    }

    /** One page of a flow, with nextUrl / lastUrl / refreshUrl pointing back at selfUrl. */
    JsonObject page(String type, String id, String name, List<JsonObject> items, int page, String selfUrl) {
        int from = Math.min(page * pageSize, items.size()), to = Math.min(from + pageSize, items.size());
        JsonObject flow = obj("type", type, "id", id, "name", name, "refreshUrl", selfUrl,
                "nextUrl", to < items.size() ? withQuery(selfUrl, "page", page + 1) : null,
                "lastUrl", page > 0 ? withQuery(selfUrl, "page", page - 1) : null,
                "nomore", to < items.size() ? 0 : 1,
                // ResourceStyle names: portrait posters for rows of movies, landscape for the rest.
                "listStyle", !items.isEmpty() && items.stream().allMatch(o -> "movie_film".equals(str(o, "type")))
                        ? "slide_vertical" : "slider");
        JsonArray resources = new JsonArray();
        for (JsonObject item : items.subList(from, to)) resources.add(item);
        flow.add("resources", resources);
        return flow;
    }
}
