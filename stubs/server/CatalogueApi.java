// Stands in for the catalogue side of the app's servers: the plan API on api.backend.example (plans,
// experts, search, exercise updates, status messages), the start page on m-api.app.example, the
// deep-link targets on m-api.example, the news feed on www.newsfeed.example and the image hosts.
// Everything is made from the data file stubs/server/catalogue.json and the request's parameters.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubServer.Req;
import stubs.server.StubServer.Resp;

final class CatalogueApi {

    private static final String NEWS = "https://www.newsfeed.example/";
    private static final String THEME = NEWS + "wp-content/themes/newsfeed/";
    private static final List<String> GOALS = Arrays.asList("muscle_building", "increase_fitness", "weight_loss", "body_toning");
    private static final Pattern SCALED_IMAGE = Pattern.compile(".*-(\\d+|-)x(\\d+|-)\\.(png|jpg|jpeg)$");

    private final JsonObject catalogue;
    private final Map<Integer, JsonObject> exercises = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> experts = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> plans = new LinkedHashMap<>();

    CatalogueApi(Path file) throws IOException {
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        index(catalogue.getAsJsonArray("exercises"), exercises);
        index(catalogue.getAsJsonArray("experts"), experts);
        index(catalogue.getAsJsonArray("plans"), plans);
    }

    private static void index(JsonArray array, Map<Integer, JsonObject> into) {
        for (JsonElement element : array) {
            into.put(element.getAsJsonObject().get("id").getAsInt(), element.getAsJsonObject());
        }
    }

    // ---------------------------------------------------------------- api.backend.example/api

    Resp api(Req req) throws IOException {
        List<String> seg = req.segments("/api");
        if (seg.isEmpty()) {
            return Resp.error(404, "Not found");
        }
        if (!req.method.equals("GET")) {
            return Resp.error(405, "Method not allowed");
        }
        switch (seg.get(0)) {
            case "plans":
                if (seg.size() == 1) {
                    return planList(req, null);
                }
                Integer planId = toInt(seg.get(1));
                JsonObject plan = planId == null ? null : plans.get(planId);
                if (plan == null || !isVisible(plan)) {
                    return Resp.error(404, "Plan not found");
                }
                if (seg.size() == 2) {
                    return Resp.data(200, planJson(plan, req.intParam("depth", 1)));
                }
                if (seg.size() == 3 && seg.get(2).equals("recommended")) {
                    return recommended(req, plan);
                }
                return Resp.error(404, "Not found");
            case "experts":
                if (seg.size() == 1) {
                    return expertList(req, null);
                }
                Integer expertId = toInt(seg.get(1));
                JsonObject expert = expertId == null ? null : experts.get(expertId);
                return expert == null || seg.size() > 2 ? Resp.error(404, "Expert not found") : Resp.data(200, expertJson(expert));
            case "search":
                String q = req.param("q") == null ? "" : req.param("q");
                if (seg.size() == 2 && seg.get(1).equals("plans")) {
                    return planList(req, q);
                }
                if (seg.size() == 2 && seg.get(1).equals("experts")) {
                    return expertList(req, q);
                }
                return Resp.error(404, "Not found");
            case "exercises":
                return exerciseUpdates(req);
            case "status":
                return status(req);
            default:
                return Resp.error(404, "Not found");
        }
    }

