// Stand-in for the backend's leave (absence) and attendance (daily state) endpoints.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static stub.server.BackendServer.error;
import static stub.server.BackendServer.ids;
import static stub.server.BackendServer.list;
import static stub.server.BackendServer.merge;
import static stub.server.BackendServer.now;
import static stub.server.BackendServer.obj;
import static stub.server.BackendServer.page;

public final class AbsenceEndpoints {
    /** Seeded pick-up cards: card code to child id. */
    static final String[][] CARDS = {{"100003", "3"}, {"100004", "4"}};

    private AbsenceEndpoints() {
    }

    public static void register(BackendServer s) {
        JsonObject config = s.row("schools", 1).getAsJsonObject("config");
        config.addProperty("limit_max_affair_absence_duration", true);
        s.row("schools", 1).addProperty("max_minutes_of_affair_absence", 1350);
        s.insert("semesters", obj("id", 1, "school_id", 1, "description", "Autumn term", "student_in_time", "08:00",
                "student_in_duration", 60, "student_in_deadline", "09:00", "student_out_time", "17:00", "student_out_duration", 60,
                "max_minutes_of_affair_absence", 1350, "begin_day", "2000-01-01", "end_day", "2099-12-31"));
        for (String[] card : CARDS) s.insert("cards", obj("code", card[0], "user", Integer.parseInt(card[1]), "school_id", 1, "purpose", "student_card"));

        s.route("GET", "/org/api/v1/school/{school_id}/config/", r -> s.row("schools", r.var("school_id")).getAsJsonObject("config"));
        s.route("GET", "/attendance/api/v1/absence/duration/", r -> obj("max_minutes_of_affair_absence", maxMinutes(s, r.qInt("school_id", 0)),
                "used_absence_minutes", usedMinutes(s, r.qInt("user_id", 0), r.qInt("school_id", 0))));
        s.route("POST", "/attendance/api/v1/absence/", r -> {
            JsonObject p = r.json();
            int child = p.get("user_id").getAsInt(), school = p.get("school_id").getAsInt();
            long begin = millis(str(p, "begin_at")), end = millis(str(p, "end_at"));
            if (end <= begin) throw error(400, 2, "结束时间必须晚于开始时间", "The end must be after the begin");
            for (JsonObject a : live(s, child)) {
                if (millis(str(a, "begin_at")) < end && begin < millis(str(a, "end_at"))) return refused(1, "已经申请过该时段的请假", "An absence already covers this time");
            }
            boolean limited = s.row("schools", school).getAsJsonObject("config").get("limit_max_affair_absence_duration").getAsBoolean();
            if ("affair".equals(str(p, "type")) && limited && usedMinutes(s, child, school) + (end - begin) / 60000 > maxMinutes(s, school)) {
                return refused(3, "超出可请事假时长", "The affair absence exceeds the allowed duration");
            }
            JsonObject absence = s.insert("absences", obj("user", child, "user_id", child, "school_id", school, "type", str(p, "type"),
                    "sub_type", str(p, "sub_type"), "begin_at", str(p, "begin_at"), "end_at", str(p, "end_at"), "reason", str(p, "reason"),
                    "status", "pending", "obj_label", "normal", "obj_id", "", "created_by", r.userId, "updated_by", r.userId, "is_expired", false));
            for (int teacher : teachersOf(s, child)) notify(s, teacher, r.userId, "add_absence", absence);
            return absence;
        });
        s.route("GET", "/attendance/api/v1/absence/", r -> {
            List<Integer> users = ids(r.q("user_ids"));
            int school = r.qInt("school_id", 0);
            return page(r, newestFirst(s.rows("absences", a -> users.contains(a.get("user").getAsInt())
                    && (school == 0 || a.get("school_id").getAsInt() == school))));
        });
        s.route("PATCH", "/attendance/api/v1/absence/{id}/status/", r -> {
            JsonObject absence = s.row("absences", r.var("id")), p = r.json();
            String status = str(p, "status");
            if (!"pending".equals(str(absence, "status")) && !("canceled".equals(status) && "approved".equals(str(absence, "status")))) {
                throw error(400, 4, "该请假已处理", "The absence was already processed");
            }
            absence.addProperty("status", status);
            absence.addProperty("updated_by", r.userId);
            if ("canceled".equals(status)) {
                absence.addProperty("canceled_by", r.userId);
                absence.addProperty("canceled_at", now());
                for (int teacher : teachersOf(s, absence.get("user").getAsInt())) notify(s, teacher, r.userId, "cancel_absence", absence);
            } else if ("approved".equals(status) || "disapproved".equals(status)) {
                merge(absence, p, "opinion");
                absence.addProperty("approval_opinion", str(p, "opinion"));
                absence.addProperty("reviewed_by", r.userId);
                absence.addProperty("approved_by", r.userId);
                absence.addProperty("reviewed_at", now());
                notify(s, absence.get("created_by").getAsInt(), r.userId, "approved".equals(status) ? "approve_absence" : "disapprove_absence", absence);
            } else {
                throw error(400, 5, "状态无效", "Unknown status");
            }
            return absence;
        });
        s.route("GET", "/v1/attendance/absence/{id}/", r -> obj("absence", expired(s.row("absences", r.var("id"))), "lesson", null));
        s.route("GET", "/v1/attendance/absence/", r -> {
            List<Integer> students = ids(r.q("user_ids"));
            List<String> statuses = new ArrayList<>();
            for (String st : (r.q("statuses") == null ? "" : r.q("statuses")).split(",")) if (!st.isEmpty()) statuses.add(st);
            int classId = r.qInt("class_id", 0), school = Integer.parseInt(r.q("school_id") == null || r.q("school_id").isEmpty() ? "0" : r.q("school_id"));
            String expiredFilter = r.q("is_expired");
            List<Integer> classStudents = classId == 0 ? null : membersOf(s, classId, 2);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : newestFirst(s.rows("absences", null))) {
                int user = a.get("user").getAsInt();
                if (school != 0 && a.get("school_id").getAsInt() != school) continue;
                if (!students.isEmpty() && !students.contains(user)) continue;
                if (classStudents != null && !classStudents.contains(user)) continue;
                if (!statuses.isEmpty() && !statuses.contains(str(a, "status"))) continue;
                expired(a);
                if ("0".equals(expiredFilter) && a.get("is_expired").getAsBoolean()) continue;
                found.add(a);
            }
            if ("1".equals(r.q("order_by_status"))) found.sort((a, b) -> Boolean.compare(!"pending".equals(str(a, "status")), !"pending".equals(str(b, "status"))));
            JsonObject reply = (JsonObject) BackendServer.GSON.toJsonTree(page(r, found));
            reply.add("absences", reply.get("results"));
            reply.add("lessons", new JsonObject());
            return reply;
        });
        s.route("GET", "/attendance/api/v1/absence/pending_count/", r -> obj("pending_count",
                s.rows("absences", a -> "pending".equals(str(a, "status")) && teachersOf(s, a.get("user").getAsInt()).contains(r.userId)).size()));

