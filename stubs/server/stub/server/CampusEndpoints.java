// Stand-in for the backend's app grid (features), calendar, class info and lesson endpoints.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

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
        s.insert("features", obj("id", 20, "school_id", 0, "name", "书架", "name_en", "Bookshelf", "icon", "", "choose_child_type", "none",
                "url", "santu://bookshelf/", "description", "Bookshelf"));
        String[][] teacherApps = {{"attendance", "考勤", "Attendance"}, {"calendar", "校历", "Calendar"}, {"recipe", "食谱", "Menu"},
                {"time_table", "课程表", "Timetable"}};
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
        s.route("GET", "/bop/v1/features/main/teacher/", r -> s.rows("teacher_features", f -> f.get("school_id").getAsInt() == r.qInt("school_id", 1)));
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
