/*
 * Stand-in backend, catalog part: pages, sections, details, search, the EPG (a schedule of repeating
 * slots per channel, laid out from local midnight so that the guide always has live programmes),
 * viewing options, bottom templates and forms, all read from catalog.json; streams of a tiny HLS
 * clip served from the media folder. Per signed-in user it keeps favourites, continue watching,
 * recordings (programme, series or channel paths) and open streams (one per session, counted
 * across the user's live sessions against the screen limit).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Catalog {

    /** Codes the player acts on when a poll is refused (PlayerFragment.pollStreamStatus). */
    static final int TOO_MANY_SCREENS = -4000;
    static final int SCREEN_STOPPED = -4001;
    /** Not 401, which the SDK reads as an expired session. */
    static final int SIGN_IN = 403;
    static final int PLAN_NEEDED = 402; // stream status and stream error for content outside the user's plans
    static final int NOT_FOUND = 404;
    static final int BAD_REQUEST = 400;

    /** An open stream: one per session, identified by its poll key. */
    static class Screen {
        String key;
        String userId;
        String sid;
        String boxId;
        String path;
    }

    final BackendStandIn backend;
    private JsonObject data;
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Map<String, LinkedList<String>> watching = new HashMap<>();
    private final Map<String, Set<String>> recordings = new HashMap<>();
    private final Map<String, Screen> screens = new LinkedHashMap<>();
    private int screenCounter;
    /** Test hooks: positions a user stopped at (path to ms, sent as seekPositionInMillis); a code every poll is refused with. */
    public final Map<String, Long> positions = new HashMap<>();
    public volatile Integer refusePolls;
    /**
     * Test hook: the playlist streams play; hour.m3u8 lists the clip as one hour long, so playback does not end mid-test;
     * master.m3u8 plays hour.m3u8 with two English audio renditions, the second describing the video.
     */
    public volatile String playlist = "index.m3u8";
    /** Test hooks: streams come with side-loaded English captions (media/captions.vtt); player pages name this VMAP ad tag. */
    public volatile boolean captions;
    public volatile String adTag;
    /** Test hook: live streams name this startTime player setting (epoch ms), the point they play from. */
    public volatile Long liveStartTime;
    private final ZoneId zone = ZoneId.systemDefault();

    Catalog(BackendStandIn backend) {
        this.backend = backend;
    }

    void register() {
        backend.route("GET", "catalog/page", r -> page(r, r.q("id"), r.q("rowCount")));
        backend.route("GET", "catalog/page/refresh", r -> page(r, r.q("section"), null));
        backend.route("GET", "catalog/section", this::sectionContent);
        backend.route("GET", "catalog/epg", this::epg);
        backend.route("GET", "catalog/epg/programs", this::epgPrograms);
        backend.route("GET", "catalog/epg/channels", this::epgChannels);
        backend.route("GET", "catalog/epg/user", this::userPrograms);
        backend.route("GET", "catalog/epg/next", this::nextOnChannel);
        backend.route("GET", "catalog/video/next", this::nextVideo);
        backend.route("GET", "catalog/programs/next", this::nextPrograms);
        backend.route("GET", "catalog/search", r -> search(r.q("context"), r.session.user));
        backend.route("GET", "catalog/search/sorted", this::sortedSearch);
        backend.route("GET", "catalog/search/suggestions", r -> suggestions(r.q("context")));
        backend.route("GET", "catalog/search/suggestions/v3", r -> suggestions(r.q("context")));
        backend.route("GET", "catalog/form", this::form);
        backend.route("POST", "catalog/form/submit", this::submitForm);
        backend.route("GET", "catalog/viewing-options", this::viewingOptions);
        backend.route("POST", "catalog/stream/enc", this::encryptedStream);
        backend.route("GET", "catalog/player", r -> {
            JsonObject s = openStream(r, r.q("id"));
            return s.has("error") ? BackendStandIn.raw(s) : BackendStandIn.ok(s);
        });
        backend.route("GET", "catalog/template", this::templateInfo);
        backend.route("GET", "catalog/templates", r -> BackendStandIn.ok(data().get("templates")));
        backend.route("GET", "catalog/time", r -> BackendStandIn.raw(new com.google.gson.JsonPrimitive(System.currentTimeMillis())));
        backend.route("POST", "catalog/recording", this::recording);
        backend.route("POST", "catalog/continue-watching/delete", this::removeFromContinueWatching);
        backend.route("GET", "user/favourites", this::favouritesList);
        backend.route("POST", "user/favourites", this::updateFavourites);
        backend.route("POST", "user/series/record", r -> record(r.session.user, r.q("id"), "1".equals(r.q("emailOptIn"))));
        backend.route("POST", "user/stream/poll", this::poll);
        backend.route("GET", "user/streams/active", this::activeScreens);
        backend.route("POST", "user/stream/remove", this::removeScreen);
        backend.openRoute("GET", "media/stream/index.m3u8", r -> media("index.m3u8", "application/vnd.apple.mpegurl"));
        backend.openRoute("GET", "media/stream/hour.m3u8", r -> media("hour.m3u8", "application/vnd.apple.mpegurl"));
        backend.openRoute("GET", "media/captions.vtt", r -> media("captions.vtt", "text/vtt"));
        backend.openRoute("GET", "media/stream/seg0.ts", r -> media("seg0.ts", "video/mp2t"));
        for (String m : List.of("master.m3u8", "audio.m3u8", "described.m3u8")) {
            backend.openRoute("GET", "media/stream/" + m, r -> media(m, "application/vnd.apple.mpegurl"));
        }
        backend.openRoute("GET", "media/stream/audio0.ts", r -> media("audio0.ts", "video/mp2t"));
        backend.openRoute("GET", "media/push.png", r -> media("push.png", "image/png"));
    }

    // ---------------------------------------------------------------- data

    private JsonObject data() {
        if (data == null) {
            data = backend.json("catalog.json").getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("content").entrySet()) {
                e.getValue().getAsJsonObject().addProperty("path", e.getKey());
            }
        }
        return data;
    }

    private int setting(String name) {
        return data().getAsJsonObject("settings").get(name).getAsInt();
    }

    private JsonObject content() {
        return data().getAsJsonObject("content");
    }

    /** A content item or a programme ("guide/{channelId}/{start}") by path, or null. */
    JsonObject item(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("guide/")) {
            String[] p = path.split("/");
            JsonObject ch = p.length == 3 ? channel(p[1]) : null;
            if (ch == null || !p[2].matches("\\d+")) {
                return null;
            }
            long start = Long.parseLong(p[2]);
            for (JsonObject prog : schedule(ch, start, start + 1)) {
                if (prog.get("start").getAsLong() == start) {
                    return prog;
                }
            }
            return null;
        }
        JsonElement e = content().get(path);
        return e == null ? null : e.getAsJsonObject();
    }

    private List<JsonObject> items(String type) {
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : content().entrySet()) {
            if (type == null || type.equals(str(e.getValue().getAsJsonObject(), "type"))) {
                out.add(e.getValue().getAsJsonObject());
            }
        }
        return out;
    }

    /** A channel by id or path. */
    private JsonObject channel(String key) {
        for (JsonObject ch : items("channel")) {
            if (ch.get("id").getAsString().equals(key) || str(ch, "path").equals(key)) {
                return ch;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- time and schedule

    long dayStart(long t) {
        LocalDate d = Instant.ofEpochMilli(t).atZone(zone).toLocalDate();
        return d.atStartOfDay(zone).toInstant().toEpochMilli();
    }

    private String clock(long t) {
        return DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochMilli(t).atZone(zone));
    }

    /** The programmes of a channel overlapping [from, to): its slots repeat from local midnight. */
    List<JsonObject> schedule(JsonObject ch, long from, long to) {
        JsonArray slots = ch.getAsJsonArray("slots");
        long cycle = 0;
        for (JsonElement s : slots) {
            cycle += s.getAsJsonObject().get("minutes").getAsLong() * 60000;
        }
        long anchor = dayStart(System.currentTimeMillis());
        long t = anchor + Math.floorDiv(from - anchor, cycle) * cycle;
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; t < to; i++) {
            JsonObject slot = slots.get(i % slots.size()).getAsJsonObject();
            long end = t + slot.get("minutes").getAsLong() * 60000;
            if (end > from) {
                out.add(programme(ch, slot, t, end));
            }
            t = end;
        }
        return out;
    }

    private JsonObject programme(JsonObject ch, JsonObject slot, long start, long end) {
        JsonObject shown = slot.has("content") ? item(str(slot, "content")) : slot;
        JsonObject p = new JsonObject();
        p.addProperty("type", "programme");
        p.addProperty("path", "guide/" + ch.get("id").getAsString() + "/" + start);
        // An Integer id, unique per channel and start minute.
        p.addProperty("id", (int) ((start / 60000) % 1_000_000) * 100 + ch.get("id").getAsInt());
        p.addProperty("channel", str(ch, "path"));
        p.addProperty("channelId", ch.get("id").getAsInt());
        p.addProperty("start", start);
        p.addProperty("end", end);
        p.addProperty("title", str(shown, "title"));
        p.addProperty("description", str(shown, "description"));
        p.addProperty("image", shown.has("image") ? str(shown, "image") : str(ch, "image"));
        if (slot.has("content")) {
            p.addProperty("content", str(slot, "content"));
        }
        return p;
    }

    private JsonObject onNow(JsonObject ch) {
        long now = System.currentTimeMillis();
        return schedule(ch, now, now + 1).get(0);
    }

    /** The show a programme or episode belongs to, or null. */
    private String showOf(JsonObject it) {
        if (it == null) {
            return null;
        }
        if ("show".equals(str(it, "type"))) {
            return str(it, "path");
        }
        if ("episode".equals(str(it, "type"))) {
            return str(it, "show");
        }
        JsonObject shown = item(str(it, "content"));
        return shown != null && "show".equals(str(shown, "type")) ? str(shown, "path") : null;
    }

    // ---------------------------------------------------------------- per-user state

    private static <T> T of(Map<String, T> m, Users.User u, java.util.function.Supplier<T> empty) {
        return u == null ? empty.get() : m.computeIfAbsent(u.id, k -> empty.get());
    }

    private Set<String> favourites(Users.User u) {
        return of(favourites, u, LinkedHashSet::new);
    }

    private LinkedList<String> watching(Users.User u) {
        return of(watching, u, LinkedList::new);
    }

    private Set<String> recordings(Users.User u) {
        return of(recordings, u, LinkedHashSet::new);
    }

    /** A programme is recorded when it, its series or its whole channel is. */
    private boolean isRecorded(Users.User u, JsonObject prog) {
        Set<String> rec = recordings(u);
        String show = showOf(prog);
        return rec.contains(str(prog, "path")) || rec.contains(str(prog, "channel")) || (show != null && rec.contains(show));
    }

    private String recordStatus(JsonObject prog) {
        long now = System.currentTimeMillis();
        JsonObject configs = backend.json("config.json").getAsJsonObject().getAsJsonObject("configs");
        String key = prog.get("end").getAsLong() <= now ? "recordStatusRecorded"
                : prog.get("start").getAsLong() <= now ? "recordStatusRecording" : "recordStatusScheduled";
        return configs.get(key).getAsString();
    }

    // ---------------------------------------------------------------- cards and sections

    JsonObject card(JsonObject it, Users.User u) {
        String type = str(it, "type");
        String path = str(it, "path");
        JsonArray markers = new JsonArray();
        String subtitle;
        JsonObject attributes = obj("id", it.get("id").getAsString(), "contentType", type);
        if ("programme".equals(type)) {
            long start = it.get("start").getAsLong();
            long end = it.get("end").getAsLong();
            subtitle = str(item(str(it, "channel")), "title") + " · " + clock(start) + "–" + clock(end);
            attributes.addProperty("startTime", String.valueOf(start));
            attributes.addProperty("endTime", String.valueOf(end));
            markers.add(obj("markerType", "startTime", "value", String.valueOf(start)));
            markers.add(obj("markerType", "endTime", "value", String.valueOf(end)));
            if (u != null && isRecorded(u, it)) {
                markers.add(obj("markerType", "recordStatus", "value", recordStatus(it)));
                markers.add(obj("markerType", "stoprecord", "value", recordValue(it, false), "textColor", "#ffffff"));
            } else if (u != null && end > System.currentTimeMillis()) {
                markers.add(obj("markerType", "record", "value", recordValue(it, true), "textColor", "#ffffff"));
            }
        } else if ("channel".equals(type)) {
            JsonObject now = onNow(it);
            subtitle = str(now, "title") + " · " + clock(now.get("start").getAsLong()) + "–" + clock(now.get("end").getAsLong());
            markers.add(obj("markerType", "live", "value", "LIVE"));
            // The poster draws the programme's progress and asks for its rail again once it ends.
            markers.add(obj("markerType", "showProgressBar", "value", ""));
            attributes.addProperty("startTime", now.get("start").getAsString());
            attributes.addProperty("endTime", now.get("end").getAsString());
        } else if ("movie".equals(type)) {
            subtitle = it.get("year").getAsString() + " · " + str(it, "genre") + " · " + it.get("minutes").getAsString() + " min";
        } else if ("show".equals(type)) {
            subtitle = str(it, "genre") + " · " + it.getAsJsonArray("seasons").size() + " seasons";
        } else {
            subtitle = str(item(str(it, "show")), "title");
        }
        JsonObject metadata = obj("contentType", obj("value", type), "title", obj("value", str(it, "title")),
                "unifyProgramId", obj("value", path), "showDrawer", obj("value", String.valueOf(!"channel".equals(type))));
        return obj("template", "programme".equals(type) ? "program_sheet" : "content_sheet",
                "cardType", "channel".equals(type) ? "overlay_poster" : "content_poster",
                "display", obj("title", str(it, "title"), "subtitle1", subtitle, "imageUrl", str(it, "image"), "markers", markers,
                        "parentName", "programme".equals(type) ? str(item(str(it, "channel")), "title")
                                : "episode".equals(type) ? str(item(str(it, "show")), "title") : "",
                        "parentIcon", "", "layout", "", "subtitle2", "", "subtitle3", "", "subtitle4", "", "subtitle5", ""),
                "metadata", metadata,
                "target", obj("path", path, "pageAttributes", attributes));
    }

    /** The value of a record marker, sent back as catalog/recording?path=...; a series option follows a comma. */
    private String recordValue(JsonObject prog, boolean on) {
        String v = str(prog, "path") + "&content_type=1&action=" + (on ? 1 : 0);
        String show = showOf(prog);
        return show == null ? v : v + "," + show + "&content_type=2&action=" + (on ? 1 : 0);
    }

    /** One section of a page: its info and all its cards. */
    static class Sec {
        String code;
        String name;
        String dataType = "content";
        String subType = "";
        String viewAll;
        /** A show's season number (sent back as extra when its episodes page on). */
        Integer seasonType;
        List<JsonObject> cards = new ArrayList<>();
    }

    /** The sections of a page, a details page or a show; null for an unknown path. */
    List<Sec> sections(String path, Users.User u) {
        List<Sec> out = new ArrayList<>();
        JsonObject page = data().getAsJsonObject("pages").getAsJsonObject(path == null ? "" : path);
        JsonObject it = page == null ? item(path) : null;
        if (page != null) {
            for (JsonElement e : page.getAsJsonArray("sections")) {
                JsonObject def = e.getAsJsonObject();
                Sec s = sec(str(def, "code"), str(def, "name"));
                s.subType = def.has("dataSubType") ? str(def, "dataSubType") : "";
                s.viewAll = str(def, "viewAll");
                for (JsonObject c : sourceItems(def, u)) {
                    s.cards.add(card(c, u));
                }
                out.add(s);
            }
        } else if (it != null && "show".equals(str(it, "type"))) {
            for (JsonElement e : it.getAsJsonArray("seasons")) {
                JsonObject season = e.getAsJsonObject();
                Sec s = sec(str(season, "code"), str(season, "name"));
                s.seasonType = out.size() + 1;
                for (JsonElement ep : season.getAsJsonArray("episodes")) {
                    s.cards.add(card(item(ep.getAsString()), u));
                }
                out.add(s);
            }
        } else if (it != null && ("movie".equals(str(it, "type")) || "episode".equals(str(it, "type")))) {
            Sec s = sec("more_like_this", "movie".equals(str(it, "type")) ? "More Movies" : "More Episodes");
            for (JsonObject other : items(str(it, "type"))) {
                if (!other.equals(it) && (!other.has("show") || str(other, "show").equals(str(it, "show")))) {
                    s.cards.add(card(other, u));
                }
            }
            out.add(s);
        } else if (it == null) {
            return null;
        }
        return out;
    }

    private static Sec sec(String code, String name) {
        Sec s = new Sec();
        s.code = code;
        s.name = name;
        return s;
    }

    private List<JsonObject> sourceItems(JsonObject def, Users.User u) {
        List<JsonObject> out = new ArrayList<>();
        String source = def.has("source") ? str(def, "source") : "items";
        if (source.equals("items")) {
            for (JsonElement p : def.getAsJsonArray("items")) {
                out.add(item(p.getAsString()));
            }
        } else if (source.equals("live")) {
            out.addAll(items("channel"));
        } else if (source.equals("continue")) {
            for (String p : watching(u)) {
                out.add(item(p));
            }
        } else if (source.equals("favourites")) {
            for (String p : favourites(u)) {
                out.add(item(p));
            }
        } else if (source.equals("recordings")) {
            out.addAll(recordedProgrammes(u, null));
        }
        return out;
    }

    /** The user's recorded programmes in the guide window, on the given channels (null: all). */
    private List<JsonObject> recordedProgrammes(Users.User u, Set<String> channelIds) {
        List<JsonObject> out = new ArrayList<>();
        if (u == null || recordings(u).isEmpty()) {
            return out;
        }
        long from = dayStart(System.currentTimeMillis());
        long to = from + setting("guideDays") * 86_400_000L;
        for (JsonObject ch : items("channel")) {
            if (channelIds == null || channelIds.contains(ch.get("id").getAsString())) {
                for (JsonObject p : schedule(ch, from, to)) {
                    if (isRecorded(u, p)) {
                        out.add(p);
                    }
                }
            }
        }
        out.sort(Comparator.comparingLong(p -> p.get("start").getAsLong()));
        return out;
    }

    /** {section, cards, hasMoreData, lastIndex}: the cards after startIndex (-1: from the first). */
    private JsonObject sectionData(Sec s, int startIndex, int count) {
        int from = Math.max(startIndex + 1, 0);
        int to = Math.min(from + (count > 0 ? count : setting("cardsPerSection")), s.cards.size());
        JsonArray cards = new JsonArray();
        for (int i = from; i < to; i++) {
            cards.add(s.cards.get(i));
        }
        return obj("section", s.code, "cards", cards, "hasMoreData", to < s.cards.size(),
                "lastIndex", to - 1, "dataRequestDelay", 0);
    }

    private JsonObject sectionPane(Sec s, boolean withCards, int count) {
        JsonObject sectionData = withCards ? sectionData(s, -1, count)
                : obj("section", s.code, "cards", new JsonArray(), "hasMoreData", !s.cards.isEmpty(), "lastIndex", -1, "dataRequestDelay", 0);
        JsonObject section = obj("sectionInfo", obj("code", s.code, "name", s.name, "dataType", s.dataType, "dataSubType", s.subType, "seasonType", s.seasonType),
                "sectionData", sectionData,
                "sectionControls", obj("showViewAll", s.viewAll != null, "viewAllTargetPath", s.viewAll));
        return obj("paneType", "section", "section", section);
    }

    // ---------------------------------------------------------------- pages

    /** rowCount: the cards a rail brings (the app sends configs.pageRowCount); without it, that config value. */
    private BackendStandIn.Reply page(BackendStandIn.Request r, String path, String rowCount) {
        String count = rowCount != null ? rowCount : backend.configs.getOrDefault("pageRowCount",
                backend.json("config.json").getAsJsonObject().getAsJsonObject("configs").get("pageRowCount").getAsString());
        JsonObject page = page(path, r.session.user, setting("rowsWithCards"), Integer.parseInt(count));
        return page == null ? BackendStandIn.fail(NOT_FOUND, "Page not found: " + path) : BackendStandIn.ok(page);
    }

    /** A page by path: a menu page, a details page, a player page ("player/..." or a channel). */
    JsonObject page(String path, Users.User u, int rowsWithCards, int cardsPerRow) {
        if (path == null) {
            return null;
        }
        JsonObject def = data().getAsJsonObject("pages").getAsJsonObject(path);
        JsonObject it = item(path.startsWith("player/") ? path.substring(7) : path);
        if (def == null && it == null) {
            return null;
        }
        if (path.startsWith("player/") || (def == null && "channel".equals(str(it, "type")))) {
            return "show".equals(str(it, "type")) ? null : playerPage(path, it, u);
        }
        JsonArray panes = new JsonArray();
        JsonObject page = obj("pageData", panes);
        if (def != null) {
            page.add("pageInfo", obj("path", path, "code", path, "pageType", def.has("pageType") ? str(def, "pageType") : "content", "attributes", new JsonObject()));
            page.add("banners", def.has("banners") ? def.get("banners") : new JsonArray());
            if (def.has("filters")) {
                page.add("filters", def.get("filters"));
            }
            if (def.has("panes")) {
                def.getAsJsonArray("panes").forEach(panes::add);
            }
        } else {
            String type = str(it, "type");
            panes.add(contentPane(it));
            if ("movie".equals(type) && planNeeded(u, path) != null) { // a rental not held: Rent opens its plan (DetailsFragment.navigateToPackages)
                JsonArray rows = panes.get(0).getAsJsonObject().getAsJsonObject("content").getAsJsonArray("dataRows"), rent = new JsonArray();
                rent.add(obj("elementType", "button", "elementSubtype", "subscribe", "data", "Rent", "isClickable", true));
                rows.set(rows.size() - 1, obj("rowNumber", 2, "rowDataType", "button", "elements", rent));
            }
            // A series page may name its own content type (unifiedshows: the app's series details);
            // a show's page is the app's tvshowdetails (DetailsFragment's season picker).
            JsonObject attributes = obj("contentType", it.has("contentType") ? str(it, "contentType") : "show".equals(type) ? "tvshowdetails" : type);
            attributes.addProperty("isTransactional", String.valueOf(backend.payments.plans(u, path, 0).size() > 0));
            JsonObject buttons = obj("showFavouriteButton", !"programme".equals(type), "isFavourite", favourites(u).contains(path));
            if ("programme".equals(type)) {
                long now = System.currentTimeMillis();
                boolean recorded = u != null && isRecorded(u, it);
                attributes.addProperty("isLive", it.get("start").getAsLong() <= now && now < it.get("end").getAsLong());
                attributes.addProperty("startTime", it.get("start").getAsString());
                attributes.addProperty("endTime", it.get("end").getAsString());
                attributes.addProperty("isRecordingAllowed", String.valueOf(it.get("end").getAsLong() > now));
                attributes.addProperty("isRecorded", String.valueOf(recorded));
                attributes.addProperty("recordingForm", "record_form");
                buttons.add("record", obj("channelId", path, "isRecorded", recorded));
            } else if ("show".equals(type)) {
                buttons.add("record", obj("channelId", path, "isRecorded", recordings(u).contains(path)));
                page.add("tabsInfo", obj("code", "seasons", "showTabs", true));
            }
            page.add("pageInfo", obj("path", path, "code", type + "_details", "pageType", "details", "attributes", attributes));
            page.add("pageButtons", buttons);
            page.add("shareInfo", obj("isSharingAllowed", true, "description", str(it, "title")));
            page.add("streamStatus", streamStatus(it, u));
        }
        List<Sec> sections = sections(path, u);
        for (int i = 0; i < sections.size(); i++) {
            panes.add(sectionPane(sections.get(i), i < rowsWithCards, cardsPerRow));
        }
        if (def != null && def.has("noPlanPane") && "subscribe".equals(planNeeded(u, null))) { // the plans, offered to a user who holds none
            panes.add(def.get("noPlanPane"));
        }
        return page;
    }

    private JsonObject playerPage(String path, JsonObject it, Users.User u) {
        JsonObject attributes = obj("contentType", str(it, "type"), "isLive", "channel".equals(str(it, "type")));
        JsonObject shown = it;
        if ("channel".equals(str(it, "type"))) {
            shown = onNow(it);
            long now = System.currentTimeMillis();
            attributes.addProperty("startTime", shown.get("start").getAsString());
            attributes.addProperty("endTime", shown.get("end").getAsString());
            attributes.addProperty("programRefreshDelayInMillis", String.valueOf(shown.get("end").getAsLong() - now));
        }
        JsonArray panes = new JsonArray();
        panes.add(contentPane(shown));
        JsonObject page = obj("pageInfo", obj("path", path, "code", "player", "pageType", "player", "attributes", attributes),
                "pageData", panes,
                "pageButtons", obj("showFavouriteButton", true, "isFavourite", favourites(u).contains(str(it, "path"))),
                "shareInfo", obj("isSharingAllowed", true, "description", str(shown, "title")),
                "streamStatus", streamStatus(it, u));
        if (adTag != null) {
            JsonArray urls = new JsonArray();
            urls.add(obj("urlType", "vmapurl", "url", adTag));
            page.add("adUrlResponse", obj("adUrlTypes", urls));
        }
        return page;
    }

    private JsonObject streamStatus(JsonObject it, Users.User u) {
        JsonObject s = obj("hasAccess", u != null && planNeeded(u, str(it, "path")) == null, "ffEnabled", !"channel".equals(str(it, "type")), "seekPositionInMillis", positions.getOrDefault(str(it, "path"), 0L));
        if (u == null) {
            s.addProperty("errorCode", SIGN_IN);
        } else if (!s.get("hasAccess").getAsBoolean()) {
            s.addProperty("errorCode", PLAN_NEEDED);
        }
        if (it.has("minutes")) {
            s.addProperty("totalDurationInMillis", it.get("minutes").getAsLong() * 60000);
        }
        return s;
    }

    private JsonObject contentPane(JsonObject it) {
        String type = str(it, "type");
        JsonArray rows = new JsonArray();
        String meta = "programme".equals(type) ? clock(it.get("start").getAsLong()) + "–" + clock(it.get("end").getAsLong())
                : it.has("minutes") ? it.get("minutes").getAsString() + " min" : str(it, "genre");
        // DetailsFragment reads its header from a "content" row: title, subtitle, description and
        // the "More" link under it (a list of the same kind: movies, shows, or the episode's show).
        JsonArray metaRow = new JsonArray();
        metaRow.add(obj("elementType", "text", "elementSubtype", "title", "data", str(it, "title")));
        metaRow.add(obj("elementType", "text", "elementSubtype", "subtitle", "data", meta));
        metaRow.add(obj("elementType", "description", "elementSubtype", "description", "data", str(it, "description")));
        metaRow.add(obj("elementType", "hyperlink", "elementSubtype", "more", "data", "More",
                "target", "movie".equals(type) ? "movies" : "show".equals(type) ? "shows" : showOf(it)));
        rows.add(obj("rowNumber", 1, "rowDataType", "content", "elements", metaRow));
        String watch = "movie".equals(type) || "episode".equals(type) ? "player/" + str(it, "path")
                : "programme".equals(type) && it.get("start").getAsLong() <= System.currentTimeMillis()
                && System.currentTimeMillis() < it.get("end").getAsLong() ? str(it, "channel") : null;
        if (watch != null) {
            JsonArray buttons = new JsonArray();
            buttons.add(obj("elementType", "button", "elementSubtype", "watchnow", "data", "Watch now", "target", watch, "isClickable", true));
            rows.add(obj("rowNumber", 2, "rowDataType", "button", "elements", buttons));
        } else if (it.has("contentType")) {
            // A series page (UnifyDetailsFragment) offers the ways to watch its show in a drawer.
            String show = showOf(item(it.getAsJsonArray("seasons").get(0).getAsJsonObject().getAsJsonArray("episodes").get(0).getAsString()));
            JsonArray buttons = new JsonArray();
            buttons.add(obj("elementType", "button", "elementSubtype", "watchnow", "data", "Ways to watch", "target", str(it, "path"),
                    "isClickable", true, "properties", obj("showDrawer", true, "unifyProgramId", show)));
            rows.add(obj("rowNumber", 2, "rowDataType", "button", "elements", buttons));
        }
        return obj("paneType", "content", "content", obj("title", str(it, "title"), "description", str(it, "description"),
                "backgroundImage", str(it, "image"), "dataRows", rows));
    }

    /**
     * catalog/section: section=page path, filter=comma-separated section codes (none: all),
     * searchType=the applied filters ("genre:Drama,Comedy;year:2019": a card stays when its item has
     * one of the codes under each key).
     */
    private BackendStandIn.Reply sectionContent(BackendStandIn.Request r) {
        List<Sec> sections = sections(r.q("section"), r.session.user);
        if (sections == null) {
            return BackendStandIn.fail(NOT_FOUND, "Page not found: " + r.q("section"));
        }
        String applied = r.q("searchType");
        for (String rule : applied == null || applied.isEmpty() ? new String[0] : applied.split(";")) {
            String key = rule.substring(0, Math.max(rule.indexOf(':'), 0));
            List<String> codes = List.of(rule.substring(rule.indexOf(':') + 1).split(","));
            if (!key.isEmpty() && !rule.endsWith(":")) {
                for (Sec s : sections) {
                    s.cards.removeIf(c -> !codes.contains(str(item(str(c.getAsJsonObject("target"), "path")), key)));
                }
            }
        }
        String filter = r.q("filter");
        JsonObject def = data().getAsJsonObject("pages").getAsJsonObject(r.q("section"));
        for (JsonElement f : def != null && def.has("filters") ? def.getAsJsonArray("filters") : new JsonArray()) {
            // A list page's filter code (the app's filter menu sends it) stands for the whole page.
            filter = str(f.getAsJsonObject(), "code").equals(filter) ? null : filter;
        }
        JsonArray out = new JsonArray();
        for (String code : filter == null || filter.isEmpty() ? new String[]{null} : filter.split(",")) {
            for (Sec s : sections) {
                if (code == null || s.code.equals(code.trim())) {
                    out.add(sectionData(s, Integer.parseInt(r.q("startIndex")), Integer.parseInt(r.q("count"))));
                }
            }
        }
        if (out.size() == 0) {
            return BackendStandIn.fail(NOT_FOUND, "No such section: " + filter);
        }
        return BackendStandIn.ok(out);
    }

    // ---------------------------------------------------------------- search

    private List<JsonObject> matches(String query, String type) {
        List<JsonObject> out = new ArrayList<>();
        String q = query.trim().toLowerCase();
        for (JsonObject it : items(null)) {
            if (str(it, "title").toLowerCase().contains(q) && (type == null || type.equals("all") || type.contains(str(it, "type")))) {
                out.add(it);
            }
        }
        out.sort(Comparator.comparing(it -> str(it, "title")));
        return out;
    }

    private BackendStandIn.Reply search(String query, Users.User u) {
        if (query == null || query.trim().isEmpty()) {
            return BackendStandIn.fail(BAD_REQUEST, "Enter something to search for");
        }
        JsonArray cards = new JsonArray();
        for (JsonObject it : matches(query, null)) {
            cards.add(card(it, u));
        }
        return BackendStandIn.ok(cards);
    }

    /** Results by title, count at a time; sortKey is the last result's path (the paging cursor). */
    private BackendStandIn.Reply sortedSearch(BackendStandIn.Request r) {
        if (r.q("query") == null || r.q("query").trim().isEmpty()) {
            return BackendStandIn.fail(BAD_REQUEST, "Enter something to search for");
        }
        List<JsonObject> found = matches(r.q("query"), r.q("type"));
        String order = r.q("order") == null ? "asc" : r.q("order");
        if (order.equals("desc")) {
            java.util.Collections.reverse(found);
        }
        int from = 0;
        for (int i = 0; r.q("sortKey") != null && i < found.size(); i++) {
            if (str(found.get(i), "path").equals(r.q("sortKey"))) {
                from = i + 1;
            }
        }
        int count = r.q("count") == null ? 10 : Integer.parseInt(r.q("count"));
        JsonArray cards = new JsonArray();
        String last = r.q("sortKey");
        for (int i = from; i < Math.min(from + count, found.size()); i++) {
            cards.add(card(found.get(i), r.session.user));
            last = str(found.get(i), "path");
        }
        return BackendStandIn.ok(obj("searchResults", obj("data", cards, "sourceType", r.q("type") == null ? "all" : r.q("type")),
                "lastDoc", last, "lastSearchOrder", order));
    }

    private BackendStandIn.Reply suggestions(String query) {
        JsonArray out = new JsonArray();
        if (query != null && !query.trim().isEmpty()) {
            for (JsonObject it : matches(query, null)) {
                if (out.size() < 5) {
                    out.add(str(it, "title"));
                }
            }
        }
        return BackendStandIn.ok(out);
    }

    // ---------------------------------------------------------------- EPG

    private JsonArray tabs() {
        JsonArray tabs = new JsonArray();
        long day = dayStart(System.currentTimeMillis());
        for (int i = 0; i < setting("guideDays"); i++) {
            long next = dayStart(day + 36 * 3_600_000L);
            java.time.ZonedDateTime d = Instant.ofEpochMilli(day).atZone(zone);
            tabs.add(obj("title", i == 0 ? "Today" : d.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US),
                    "subtitle", DateTimeFormatter.ofPattern("MMM d", java.util.Locale.US).format(d), "startTime", day, "endTime", next));
            day = next;
        }
        return tabs;
    }

    private JsonObject channelDisplay(JsonObject ch) {
        return obj("title", str(ch, "title"), "subtitle1", ch.get("number").getAsString(), "imageUrl", str(ch, "image"));
    }

    private List<JsonObject> channels(String query) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ch : items("channel")) {
            if (query == null || str(ch, "title").toLowerCase().contains(query.trim().toLowerCase())) {
                out.add(ch);
            }
        }
        return out;
    }

    private long time(String value, long otherwise) {
        return value == null || !value.matches("\\d+") ? otherwise : Long.parseLong(value);
    }

    private BackendStandIn.Reply epgChannels(BackendStandIn.Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject ch : channels(r.q("query"))) {
            list.add(obj("id", ch.get("id").getAsInt(), "display", channelDisplay(ch)));
        }
        return BackendStandIn.ok(obj("data", list, "tabs", tabs()));
    }

    /** catalog/epg/programs: id=channel ids (comma-separated), date=from, tenant=to (epoch ms). */
    private BackendStandIn.Reply epgPrograms(BackendStandIn.Request r) {
        if (r.q("id") == null || r.q("id").isEmpty()) {
            return BackendStandIn.fail(BAD_REQUEST, "No channels asked for");
        }
        long from = time(r.q("date"), dayStart(System.currentTimeMillis()));
        long to = time(r.q("tenant"), dayStart(from + 36 * 3_600_000L));
        JsonArray out = new JsonArray();
        for (String id : r.q("id").split(",")) {
            JsonObject ch = channel(id.trim());
            if (ch == null) {
                continue;
            }
            JsonArray programs = new JsonArray();
            for (JsonObject p : schedule(ch, from, to)) {
                JsonObject markers = obj("startTime", obj("value", p.get("start").getAsString()),
                        "endTime", obj("value", p.get("end").getAsString()));
                programs.add(obj("id", p.get("id").getAsInt(), "template", "program_sheet",
                        "target", obj("path", str(p, "path")), "metadata", obj("isChannelBanner", "false"),
                        "display", obj("title", str(p, "title"), "subtitle1", clock(p.get("start").getAsLong()) + "–" + clock(p.get("end").getAsLong()),
                                "subtitle2", str(p, "description"), "imageUrl", str(p, "image"), "parentIcon", str(ch, "image"), "markers", markers)));
            }
            out.add(obj("channelId", ch.get("id").getAsInt(), "programs", programs, "banners", new JsonArray()));
        }
        return BackendStandIn.ok(obj("data", out));
    }

    /**
     * The older guide call: id=from, channelKey=to (epoch ms), dateTime or tenant a channel name
     * to search for, startIndex the page of channels and endIndex the page size.
     */
    private BackendStandIn.Reply epg(BackendStandIn.Request r) {
        long from = time(r.q("id"), dayStart(System.currentTimeMillis()));
        long to = time(r.q("channelKey"), dayStart(from + 36 * 3_600_000L));
        List<JsonObject> chs = channels(r.q("dateTime") != null ? r.q("dateTime") : r.q("tenant"));
        int size = Math.max(Integer.parseInt(r.q("endIndex")), 1);
        int start = Math.max(Integer.parseInt(r.q("startIndex")), 0) * size;
        JsonArray out = new JsonArray();
        for (int i = start; i < Math.min(start + size, chs.size()); i++) {
            JsonArray programs = new JsonArray();
            for (JsonObject p : schedule(chs.get(i), from, to)) {
                JsonObject c = card(p, r.session.user);
                programs.add(obj("display", c.get("display"), "target", c.get("target"), "template", "program_sheet"));
            }
            out.add(obj("channel", obj("display", channelDisplay(chs.get(i))), "programs", programs));
        }
        return BackendStandIn.ok(obj("data", out, "tabs", tabs()));
    }

    /** catalog/epg/user: the user's recorded programme ids per channel (channelKey=ids). */
    private BackendStandIn.Reply userPrograms(BackendStandIn.Request r) {
        Set<String> ids = r.q("channelKey") == null ? null : new LinkedHashSet<>(List.of(r.q("channelKey").split(",")));
        long from = time(r.q("dateTime"), 0);
        long to = time(r.q("tenant"), Long.MAX_VALUE);
        Map<Integer, JsonArray> byChannel = new LinkedHashMap<>();
        for (JsonObject ch : items("channel")) { // every asked channel answers, with no programmes when none is recorded
            if (ids != null && ids.contains(ch.get("id").getAsString())) {
                byChannel.put(ch.get("id").getAsInt(), new JsonArray());
            }
        }
        for (JsonObject p : recordedProgrammes(r.session.user, ids)) {
            if (p.get("end").getAsLong() > from && p.get("start").getAsLong() < to) {
                byChannel.computeIfAbsent(p.get("channelId").getAsInt(), k -> new JsonArray()).add(obj("id", p.get("id").getAsInt()));
            }
        }
        JsonArray out = new JsonArray();
        byChannel.forEach((id, programs) -> out.add(obj("channelId", id, "programs", programs)));
        return BackendStandIn.ok(obj("data", out));
    }

    /** catalog/epg/next: the programmes on a channel from the one on now. */
    private BackendStandIn.Reply nextOnChannel(BackendStandIn.Request r) {
        JsonObject ch = channel(r.q("id"));
        if (ch == null) {
            return BackendStandIn.fail(NOT_FOUND, "No such channel: " + r.q("id"));
        }
        long now = System.currentTimeMillis();
        Sec s = sec(str(ch, "path"), str(ch, "title"));
        for (JsonObject p : schedule(ch, now, dayStart(now) + setting("guideDays") * 86_400_000L)) {
            s.cards.add(card(p, r.session.user));
        }
        int from = Math.max(Integer.parseInt(r.q("startIndex")), 0);
        return BackendStandIn.ok(sectionData(s, from - 1, Math.max(Integer.parseInt(r.q("endIndex")) - from, 1)));
    }

    /** catalog/video/next: what follows a movie or an episode, offset items of it. */
    private BackendStandIn.Reply nextVideo(BackendStandIn.Request r) {
        JsonObject it = item(r.q("id") == null ? null : r.q("id").replaceFirst("^player/", ""));
        if (it == null || !("movie".equals(str(it, "type")) || "episode".equals(str(it, "type")))) {
            return BackendStandIn.fail(NOT_FOUND, "Nothing plays after " + r.q("id"));
        }
        List<String> order = new ArrayList<>();
        if (it.has("show")) {
            for (JsonElement season : item(str(it, "show")).getAsJsonArray("seasons")) {
                for (JsonElement ep : season.getAsJsonObject().getAsJsonArray("episodes")) {
                    order.add(ep.getAsString());
                }
            }
        } else {
            for (JsonObject m : items("movie")) {
                order.add(str(m, "path"));
            }
        }
        Sec s = sec("up_next", "Up Next");
        for (String p : order.subList(order.indexOf(str(it, "path")) + 1, order.size())) {
            // What plays next opens its player page (the player navigates to the first card's target).
            JsonObject c = card(item(p), r.session.user);
            c.getAsJsonObject("target").addProperty("path", "player/" + p);
            s.cards.add(c);
        }
        return BackendStandIn.ok(sectionData(s, -1, Math.max(Integer.parseInt(r.q("offset")), 1)));
    }

    /** catalog/programs/next: the next offset programmes on the channel of path, with their pages. */
    private BackendStandIn.Reply nextPrograms(BackendStandIn.Request r) {
        String path = r.q("path") == null ? null : r.q("path").replaceFirst("^player/", "");
        JsonObject it = item(path);
        JsonObject ch = it == null ? null : "channel".equals(str(it, "type")) ? it : channel(str(it, "channel"));
        if (ch == null) {
            return BackendStandIn.fail(NOT_FOUND, "No channel at " + r.q("path"));
        }
        long after = "programme".equals(str(it, "type")) ? it.get("end").getAsLong() : onNow(ch).get("end").getAsLong();
        JsonArray out = new JsonArray();
        for (JsonObject p : schedule(ch, after, after + 86_400_000L)) {
            if (out.size() < Math.max(Integer.parseInt(r.q("offset")), 1)) {
                out.add(obj("endTime", p.get("end").getAsLong(), "pageContent", page(str(p, "path"), r.session.user, 0, 0)));
            }
        }
        return BackendStandIn.ok(obj("data", out));
    }

    // ---------------------------------------------------------------- viewing options, templates, forms

    private BackendStandIn.Reply viewingOptions(BackendStandIn.Request r) {
        JsonObject it = item(r.q("id"));
        if (it == null || !(it.has("show") || "show".equals(str(it, "type")) || "movie".equals(str(it, "type")))) {
            return BackendStandIn.fail(NOT_FOUND, "No viewing options for " + r.q("id"));
        }
        JsonArray options = new JsonArray();
        String type = str(it, "type");
        options.add(obj("name", "On demand", "subtitle", str(it, "title"), "isLinear", false, "comingSoon", false,
                "targetPath", "show".equals(type) ? str(it, "path") : "player/" + str(it, "path"),
                "templateCode", "content_sheet"));
        String aired = "movie".equals(type) ? str(it, "path") : showOf(it);
        long now = System.currentTimeMillis();
        for (JsonObject ch : items("channel")) {
            for (JsonObject p : schedule(ch, now, dayStart(now) + setting("guideDays") * 86_400_000L)) {
                if (aired.equals(str(p, "content")) && options.size() < 6) {
                    long start = p.get("start").getAsLong();
                    options.add(obj("name", str(ch, "title"), "subtitle", str(p, "title"), "isLinear", true,
                            "comingSoon", start > now, "episodeInfo", clock(start) + "–" + clock(p.get("end").getAsLong()),
                            "expiry", "Until " + DateTimeFormatter.ofPattern("MMM d, HH:mm", java.util.Locale.US)
                                    .format(Instant.ofEpochMilli(p.get("end").getAsLong()).atZone(zone)), "networkPath", str(ch, "path"),
                            "targetPath", str(p, "path"), "templateCode", "program_sheet"));
                }
            }
        }
        return BackendStandIn.ok(obj("title", str(it, "title"), "subtitle", options.size() + " ways to watch", "availableOptions", options));
    }

    /** catalog/template: the values a bottom sheet shows for keyName (a path), for this user. */
    private BackendStandIn.Reply templateInfo(BackendStandIn.Request r) {
        boolean known = false;
        for (JsonElement t : data().getAsJsonArray("templates")) {
            known |= str(t.getAsJsonObject(), "code").equals(r.q("templateName"));
        }
        JsonObject it = item(r.q("keyName"));
        if (!known || it == null) {
            return BackendStandIn.fail(NOT_FOUND, "No template " + r.q("templateName") + " for " + r.q("keyName"));
        }
        Users.User u = r.session.user;
        String type = str(it, "type");
        String path = str(it, "path");
        JsonObject c = card(it, u);
        JsonObject d = obj("name", str(it, "title"), "subtitle", c.getAsJsonObject("display").get("subtitle1").getAsString(),
                "description", str(it, "description"), "image", str(it, "image"), "showImage", "true", "showDescription", "true");
        if ("programme".equals(type)) {
            long now = System.currentTimeMillis();
            boolean live = it.get("start").getAsLong() <= now && now < it.get("end").getAsLong();
            boolean recorded = u != null && isRecorded(u, it);
            String planNeeded = planNeeded(u, str(it, "channel"));
            live &= planNeeded == null;
            d.addProperty("showWatchlive", String.valueOf(live));
            d.addProperty("targetWatchlive", str(it, "channel"));
            d.addProperty("show_startover_live", String.valueOf(live));
            d.addProperty("target_startover_live", str(it, "channel"));
            d.addProperty("showRecord", String.valueOf(u != null && !recorded && it.get("end").getAsLong() > now && planNeeded == null));
            d.addProperty("show_subscribe", String.valueOf("subscribe".equals(planNeeded)));
            d.addProperty("show_upgrade", String.valueOf("upgrade".equals(planNeeded)));
            JsonObject addOn = "upgrade".equals(planNeeded) ? backend.payments.addOnOf(u, str(item(str(it, "channel")), "title")) : null;
            d.addProperty("show_addonsubscribe", String.valueOf(addOn != null));
            d.addProperty("show_popup_addonsubscribe", String.valueOf(addOn != null));
            d.addProperty("message_addonsubscribe", addOn == null ? "" : str(addOn, "addOnRestrictedMsg"));
            d.addProperty("show_stop_record", String.valueOf(recorded));
            d.addProperty("show_browse_episodes", String.valueOf(showOf(it) != null));
            d.addProperty("target_browse_episodes", showOf(it));
        } else {
            boolean playable = "movie".equals(type) || "episode".equals(type) || "channel".equals(type);
            boolean fav = favourites(u).contains(path);
            d.addProperty("showWatchnow", String.valueOf(playable));
            d.addProperty("targetWatchnow", "channel".equals(type) ? path : "player/" + path);
            d.addProperty("showResume", String.valueOf(watching(u).contains(path)));
            d.addProperty("target_resume", "player/" + path);
            d.addProperty("watchedPosition", "0");
            d.addProperty("show_add_to_favourites", String.valueOf(u != null && !fav));
            d.addProperty("show_remove_from_favourites", String.valueOf(fav));
            d.addProperty("show_browse_episodes", String.valueOf("show".equals(type)));
            d.addProperty("target_browse_episodes", "show".equals(type) ? path : showOf(it));
            d.addProperty("show_remove", String.valueOf(watching(u).contains(path)));
            d.addProperty("target_remove", path);
        }
        return BackendStandIn.ok(obj("data", d));
    }

    /**
     * What the user lacks to watch a channel: null when no plan lists it (open to all) or a plan the
     * user holds does; else "subscribe" when the user holds no plan, "upgrade" when the held plans
     * leave it out.
     */
    private String planNeeded(Users.User u, String channelPath) {
        synchronized (backend.payments) { // plans() marks isSubscribed on the shared plan data, per user
            JsonArray listing = backend.payments.plans(u, channelPath, 0);
            if (listing.size() == 0 || holdsOne(listing)) {
                return null;
            }
            return holdsOne(backend.payments.plans(u, null, 0)) ? "upgrade" : "subscribe";
        }
    }

    private static boolean holdsOne(JsonArray plans) {
        for (JsonElement plan : plans) {
            for (JsonElement p : plan.getAsJsonObject().getAsJsonObject("packageInfo").getAsJsonArray("packages")) {
                if (p.getAsJsonObject().get("isSubscribed").getAsBoolean()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** catalog/form: tenant=the form code, code=the path the form acts on. */
    private BackendStandIn.Reply form(BackendStandIn.Request r) {
        JsonElement form = data().getAsJsonObject("forms").get(r.q("tenant") == null ? "" : r.q("tenant"));
        JsonObject it = item(r.q("code"));
        if (form == null || it == null) {
            return BackendStandIn.fail(NOT_FOUND, "No form " + r.q("tenant") + " for " + r.q("code"));
        }
        // A choice's value is "{path}:{state}:{elementCode}", as the app splits it: 1 records; 0, 3 and 4 stop a
        // recording of a programme that has ended, is on, or is still to come.
        long now = System.currentTimeMillis();
        String state = !r.q("tenant").startsWith("stop_") ? "1" : !it.has("end") || it.get("start").getAsLong() > now ? "4"
                : it.get("end").getAsLong() > now ? "3" : "0";
        JsonArray elements = new JsonArray();
        for (JsonElement e : form.getAsJsonArray()) {
            JsonObject el = e.getAsJsonObject().deepCopy();
            if (el.has("needsShow") && showOf(it) == null) {
                continue;
            }
            el.remove("needsShow");
            el.addProperty("data", str(el, "data").replace("{title}", str(it, "title")));
            el.addProperty("formCode", r.q("tenant"));
            el.addProperty("value", str(it, "path") + ":" + state + ":" + str(el, "elementCode"));
            elements.add(el);
        }
        return BackendStandIn.ok(obj("elements", elements));
    }

    /**
     * catalog/form/submit {path, code, fields}: one of path and code names the form and the other
     * the chosen option (the app's two submit buttons pass them in either order); the one field's
     * value is the chosen element's value, which starts with the path the form acts on.
     */
    private BackendStandIn.Reply submitForm(BackendStandIn.Request r) {
        JsonObject forms = data().getAsJsonObject("forms");
        String formCode = forms.has(String.valueOf(r.b("code"))) ? r.b("code") : r.b("path");
        String choice = formCode != null && formCode.equals(r.b("code")) ? r.b("path") : r.b("code");
        JsonObject fields = r.body.has("fields") ? r.body.getAsJsonObject("fields") : new JsonObject();
        String target = fields.size() == 1 ? fields.entrySet().iterator().next().getValue().getAsString().split(":")[0] : null;
        if (formCode == null || !forms.has(formCode) || item(target) == null) {
            return BackendStandIn.fail(NOT_FOUND, "No such form or target");
        }
        for (JsonElement e : forms.getAsJsonArray(formCode)) {
            JsonObject el = e.getAsJsonObject();
            if ("radio-button".equals(str(el, "fieldType")) && (str(el, "elementCode").equals(choice) || str(el, "data").equals(choice))) {
                boolean series = "series".equals(str(el, "elementCode"));
                if (series && showOf(item(target)) == null) {
                    return BackendStandIn.fail(BAD_REQUEST, str(item(target), "title") + " is not part of a series");
                }
                return record(r.session.user, series ? showOf(item(target)) : target, !formCode.startsWith("stop_"));
            }
        }
        return BackendStandIn.fail(BAD_REQUEST, "Choose an option");
    }

    // ---------------------------------------------------------------- recordings, continue watching, favourites

    /** Test hook: the paths a user records (programmes, shows, channels). */
    public synchronized Set<String> recordingsOf(String email) {
        return new LinkedHashSet<>(recordings(backend.users.find(email)));
    }

    /**
     * catalog/recording: path=a record marker value ("{path}&amp;content_type=N&amp;action=1|0", whose
     * extra parameters arrive as query parameters of their own), or recorderName=a path and
     * imgType=1|0.
     */
    private BackendStandIn.Reply recording(BackendStandIn.Request r) {
        if (r.q("path") != null) {
            Map<String, String> q = new HashMap<>(r.query);
            String[] parts = r.q("path").split("&");
            q.put("path", parts[0]);
            for (int i = 1; i < parts.length; i++) {
                q.put(parts[i].substring(0, Math.max(parts[i].indexOf('='), 0)), parts[i].substring(parts[i].indexOf('=') + 1));
            }
            return record(r.session.user, q.get("path"), "1".equals(q.get("action")));
        }
        return record(r.session.user, r.q("recorderName"), "1".equals(r.q("imgType")));
    }

    /** Records (or stops recording) a programme, a series (a show path) or a whole channel. */
    BackendStandIn.Reply record(Users.User u, String path, boolean on) {
        if (u == null) {
            return BackendStandIn.fail(SIGN_IN, "Sign in to record");
        }
        JsonObject it = item(path);
        String type = it == null ? "" : str(it, "type");
        if (!type.equals("programme") && !type.equals("show") && !type.equals("channel")) {
            return BackendStandIn.fail(NOT_FOUND, "Nothing to record at " + path);
        }
        if (on && type.equals("programme") && it.get("end").getAsLong() <= System.currentTimeMillis()) {
            return BackendStandIn.fail(BAD_REQUEST, "This programme has already ended");
        }
        Set<String> rec = recordings(u);
        if (!on && !rec.remove(path)) {
            return BackendStandIn.fail(NOT_FOUND, str(it, "title") + " is not being recorded");
        }
        if (on && !rec.add(path)) {
            return BackendStandIn.fail(BAD_REQUEST, str(it, "title") + " is already being recorded");
        }
        String what = type.equals("programme") ? str(it, "title") : "all of " + str(it, "title");
        return BackendStandIn.ok(obj("message", on ? "Recording " + what : "Stopped recording " + what));
    }

    /** catalog/continue-watching/delete {contentId, contentType}. */
    private BackendStandIn.Reply removeFromContinueWatching(BackendStandIn.Request r) {
        if (r.session.user == null) {
            return BackendStandIn.fail(SIGN_IN, "Sign in to continue");
        }
        for (String p : watching(r.session.user)) {
            JsonObject it = item(p);
            if (it.get("id").getAsString().equals(r.b("contentId")) && str(it, "type").equals(r.b("contentType"))) {
                watching(r.session.user).remove(p);
                return BackendStandIn.ok(obj("message", str(it, "title") + " removed from Continue Watching"));
            }
        }
        return BackendStandIn.fail(NOT_FOUND, "Not in Continue Watching");
    }

    private BackendStandIn.Reply favouritesList(BackendStandIn.Request r) {
        if (r.session.user == null) {
            return BackendStandIn.fail(SIGN_IN, "Sign in to see your favourites");
        }
        Sec s = sec("favourites", "Favourites");
        for (String p : favourites(r.session.user)) {
            s.cards.add(card(item(p), r.session.user));
        }
        JsonArray out = new JsonArray();
        out.add(sectionData(s, -1, Math.max(s.cards.size(), 1)));
        return BackendStandIn.ok(out);
    }

    /** user/favourites?id=path&amp;action=1 (add) or 2 (remove). */
    private BackendStandIn.Reply updateFavourites(BackendStandIn.Request r) {
        Users.User u = r.session.user;
        if (u == null) {
            return BackendStandIn.fail(SIGN_IN, "Sign in to add favourites");
        }
        JsonObject it = item(r.q("id"));
        if (it == null || "programme".equals(str(it, "type"))) {
            return BackendStandIn.fail(NOT_FOUND, "No such content: " + r.q("id"));
        }
        if ("1".equals(r.q("action"))) {
            favourites(u).add(r.q("id"));
            return BackendStandIn.ok(obj("message", str(it, "title") + " added to favourites"));
        }
        if ("2".equals(r.q("action")) && favourites(u).remove(r.q("id"))) {
            return BackendStandIn.ok(obj("message", str(it, "title") + " removed from favourites"));
        }
        return BackendStandIn.fail(BAD_REQUEST, str(it, "title") + " is not in your favourites");
    }

    // ---------------------------------------------------------------- streams and screens

    /** catalog/stream/enc: {data, metadata}, each encrypted; answered encrypted when encryptStreamApi is on. */
    private BackendStandIn.Reply encryptedStream(BackendStandIn.Request r) {
        String[] plain = decrypt(r.b("data"));
        if (plain == null) {
            return BackendStandIn.fail(BAD_REQUEST, "Stream request cannot be read");
        }
        JsonObject body = JsonParser.parseString(plain[0]).getAsJsonObject();
        JsonObject s = openStream(r, body.has("path") ? body.get("path").getAsString() : null);
        JsonObject envelope = s.has("error") ? s : obj("status", true, "response", s);
        boolean encrypt = "true".equalsIgnoreCase(backend.json("config.json").getAsJsonObject()
                .getAsJsonObject("configs").get("encryptStreamApi").getAsString());
        return BackendStandIn.raw(encrypt ? obj("data", crypt(envelope.toString(), true, plain[1])) : envelope);
    }

    /** Opens a stream for the session (replacing its earlier one); an error envelope if it cannot. */
    private JsonObject openStream(BackendStandIn.Request r, String path) {
        Users.User u = r.session.user;
        JsonObject it = item(path == null ? null : path.replaceFirst("^player/", ""));
        if (it != null && "programme".equals(str(it, "type")) && it.get("start").getAsLong() <= System.currentTimeMillis()) {
            it = item(str(it, "channel"));
        }
        String type = it == null ? "" : str(it, "type");
        if (!type.equals("movie") && !type.equals("episode") && !type.equals("channel")) {
            return error(NOT_FOUND, "Nothing to play at " + path, null);
        }
        if (u == null) {
            return error(SIGN_IN, "Sign in to watch", null);
        }
        if (planNeeded(u, str(it, "path")) != null) { // the guide sheet's rule: a channel that a plan lists needs that plan
            return error(PLAN_NEEDED, "Subscribe to watch " + str(it, "title"), "Your plan does not include this channel.");
        }
        screens.values().removeIf(s -> s.sid.equals(r.session.id));
        Screen s = new Screen();
        s.key = "screen-" + (++screenCounter);
        s.userId = u.id;
        s.sid = r.session.id;
        s.boxId = r.session.boxId;
        s.path = str(it, "path");
        screens.put(s.key, s);
        if (!type.equals("channel")) {
            watching(u).remove(s.path);
            watching(u).addFirst(s.path);
        }
        JsonObject stream = obj("url", backend.url() + "media/stream/" + playlist + "?dw=7200", "streamType", "hls",
                "streamKeys", obj("licenseKey", ""), "attributes", obj("signedUrl", ""));
        if (captions) {
            JsonArray cc = new JsonArray();
            cc.add(obj("language", "en", "fileType", "vtt", "filePath", backend.url() + "media/captions.vtt"));
            stream.add("closeCaptions", obj("defaultLang", "en", "ccList", cc));
        }
        JsonArray streams = new JsonArray();
        streams.add(stream);
        JsonObject reply = obj("streams", streams,
                "sessionInfo", obj("streamPollKey", s.key, "pollIntervalInMillis", setting("pollIntervalInMillis")),
                "analyticsInfo", obj("id", it.get("id").getAsInt(), "contentType", type.equals("channel") ? "live" : "vod",
                        "dataType", type, "dataKey", s.path),
                "streamStatus", streamStatus(it, u),
                "maxBitrateAllowed", setting("maxBitrate"));
        if (liveStartTime != null && type.equals("channel")) {
            JsonArray settings = new JsonArray();
            settings.add(obj("fieldCode", "startTime", "value", String.valueOf(liveStartTime)));
            reply.add("playerSettings", settings);
        }
        return reply;
    }

    /** The user's open streams on sessions that are still alive, oldest first. */
    private List<Screen> openScreens(Users.User u) {
        List<Screen> out = new ArrayList<>();
        synchronized (backend) {
            for (Screen s : screens.values()) {
                if (s.userId.equals(u.id) && backend.sessions.containsKey(s.sid)) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    /** user/stream/poll?sessionId=poll key: refused when the stream is past the user's screen limit. */
    private BackendStandIn.Reply poll(BackendStandIn.Request r) {
        Users.User u = r.session.user;
        if (u == null) {
            return BackendStandIn.fail(SIGN_IN, "Sign in to watch");
        }
        List<Screen> open = openScreens(u);
        Screen s = screens.get(r.q("sessionId"));
        if (s == null || !open.contains(s)) {
            return BackendStandIn.raw(error(SCREEN_STOPPED, "This screen was stopped",
                    "Playback was stopped from another screen."));
        }
        int limit = setting("screenLimit");
        if (refusePolls != null) {
            return BackendStandIn.raw(error(refusePolls, "Playback stopped (" + refusePolls + ")", "Refused by the test."));
        }
        if (open.indexOf(s) >= limit) {
            return BackendStandIn.raw(error(TOO_MANY_SCREENS, "Too many screens",
                    "Your plan lets you watch on " + limit + " screens at a time. Close a screen to keep watching."));
        }
        return BackendStandIn.ok(obj("message", "Watching on " + open.size() + " of " + limit + " screens"));
    }

    /** Test hook: user u watches path on another device (a session of its own); the screen's poll key. */
    public String watchElsewhere(Users.User u, String path) {
        BackendStandIn.Session other = backend.newSession("box-elsewhere-" + screenCounter);
        other.user = u;
        Screen s = new Screen();
        s.key = "screen-" + (++screenCounter);
        s.userId = u.id;
        s.sid = other.id;
        s.boxId = other.boxId;
        s.path = path;
        screens.put(s.key, s);
        return s.key;
    }

    /** Test hook: the poll keys of u's open screens, oldest first. */
    public List<String> openScreenKeys(Users.User u) {
        List<String> out = new ArrayList<>();
        openScreens(u).forEach(s -> out.add(s.key));
        return out;
    }

    private BackendStandIn.Reply activeScreens(BackendStandIn.Request r) {
        if (r.session.user == null) {
            return BackendStandIn.fail(SIGN_IN, "Sign in to see your screens");
        }
        JsonArray out = new JsonArray();
        for (Screen s : openScreens(r.session.user)) {
            out.add(obj("deviceName", "Android · " + str(item(s.path), "title"), "deviceIconUrl", "icons/android.png",
                    "streamPollKey", s.key));
        }
        return BackendStandIn.ok(out);
    }

    private BackendStandIn.Reply removeScreen(BackendStandIn.Request r) {
        Users.User u = r.session.user;
        Screen s = screens.get(r.q("sessionId"));
        if (u == null || s == null || !s.userId.equals(u.id)) {
            return BackendStandIn.fail(NOT_FOUND, "No such screen");
        }
        screens.remove(s.key);
        return BackendStandIn.ok(obj("message", "Stopped playback of " + str(item(s.path), "title")));
    }

    private BackendStandIn.Reply media(String name, String type) {
        try (InputStream in = Catalog.class.getResourceAsStream("/backend/media/" + name)) {
            BackendStandIn.Reply reply = new BackendStandIn.Reply(200, "", type);
            reply.bytes = in.readAllBytes();
            return reply;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- encryption (as SdkConfig)

    /** SdkConfig.DEFAULT_KEY, used unless the system property ottsdk.encryption.key is set. */
    private static final String DEFAULT_KEY = "ottsdk-request-encryption-key-32";
    /** The live and test IVs, read from the SDK's strings.xml. */
    static final List<String> IVS = new ArrayList<>();

    static {
        try {
            String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("<string name=\"initialization_vector_(?:live|test)\">([^<]+)</string>").matcher(xml);
            while (m.find()) {
                IVS.add(m.group(1));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/CBC/PKCS5Padding over Base64 text, as SdkConfig.transform; null when it fails. */
    static String crypt(String text, boolean encrypt, String iv) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(System.getProperty("ottsdk.encryption.key", DEFAULT_KEY).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return encrypt ? Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)))
                    : new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** {plain JSON, the IV that read it}: the build type (live or test IV) is not sent, so both are tried. */
    static String[] decrypt(String text) {
        for (String iv : IVS) {
            String plain = text == null ? null : crypt(text, false, iv);
            if (plain != null && plain.startsWith("{")) {
                return new String[]{plain, iv};
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- JSON helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }

    /** An error envelope, with details{description} when given. */
    private static JsonObject error(int code, String message, String description) {
        JsonObject o = JsonParser.parseString(BackendStandIn.error(code, message)).getAsJsonObject();
        if (description != null) {
            o.getAsJsonObject("error").add("details", obj("description", description));
        }
        return o;
    }
}
