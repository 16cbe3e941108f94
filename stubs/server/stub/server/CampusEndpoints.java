// Stand-in for the backend's app grid (features), calendar, class info and lesson endpoints.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.server.BackendServer.list;
import static stub.server.BackendServer.obj;

public final class CampusEndpoints {
    private CampusEndpoints() {
    }

    public static void register(BackendServer s) {
        String[][] parentApps = {{"absence", "请假", "Leave", "guardian"}, {"attendance", "考勤", "Attendance", "guardian"},
                {"calendar", "校历", "Calendar", "guardian"}, {"class_info", "班级信息", "Class info", "none"},
                {"time_table", "课程表", "Timetable", "guardian"}, {"recipe", "食谱", "Menu", "none"},
                {"purchase_history", "购买记录", "Purchases", "guardian"}, {"lesson_balance", "剩余课时", "Lesson hours", "guardian"},
                {"data_analysis", "数据分析", "Data analysis", "guardian"}};
        for (int i = 0; i < parentApps.length; i++) {
            String[] a = parentApps[i];
            s.insert("features", obj("id", i + 1, "school_id", 1, "name", a[1], "name_en", a[2], "icon", "", "choose_child_type", a[3],
                    "url", "santu://" + a[0] + "/", "description", a[2]));
        }
        s.insert("features", obj("id", 19, "school_id", 1, "name", "图书馆", "name_en", "Library", "icon", "", "choose_child_type", "none",
                "url", "santu://hybrid/?url=https%3A%2F%2Fapp.campus.example%2Fh%2Flibrary%2F", "description", "Library"));
        s.insert("features", obj("id", 20, "school_id", 0, "name", "书架", "name_en", "Bookshelf", "icon", "", "choose_child_type", "none",
                "url", "santu://bookshelf/", "description", "Bookshelf"));
        s.insert("features", obj("id", 21, "school_id", 0, "name", "宝贝相册", "name_en", "Album", "icon", "", "choose_child_type", "none",
                "url", "santu://gallery/", "description", "Album"));
        String[][] teacherApps = {{"attendance", "考勤", "Attendance"}, {"calendar", "校历", "Calendar"}, {"recipe", "食谱", "Menu"},
                {"time_table", "课程表", "Timetable"}, {"classes", "我的班级", "My classes"}, {"campus_album", "校园相册", "School album"}};
        for (int i = 0; i < teacherApps.length; i++) {
            String[] a = teacherApps[i];
            s.insert("teacher_features", obj("id", 100 + i, "school_id", 1, "name", a[1], "name_en", a[2], "icon", "", "choose_child_type", "none",
                    "url", "santu://teacher/" + a[0] + "/", "description", a[2]));
        }

        s.route("GET", "/bop/v1/features/main/", r -> {
            List<JsonObject> groups = new ArrayList<>();
            List<JsonObject> family = s.rows("features", f -> f.get("school_id").getAsInt() == 0);
            if (!family.isEmpty()) groups.add(obj("id", 1, "enabled", true, "title", "Family", "title_en", "Family", "features", family));
            List<Integer> children = childIds(s, r.userId);
            for (JsonObject school : s.rows("schools", null)) {
                int id = school.get("id").getAsInt();
                List<Integer> students = new ArrayList<>();
                for (int child : children) if (inSchool(s, child, id)) students.add(child);
                if (students.isEmpty()) continue;
                groups.add(obj("id", 100 + id, "enabled", true, "title", school.get("name").getAsString(), "title_en", school.get("name").getAsString(),
                        "features", s.rows("features", f -> f.get("school_id").getAsInt() == id),
                        "school", obj("id", id, "name", school.get("name").getAsString(), "logo", "", "student_ids", students)));
            }
            return groups;
        });
        s.route("GET", "/org/api/v1/my-children/classes/", r -> {
            int school = r.qInt("school_id", 0);
            List<JsonObject> classes = new ArrayList<>();
            Map<String, List<Integer>> results = new LinkedHashMap<>();
            for (int child : childIds(s, r.userId)) {
                List<Integer> ids = new ArrayList<>();
                for (JsonObject c : s.rows("classes", c -> school == 0 || c.get("school_id").getAsInt() == school)) {
                    if (!AbsenceEndpoints.membersOf(s, c.get("id").getAsInt(), 2).contains(child)) continue;
                    ids.add(c.get("id").getAsInt());
                    JsonObject copy = c.deepCopy();
                    if (!copy.has("logo")) copy.addProperty("logo", "");
                    if (!classes.contains(copy)) classes.add(copy);
                }
                if (!ids.isEmpty()) results.put(String.valueOf(child), ids);
            }
            return obj("classes", classes, "results", results);
        });

        // ---- lessons bought, balance, bookings ----
        s.insert("purchases", obj("id", 1, "school_id", 1, "student_id", 3, "card_number", "C-0001", "created_by", 2, "start", "2024-09-01T04:00:00Z",
                "end", "2025-07-01T04:00:00Z", "period", 20.0, "expenses", 2000.0, "stopped", false, "remark", "Art course",
                "curriculums", list(obj("id", 1, "title", "Painting"))));
        s.insert("lessons", obj("id", 1, "school_id", 1, "title", "Painting", "teacher_ids", list(2), "class_ids", list(1), "student_ids", list(3),
                "begin_at", BackendServer.time(System.currentTimeMillis() + 3600000L), "end_at", BackendServer.time(System.currentTimeMillis() + 7200000L),
                "classroom_id", 1, "bookable", true, "type", "bookable", "booked_student_ids", list(3)));
        s.insert("bookings", obj("id", 1, "student_id", 3, "school_id", 1, "lesson_id", 1, "cost_period", 1.0, "class_name", "Sunflower Class",
                "status", "booked", "finished", true));
        s.route("GET", "/curriculum/v1/purchase/guardian/", r -> {
            List<Integer> students = mine(s, r, r.qInt("student_id", 0));
            int school = r.qInt("school_id", 0);
            boolean disabled = "true".equals(r.q("show_disabled"));
            JsonObject reply = (JsonObject) BackendServer.GSON.toJsonTree(BackendServer.page(r, s.rows("purchases", x -> students.contains(x.get("student_id").getAsInt())
                    && (school == 0 || x.get("school_id").getAsInt() == school) && (disabled || !x.get("stopped").getAsBoolean()))));
            JsonObject schools = new JsonObject();
            for (JsonElement x : reply.getAsJsonArray("results")) {
                int id = x.getAsJsonObject().get("school_id").getAsInt();
                schools.add(String.valueOf(id), s.row("schools", id));
            }
            reply.add("schools", schools);
            return reply;
        });
        s.route("GET", "/curriculum/v1/purchase/balance/", r -> {
            double bought = 0, used = 0;
            for (JsonObject x : s.rows("purchases", x -> x.get("student_id").getAsInt() == r.qInt("student_id", 0) && !x.get("stopped").getAsBoolean())) bought += x.get("period").getAsDouble();
            double unused = 0;
            for (JsonObject b : s.rows("bookings", b -> b.get("student_id").getAsInt() == r.qInt("student_id", 0))) {
                if (b.get("finished").getAsBoolean()) used += b.get("cost_period").getAsDouble();
                else unused += b.get("cost_period").getAsDouble();
            }
            return obj("balance", bought - used - unused, "unused", unused);
        });
        s.route("GET", "/curriculum/v1/curriculum/student/", r -> s.rows("lessons", l -> l.get("bookable").getAsBoolean()
                && l.get("school_id").getAsInt() == r.qInt("school_id", 0)));
        s.route("GET", "/curriculum/v1/booking/", r -> {
            boolean finished = "1".equals(r.q("finished"));
            List<JsonObject> found = s.rows("bookings", b -> b.get("student_id").getAsInt() == r.qInt("student_id", 0)
                    && b.get("finished").getAsBoolean() == finished && (r.q("status") == null || r.q("status").equals(b.get("status").getAsString())));
            JsonObject reply = (JsonObject) BackendServer.GSON.toJsonTree(BackendServer.page(r, found));
            JsonObject lessons = new JsonObject();
            for (JsonObject b : found) lessons.add(b.get("lesson_id").getAsString(), s.row("lessons", b.get("lesson_id").getAsInt()));
            reply.add("lessons", lessons);
            return reply;
        });
        s.route("GET", "/v1/curriculum/lessons/{id}/", r -> {
            JsonObject lesson = s.row("lessons", r.var("id"));
            JsonObject users = new JsonObject(), classes = new JsonObject();
            for (JsonElement t : lesson.getAsJsonArray("teacher_ids")) users.add(t.getAsString(), s.row("users", t.getAsInt()));
            if (lesson.has("booked_student_ids")) for (JsonElement u : lesson.getAsJsonArray("booked_student_ids")) users.add(u.getAsString(), s.row("users", u.getAsInt()));
            for (JsonElement c : lesson.getAsJsonArray("class_ids")) classes.add(c.getAsString(), s.row("classes", c.getAsInt()));
            return obj("result", lesson, "users", users, "classes", classes,
                    "classrooms", obj("1", obj("id", 1, "name", "Art room", "school_id", 1)));
        });
        s.route("GET", "/curriculum/v1/lessons/", r -> s.rows("lessons", l -> l.get("school_id").getAsInt() == r.qInt("school_id", 0)
                && BackendServer.GSON.toJson(l.get("teacher_ids")).contains(String.valueOf(r.qInt("teacher_id", 0)))));

        // ---- calendar ----
        s.insert("festivals", obj("id", 1, "school_id", 1, "title", "Children's Day", "date", "06-01", "is_festival", true, "is_holiday", true));
        s.route("GET", "/org/api/v1/school/{school_id}/features/", r -> list(obj("feature_id", 9, "enabled", true, "feature_name", "reservation")));
        s.route("GET", "/org/api/v1/school/{school_id}/festivals/", r -> {
            Map<String, List<JsonObject>> days = new LinkedHashMap<>();
            for (String day : days(r.q("begin_date"), r.q("end_date"))) {
                for (JsonObject f : s.rows("festivals", f -> f.get("school_id").getAsInt() == r.var("school_id") && day.endsWith(f.get("date").getAsString()))) {
                    days.computeIfAbsent(day, k -> new ArrayList<>()).add(obj("title", f.get("title").getAsString(), "start_time", day + "T00:00:00Z",
                            "end_time", day + "T23:59:59Z", "color", "#FF7043", "is_festival", true, "is_holiday", f.get("is_holiday").getAsBoolean()));
                }
            }
            return days;
        });
        s.route("GET", "/org/api/v1/school/{school_id}/time/", r -> {
            Map<String, JsonObject> days = new LinkedHashMap<>();
            for (String day : days(r.q("begin"), r.q("end"))) days.put(day, obj("title", "School day", "start_time", day + "T00:00:00Z",
                    "end_time", day + "T09:00:00Z", "is_festival", false, "is_holiday", false));
            return days;
        });
        s.route("GET", "/timetable/api/v1/lesson/view/", r -> {
            Map<String, List<JsonObject>> days = new LinkedHashMap<>();
            int student = r.qInt("student_ids", 0), teacher = r.qInt("user_id", 0);
            for (JsonObject l : s.rows("lessons", null)) {
                String people = BackendServer.GSON.toJson(l.get("student_ids")) + BackendServer.GSON.toJson(l.get("teacher_ids"));
                if (!people.contains(String.valueOf(student == 0 ? teacher : student))) continue;
                String day = l.get("begin_at").getAsString().substring(0, 10);
                if (!days(r.q("start"), r.q("end")).contains(day)) continue;
                days.computeIfAbsent(day, k -> new ArrayList<>()).add(obj("title", l.get("title").getAsString(), "start_time", l.get("begin_at").getAsString(),
                        "end_time", l.get("end_at").getAsString(), "color", "#42A5F5", "is_festival", false, "is_holiday", false));
            }
            return obj("results", days);
        });
        s.route("GET", "/bop/v1/features/main/teacher/", r -> s.rows("teacher_features", f -> f.get("school_id").getAsInt() == r.qInt("school_id", 1)));
    }

