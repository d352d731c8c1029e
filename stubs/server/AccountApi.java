// Stands in for the account side of the app's servers: registration, login, logout and the current
// user's profile on u-api.example, token renewal on api.training-app.example, subscriptions with the
// trial (evaluation) and payment validation on u-api.example, and backups with their files on
// u-api.app.example. Users, tokens, subscriptions and backups are kept in memory while it runs.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubServer.Req;
import stubs.server.StubServer.Resp;

final class AccountApi {

    // The ApiError codes the app knows.
    private static final int EMAIL_ALREADY_EXIST = 100;
    private static final int EMAIL_INVALID = 111;
    private static final int MALFORMED_BODY = 1006;
    private static final int USER_TOO_YOUNG = 1007;
    private static final int BAD_CREDENTIALS = 1009;
    private static final int TERMS_NOT_ACCEPTED = 1002;
    private static final int AUTH_TOKEN_INVALID = 9996;
    private static final int EVALUATION_NOT_ACTIVE = 9000;

    static final String EVALUATION_PRODUCT = "com.gardaria.fitness_planer.iap.evaluation";
    private static final long EVALUATION_DAYS = 7;
    private static final long TOKEN_LIFETIME = TimeUnit.DAYS.toMillis(30);
    private static final int MINIMUM_AGE = 16;

    private static final class User {
        int id;
        String email;
        String password;
        JsonObject profile = new JsonObject(); // first_name, last_name, gender, birthday, height, newsletter_requested, agb_*
        String trackingId;
        boolean evaluationUsed;
        List<Subscription> subscriptions = new ArrayList<>();
    }

    private static final class Subscription {
        String product;
        long expires;
        String status;
    }

    private static final class Session {
        int userId;
        long expires;
    }

    private static final class Backup {
        int id;
        int userId;
        String status = "PROCESSING";
        long start;
        long end;
        JsonObject content;
        Map<String, byte[]> files = new LinkedHashMap<>();
    }

    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Integer, Backup> backups = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The app sends its token only to api.training-app.example; other calls act for the latest session. */
    private String latestToken;
    private int nextUserId = 1;
    private int nextBackupId = 1;

    synchronized Resp handle(Req req) {
        List<String> seg = req.segments("/api/app");
        String route = req.method + " " + String.join("/", seg);
        if (req.host.equals("api.training-app.example")) {
            return route.equals("GET refresh") ? refresh(req) : Resp.error(404, "Not found");
        }
        if (req.host.equals("u-api.app.example")) {
            return backups(req, seg);
        }
        switch (route) {
            case "POST register":
                return register(req);
            case "POST login":
                return login(req);
            case "GET logout":
                return logout(req);
            default:
                break;
        }
        User user = currentUser(req);
        if (user == null) {
            return Resp.error(401, AUTH_TOKEN_INVALID);
        }
        switch (route) {
            case "GET users/current":
                return Resp.data(200, profile(user));
            case "PUT users/current":
                return updateProfile(req, user);
            case "PATCH users/current":
                return patchProfile(req, user);
            case "PATCH users/current/tracking":
                return updateTracking(req, user);
            case "PUT users/current/change-password":
                return changePassword(req, user);
            case "GET subscriptions":
                return Resp.data(200, subscriptions(user));
            case "POST subscriptions/validate/evaluation":
                return startEvaluation(user);
            case "POST subscriptions/validate/payment":
                return validatePayment(req);
            default:
                return Resp.error(404, "Not found");
        }
    }

    // ---------------------------------------------------------------- sessions

    private String issueToken(User user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder("Bearer ");
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        Session session = new Session();
        session.userId = user.id;
        session.expires = System.currentTimeMillis() + TOKEN_LIFETIME;
        sessions.put(token.toString(), session);
        latestToken = token.toString();
        return latestToken;
    }

    /** The token the request sends, else the latest session's token; null when that is no valid token. */
    private String sessionToken(Req req) {
        String token = req.header("Authorization");
        if (token == null || token.isEmpty()) {
            token = latestToken;
        }
        Session session = token == null ? null : sessions.get(token);
        if (session == null || session.expires < System.currentTimeMillis()) {
            return null;
        }
        return token;
    }

    private User currentUser(Req req) {
        String token = sessionToken(req);
        return token == null ? null : users.get(sessions.get(token).userId);
    }

    private void endSession(String token) {
        sessions.remove(token);
        if (token.equals(latestToken)) {
            latestToken = null;
        }
    }

