// Stand-in for the backend's school and class management endpoints: semesters, classes and their members,
// the school's members, guardians, staff info and archives, my schools, school search, join applications,
// last school and quitting a school.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.List;

import static stub.server.BackendServer.error;
import static stub.server.BackendServer.list;
import static stub.server.BackendServer.obj;

public final class SchoolEndpoints {
    private SchoolEndpoints() {
    }

    public static void register(final BackendServer s) {
        s.insert("schools", obj("id", 2, "name", "Maple Primary School", "status", "verified", "is_verified", true,
                "timezone", "Asia/Shanghai", "type", "primary", "created_by", 1, "config", new JsonObject()));
        s.insert("archives", obj("user_id", 3, "data", "Likes drawing", "data_en", "Likes drawing", "responses",
                list(obj("data", "Often", "data_en", "Often"))));
        s.insert("staff_infos", obj("school_id", 1, "user_id", 2, "name", "Li Na", "nickname", "Ms Li", "gender", "female",
                "telephone", "13800000002", "roles", list("Teacher", "Principal"), "subjects", list(obj("id", "1", "name", "Art", "name_en", "Art"))));
        s.insert("module_codes", obj("school_id", 1, "user", 2, "code", "view-and-operate-set-semester-holiday"));
        // A school's principals may show the staff invitation QR.
        for (JsonObject staff : s.rows("staff_infos", x -> x.getAsJsonArray("roles").contains(new JsonPrimitive("Principal")))) s.insert("module_codes",
                obj("school_id", staff.get("school_id").getAsInt(), "user", staff.get("user_id").getAsInt(), "code", "view-school-qrcode"));
        for (JsonObject klass : s.rows("classes", null)) for (JsonElement m : klass.getAsJsonArray("members")) character(m.getAsJsonObject());
        s.route("GET", "/org/api/v1/school/{school_id}/members/", r -> {
            int school = r.var("school_id");
            JsonArray members = new JsonArray();
            JsonObject users = new JsonObject(), classes = new JsonObject();
            for (JsonObject klass : s.rows("classes", x -> x.get("school_id").getAsInt() == school)) {
                classes.add(klass.get("id").getAsString(), klass);
                for (JsonElement m : klass.getAsJsonArray("members")) {
                    JsonObject member = character(m.getAsJsonObject());
                    if (users.has(member.get("user").getAsString())) continue;
                    members.add(obj("id", member.get("id").getAsInt(), "user", member.get("user").getAsInt(), "roles", member.get("roles"),
                            "character", member.get("character").getAsString(), "title", str(member, "title")));
                    users.add(member.get("user").getAsString(), s.row("users", member.get("user").getAsInt()));
                }
            }
            for (JsonObject m : s.rows("school_members", x -> x.get("school_id").getAsInt() == school)) {
                if (users.has(m.get("user").getAsString())) continue;
                members.add(obj("id", 1000 + m.get("id").getAsInt(), "user", m.get("user").getAsInt(), "roles", list(1), "character", "teacher", "title", "Teacher"));
                users.add(m.get("user").getAsString(), s.row("users", m.get("user").getAsInt()));
            }
            JsonObject detail = s.row("schools", school).deepCopy();
            detail.add("members", members);
            return obj("school", detail, "users", users, "classes", classes);
        });
        s.route("GET", "/org/api/v1//school/{school_id}/semester/recent/", r -> recent(s, r.var("school_id")));
        s.route("GET", "/org/api/v1/school/{school_id}/semester/recent/", r -> recent(s, r.var("school_id")));
        s.route("POST", "/org/api/v1/semester/", r -> s.insert("semesters", status(checked(r.json()))));
        s.route("PUT", "/org/api/v1/semester/{id}/", r -> {
            JsonObject p = checked(r.json());
            p.remove("id");
            return status(BackendServer.merge(s.row("semesters", r.var("id")), p));
        });
        s.route("POST", "/org/api/v1/class/", r -> {
            JsonObject p = r.json();
            return s.insert("classes", obj("name", str(p, "name"), "logo", str(p, "logo"), "school_id", p.get("school_id").getAsInt(),
                    "self_join", !p.has("self_join") || p.get("self_join").getAsBoolean(), "created_by", r.userId, "type", "class",
                    "members", list(obj("id", memberId(s), "user", r.userId, "roles", list(1), "title", "Teacher", "character", "teacher"))));
        });
        s.route("PATCH", "/org/api/v1/class/{id}/", r -> BackendServer.merge(s.row("classes", r.var("id")), r.json(), "name", "logo"));
        s.route("POST", "/org/api/v1/class/{id}/add_members/", r -> {
            JsonObject klass = s.row("classes", r.var("id"));
            JsonArray added = new JsonArray();
            for (JsonElement e : r.json().getAsJsonArray("members")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("id", memberId(s));
                m.addProperty("group", r.var("id"));
                klass.getAsJsonArray("members").add(character(m));
                added.add(m);
            }
            return added;
        });
        s.route("PUT", "/org/api/v1/class/{id}/quit/", r -> {
            JsonObject klass = s.row("classes", r.var("id"));
            if (klass.get("created_by").getAsInt() == r.userId) throw error(400, 400, "班级创建者不能退出班级", "The creator can't quit the class");
            JsonArray members = klass.getAsJsonArray("members");
            for (int i = members.size() - 1; i >= 0; i--) {
                if (members.get(i).getAsJsonObject().get("user").getAsInt() == r.userId) members.remove(i);
            }
            return new JsonObject();
        });
        s.route("PUT", "/org/api/v1/class/{id}/transfer_creator/", r -> {
            JsonObject klass = s.row("classes", r.var("id"));
            int user = r.json().get("user").getAsInt();
            boolean teacher = false;
            for (JsonElement m : klass.getAsJsonArray("members")) {
                JsonObject member = m.getAsJsonObject();
                if (member.get("user").getAsInt() == user && member.getAsJsonArray("roles").contains(new JsonPrimitive(1))) teacher = true;
            }
            if (!teacher) throw error(400, 400, "只能转移给本班老师", "The new creator must be a teacher of the class");
            klass.addProperty("created_by", user);
            return new JsonObject();
        });
        s.route("GET", "/org/api/v1/school/{school_id}/staff-info/", r -> one(s.rows("staff_infos",
                x -> x.get("school_id").getAsInt() == r.var("school_id") && x.get("user_id").getAsInt() == r.qInt("user_id", 0))));
        s.route("GET", "/white_book/v1/archives/users/{user_id}/concisely/", r -> obj("archives",
                s.rows("archives", x -> x.get("user_id").getAsInt() == r.var("user_id"))));
        s.route("GET", "/org/api/v1/user_relation/", r -> s.rows("relations", x -> x.get("me").getAsInt() == r.qInt("me", x.get("me").getAsInt())
                && x.get("kith").getAsInt() == r.qInt("kith", x.get("kith").getAsInt()) && x.get("role").getAsInt() == r.qInt("roles", x.get("role").getAsInt())));
        s.route("GET", "/org/api/v1/my_schools/", r -> {
            JsonArray schools = new JsonArray();
            // A joined school carries no status: the app reads status as the state of a join application.
            for (JsonObject school : s.rows("schools", x -> inSchool(s, x.get("id").getAsInt(), r.userId))) {
                JsonObject copy = school.deepCopy();
                copy.remove("status");
                schools.add(copy);
            }
            JsonArray pending = new JsonArray();
            for (JsonObject a : s.rows("join_school_applications", x -> x.get("user_id").getAsInt() == r.userId && !"approved".equals(str(x, "status")))) {
                JsonObject school = s.row("schools", a.get("school_id").getAsInt()).deepCopy();
                school.addProperty("status", str(a, "status"));
                school.add("reject_reason", a.get("reject_reason"));
                school.addProperty("max_created_at", str(a, "created_at"));
                pending.add(school);
            }
            return obj("schools", schools, "pending_join_schools", pending, "pending_trial_applications", new JsonArray());
        });
        s.route("GET", "/schools/search/", r -> {
            String keyword = r.q("keyword") == null ? "" : r.q("keyword").toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonObject school : s.rows("schools", x -> str(x, "name").toLowerCase().contains(keyword))) {
                JsonObject copy = school.deepCopy();
                copy.addProperty("in_school", inSchool(s, school.get("id").getAsInt(), r.userId));
                if (found.size() < r.qInt("page_size", 20)) found.add(copy);
            }
            return obj("schools", found);
        });
        s.route("GET", "/org/api/v1/school/{school_id}/", r -> s.row("schools", r.var("school_id")));
        s.route("POST", "/org/api/v1/school/join_application/", r -> {
            JsonObject p = r.json();
            int school = p.get("school_id").getAsInt();
            JsonObject application = s.insert("join_school_applications", obj("school_id", school, "user_id", r.userId, "reason", str(p, "reason"),
                    "audit_status", "pending", "status", "pending", "is_active", true, "reject_reason", null, "created_by", r.userId,
                    "created_at", BackendServer.now()));
            JsonObject owner = s.row("schools", school);
            NotificationEndpoints.notify(s, owner.has("created_by") ? owner.get("created_by").getAsInt() : 2, school, "join_school_application",
                    application.get("id").getAsString(), "teacher_apply_join_school", "user", String.valueOf(r.userId), r.userId,
                    str(s.row("users", r.userId), "name") + " applies to join the school");
            return application;
        });
        s.route("DELETE", "/org/api/v1/school/join_application/by_school/", r -> {
            int school = r.json().get("school_id").getAsInt();
            for (JsonObject a : s.rows("join_school_applications", x -> x.get("user_id").getAsInt() == r.userId && x.get("school_id").getAsInt() == school)) {
                s.delete("join_school_applications", a.get("id").getAsInt());
            }
            return new JsonObject();
        });
        s.route("PATCH", "/org/api/v1/user/last_school/", r -> {
            JsonObject user = s.row("users", r.userId);
            user.addProperty("last_school", r.json().get("school_id").getAsInt());
            return new JsonObject();
        });
        s.route("PUT", "/org/api/v1/school/{school_id}/quit/", r -> {
            JsonObject school = s.row("schools", r.var("school_id"));
            if (school.has("created_by") && school.get("created_by").getAsInt() == r.userId) {
                throw error(400, 400, "校园创建者不能退出校园", "The creator can't quit the school");
            }
            for (JsonObject klass : s.rows("classes", x -> x.get("school_id").getAsInt() == r.var("school_id"))) {
                JsonArray members = klass.getAsJsonArray("members");
                for (int i = members.size() - 1; i >= 0; i--) {
                    if (members.get(i).getAsJsonObject().get("user").getAsInt() == r.userId) members.remove(i);
                }
            }
            for (JsonObject m : s.rows("school_members", x -> x.get("school_id").getAsInt() == r.var("school_id") && x.get("user").getAsInt() == r.userId)) {
                s.delete("school_members", m.get("id").getAsInt());
            }
            JsonObject user = s.row("users", r.userId);
            if (user.has("last_school") && user.get("last_school").getAsInt() == r.var("school_id")) user.addProperty("last_school", 0);
            return new JsonObject();
        });
    }

    private static Object recent(BackendServer s, int school) {
        List<JsonObject> semesters = s.rows("semesters", x -> x.get("school_id").getAsInt() == school);
        JsonObject best = null;
        for (JsonObject x : semesters) {
            status(x);
            if (best == null || "current".equals(str(x, "status")) || ("future".equals(str(x, "status")) && !"current".equals(str(best, "status")))) best = x;
        }
        return best == null ? new JsonObject() : best;
    }

    /** 400 with code 101 when the days are missing or the end comes before the beginning. */
    private static JsonObject checked(JsonObject p) {
        String begin = str(p, "begin_day");
        String end = str(p, "end_day");
        if (begin.isEmpty() || end.isEmpty() || end.compareTo(begin) < 0) {
            throw error(400, 101, "学期结束日期不能早于开始日期", "The semester's end day is before its begin day");
        }
        return p;
    }

    private static JsonObject status(JsonObject semester) {
        String today = LocalDate.now().toString();
        String begin = str(semester, "begin_day");
        String end = str(semester, "end_day");
        semester.addProperty("status", begin.isEmpty() || end.isEmpty() ? "past"
                : today.compareTo(begin) < 0 ? "future" : today.compareTo(end) > 0 ? "past" : "current");
        return semester;
    }

    private static boolean inSchool(BackendServer s, int school, int user) {
        if (!s.rows("school_members", x -> x.get("school_id").getAsInt() == school && x.get("user").getAsInt() == user).isEmpty()) return true;
        if (s.row("users", user).get("last_school") != null && s.row("users", user).get("last_school").getAsInt() == school) return true;
        for (JsonObject klass : s.rows("classes", x -> x.get("school_id").getAsInt() == school)) {
            for (JsonElement m : klass.getAsJsonArray("members")) {
                if (m.getAsJsonObject().get("user").getAsInt() == user) return true;
            }
        }
        return false;
    }

    /** A class member's character follows its roles: 1 teaches, anything else studies. */
    private static JsonObject character(JsonObject member) {
        if (!member.has("character")) {
            member.addProperty("character", member.getAsJsonArray("roles").contains(new JsonPrimitive(1)) ? "teacher" : "student");
        }
        return member;
    }

    private static int memberId(BackendServer s) {
        int max = 0;
        for (JsonObject klass : s.rows("classes", null)) {
            for (JsonElement m : klass.getAsJsonArray("members")) max = Math.max(max, m.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    private static JsonObject one(List<JsonObject> rows) {
        if (rows.isEmpty()) throw error(404, 404, "未找到", "Not found");
        return rows.get(0);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
