// Stand-in for the app's backend: a JDK HttpServer with Gson and an in-memory store, seeded with a school, two classes,
// a teacher, a parent with two children, timeline records and books. Start: BackendServer.start(port) or main(port).
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A failed request; the reply is {code, detail, errors:[{code, reason}]}. */
    public static final class ApiError extends RuntimeException {
        final int status;
        final int code;
        final String reason;

        public ApiError(int status, int code, String detail, String reason) {
            super(detail);
            this.status = status;
            this.code = code;
            this.reason = reason;
        }
    }

    /** A reply with its own status; a null body is sent empty. */
    public static final class Reply {
        final int status;
        final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    public static final class Req {
        public final String method;
        public final String path;
        public final String body;
        /** The body as sent (multipart uploads). */
        public byte[] raw;
        public final Map<String, String> query;
        public final Map<String, String> vars = new HashMap<>();
        /** The signed-in user (from the AUTH-TOKEN header), 0 when none. */
        public int userId;
        public String token;
        public String contentType;

        Req(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public JsonObject json() {
            JsonObject o = body.trim().isEmpty() ? null : GSON.fromJson(body, JsonObject.class);
            return o == null ? new JsonObject() : o;
        }

        public String q(String name) {
            return query.get(name);
        }

        public int qInt(String name, int def) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }

        public int var(String name) {
            return Integer.parseInt(vars.get(name));
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final boolean open;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, boolean open, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.open = open;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new Gson();
    /** The SMS a phone received last, by phone number. */
    private static final Map<String, String> SMS_INBOX = new ConcurrentHashMap<>();

    private final HttpServer http;
    /** The public port: HTTP goes on to http, websocket upgrades to the socket stand-in. */
    final SocketFront front;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, JsonObject>> tables = new HashMap<>();
    private final Random random = new SecureRandom();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front = new SocketFront(port, http.getAddress().getPort(), sessions);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        seed();
        registerStartEndpoints();
        for (String area : AREAS) {
            try {
                Class.forName("stub.server." + area).getMethod("register", BackendServer.class).invoke(null, this);
            } catch (ClassNotFoundException e) {
                // that area serves nothing yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(area, e);
            }
        }
    }

    /** Each area's endpoints live in stub.server.<Area>, a class with static register(BackendServer). */
    private static final String[] AREAS = {"TimelineEndpoints", "PostingEndpoints", "GalleryEndpoints", "LetterEndpoints",
            "NotificationEndpoints", "BulletinEndpoints", "AbsenceEndpoints", "CampusEndpoints", "BookEndpoints",
            "AccountEndpoints", "ScanEndpoints", "SchoolEndpoints", "SearchEndpoints", "DiscoveryEndpoints", "ReactEndpoints"};

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        server.front.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + server.url());
    }

    public int port() {
        return front.port();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        front.stop();
        http.stop(0);
    }

    /** The verification code last sent to the phone number, as the phone would show it. */
    public static String lastSmsCode(String phoneNumber) {
        return SMS_INBOX.get(phoneNumber);
    }

    // ---- routing ----

    /** Adds an endpoint that needs a signed-in user. Path placeholders are written {name}. */
    public BackendServer route(String method, String path, Handler handler) {
        return add(method, path, false, handler);
    }

    /** Adds an endpoint that needs no sign-in. */
    public BackendServer open(String method, String path, Handler handler) {
        return add(method, path, true, handler);
    }

    private BackendServer add(String method, String path, boolean open, Handler handler) {
        List<String> names = new ArrayList<>();
        StringBuilder regex = new StringBuilder();
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(path.substring(last)));
        routes.add(new Route(method, Pattern.compile(regex.toString()), names, open, handler));
        return this;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            byte[] raw = readBytes(ex.getRequestBody());
            Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), parseQuery(ex.getRequestURI().getRawQuery()), new String(raw, StandardCharsets.UTF_8));
            req.raw = raw;
            req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Route route = null;
            for (Route r : routes) {
                Matcher m = r.pattern.matcher(req.path);
                // A path without variables wins over an earlier pattern that also matches (last_school vs {id}).
                if (r.method.equals(req.method) && m.matches() && (route == null || r.names.isEmpty())) {
                    req.vars.clear();
                    for (int i = 0; i < r.names.size(); i++) req.vars.put(r.names.get(i), m.group(i + 1));
                    route = r;
                    if (r.names.isEmpty()) break;
                }
            }
            if (route == null) throw error(404, 404, "未找到", "Not found");
            String token = ex.getRequestHeaders().getFirst("AUTH-TOKEN");
            Integer user = token == null ? null : sessions.get(token);
            req.userId = user == null ? 0 : user;
            req.token = token;
            if (!route.open && user == null) {
                throw error(401, 401, "身份认证信息未提供或无效", "Authentication credentials were not provided or are invalid");
            }
            synchronized (this) {
                body = route.handler.handle(req);
            }
            if (body instanceof Reply) {
                status = ((Reply) body).status;
                body = ((Reply) body).body;
            }
        } catch (ApiError e) {
            status = e.status;
            body = obj("code", e.code, "detail", e.getMessage(), "errors", list(obj("code", e.code, "reason", e.reason)));
        } catch (Exception e) {
            status = 500;
            body = obj("code", 500, "detail", String.valueOf(e), "errors", list(obj("code", 500, "reason", String.valueOf(e))));
        }
        byte[] bytes = body == null ? new byte[0] : body instanceof byte[] ? (byte[]) body : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- store ----

    public synchronized Map<Integer, JsonObject> table(String name) {
        Map<Integer, JsonObject> table = tables.get(name);
        if (table == null) tables.put(name, table = new LinkedHashMap<>());
        return table;
    }

    /** Stores the row under its "id", or under the next free id, which it then gets. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        Map<Integer, JsonObject> t = table(table);
        int id = row.has("id") && row.get("id").getAsInt() > 0 ? row.get("id").getAsInt() : 1;
        if (!row.has("id") || row.get("id").getAsInt() <= 0) {
            for (Integer key : t.keySet()) id = Math.max(id, key + 1);
            row.addProperty("id", id);
        }
        if (!row.has("created_at")) row.addProperty("created_at", now());
        t.put(id, row);
        return row;
    }

    public synchronized JsonObject row(String table, int id) {
        JsonObject row = table(table).get(id);
        if (row == null) throw error(404, 404, "未找到", "Not found");
        return row;
    }

    public synchronized List<JsonObject> rows(String table, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table).values()) {
            if (filter == null || filter.test(row)) out.add(row);
        }
        return out;
    }

    public synchronized void delete(String table, int id) {
        table(table).remove(id);
    }

    /** Copies the named fields (all when none are named) that the patch holds into the target. */
    public static JsonObject merge(JsonObject target, JsonObject patch, String... keys) {
        for (Map.Entry<String, JsonElement> e : patch.entrySet()) {
            boolean wanted = keys.length == 0;
            for (String key : keys) wanted |= key.equals(e.getKey());
            if (wanted && !e.getKey().equals("id")) target.add(e.getKey(), e.getValue());
        }
        return target;
    }

    /** page + page_size paging ({count, next, previous, results, has_more_results}); no_page=1 gives the bare list. */
    public static Object page(Req req, List<JsonObject> items) {
        if ("1".equals(req.q("no_page"))) return items;
        int page = req.qInt("page", 1), size = req.qInt("page_size", 20);
        int from = Math.min(items.size(), (page - 1) * size), to = Math.min(items.size(), from + size);
        boolean more = to < items.size();
        return obj("count", items.size(), "results", items.subList(from, to), "has_more_results", more,
                "next", more ? req.path + "?page=" + (page + 1) + "&page_size=" + size : null,
                "previous", page > 1 ? req.path + "?page=" + (page - 1) + "&page_size=" + size : null);
    }

    /** Newest-first position paging: items with a position below max_position, limit of them, under key. */
    public static JsonObject position(Req req, List<JsonObject> items, String key, String positionField) {
        String max = req.q("max_position");
        int limit = req.qInt("limit", 20);
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> Long.compare(b.get(positionField).getAsLong(), a.get(positionField).getAsLong()));
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject item : sorted) {
            if ((max == null || max.isEmpty() || item.get(positionField).getAsLong() < Long.parseLong(max)) && page.size() < limit) page.add(item);
        }
        boolean more = !page.isEmpty() && sorted.indexOf(page.get(page.size() - 1)) < sorted.size() - 1;
        return obj("count", page.size(), "has_more_results", more, key, page,
                "max_position", page.isEmpty() ? max : page.get(0).get(positionField).getAsString(),
                "min_position", page.isEmpty() ? max : page.get(page.size() - 1).get(positionField).getAsString());
    }

    public static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        return o;
    }

    public static JsonArray list(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(GSON.toJsonTree(item));
        return a;
    }

    public static ApiError error(int status, int code, String detail, String reason) {
        return new ApiError(status, code, detail, reason);
    }

    public static String now() {
        return time(System.currentTimeMillis());
    }

    public static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    public static List<Integer> ids(String csv) {
        List<Integer> ids = new ArrayList<>();
        if (csv != null) for (String s : csv.split(",")) if (!s.trim().isEmpty()) ids.add(Integer.parseInt(s.trim()));
        return ids;
    }

    private static boolean has(JsonElement array, int value) {
        if (array == null || !array.isJsonArray()) return false;
        for (JsonElement e : array.getAsJsonArray()) if (e.getAsInt() == value) return true;
        return false;
    }

    // ---- seed ----

    private void seed() {
        JsonObject config = obj("timezone", "Asia/Shanghai", "card_attendance_module", true, "letter_module", true,
                "parent_comment_record", true, "parent_rate_record", true, "behavior_module", true, "scan_type", "normal", "record_draft_box", true);
        insert("schools", obj("id", 1, "name", "Sunflower Kindergarten", "status", "verified", "is_verified", true,
                "timezone", "Asia/Shanghai", "type", "kindergarten", "config", config));
        insert("users", user(1, "Wang Fang", "13800000001", 4, 0, "female"));
        insert("users", user(2, "Li Na", "13800000002", 1, 0, "female"));
        insert("users", user(3, "Wang Xiaoming", null, 0, 1, "male"));
        insert("users", user(4, "Wang Xiaohong", null, 0, 1, "female"));
        insert("relations", obj("id", 1, "me", 3, "kith", 1, "type", "mother", "relation_name", "Mother", "role", 6,
                "can_pickup_child", true, "can_add_record", true, "can_view_teacher_record", true, "can_comment_teacher_record", true));
        insert("relations", obj("id", 2, "me", 4, "kith", 1, "type", "mother", "relation_name", "Mother", "role", 6,
                "can_pickup_child", true, "can_add_record", true, "can_view_teacher_record", true, "can_comment_teacher_record", true));
        insert("classes", obj("id", 1, "name", "Sunflower Class", "school_id", 1, "created_by", 2, "type", "class",
                "members", list(obj("id", 1, "user", 2, "roles", list(1), "title", "Teacher"), obj("id", 2, "user", 3, "roles", list(2)))));
        insert("classes", obj("id", 2, "name", "Rainbow Class", "school_id", 1, "created_by", 2, "type", "class",
                "members", list(obj("id", 3, "user", 2, "roles", list(1), "title", "Teacher"), obj("id", 4, "user", 4, "roles", list(2)))));
        insert("roles", obj("id", 6, "name", "监护人", "name_en", "Guardian", "school", 0));
        insert("roles", obj("id", 8, "name", "亲友", "name_en", "Family", "school", 0));
        insert("groups", obj("id", 1, "name", "teacher"));
        insert("groups", obj("id", 4, "name", "parent"));
        insert("school_roles", obj("id", 1, "name", "Teacher"));
        insert("school_roles", obj("id", 2, "name", "Principal"));
        String[][] records = {{"3", "1", "Outdoor play", "Xiaoming built a sandcastle with his friends."},
                {"4", "2", "Painting", "Xiaohong painted a rainbow today."},
                {"3", "1", "Lunch", "Xiaoming finished his vegetables."}};
        for (int i = 0; i < records.length; i++) {
            insert("records", obj("id", i + 1, "school_id", 1, "template_id", 1, "category", "daily", "client_role", "TEACHER",
                    "created_by", 2, "users", list(obj("role", "student", "user_id", Integer.parseInt(records[i][0]))),
                    "class_ids", list(Integer.parseInt(records[i][1])), "content_fields", list(obj("id", 1, "template_field_id", 1,
                            "title", records[i][2], "content", records[i][3])), "files", list(), "tag_ids", list(),
                    "limit_of_access", "public", "parent_visible", true, "parent_like", true, "parent_comment", true, "happened_at", now()));
            insert("timelines", obj("id", i + 1, "object_label", "record", "object_id", String.valueOf(i + 1), "position", i + 1));
        }
        insert("books", obj("id", 1, "name", "The Very Hungry Caterpillar", "author", "Eric Carle", "publisher", "Philomel Books",
                "isbn", "9780399226908", "language", "en", "score", 5, "avg_rate", 4.8));
        insert("books", obj("id", 2, "name", "Where the Wild Things Are", "author", "Maurice Sendak", "publisher", "Harper & Row",
                "isbn", "9780060254926", "language", "en", "score", 5, "avg_rate", 4.7));
    }

    private static JsonObject user(int id, String name, String phone, int group, int createdBy, String gender) {
        return obj("id", id, "name", name, "nickname", name, "gender", gender, "avatar_id", "",
                "groups", group == 0 ? list() : list(group), "bind_mobilephone", phone == null ? "" : phone,
                "is_student", group == 0, "is_born", group == 0, "created_by", createdBy, "last_school", 1,
                "config", obj("need_teacher_guide", false, "need_parent_guide", false, "agreement_accepted", true, "priority_display_en_name", false));
    }

    // ---- start-up endpoints: SMS code, sign-in, devices, profile, related data ----

    private final Map<String, JsonObject> smsCodes = new ConcurrentHashMap<>();

    private void registerStartEndpoints() {
        open("POST", "/tie/api/v1/mobilephone/verification/", r -> {
            JsonObject p = r.json();
            String prefix = str(p, "global_prefix"), phone = str(p, "phone_number");
            if (!phone.matches("\\d{5,15}")) throw error(400, 1, "手机号码格式不正确", "The phone number is not valid");
            String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
            long expires = System.currentTimeMillis() + 60_000L * (p.has("expire_during") ? p.get("expire_during").getAsInt() : 10);
            JsonObject sms = insert("sms", obj("app", str(p, "app"), "global_prefix", prefix, "phone_number", phone,
                    "purpose", str(p, "purpose"), "is_valid", true, "created_by", 0, "expire_at", time(expires), "updated_at", now()));
            smsCodes.put(prefix + phone, obj("code", code, "expires", expires));
            SMS_INBOX.put(phone, code);
            System.out.println("SMS to " + prefix + " " + phone + ": " + code);
            return sms;
        });
        open("POST", "/org/sso/signin/", r -> {
            JsonObject p = r.json();
            String provider = str(p, "provider");
            if ("mobilephone".equals(provider)) {
                JsonObject user = userForPhone(p);
                return signIn(user, user.remove("is_new").getAsBoolean());
            }
            if (str(p, "code").isEmpty()) throw error(400, 1, "授权码无效", "The authorization code is not valid");
            String uid = provider + ":" + str(p, "code");
            List<JsonObject> bound = rows("binds", b -> uid.equals(b.get("uid").getAsString()));
            if (!bound.isEmpty()) return signIn(row("users", bound.get(0).get("user").getAsInt()), false);
            JsonObject ticket = insert("bind_tickets", obj("uid", uid, "provider", provider));
            return obj("token", "", "is_new_user", false, "bind_phone_ticket_id", ticket.get("id").getAsString());
        });
        open("POST", "/org/sso/bind/phone/", r -> {
            JsonObject p = r.json();
            JsonObject ticket = table("bind_tickets").get(Integer.parseInt(str(p, "bind_phone_ticket_id")));
            if (ticket == null) throw error(400, 2, "绑定凭证无效", "The bind ticket is not valid");
            JsonObject user = userForPhone(p);
            delete("bind_tickets", ticket.get("id").getAsInt());
            insert("binds", obj("uid", ticket.get("uid").getAsString(), "provider", ticket.get("provider").getAsString(), "user", user.get("id").getAsInt()));
            return signIn(user, user.remove("is_new").getAsBoolean());
        });
        route("POST", "/device/api/v1/device/", r -> {
            JsonObject p = r.json();
            String identifying = str(p, "identifying");
            List<JsonObject> known = rows("devices", d -> identifying.equals(str(d, "identifying")));
            JsonObject device = known.isEmpty() ? insert("devices", new JsonObject()) : known.get(0);
            merge(device, p, "app_name", "app_version", "identifying", "language", "machine", "system", "type");
            device.addProperty("user_id", r.userId);
            return obj("id", device.get("id").getAsString());
        });
        route("POST", "/push/api/v1/jpush_device/", r -> {
            JsonObject p = r.json();
            JsonObject device = row("devices", Integer.parseInt(str(p, "device_id")));
            if (str(p, "jpush_id").isEmpty()) throw error(400, 1, "推送注册号不能为空", "The push registration id is required");
            merge(device, p, "jpush_id");
            device.addProperty("user_id", r.userId);
            device.addProperty("last_online", now());
            for (JsonObject other : rows("devices", x -> x.get("user_id").getAsInt() == r.userId)) other.addProperty("active", other == device);
            return obj("id", device.get("id").getAsString(), "device_id", device.get("id").getAsString(), "jpush_id", str(device, "jpush_id"));
        });
        route("GET", "/device/api/v1/user_device/check_device_active/", r -> {
            JsonObject device = table("devices").get(Integer.parseInt(r.q("device_id")));
            boolean active = device != null && device.get("user_id").getAsInt() == r.qInt("user_id", r.userId) && device.has("active") && device.get("active").getAsBoolean();
            return obj("is_active", active, "last_online", device == null ? null : str(device, "last_online"));
        });
        route("POST", "/device/api/v1/user_device/offline/", r -> {
            JsonObject device = row("devices", Integer.parseInt(str(r.json(), "device")));
            if (device.get("user_id").getAsInt() == r.userId) device.addProperty("active", false);
            sessions.remove(r.token);
            return new JsonObject();
        });
        route("GET", "/org/api/v1/user/my_profile/", r -> row("users", r.userId));
        route("PUT", "/org/api/v1/user/my_config/", r -> {
            JsonObject user = row("users", r.userId);
            merge(user.getAsJsonObject("config"), r.json(), "need_teacher_guide", "need_parent_guide", "agreement_accepted", "priority_display_en_name");
            return user;
        });
        route("PATCH", "/org/api/v1/user/{id}/", r -> {
            JsonObject user = row("users", r.var("id"));
            if (r.var("id") != r.userId && !childIds(r.userId).contains(r.var("id"))) throw error(403, 403, "没有权限", "Forbidden");
            merge(user, r.json(), "name", "avatar_id", "gender").addProperty("updated_at", now());
            return user;
        });
        route("GET", "/org/api/v1/user/", r -> {
            List<JsonObject> users = new ArrayList<>();
            for (int id : ids(r.q("id"))) if (table("users").containsKey(id)) users.add(row("users", id));
            return page(r, users);
        });
        route("GET", "/org/api/v1/my_related_data/{role}/", r -> {
            List<Integer> children = childIds(r.userId);
            List<JsonObject> relations = rows("relations", x -> children.contains(x.get("me").getAsInt()));
            List<Integer> userIds = new ArrayList<>(children);
            for (JsonObject x : relations) if (!userIds.contains(x.get("kith").getAsInt())) userIds.add(x.get("kith").getAsInt());
            List<JsonObject> users = new ArrayList<>(), userGroups = new ArrayList<>();
            for (int id : userIds) {
                JsonObject u = row("users", id);
                users.add(u);
                for (JsonElement g : u.getAsJsonArray("groups")) userGroups.add(obj("id", id * 10 + g.getAsInt(), "user", id, "group", g.getAsInt()));
            }
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : relations) {
                JsonObject copy = x.deepCopy();
                copy.add("me_data", row("users", x.get("me").getAsInt()));
                out.add(copy);
            }
            JsonObject school = row("schools", 1);
            List<Integer> card = new ArrayList<>();
            if (school.getAsJsonObject("config").get("card_attendance_module").getAsBoolean()) card.addAll(children);
            return obj("roles", rows("roles", null), "user_relations", out, "groups", rows("groups", null),
                    "users", users, "user_groups", userGroups, "card_attendance_child_ids", card);
        });
        route("GET", "/org/api/v1/class/", r -> {
            List<Integer> users = ids(r.q("users"));
            return page(r, rows("classes", c -> {
                for (JsonElement m : c.getAsJsonArray("members")) if (users.contains(m.getAsJsonObject().get("user").getAsInt())) return true;
                return false;
            }));
        });
        route("GET", "/org/api/v1/user/my_last_school/", r -> {
            int id = row("users", r.userId).get("last_school").getAsInt();
            return id == 0 || !table("schools").containsKey(id) ? obj("id", 0) : row("schools", id);
        });
        route("GET", "/org/api/v1/school/{school_id}/my_actions/", r -> {
            row("schools", r.var("school_id"));
            return rows("module_codes", m -> m.get("school_id").getAsInt() == r.var("school_id") && m.get("user").getAsInt() == r.userId);
        });
        route("GET", "/org/api/v1/school/role/", r -> rows("school_roles", null));
    }

    private JsonObject userForPhone(JsonObject p) {
        String prefix = str(p, "phone_global_prefix"), phone = str(p, "phone_number");
        JsonObject sms = smsCodes.get(prefix + phone);
        if (sms == null || !sms.get("code").getAsString().equals(str(p, "code")) || sms.get("expires").getAsLong() < System.currentTimeMillis()) {
            throw error(400, 1, "验证码错误或已过期", "The verification code is wrong or has expired");
        }
        smsCodes.remove(prefix + phone);
        List<JsonObject> found = rows("users", u -> phone.equals(str(u, "bind_mobilephone")));
        JsonObject user = found.isEmpty() ? insert("users", user(0, "", phone, "teacher".equals(str(p, "app_name")) ? 1 : 4, 0, "")) : found.get(0);
        if (found.isEmpty()) {
            user.addProperty("last_school", 0);
            user.getAsJsonObject("config").addProperty("agreement_accepted", false);
        }
        user.addProperty("is_new", found.isEmpty());
        return user;
    }

    private JsonObject signIn(JsonObject user, boolean isNew) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.get("id").getAsInt());
        return obj("token", token, "is_new_user", isNew, "user", user);
    }

    private List<Integer> childIds(int userId) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject x : rows("relations", x -> x.get("kith").getAsInt() == userId)) ids.add(x.get("me").getAsInt());
        return ids;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