    /** Renews a valid token sent in the Authorization header: the new one comes back in that header. */
    private Resp refresh(Req req) {
        String token = req.header("Authorization");
        Session session = token == null ? null : sessions.get(token);
        if (session == null || session.expires < System.currentTimeMillis()) {
            return Resp.error(401, AUTH_TOKEN_INVALID);
        }
        endSession(token);
        String renewed = issueToken(users.get(session.userId));
        JsonObject data = new JsonObject();
        data.addProperty("expires_in", TOKEN_LIFETIME / 1000);
        return Resp.data(200, data).header("Authorization", renewed);
    }

    // ---------------------------------------------------------------- account

    private Resp register(Req req) {
        JsonObject body = req.json();
        if (body == null) {
            return Resp.error(400, MALFORMED_BODY);
        }
        String email = text(body, "email");
        String password = text(body, "password");
        if (email == null || !email.toLowerCase(Locale.ROOT).matches("[a-z0-9._%+-]+@[a-z0-9.-]+\\.[a-z]{2,}")) {
            return Resp.error(401, EMAIL_INVALID);
        }
        if (usersByEmail.containsKey(email.toLowerCase(Locale.ROOT))) {
            return Resp.error(401, EMAIL_ALREADY_EXIST);
        }
        if (password == null || password.isEmpty()) {
            return Resp.error(401, MALFORMED_BODY);
        }
        if (!body.has("agb_accepted") || body.get("agb_accepted").getAsInt() != 1) {
            return Resp.error(401, TERMS_NOT_ACCEPTED);
        }
        String birthday = text(body, "birthday");
        if (birthday != null && !birthday.isEmpty()) {
            try {
                if (LocalDate.parse(birthday).plusYears(MINIMUM_AGE).isAfter(LocalDate.now())) {
                    return Resp.error(401, USER_TOO_YOUNG);
                }
            } catch (DateTimeParseException e) {
                return Resp.error(400, MALFORMED_BODY);
            }
        }
        User user = new User();
        user.id = nextUserId++;
        user.email = email;
        user.password = password;
        user.trackingId = text(body, "kochava_device_id");
        applyProfile(user, body);
        user.profile.addProperty("agb_accepted", 1);
        copy(body, user.profile, "agb_accepted_app_version");
        usersByEmail.put(email.toLowerCase(Locale.ROOT), user);
        users.put(user.id, user);
        return Resp.data(201, profile(user));
    }

    private Resp login(Req req) {
        JsonObject body = req.json();
        String email = body == null ? null : text(body, "email");
        String password = body == null ? null : text(body, "password");
        if (email == null || password == null) {
            return Resp.error(400, MALFORMED_BODY);
        }
        User user = usersByEmail.get(email.toLowerCase(Locale.ROOT));
        if (user == null || !user.password.equals(password)) {
            return Resp.error(401, BAD_CREDENTIALS);
        }
        if (text(body, "kochava_device_id") != null) {
            user.trackingId = text(body, "kochava_device_id");
        }
        String token = issueToken(user);
        return Resp.data(200, profile(user)).header("Authorization", token);
    }

    private Resp logout(Req req) {
        String token = sessionToken(req);
        if (token == null) {
            return Resp.error(401, AUTH_TOKEN_INVALID);
        }
        endSession(token);
        return Resp.data(200, new JsonObject());
    }

    /** PUT: the whole profile as UserProfilePayloads.toPayload writes it. */
    private Resp updateProfile(Req req, User user) {
        JsonObject body = req.json();
        if (body == null) {
            return Resp.error(400, MALFORMED_BODY);
        }
        String email = text(body, "email");
        if (email != null && !email.equalsIgnoreCase(user.email)) {
            if (!email.toLowerCase(Locale.ROOT).matches("[a-z0-9._%+-]+@[a-z0-9.-]+\\.[a-z]{2,}")) {
                return Resp.error(401, EMAIL_INVALID);
            }
            if (usersByEmail.containsKey(email.toLowerCase(Locale.ROOT))) {
                return Resp.error(401, EMAIL_ALREADY_EXIST);
            }
            usersByEmail.remove(user.email.toLowerCase(Locale.ROOT));
            user.email = email;
            usersByEmail.put(email.toLowerCase(Locale.ROOT), user);
        }
        applyProfile(user, body);
        return Resp.data(200, profile(user));
    }