    /** Published, visible plans filtered by the query's parameters (and search text), sorted and paged. */
    private Resp planList(Req req, String searchText) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject plan : plans.values()) {
            if (isVisible(plan) && isPublished(plan) && matchesFilters(plan, req)
                    && (searchText == null || matchesText(planText(plan), searchText))) {
                found.add(plan);
            }
        }
        return page(req, found, p -> planJson(p, req.intParam("depth", 1)));
    }

    private boolean matchesFilters(JsonObject plan, Req req) {
        if (!genderMatches(plan, req.param("gender"))) {
            return false;
        }
        String author = req.param("author_id");
        if (author != null && !author.equals(str(plan, "author_id"))) {
            return false;
        }
        String goal = req.param("goal");
        if (goal != null && !goal.equalsIgnoreCase(str(plan, "goal"))) {
            return false;
        }
        if (!inList(req.list("fitness_level"), str(plan, "fitness_level"))
                || !inList(req.list("training_frequency"), str(plan, "training_frequency"))
                || !inList(req.list("plan_type"), str(plan, "plan_type"))
                || !inList(req.list("recommended_duration"), str(plan, "recommended_duration"))) {
            return false;
        }
        List<String> focus = req.list("training_focus");
        if (!focus.isEmpty()) {
            boolean any = false;
            for (String f : strings(plan.getAsJsonArray("training_focus"))) {
                any |= focus.contains(f);
            }
            return any;
        }
        return true;
    }

    /** Other plans sharing the plan's goal, fitness level or frequency, the closest first. */
    private Resp recommended(Req req, JsonObject plan) {
        String[] keys = {"goal", "fitness_level", "training_frequency"};
        List<JsonObject> found = new ArrayList<>();
        Map<JsonObject, Integer> score = new LinkedHashMap<>();
        for (JsonObject other : plans.values()) {
            if (other == plan || !isVisible(other) || !isPublished(other)) {
                continue;
            }
            int s = 0;
            for (String key : keys) {
                String wanted = req.param(key) != null ? req.param(key) : str(plan, key);
                if (wanted != null && wanted.equalsIgnoreCase(str(other, key))) {
                    s++;
                }
            }
            if (s > 0) {
                score.put(other, s);
                found.add(other);
            }
        }
        found.sort(Comparator.comparing((JsonObject p) -> -score.get(p))
                .thenComparing(Comparator.comparing((JsonObject p) -> str(p, "publication_date")).reversed()));
        return page(req, found, p -> planJson(p, req.intParam("depth", 1)));
    }

    private Resp expertList(Req req, String searchText) {
        List<JsonObject> found = new ArrayList<>();
        String goal = req.param("goals");
        for (JsonObject expert : experts.values()) {
            if ((goal == null || strings(expert.getAsJsonArray("goals")).contains(goal))
                    && (searchText == null || matchesText(expertText(expert), searchText))) {
                found.add(expert);
            }
        }
        return page(req, found, this::expertJson);
    }

    /** Sorts by sortby/sortorder, cuts offset/limit and answers {"data": [...], "maxResult": total}. */
    private Resp page(Req req, List<JsonObject> found, Function<JsonObject, JsonObject> render) {
        String sortBy = req.param("sortby");
        if (sortBy != null) {
            Comparator<JsonObject> bySortField = Comparator.comparing((JsonObject o) -> sortKey(o, sortBy));
            found.sort("asc".equalsIgnoreCase(req.param("sortorder")) ? bySortField : bySortField.reversed());
        }
        int offset = Math.max(0, req.intParam("offset", 0));
        int limit = req.intParam("limit", -1);
        int end = limit > 0 ? Math.min(found.size(), offset + limit) : found.size();
        JsonArray data = new JsonArray();
        for (int i = offset; i < end; i++) {
            data.add(render.apply(found.get(i)));
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("maxResult", found.size());
        return Resp.json(200, out);
    }

    /** Numbers sort as numbers, everything else as text; a missing field sorts first. */
    private static String sortKey(JsonObject o, String field) {
        JsonElement e = o.get(field);
        if (e == null || !e.isJsonPrimitive()) {
            return "";
        }
        if (e.getAsJsonPrimitive().isNumber()) {
            return String.format(Locale.ROOT, "%020.4f", e.getAsDouble());
        }
        return e.getAsString().toLowerCase(Locale.ROOT);
    }

    /** Exercises changed after the updateDate parameter, in the stored-exercise form (all when it is missing). */
    private Resp exerciseUpdates(Req req) {
        Date since = null;
        String updateDate = req.param("updateDate");
        if (updateDate != null) {
            // The app sends the date unencoded, so its "+" arrives as a space.
            since = parseIsoDate(updateDate.replace(' ', '+'));
        }
        JsonArray data = new JsonArray();
        for (JsonObject exercise : exercises.values()) {
            Date changed = parseIsoDate(str(exercise, "update_date"));
            if (since == null || (changed != null && changed.after(since))) {
                data.add(exercise.deepCopy());
            }
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("maxResult", data.size());
        return Resp.json(200, out);
    }

    /** The same pattern DateUtil.parseIsoDate uses. */
    private static Date parseIsoDate(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+'SSSS", Locale.ROOT).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Messages for the asking client: update messages only when they bring a newer version than
     * client_version, info and block messages always. Those of StubServer.MESSAGES_FILE come after
     * the catalogue's.
     */
    private Resp status(Req req) throws IOException {
        String client = req.param("client");
        String version = req.param("client_version");
        JsonArray messages = catalogue.getAsJsonArray("messages").deepCopy();
        if (Files.exists(StubServer.MESSAGES_FILE)) {
            messages.addAll(JsonParser.parseString(new String(Files.readAllBytes(StubServer.MESSAGES_FILE), StandardCharsets.UTF_8)).getAsJsonArray());
        }
        JsonArray data = new JsonArray();
        for (JsonElement element : messages) {
            JsonObject message = element.getAsJsonObject().deepCopy();
            String forClient = str(message, "client");
            if (forClient != null && client != null && !forClient.equals(client)) {
                continue;
            }
            String type = str(message, "type");
            if (("uforc".equals(type) || "usoft".equals(type))
                    && compareVersions(str(message, "client_version"), version) <= 0) {
                continue;
            }
            message.remove("client");
            data.add(message);
        }
        return Resp.data(200, data);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- m-api.app.example/api/homepage

    /**
     * The start page of the catalogue's "homepage" section for the asking gender. status=STATUS_DRAFT
     * also shows plans that are still drafts.
     */
    Resp homepage(Req req) {
        if (!req.path.equals("/api/homepage")) {
            return Resp.error(404, "Not found");
        }
        boolean draft = "STATUS_DRAFT".equals(req.param("status"));
        String gender = req.param("gender");
        Predicate<JsonObject> shown = p -> isVisible(p) && (draft || isPublished(p)) && genderMatches(p, gender);
        JsonObject config = catalogue.getAsJsonObject("homepage");

        JsonObject featured = new JsonObject();
        featured.add("elements", features(config.getAsJsonArray("featured"), shown));

        JsonArray modules = new JsonArray();
        int pos = 1;
        for (JsonElement element : config.getAsJsonArray("modules")) {
            JsonObject module = element.getAsJsonObject();
            String type = str(module, "type");
            int count = module.has("count") ? module.get("count").getAsInt() : 3;
            JsonObject out = new JsonObject();
            out.addProperty("pos", pos++);
            out.addProperty("title", str(module, "title"));
            out.addProperty("type", type);
            addIfPresent(out, "image", module.get("image"));
            if ("TYPE_NEW_PLANS".equals(type)) {
                JsonArray newest = new JsonArray();
                for (JsonObject plan : newest(plans.values(), shown, count)) {
                    newest.add(planJson(plan, 1));
                }
                out.add("plans", newest);
            } else if ("TYPE_NEW_EXPERTS".equals(type)) {
                JsonArray newest = new JsonArray();
                for (JsonObject expert : newest(experts.values(), e -> true, count)) {
                    newest.add(expertJson(expert));
                }
                out.add("experts", newest);
            } else if (module.has("elements")) {
                out.add("elements", features(module.getAsJsonArray("elements"), shown));
            }
            modules.add(out);
        }

        JsonObject page = new JsonObject();
        page.add("featured", featured);
        page.add("modules", modules);
        return Resp.data(200, page);
    }

    /** Feature elements of plan, expert or link entries; plans the asker may not see are left out. */
    private JsonArray features(JsonArray entries, Predicate<JsonObject> shown) {
        JsonArray out = new JsonArray();
        int pos = 1;
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject feature = new JsonObject();
            if (entry.has("plan")) {
                JsonObject plan = plans.get(entry.get("plan").getAsInt());
                if (plan == null || !shown.test(plan)) {
                    continue;
                }
                feature.addProperty("title", str(plan, "title"));
                addIfPresent(feature, "image", plan.get("detail_image"));
                feature.addProperty("type", "DATA_TYPE_PLAN");
                feature.add("plan", planJson(plan, 1));
            } else if (entry.has("expert")) {
                JsonObject expert = experts.get(entry.get("expert").getAsInt());
                if (expert == null) {
                    continue;
                }
                feature.addProperty("title", str(expert, "fname") + " " + str(expert, "lname"));
                addIfPresent(feature, "image", expert.get("detail_image"));
                feature.addProperty("type", "DATA_TYPE_EXPERT");
                feature.add("expert", expertJson(expert));
            } else {
                feature.addProperty("title", str(entry, "title"));
                addIfPresent(feature, "image", entry.get("image"));
                feature.addProperty("type", "DATA_TYPE_LINK");
                feature.addProperty("link", str(entry, "link"));
            }
            feature.addProperty("pos", pos++);
            out.add(feature);
        }
        return out;
    }

    private static List<JsonObject> newest(Iterable<JsonObject> all, Predicate<JsonObject> shown, int count) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : all) {
            if (shown.test(o)) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparing((JsonObject o) -> sortKey(o, "publication_date")).reversed());
        return list.subList(0, Math.min(count, list.size()));
    }

    // ---------------------------------------------------------------- m-api.example/api/dl/...

    /**
     * The target of a deep link, from its path: plan/{id}, expert/{id}, experts/{goal},
     * plans[/{filter}/{value,value}...], startpage, entwurf-startseite, plan-create, body-analysis.
     */
    Resp deepLink(Req req) {
        List<String> seg = req.segments("/api/dl");
        if (seg.isEmpty()) {
            return Resp.error(404, "Unknown deep link");
        }
        JsonObject data = new JsonObject();
        String area = seg.get(0);
        Integer id = seg.size() == 2 ? toInt(seg.get(1)) : null;
        if (area.equals("plan") || (area.equals("plans") && id != null)) {
            JsonObject plan = id == null ? null : plans.get(id);
            if (plan == null || !isVisible(plan)) {
                return Resp.error(404, "Unknown plan");
            }
            data.addProperty("action", "ACTION_PLAN");
            data.add("plan", planJson(plan, 1));
        } else if (area.equals("expert") || (area.equals("experts") && id != null)) {
            JsonObject expert = id == null ? null : experts.get(id);
            if (expert == null) {
                return Resp.error(404, "Unknown expert");
            }
            data.addProperty("action", "ACTION_EXPERT");
            data.add("expert", expertJson(expert));
        } else if (area.equals("experts") && seg.size() == 2 && GOALS.contains(seg.get(1))) {
            JsonObject filters = new JsonObject();
            JsonArray goals = new JsonArray();
            goals.add(seg.get(1));
            filters.add("goals", goals);
            data.addProperty("action", "ACTION_EXPERTS");
            data.add("filters", filters);
        } else if (area.equals("plans") && seg.size() % 2 == 1) {
            JsonObject filters = new JsonObject();
            for (int i = 1; i + 1 < seg.size(); i += 2) {
                String key = seg.get(i).equals("goal") ? "goals" : seg.get(i);
                if (!Arrays.asList("goals", "fitness_level", "plan_type", "recommended_duration", "training_frequency").contains(key)) {
                    return Resp.error(404, "Unknown plan filter " + key);
                }
                JsonArray values = new JsonArray();
                for (String value : seg.get(i + 1).split("[,|]")) {
                    Integer number = toInt(value);
                    if (key.equals("recommended_duration") && number != null) {
                        values.add(number);
                    } else {
                        values.add(value);
                    }
                }
                filters.add(key, values);
            }
            data.addProperty("action", "ACTION_PLANS");
            data.add("filters", filters);
        } else if (seg.size() == 1 && area.equals("startpage")) {
            data.addProperty("action", "ACTION_STARTPAGE");
        } else if (seg.size() == 1 && area.equals("entwurf-startseite")) {
            data.addProperty("action", "ACTION_STARTPAGE");
            data.addProperty("deeplink", "entwurf-startseite");
        } else if (seg.size() == 1 && area.equals("plan-create")) {
            data.addProperty("action", "ACTION_PLAN_CREATE");
        } else if (seg.size() == 1 && area.equals("body-analysis")) {
            data.addProperty("action", "ACTION_BODY_ANALYSIS");
        } else {
            return Resp.error(404, "Unknown deep link");
        }
        return Resp.data(200, data);
    }

    // ---------------------------------------------------------------- www.newsfeed.example

    /**
     * The news page for the reader's X-User-Type (m, f, all), its articles under news/{slug}/ and the
     * theme and upload files they name.
     */
    Resp news(Req req) {
        String path = req.path;
        String userType = req.header("X-User-Type");
        if (path.equals("/")) {
            StringBuilder items = new StringBuilder();
            for (JsonElement element : catalogue.getAsJsonArray("news")) {
                JsonObject article = element.getAsJsonObject();
                if (!genderMatches(article, userType)) {
                    continue;
                }
                items.append("<article><a href=\"").append(NEWS).append("news/").append(str(article, "slug")).append("/\">")
                        .append("<img src=\"").append(NEWS).append(str(article, "image")).append("\" alt=\"\">")
                        .append("<h2>").append(escape(str(article, "title"))).append("</h2></a>")
                        .append("<p>").append(escape(str(article, "date"))).append("</p></article>\n");
            }
            return Resp.text(200, "text/html; charset=utf-8", htmlPage("News", items.toString()));
        }
        Matcher articlePath = Pattern.compile("/news/([-a-z0-9]+)/?").matcher(path);
        if (articlePath.matches()) {
            for (JsonElement element : catalogue.getAsJsonArray("news")) {
                JsonObject article = element.getAsJsonObject();
                if (articlePath.group(1).equals(str(article, "slug"))) {
                    String body = "<article><img src=\"" + NEWS + str(article, "image") + "\" alt=\"\"><p>"
                            + escape(str(article, "date")) + "</p><p>" + escape(str(article, "body"))
                            + "</p></article>\n<p><a href=\"" + NEWS + "\">All news</a></p>";
                    return Resp.text(200, "text/html; charset=utf-8", htmlPage(str(article, "title"), body));
                }
            }
            return Resp.text(404, "text/html; charset=utf-8", htmlPage("Not found", "<p>No such article.</p>"));
        }
        if (path.startsWith("/wp-content/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                return image(req);
            }
            if (name.endsWith(".svg")) {
                return Resp.text(200, "image/svg+xml", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"24\" height=\"24\">"
                        + "<title>" + escape(name) + "</title><circle cx=\"12\" cy=\"12\" r=\"10\" fill=\"#888\"/></svg>");
            }
            if (name.endsWith(".gif")) {
                return new Resp(200, "image/gif", gif());
            }
            if (name.endsWith(".woff")) {
                return new Resp(200, "font/woff", woff());
            }
            if (name.endsWith(".css")) {
                return Resp.text(200, "text/css", "body{font-family:'Open Sans',sans-serif;margin:0 16px}"
                        + "article{border-bottom:1px solid #ddd;padding:8px 0}img{max-width:100%}");
            }
        }
        return Resp.text(404, "text/html; charset=utf-8", htmlPage("Not found", "<p>Not found.</p>"));
    }

    private static String htmlPage(String title, String body) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(escape(title)).append("</title>\n<link rel=\"stylesheet\" href=\"").append(THEME).append("style.css\">\n");
        for (String asset : Arrays.asList("assets/icons/video.svg", "assets/icons/search.svg", "assets/icons/left.svg",
                "assets/icons/right.svg", "ajax-loader.gif", "fonts/OpenSans-Regular-webfont.woff")) {
            html.append("<link rel=\"preload\" href=\"").append(THEME).append(asset).append("\">\n");
        }
        return html.append("</head><body><h1>").append(escape(title)).append("</h1>\n").append(body)
                .append("\n</body></html>\n").toString();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 1x1 grey GIF. */
    private static byte[] gif() {
        return new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                (byte) 0x88, (byte) 0x88, (byte) 0x88, 0, 0, 0,
                ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};
    }

    /** A WOFF file with no tables: the 44-byte header only. */
    private static byte[] woff() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // signature, flavor, length, numTables + reserved, totalSfntSize, major + minor version,
        // metaOffset, metaLength, metaOrigLength, privOffset, privLength
        for (int field : new int[]{0x774F4646, 0x00010000, 44, 0, 12, 0x00010000, 0, 0, 0, 0, 0}) {
            StubServer.writeInt(out, field);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- image hosts

    /**
     * A placeholder PNG for any .png/.jpg/.jpeg link; a scaled link such as "x-300x-.jpg" or
     * "x-300x200.png" gets that size.
     */
    Resp image(Req req) {
        String path = req.path.toLowerCase(Locale.ROOT);
        if (!(path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg"))) {
            return Resp.error(404, "Not found");
        }
        int width = 64;
        int height = 48;
        Matcher scaled = SCALED_IMAGE.matcher(path);
        if (scaled.matches()) {
            Integer w = toInt(scaled.group(1));
            Integer h = toInt(scaled.group(2));
            width = w != null ? w : (h != null ? h * 4 / 3 : width);
            height = h != null ? h : width * 3 / 4;
        }
        width = Math.max(1, Math.min(width, 640));
        height = Math.max(1, Math.min(height, 640));
        return new Resp(200, "image/png", StubServer.png(width, height)).header("Cache-Control", "max-age=86400");
    }

    // ---------------------------------------------------------------- rendering

    /**
     * A plan as TrainingPlanParser reads it, cut to the depth asked for: 1 the plan, 2 with days,
     * 3 with trainings, 4 with exercise containers, 5 with exercises, 6 with their sets.
     */
    private JsonObject planJson(JsonObject plan, int depth) {
        JsonObject out = plan.deepCopy();
        out.remove("status");
        JsonElement authorId = out.remove("author_id");
        if (authorId != null && experts.containsKey(authorId.getAsInt())) {
            out.add("author", expertJson(experts.get(authorId.getAsInt())));
        }
        if (depth < 2) {
            out.remove("days");
            return out;
        }
        for (JsonObject day : objects(out.getAsJsonArray("days"))) {
            int exerciseCount = 0;
            for (JsonObject training : objects(day.getAsJsonArray("trainings"))) {
                for (JsonObject container : objects(training.getAsJsonArray("containers"))) {
                    for (JsonObject exercise : objects(container.getAsJsonArray("exercises"))) {
                        exerciseCount++;
                        JsonElement exerciseId = exercise.remove("exercise_id");
                        if (exerciseId != null && exercises.containsKey(exerciseId.getAsInt())) {
                            exercise.add("exercise", exercises.get(exerciseId.getAsInt()).deepCopy());
                        }
                        if (depth < 6) {
                            exercise.remove("sets");
                        }
                    }
                    if (depth < 5) {
                        container.remove("exercises");
                    }
                }
                if (depth < 4) {
                    training.remove("containers");
                }
            }
            day.addProperty("exercise_count", exerciseCount);
            if (depth < 3) {
                day.remove("trainings");
            }
        }
        return out;
    }

    /** An expert as ExpertParser reads it, with the number of published plans per goal (ExpertListAdapter's keys). */
    private JsonObject expertJson(JsonObject expert) {
        JsonObject out = expert.deepCopy();
        JsonObject counts = new JsonObject();
        for (String goal : GOALS) {
            counts.addProperty(goal, 0);
        }
        int total = 0;
        for (JsonObject plan : plans.values()) {
            if (isVisible(plan) && isPublished(plan) && String.valueOf(expert.get("id").getAsInt()).equals(str(plan, "author_id"))) {
                String goal = str(plan, "goal");
                counts.addProperty(goal, counts.has(goal) ? counts.get(goal).getAsInt() + 1 : 1);
                total++;
            }
        }
        counts.addProperty("total", total);
        out.add("plans_from_expert", counts);
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private static void addIfPresent(JsonObject o, String key, JsonElement value) {
        if (value != null && !value.isJsonNull()) {
            o.add(key, value);
        }
    }

    private static boolean isVisible(JsonObject o) {
        return !o.has("visibility") || o.get("visibility").getAsBoolean();
    }

    private static boolean isPublished(JsonObject o) {
        return !"draft".equals(str(o, "status"));
    }

    /** m or f asks for that gender's items and those for all; anything else asks for everything. */
    private static boolean genderMatches(JsonObject o, String gender) {
        if (!"m".equals(gender) && !"f".equals(gender)) {
            return true;
        }
        String own = str(o, "gender");
        return own == null || own.equals(gender) || own.equals("all");
    }

    private static boolean inList(List<String> wanted, String value) {
        if (wanted.isEmpty()) {
            return true;
        }
        for (String w : wanted) {
            if (w.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /** Every word of the search text must occur in the item's text, ignoring case ("_" counts as a space). */
    private static boolean matchesText(String text, String search) {
        String haystack = text.toLowerCase(Locale.ROOT).replace('_', ' ');
        for (String word : search.toLowerCase(Locale.ROOT).replace('_', ' ').trim().split("\\s+")) {
            if (!haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private String planText(JsonObject plan) {
        StringBuilder text = new StringBuilder();
        for (String key : Arrays.asList("title", "description", "explanatory_text", "goal", "plan_type")) {
            text.append(' ').append(str(plan, key));
        }
        text.append(' ').append(String.join(" ", strings(plan.getAsJsonArray("training_focus"))));
        for (JsonObject day : objects(plan.getAsJsonArray("days"))) {
            text.append(' ').append(str(day, "title"));
            for (JsonObject training : objects(day.getAsJsonArray("trainings"))) {
                for (JsonObject container : objects(training.getAsJsonArray("containers"))) {
                    for (JsonObject exercise : objects(container.getAsJsonArray("exercises"))) {
                        Integer exerciseId = toInt(str(exercise, "exercise_id"));
                        if (exerciseId != null && exercises.containsKey(exerciseId)) {
                            text.append(' ').append(str(exercises.get(exerciseId), "title"));
                        }
                    }
                }
            }
        }
        String author = str(plan, "author_id");
        if (author != null && experts.containsKey(Integer.parseInt(author))) {
            text.append(' ').append(expertText(experts.get(Integer.parseInt(author))));
        }
        return text.toString();
    }

    private static String expertText(JsonObject expert) {
        StringBuilder text = new StringBuilder();
        for (String key : Arrays.asList("fname", "lname", "description", "expertism", "education")) {
            text.append(' ').append(str(expert, key));
        }
        text.append(' ').append(String.join(" ", strings(expert.getAsJsonArray("goals"))));
        return text.toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static Integer toInt(String s) {
        try {
            return Integer.valueOf(s);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
