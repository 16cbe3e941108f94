// Stand-in for the backend's letter (conversation) endpoints: one conversation per class and student, its members,
// position-paged letters, read marks and a notification per new letter.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stub.server.BackendServer.list;
import static stub.server.BackendServer.obj;

public final class LetterEndpoints {
    private LetterEndpoints() {
    }

    public static void register(BackendServer s) {
        for (JsonObject c : s.rows("classes", null)) {
            for (JsonElement m : c.getAsJsonArray("members")) {
                if (!m.getAsJsonObject().getAsJsonArray("roles").contains(new com.google.gson.JsonPrimitive(2))) continue;
                int student = m.getAsJsonObject().get("user").getAsInt();
                JsonArray members = new JsonArray();
                for (JsonObject x : s.rows("relations", x -> x.get("me").getAsInt() == student)) {
                    members.add(member(s, x.get("kith").getAsInt(), "parent", x.get("relation_name").getAsString(), true));
                }
                for (JsonElement t : c.getAsJsonArray("members")) {
                    if (t.getAsJsonObject().getAsJsonArray("roles").contains(new com.google.gson.JsonPrimitive(1))) {
                        members.add(member(s, t.getAsJsonObject().get("user").getAsInt(), "teacher", "Teacher", false));
                    }
                }
                s.insert("conversations", obj("class_id", c.get("id").getAsInt(), "student_id", student, "school_id", c.get("school_id").getAsInt(),
                        "is_active", true, "members", members));
            }
        }
        s.insert("letters", obj("conversation_id", 1, "text", "Xiaoming had a good day today.", "app_name", "teacher", "created_by", 2,
                "created_at", BackendServer.time(System.currentTimeMillis() - 7200000L), "position", 1, "files", list(),
                "read_users", list(obj("user_id", 2, "app_name", "teacher"))));
        s.insert("letters", obj("conversation_id", 1, "text", "Thank you, teacher!", "app_name", "parent", "created_by", 1,
                "created_at", BackendServer.time(System.currentTimeMillis() - 3600000L), "position", 2, "files", list(),
                "read_users", list(obj("user_id", 1, "app_name", "parent"))));
        s.route("GET", "/sonorus/v1/conversation/mine/", r -> {
            int student = r.qInt("student_id", 0);
            List<JsonObject> out = new ArrayList<>();
            int unread = 0;
            for (JsonObject c : s.rows("conversations", c -> member(c, r.userId) && (r.qInt("school_id", 0) == 0 || c.get("school_id").getAsInt() == r.qInt("school_id", 0))
                    && (student == 0 || c.get("student_id").getAsInt() == student))) {
                List<JsonObject> letters = letters(s, c.get("id").getAsInt());
                if ("true".equals(r.q("has_letters")) && letters.isEmpty()) continue;
                int count = unread(letters, r.userId);
                unread += count;
                JsonObject last = letters.isEmpty() ? null : letters.get(letters.size() - 1);
                out.add(obj("id", c.get("id"), "student_id", c.get("student_id"), "class_id", c.get("class_id"), "is_active", c.get("is_active"),
                        "unread_letter_count", count, "last_letter_id", last == null ? null : last.get("id"),
                        "last_letter_at", last == null ? null : last.get("created_at"), "last_letter_summary", last == null ? null : last.get("text")));
            }
            JsonObject page = (JsonObject) BackendServer.page(r, out);
            page.addProperty("unread_count", unread);
            return page;
        });
        s.route("GET", "/sonorus/v1/conversation/unread_letters_count/", r -> {
            int id = r.qInt("conversation_id", 0), count = 0;
            for (JsonObject c : s.rows("conversations", c -> member(c, r.userId) && (id == 0 || c.get("id").getAsInt() == id))) {
                count += unread(letters(s, c.get("id").getAsInt()), r.userId);
            }
            return obj("unread_count", count);
        });
        s.route("GET", "/sonorus/v1/conversation/{id}/role/{role}/", r -> conversation(s, r.var("id")));
        s.route("GET", "/sonorus/v1/conversation/class/{cid}/student/{sid}/role/{role}/", r -> {
            List<JsonObject> found = s.rows("conversations", c -> c.get("class_id").getAsInt() == r.var("cid")
                    && c.get("student_id").getAsInt() == r.var("sid"));
            if (found.isEmpty()) throw BackendServer.error(404, 404, "会话不存在", "No such conversation");
            return found.get(0);
        });
        s.route("GET", "/sonorus/v1/conversation/{id}/letter/", r -> BackendServer.position(r, letters(s, r.var("id")), "results", "position"));
        s.route("POST", "/sonorus/v1/conversation/{id}/letter/", r -> {
            JsonObject c = conversation(s, r.var("id"));
            if (!member(c, r.userId)) throw BackendServer.error(403, 403, "不是会话成员", "Not a member of this conversation");
            if (!c.get("is_active").getAsBoolean()) throw BackendServer.error(400, 101, "会话已关闭", "The conversation is closed");
            JsonObject p = r.json();
            String appName = p.has("app_name") && !p.get("app_name").isJsonNull() ? p.get("app_name").getAsString() : "parent";
            JsonObject letter = s.insert("letters", obj("conversation_id", c.get("id").getAsInt(),
                    "text", p.has("text") && !p.get("text").isJsonNull() ? p.get("text").getAsString() : "", "app_name", appName,
                    "created_by", r.userId, "created_at", BackendServer.now(), "files", p.has("files") && p.get("files").isJsonArray() ? p.get("files") : list(),
                    "read_users", list(obj("user_id", r.userId, "app_name", appName))));
            letter.addProperty("position", letter.get("id").getAsInt() + 1000);
            for (JsonElement m : c.getAsJsonArray("members")) {
                int user = m.getAsJsonObject().get("user_id").getAsInt();
                if (user != r.userId) NotificationEndpoints.notify(s, user, c.get("school_id").getAsInt(), "letter", c.get("id").getAsString(),
                        "add_letter", "user", String.valueOf(r.userId), r.userId, letter.get("text").getAsString());
            }
            return letter;
        });
        s.route("PUT", "/sonorus/v1/letter/set_read/", r -> {
            for (JsonElement id : r.json().getAsJsonArray("letter_ids")) {
                JsonObject letter = s.table("letters").get(id.getAsInt());
                if (letter == null || readBy(letter, r.userId)) continue;
                letter.getAsJsonArray("read_users").add(obj("user_id", r.userId, "app_name", "parent"));
            }
            return obj();
        });
        s.route("POST", "/sonorus/v1/conversation/{id}/member/", r -> {
            JsonObject c = conversation(s, r.var("id"));
            JsonObject p = r.json();
            String role = p.has("role") ? p.get("role").getAsString() : "teacher";
            for (JsonElement u : p.getAsJsonArray("user_ids")) {
                if (!member(c, u.getAsInt())) c.getAsJsonArray("members").add(member(s, u.getAsInt(), role, "", false));
            }
            return c;
        });
        s.route("DELETE", "/sonorus/v1/conversation/{id}/member/{uid}/role/{role}/", r -> {
            JsonObject c = conversation(s, r.var("id"));
            JsonArray kept = new JsonArray();
            for (JsonElement m : c.getAsJsonArray("members")) if (m.getAsJsonObject().get("user_id").getAsInt() != r.userId) kept.add(m);
            c.add("members", kept);
            return obj();
        });
    }

    private static JsonObject conversation(BackendServer s, int id) {
        return s.row("conversations", id);
    }

    /** A member row; its id keeps it apart from the conversation's other members in the app's table. */
    private static JsonObject member(BackendServer s, int user, String role, String title, boolean guardian) {
        return s.insert("conversation_members", obj("user_id", user, "role", role, "title", title, "is_guardian", guardian));
    }

    private static boolean member(JsonObject conversation, int user) {
        for (JsonElement m : conversation.getAsJsonArray("members")) if (m.getAsJsonObject().get("user_id").getAsInt() == user) return true;
        return false;
    }

    private static List<JsonObject> letters(BackendServer s, int conversation) {
        return s.rows("letters", l -> l.get("conversation_id").getAsInt() == conversation);
    }

    private static boolean readBy(JsonObject letter, int user) {
        for (JsonElement u : letter.getAsJsonArray("read_users")) if (u.getAsJsonObject().get("user_id").getAsInt() == user) return true;
        return false;
    }

    private static int unread(List<JsonObject> letters, int user) {
        int count = 0;
        for (JsonObject l : letters) if (!readBy(l, user)) count++;
        return count;
    }
}