    /** PATCH: only the newsletter choice and the accepted terms version. */
    private Resp patchProfile(Req req, User user) {
        JsonObject body = req.json();
        if (body == null) {
            return Resp.error(400, MALFORMED_BODY);
        }
        copy(body, user.profile, "newsletter_requested");
        if (body.has("agb_accepted_app_version")) {
            copy(body, user.profile, "agb_accepted_app_version");
            user.profile.addProperty("agb_accepted", 1);
        }
        return Resp.data(200, profile(user));
    }

    private Resp updateTracking(Req req, User user) {
        JsonObject body = req.json();
        if (body == null || text(body, "kochava_device_id") == null) {
            return Resp.error(400, MALFORMED_BODY);
        }
        user.trackingId = text(body, "kochava_device_id");
        return Resp.data(200, new JsonObject());
    }

    private Resp changePassword(Req req, User user) {
        JsonObject body = req.json();
        String password = body == null ? null : text(body, "password");
        if (password == null || password.isEmpty() || !password.equals(text(body, "confirm_password"))) {
            return Resp.error(400, MALFORMED_BODY);
        }
        if (!user.password.equals(text(body, "old_password"))) {
            return Resp.error(401, BAD_CREDENTIALS);
        }
        user.password = password;
        return Resp.data(200, new JsonObject());
    }

    private static void applyProfile(User user, JsonObject body) {
        for (String key : new String[]{"first_name", "last_name", "gender", "birthday", "height", "newsletter_requested"}) {
            copy(body, user.profile, key);
        }
    }

    /** The profile as UserProfilePayloads.applyPayload reads it. */
    private JsonObject profile(User user) {
        JsonObject out = user.profile.deepCopy();
        out.addProperty("id", user.id);
        out.addProperty("email", user.email);
        if (out.has("birthday") && out.get("birthday").getAsString().isEmpty()) {
            out.remove("birthday");
        }
        out.add("subscriptions", subscriptions(user).get("subscriptions"));
        return out;
    }

    // ---------------------------------------------------------------- subscriptions