        // ---- daily states ----
        s.route("GET", "/org/api/v1/school/{school_id}/attendance/classes/", r -> s.rows("classes",
                c -> c.get("school_id").getAsInt() == r.var("school_id") && membersOf(s, c.get("id").getAsInt(), 1).contains(r.userId)));
        s.route("GET", "/org/api/v1/school/{school_id}/semester/today/status/", r -> obj("status", semesterStatus(s, r.var("school_id"))));
        s.route("GET", "/attendance/api/v2/dailystate/today/", r -> {
            int school = r.qInt("school_id", 0);
            List<Integer> users = r.q("class_id") != null ? membersOf(s, r.qInt("class_id", 0), 2) : ids(r.q("student_id"));
            Map<String, JsonObject> results = new LinkedHashMap<>();
            int order = 0;
            for (int user : users) results.put(String.valueOf(user), todayState(s, school, user, order++));
            return obj("school_time", schoolTime(s, school), "results", results);
        });
        s.route("GET", "/attendance/api/v1/dailystate/students/", r -> {
            int school = r.qInt("school_id", 0);
            List<Integer> users = new ArrayList<>(ids(r.q("student_ids")));
            for (int classId : ids(r.q("class_ids"))) for (int u : membersOf(s, classId, 2)) if (!users.contains(u)) users.add(u);
            Map<String, JsonObject> results = new LinkedHashMap<>();
            int order = 0;
            for (int user : users) results.put(String.valueOf(user), todayState(s, school, user, order++));
            return obj("school_time", schoolTime(s, school), "results", results);
        });
        s.route("GET", "/attendance/api/v1/dailystate/miss_school_students/", r -> {
            int school = r.qInt("school_id", 0);
            List<Integer> notArrived = new ArrayList<>(), absent = new ArrayList<>(), parentCheckin = new ArrayList<>();
            for (JsonObject c : s.rows("classes", c -> c.get("school_id").getAsInt() == school)) {
                for (int user : membersOf(s, c.get("id").getAsInt(), 2)) {
                    if (!todayStates(s, user).isEmpty() || notArrived.contains(user) || absent.contains(user)) continue;
                    if (approvedAbsenceNow(s, user)) absent.add(user);
                    else notArrived.add(user);
                }
            }
            List<JsonObject> users = new ArrayList<>();
            for (int id : notArrived) users.add(s.row("users", id));
            for (int id : absent) users.add(s.row("users", id));
            return obj("miss_school_students", notArrived, "absence_students", absent, "parent_checkin_students", parentCheckin, "users", users);
        });
        s.route("POST", "/attendance/api/v1/dailystate/users/actions/miss_check/", r -> {
            JsonObject p = r.json();
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement u : p.getAsJsonArray("user_ids")) {
                int user = u.getAsInt();
                String type = str(p, "check_type");
                List<JsonObject> known = s.rows("dailystates", d -> d.get("user").getAsInt() == user && type.equals(str(d, "type")) && today(str(d, "created_at")));
                JsonObject state = known.isEmpty() ? s.insert("dailystates", obj("user", user, "user_id", user, "school_id", p.get("school_id").getAsInt(),
                        "category", "dailystate", "type", type, "status", "normal", "created_by", r.userId)) : known.get(0);
                state.addProperty("operate_at", str(p, "check_time").isEmpty() ? now() : str(p, "check_time"));
                out.add(state);
            }
            return out;
        });
        s.route("POST", "/attendance/api/v1/dailystate/card_checkin/", r -> card(s, r, "checkin"));
        s.route("POST", "/attendance/api/v1/dailystate/card_checkout/", r -> card(s, r, "checkout"));
    }

    private static Object card(BackendServer s, BackendServer.Req r, String type) {
        JsonObject p = r.json();
        String code = str(p, "code");
        List<JsonObject> cards = s.rows("cards", c -> code.equals(str(c, "code")));
        if (cards.isEmpty()) throw error(404, 404, "卡片不存在", "Unknown card");
        int user = cards.get(0).get("user").getAsInt();
        int school = p.has("school_id") ? p.get("school_id").getAsInt() : cards.get(0).get("school_id").getAsInt();
        String local = clock(System.currentTimeMillis());
        JsonObject semester = schoolTime(s, school);
        String status = "checkin".equals(type) ? (local.compareTo(str(semester, "student_in_deadline")) > 0 ? "late" : "normal")
                : (local.compareTo(str(semester, "student_out_time")) < 0 ? "early" : "normal");
        s.insert("dailystates", obj("user", user, "user_id", user, "school_id", school, "category", "dailystate", "type", type, "status", status,
                "code", code, "created_by", r.userId, "operate_at", now()));
        return todayStates(s, user);
    }

    private static JsonObject todayState(BackendServer s, int school, int user, int order) {
        List<JsonObject> states = todayStates(s, user);
        String status = "unarrived";
        String missCheckType = "";
        for (JsonObject d : states) {
            status = str(d, "type").endsWith("checkin") ? "in_school" : "departed";
            if (str(d, "type").startsWith("miss_")) missCheckType = str(d, "type").substring(5);
        }
        boolean absent = approvedAbsenceNow(s, user);
        if (states.isEmpty() && absent) status = "absent";
        return obj("status", status, "data", states, "order", order, "is_absent", absent, "clickable", true, "is_parent_checkin", false,
                "last_dailystate_at", states.isEmpty() ? null : str(states.get(states.size() - 1), "created_at"), "miss_check_type", missCheckType,
                "user", user, "school_id", school);
    }

    private static List<JsonObject> todayStates(BackendServer s, int user) {
        return s.rows("dailystates", d -> d.get("user").getAsInt() == user && today(str(d, "created_at")));
    }

    private static JsonObject schoolTime(BackendServer s, int school) {
        List<JsonObject> semesters = s.rows("semesters", x -> x.get("school_id").getAsInt() == school);
        return semesters.isEmpty() ? new JsonObject() : semesters.get(0);
    }

    /** not_started / started / ended, from the semester's days and today's arrival and leaving times. */
    private static String semesterStatus(BackendServer s, int school) {
        JsonObject semester = schoolTime(s, school);
        if (semester.size() == 0) return "not_started";
        String day = day(System.currentTimeMillis());
        if (day.compareTo(str(semester, "begin_day")) < 0) return "not_started";
        if (day.compareTo(str(semester, "end_day")) > 0) return "ended";
        return "started";
    }

    private static boolean approvedAbsenceNow(BackendServer s, int user) {
        long now = System.currentTimeMillis();
        for (JsonObject a : s.rows("absences", a -> a.get("user").getAsInt() == user && "approved".equals(str(a, "status")))) {
            if (millis(str(a, "begin_at")) <= now && now < millis(str(a, "end_at"))) return true;
        }
        return false;
    }

    private static Object refused(int code, String detail, String reason) {
        return new BackendServer.Reply(400, obj("code", 100, "detail", detail, "errors", list(obj("code", code, "reason", reason))));
    }

    /** Absences that still hold: neither canceled nor disapproved. */
    private static List<JsonObject> live(BackendServer s, int child) {
        return s.rows("absences", a -> a.get("user").getAsInt() == child
                && !"canceled".equals(str(a, "status")) && !"disapproved".equals(str(a, "status")));
    }

    private static int maxMinutes(BackendServer s, int school) {
        JsonObject row = s.row("schools", school);
        return row.has("max_minutes_of_affair_absence") ? row.get("max_minutes_of_affair_absence").getAsInt() : 0;
    }

    private static long usedMinutes(BackendServer s, int child, int school) {
        long used = 0;
        for (JsonObject a : live(s, child)) {
            if ("affair".equals(str(a, "type")) && a.get("school_id").getAsInt() == school) used += (millis(str(a, "end_at")) - millis(str(a, "begin_at"))) / 60000;
        }
        return used;
    }

    static List<Integer> membersOf(BackendServer s, int classId, int role) {
        List<Integer> out = new ArrayList<>();
        JsonObject c = s.table("classes").get(classId);
        if (c == null) return out;
        for (JsonElement m : c.getAsJsonArray("members")) {
            for (JsonElement x : m.getAsJsonObject().getAsJsonArray("roles")) if (x.getAsInt() == role) out.add(m.getAsJsonObject().get("user").getAsInt());
        }
        return out;
    }

    static List<Integer> teachersOf(BackendServer s, int child) {
        List<Integer> out = new ArrayList<>();
        for (JsonObject c : s.rows("classes", null)) {
            if (!membersOf(s, c.get("id").getAsInt(), 2).contains(child)) continue;
            for (int t : membersOf(s, c.get("id").getAsInt(), 1)) if (!out.contains(t)) out.add(t);
        }
        return out;
    }

    private static void notify(BackendServer s, int subscriber, int sender, String action, JsonObject absence) {
        s.insert("notifications", obj("subscriber_id", subscriber, "org_id", absence.get("school_id").getAsInt(), "sender", sender,
                "action", action, "unread", true, "content", "",
                "target", obj("target_id", absence.get("id").getAsString(), "target_label", "absence", "org_id", absence.get("school_id").getAsInt()),
                "source", obj("source_id", absence.get("id").getAsString(), "source_label", "absence")));
    }

    private static JsonObject expired(JsonObject absence) {
        absence.addProperty("is_expired", millis(str(absence, "end_at")) < System.currentTimeMillis());
        return absence;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        return out;
    }

    static long millis(String utc) {
        if (utc == null || utc.isEmpty()) return 0;
        String text = utc.endsWith("Z") ? utc.substring(0, utc.length() - 1) : utc;
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return f.parse(text).getTime();
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        throw error(400, 6, "时间格式错误", "Bad time: " + utc);
    }

    private static boolean today(String utc) {
        return day(millis(utc)).equals(day(System.currentTimeMillis()));
    }

    private static String day(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(millis);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String clock(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(millis);
    }
}
