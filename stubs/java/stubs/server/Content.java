/*
 * News content part of the replacement server: navigation (also the meter's headliner navigation),
 * section fronts built from each section's articles, articles by id, search over the articles' text,
 * and the placeholder files the articles point at (solid-colour PNG images, tiny video files, plain
 * story pages). Data: /stubserver/sections.json and /stubserver/articles.json.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Request;

final class Content {

    static final String NEWS = "/pt_services-0.1/news/";
    static final String METER = "/pt_services-0.1/tgam/news/apps/nav/";
    static final String FILES = "/stubfiles/";

    /** Article keys that the "fields" query parameter may leave out; the rest are always sent. */
    private static final Set<String> OPTIONAL_FIELDS = new HashSet<>(Arrays.asList("headline", "deck", "body", "label",
            "byline", "creditline", "dates", "sections", "relations", "url", "embeddableCode", "embeddableCodeMobile"));
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXX");
    private static final Pattern IMAGE = Pattern.compile(FILES + "img/(\\d+)/(\\d+)/(cl-\\w+)\\.png");
    private static final Pattern VIDEO = Pattern.compile(FILES + "video/(\\d+)\\.mp4");
    private static final Pattern STORY = Pattern.compile(FILES + "story/(\\d+)\\.html");

    private final JsonObject config = StubServer.load("sections.json");
    private final Map<String, JsonObject> sections = new LinkedHashMap<>();
    /** Articles by id, newest first. */
    private final Map<String, JsonObject> articles = new LinkedHashMap<>();
    private final Map<String, Integer> reads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();

    Content() {
        for (JsonElement s : config.getAsJsonArray("sections")) {
            sections.put(StubServer.str(s.getAsJsonObject(), "uniqueName"), s.getAsJsonObject());
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement a : StubServer.load("articles.json").getAsJsonArray("articles")) list.add(a.getAsJsonObject());
        list.sort(Comparator.comparing((JsonObject a) -> OffsetDateTime.parse(
                StubServer.str(a.getAsJsonObject("dates"), "published"), DATE)).reversed());
        for (JsonObject a : list) articles.put(StubServer.str(a, "id"), a);
    }

    Reply handle(Request req) {
        String p = req.path;
        if (p.equals(NEWS + "apps/nav/androidtablet") || p.equals(METER + "headliner")) return Reply.json(200, navigation());
        if (p.startsWith(NEWS + "content/")) return sectionFront(req, p.substring(NEWS.length() + 8));
        if (p.startsWith(NEWS + "articles")) {
            String ids = p.substring(NEWS.length() + 8).replaceFirst("^/", "");
            return ids.isEmpty() ? search(req) : articles(req, ids);
        }
        return file(req);
    }

    private JsonObject navigation() {
        JsonArray contents = new JsonArray();
        JsonObject colourMap = new JsonObject();
        for (String colour : new String[] {"green", "mellow", "yellow", "red"}) colourMap.add(colour, new JsonArray());
        for (JsonObject s : sections.values()) {
            contents.add(StubServer.object("id", s.get("id"), "name", s.get("name"), "colour", s.get("colour")));
            colourMap.getAsJsonArray(StubServer.str(s, "meter_colour")).add(s.get("uniqueName"));
        }
        JsonObject meter = config.getAsJsonObject("meter").deepCopy();
        meter.add("section_color_map", colourMap);
        return StubServer.object("contents", contents, "ad_params", config.get("ad_params"), "pages", config.get("pages"),
                "default_meter_info", meter, "prompt_messages", config.get("prompt_messages"), "errors", new JsonArray());
    }

    /** The section's articles, newest first, fill its template's widgets in order; some fronts add the most read articles. */
    private Reply sectionFront(Request req, String id) {
        JsonObject section = null;
        for (JsonObject s : sections.values()) if (StubServer.str(s, "id").equals(id)) section = s;
        if (section == null) return failure(404, "No section with id " + id);
        String unique = StubServer.str(section, "uniqueName");
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject a : articles.values()) if (unique.equals(StubServer.str(a, "section"))) own.add(a);

        JsonArray widgets = new JsonArray();
        int next = 0;
        for (JsonElement w : config.getAsJsonObject("templates").getAsJsonArray(StubServer.str(section, "template"))) {
            int end = Math.min(own.size(), next + w.getAsJsonObject().get("count").getAsInt());
            widgets.add(widget(req, w.getAsJsonObject(), own.subList(next, end)));
            next = end;
        }
        if (section.get("most_popular").getAsBoolean()) {
            JsonObject w = config.getAsJsonObject("most_popular");
            List<JsonObject> popular = new ArrayList<>(articles.values());
            popular.sort(Comparator.comparing((JsonObject a) -> reads.getOrDefault(StubServer.str(a, "id"), 0)).reversed());
            widgets.add(widget(req, w, popular.subList(0, Math.min(popular.size(), w.get("count").getAsInt()))));
        }
        return ok("zone", StubServer.array(unique), "contents", widgets);
    }

    private JsonObject widget(Request req, JsonObject template, List<JsonObject> list) {
        JsonArray items = new JsonArray();
        for (JsonObject a : list) items.add(article(req, a));
        return StubServer.object("content_style", template.get("content_style"), "content_style_desc",
                template.get("content_style_desc"), "content_label", template.get("content_label"), "articles", items);
    }

    private Reply articles(Request req, String ids) {
        JsonObject contents = new JsonObject();
        for (String id : ids.split(",")) {
            JsonObject a = articles.get(id.trim());
            if (a == null) continue;
            contents.add(id.trim(), article(req, a));
            reads.merge(id.trim(), 1, Integer::sum);
        }
        if (contents.size() == 0) return failure(404, "No article found for " + ids);
        return ok("contents", contents);
    }

    /** Every word of the query must occur in the article's headline, deck, label, byline or body text. */
    private Reply search(Request req) {
        String query = req.query.get("search");
        if (query == null || query.trim().isEmpty()) return failure(400, "Missing search query");
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<String> found = new ArrayList<>();
        for (JsonObject a : articles.values()) {
            String text = (StubServer.str(a, "headline") + " " + StubServer.str(a, "deck") + " " + StubServer.str(a, "label") + " "
                    + StubServer.str(a, "byline") + " " + StubServer.str(a, "body").replaceAll("<[^>]*>", " ")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) all &= text.contains(w);
            if (all) found.add(StubServer.str(a, "id"));
        }
        int max = req.query.containsKey("max") ? Integer.parseInt(req.query.get("max")) : found.size();
        List<String> returned = found.subList(0, Math.min(max, found.size()));
        return ok("contents", StubServer.object("query", query, "actual_returned", returned.size(),
                "total_found", found.size(), "articles", returned));
    }

    /** The app's article shape, with URLs on this server; "fields" and "images" narrow it as the app asks. */
    private JsonObject article(Request req, JsonObject data) {
        String id = StubServer.str(data, "id");
        String base = req.base() + FILES;
        JsonObject section = sections.get(StubServer.str(data, "section"));
        JsonObject a = data.deepCopy();
        for (String key : new String[] {"section", "images", "video"}) a.remove(key);
        a.addProperty("colour", StubServer.str(section, "meter_colour"));
        a.addProperty("url", base + "story/" + id + ".html");
        JsonObject home = StubServer.object("name", section.get("name"), "uniqueName", section.get("uniqueName"));
        a.add("sections", StubServer.object("homeSection", home, "navSection", home,
                "zone", StubServer.array(StubServer.str(section, "uniqueName"))));

        String wanted = req.query.get("images");
        JsonObject images = new JsonObject();
        for (Map.Entry<String, JsonElement> size : config.getAsJsonObject("image_sizes").entrySet()) {
            if (wanted != null && !Arrays.asList(wanted.split(",")).contains(size.getKey())) continue;
            int width = size.getValue().getAsInt();
            JsonArray list = new JsonArray();
            JsonArray source = data.getAsJsonArray("images");
            for (int i = 0; i < source.size(); i++) {
                JsonObject image = source.get(i).getAsJsonObject().deepCopy();
                image.remove("colour");
                image.addProperty("url", base + "img/" + id + "/" + i + "/" + size.getKey() + ".png");
                image.addProperty("width", width);
                image.addProperty("height", width * 9 / 16);
                list.add(image);
            }
            images.add(size.getKey(), list);
        }
        a.add("images", images);
        JsonObject video = data.getAsJsonObject("video");
        if (video != null) {
            JsonObject v = video.deepCopy();
            v.addProperty("url", base + "video/" + id + ".mp4");
            JsonArray urls = new JsonArray();
            urls.add(v);
            a.add("PD_video_urls", urls);
            a.addProperty("reference_id", id);
        }
        String fields = req.query.get("fields");
        if (fields != null) {
            List<String> keep = Arrays.asList(fields.split(","));
            for (String key : OPTIONAL_FIELDS) if (!keep.contains(key)) a.remove(key);
        }
        return a;
    }

    private Reply file(Request req) {
        Matcher m;
        if ((m = IMAGE.matcher(req.path)).matches() && articles.containsKey(m.group(1))) {
            JsonArray images = articles.get(m.group(1)).getAsJsonArray("images");
            JsonElement width = config.getAsJsonObject("image_sizes").get(m.group(3));
            int index = Integer.parseInt(m.group(2));
            if (width == null || index >= images.size()) return Reply.notFound();
            String colour = StubServer.str(images.get(index).getAsJsonObject(), "colour");
            return new Reply(200, "image/png", png(colour, width.getAsInt(), width.getAsInt() * 9 / 16));
        }
        if ((m = VIDEO.matcher(req.path)).matches() && articles.containsKey(m.group(1))
                && articles.get(m.group(1)).has("video")) {
            // The body is one line of plain text, not a playable MP4 stream, even though the reply
            // is labelled video/mp4.
            return new Reply(200, "video/mp4", ("stand-in video " + m.group(1) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        if ((m = STORY.matcher(req.path)).matches() && articles.containsKey(m.group(1))) {
            JsonObject a = articles.get(m.group(1));
            String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escape(StubServer.str(a, "headline"))
                    + "</title></head><body><h1>" + escape(StubServer.str(a, "headline")) + "</h1>" + StubServer.str(a, "body")
                    + "</body></html>";
            return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return Reply.notFound();
    }

    private byte[] png(String colour, int width, int height) {
        return pngs.computeIfAbsent(colour + "/" + width, k -> {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(Integer.parseInt(colour, 16)).getRGB();
            for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    /** A content reply with status "200", no messages and the given members. */
    private static Reply ok(Object... pairs) {
        JsonObject o = StubServer.object("status", "200", "message", new JsonArray());
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], (JsonElement) pairs[i + 1]);
        return Reply.json(200, o);
    }

    private static Reply failure(int status, String message) {
        return Reply.json(status, StubServer.object("status", String.valueOf(status), "message", StubServer.array(message)));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