    /** The caller's children, or the one asked for when it is one of them (0 = all). */
    private static List<Integer> mine(BackendServer s, BackendServer.Req r, int student) {
        List<Integer> children = childIds(s, r.userId);
        if (student == 0) return children;
        if (!children.contains(student)) throw BackendServer.error(403, 403, "没有权限", "Forbidden");
        List<Integer> one = new ArrayList<>();
        one.add(student);
        return one;
    }

    /** The days from begin to end (yyyy-MM-dd, at most a year). */
    private static List<String> days(String begin, String end) {
        List<String> out = new ArrayList<>();
        if (begin == null || end == null || begin.length() < 10 || end.length() < 10) return out;
        java.time.LocalDate day = java.time.LocalDate.parse(begin.substring(0, 10)), last = java.time.LocalDate.parse(end.substring(0, 10));
        for (int i = 0; !day.isAfter(last) && i < 366; i++, day = day.plusDays(1)) out.add(day.toString());
        return out;
    }

    static List<Integer> childIds(BackendServer s, int userId) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject x : s.rows("relations", x -> x.get("kith").getAsInt() == userId)) ids.add(x.get("me").getAsInt());
        return ids;
    }

    static boolean inSchool(BackendServer s, int user, int school) {
        for (JsonObject c : s.rows("classes", c -> c.get("school_id").getAsInt() == school)) {
            for (JsonElement m : c.getAsJsonArray("members")) if (m.getAsJsonObject().get("user").getAsInt() == user) return true;
        }
        return false;
    }
}