    /**
     * {"subscriptions": [{product, expirationDateTime, status}]}. No checksum is sent: the app's
     * checksum needs a secret this stand-in does not have, so the app keeps treating the list as
     * unconfirmed.
     */
    private JsonObject subscriptions(User user) {
        SimpleDateFormat zulu = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        zulu.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray list = new JsonArray();
        for (Subscription s : user.subscriptions) {
            if (s.expires < System.currentTimeMillis()) {
                s.status = "expired";
            }
            JsonObject o = new JsonObject();
            o.addProperty("product", s.product);
            o.addProperty("expirationDateTime", zulu.format(new Date(s.expires)));
            o.addProperty("status", s.status);
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("subscriptions", list);
        return out;
    }

    /** The trial: once per user, for EVALUATION_DAYS days. */
    private Resp startEvaluation(User user) {
        if (user.evaluationUsed) {
            return Resp.error(401, EVALUATION_NOT_ACTIVE);
        }
        user.evaluationUsed = true;
        Subscription trial = new Subscription();
        trial.product = EVALUATION_PRODUCT;
        trial.expires = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(EVALUATION_DAYS);
        trial.status = "active";
        user.subscriptions.add(trial);
        JsonObject data = new JsonObject();
        data.addProperty("isValid", true);
        return Resp.data(200, data);
    }

    /**
     * Store receipts are refused: this stand-in can check no store signature, and the billing
     * stand-in never makes a purchase, so no receipt names one it knows.
     */
    private Resp validatePayment(Req req) {
        JsonObject body = req.json();
        if (body == null || text(body, "store") == null || text(body, "receipt") == null) {
            return Resp.error(400, MALFORMED_BODY);
        }
        JsonObject data = new JsonObject();
        data.addProperty("isValid", false);
        data.addProperty("validationCode", "UNKNOWN_PURCHASE");
        return Resp.data(200, data);
    }

    // ---------------------------------------------------------------- backups

    /**
     * POST backups (the backup JSON), POST backups/{id}/upload (multipart "filename" and "file"),
     * POST backups/{id}/activate, GET backups[?status=ACTIVE|PROCESSING|DEACTIVATED],
     * GET backups/{id} (with the stored JSON under "content"), GET backups/{id}/files/{name}.
     */
    private Resp backups(Req req, List<String> seg) {
        if (seg.isEmpty() || !seg.get(0).equals("backups")) {
            return Resp.error(404, "Not found");
        }
        User user = currentUser(req);
        if (user == null) {
            return Resp.error(401, AUTH_TOKEN_INVALID);
        }
        if (seg.size() == 1) {
            if (req.method.equals("POST")) {
                JsonObject content = req.json();
                if (content == null) {
                    return Resp.error(400, MALFORMED_BODY);
                }
                Backup backup = new Backup();
                backup.id = nextBackupId++;
                backup.userId = user.id;
                backup.start = System.currentTimeMillis();
                backup.content = content;
                backups.put(backup.id, backup);
                return Resp.data(201, backupJson(backup));
            }
            if (req.method.equals("GET")) {
                String status = req.param("status");
                List<Backup> found = new ArrayList<>();
                for (Backup b : backups.values()) {
                    if (b.userId == user.id && (status == null || status.equals(b.status))) {
                        found.add(0, b); // newest first
                    }
                }
                JsonArray data = new JsonArray();
                for (Backup b : found) {
                    data.add(backupJson(b));
                }
                JsonObject out = new JsonObject();
                out.add("data", data);
                out.addProperty("maxResult", found.size());
                return Resp.json(200, out);
            }
            return Resp.error(405, "Method not allowed");
        }
        Backup backup;
        try {
            backup = backups.get(Integer.parseInt(seg.get(1)));
        } catch (NumberFormatException e) {
            backup = null;
        }
        if (backup == null || backup.userId != user.id) {
            return Resp.error(404, "Backup not found");
        }
        String action = seg.size() > 2 ? seg.get(2) : "";
        if (req.method.equals("POST") && action.equals("upload") && seg.size() == 3) {
            if (!backup.status.equals("PROCESSING")) {
                return Resp.error(409, "Backup is no longer open for files");
            }
            Map<String, Part> parts = multipart(req);
            Part file = parts.get("file");
            if (file == null) {
                return Resp.error(400, MALFORMED_BODY);
            }
            Part filename = parts.get("filename");
            String name = filename != null ? new String(filename.data, StandardCharsets.UTF_8) : file.filename;
            if (name == null || name.isEmpty() || name.contains("/")) {
                return Resp.error(400, MALFORMED_BODY);
            }
            backup.files.put(name, file.data);
            return Resp.data(200, backupJson(backup));
        }
        if (req.method.equals("POST") && action.equals("activate") && seg.size() == 3) {
            for (Backup other : backups.values()) {
                if (other.userId == user.id && other.status.equals("ACTIVE")) {
                    other.status = "DEACTIVATED";
                }
            }
            backup.status = "ACTIVE";
            backup.end = System.currentTimeMillis();
            return Resp.data(200, backupJson(backup));
        }
        if (req.method.equals("GET") && seg.size() == 2) {
            JsonObject out = backupJson(backup);
            out.add("content", backup.content);
            return Resp.data(200, out);
        }
        if (req.method.equals("GET") && action.equals("files") && seg.size() == 4) {
            byte[] data = backup.files.get(seg.get(3));
            return data == null ? Resp.error(404, "File not found") : new Resp(200, "image/jpeg", data);
        }
        return Resp.error(404, "Not found");
    }

    /** {id, status, start, end (0 until activated), files: [names]} */
    private static JsonObject backupJson(Backup backup) {
        JsonObject out = new JsonObject();
        out.addProperty("id", backup.id);
        out.addProperty("status", backup.status);
        out.addProperty("start", backup.start);
        out.addProperty("end", backup.end);
        JsonArray files = new JsonArray();
        for (String name : backup.files.keySet()) {
            files.add(name);
        }
        out.add("files", files);
        return out;
    }

    private static final class Part {
        String filename;
        byte[] data;
    }

    /** The parts of a multipart/form-data body by their form name. */
    private static Map<String, Part> multipart(Req req) {
        Map<String, Part> parts = new HashMap<>();
        String type = req.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = req.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2; // skip CRLF after the delimiter
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0 || headerStart > body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            String name = attribute(headers, "name");
            if (name != null && dataEnd >= dataStart) {
                Part part = new Part();
                part.filename = attribute(headers, "filename");
                part.data = Arrays.copyOfRange(body, dataStart, dataEnd);
                parts.put(name, part);
            }
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static void copy(JsonObject from, JsonObject to, String key) {
        if (from.has(key)) {
            to.add(key, from.get(key).deepCopy());
        }
    }
}
