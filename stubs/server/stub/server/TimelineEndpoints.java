// Stand-in for the backend's timeline endpoints: parent/teacher timelines, reads, likes, comments, pins,
// record deletion, record/read-log detail and translation.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stub.server.BackendServer.error;
import static stub.server.BackendServer.list;
import static stub.server.BackendServer.now;
import static stub.server.BackendServer.obj;

public final class TimelineEndpoints {
    private static final int GUARDIAN_ROLE = 6;

    private TimelineEndpoints() {
    }

    public static void register(BackendServer s) {
        seed(s);
        s.route("GET", "/turner/v1/timelines/parent/", r -> {
            sync(s);
            List<Integer> guarded = children(s, r.userId, true), followed = children(s, r.userId, false);
            List<Integer> scope = new ArrayList<>("followed".equals(r.q("children_scope")) ? followed : guarded);
            if (r.q("children_scope") == null || r.q("children_scope").isEmpty()) scope.addAll(followed);
            List<Integer> only = BackendServer.ids(r.q("filter_users"));
            if (!only.isEmpty()) scope.retainAll(only);
            String labels = r.q("object_labels"), role = r.q("created_by_role");
            String start = r.q("created_at_start"), end = r.q("created_at_end");
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject t : s.rows("timelines", null)) {
                JsonObject o = source(s, t);
                if (o == null || (labels != null && !labels.isEmpty() && !labels.contains(str(t, "object_label")))) continue;
                if (start != null && !start.isEmpty() && str(o, "created_at").compareTo(start) < 0) continue;
                if (end != null && !end.isEmpty() && str(o, "created_at").compareTo(end) > 0) continue;
                if ("record".equals(str(t, "object_label"))) {
                    if (!bool(o, "parent_visible") || role != null && !role.isEmpty() && !role.equalsIgnoreCase(str(o, "client_role"))) continue;
                    if (!namesAny(o, scope)) continue;
                } else if (!scope.contains(o.get("user").getAsInt()) || role != null && !role.isEmpty()) continue;
                items.add(t);
            }
            return page(s, r, items);
        });
        s.route("GET", "/turner/v1/timelines/parent/count/", r -> {
            sync(s);
            long position = r.q("position") == null || r.q("position").isEmpty() ? 0 : Long.parseLong(r.q("position"));
            List<Integer> scope = children(s, r.userId, !"followed".equals(r.q("children_scope")));
            int count = 0;
            for (JsonObject t : s.rows("timelines", x -> x.get("position").getAsLong() > position)) {
                JsonObject o = source(s, t);
                if (o != null && ("record".equals(str(t, "object_label")) ? bool(o, "parent_visible") && namesAny(o, scope)
                        : scope.contains(o.get("user").getAsInt()))) count++;
            }
            return obj("children_scope", r.q("children_scope"), "count", count);
        });
        s.route("GET", "/turner/v1/timelines/teacher/", r -> {
            sync(s);
            int school = r.qInt("school_id", 0);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject t : s.rows("timelines", x -> "record".equals(str(x, "object_label")))) {
                JsonObject o = source(s, t);
                if (o == null || o.get("school_id").getAsInt() != school) continue;
                if (r.q("class_id") != null && !has(o.get("class_ids"), r.qInt("class_id", 0))) continue;
                if (r.q("student_id") != null && !names(o, r.qInt("student_id", 0), "student")) continue;
                if (r.q("teacher_id") != null && !names(o, r.qInt("teacher_id", 0), "teacher")) continue;
                if (r.q("created_by") != null && o.get("created_by").getAsInt() != r.qInt("created_by", 0)) continue;
                if (r.q("tag_id") != null && !has(o.get("tag_ids"), r.qInt("tag_id", 0))) continue;
                if (r.q("template_id") != null && o.get("template_id").getAsInt() != r.qInt("template_id", 0)) continue;
                if (r.q("record_categories") != null && !r.q("record_categories").contains(str(o, "category"))) continue;
                if (r.q("created_by_role") != null && !r.q("created_by_role").equalsIgnoreCase(str(o, "client_role"))) continue;
                if (r.q("created_at_start") != null && str(o, "created_at").compareTo(r.q("created_at_start")) < 0) continue;
                if (r.q("created_at_end") != null && str(o, "created_at").compareTo(r.q("created_at_end")) > 0) continue;
                items.add(t);
            }
            return page(s, r, items);
        });
        s.route("GET", "/turner/v1/timelines/teacher/top_rated/", r -> {
            sync(s);
            int school = r.qInt("school_id", 0);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject t : s.rows("timelines", x -> "record".equals(str(x, "object_label")))) {
                JsonObject o = source(s, t);
                if (o != null && o.get("school_id").getAsInt() == school && !likes(s, t).isEmpty()) items.add(t);
            }
            items.sort((a, b) -> likes(s, b).size() != likes(s, a).size() ? likes(s, b).size() - likes(s, a).size()
                    : Long.compare(b.get("position").getAsLong(), a.get("position").getAsLong()));
            int from = r.q("max_position") == null || r.q("max_position").isEmpty() ? 0 : Integer.parseInt(r.q("max_position"));
            int to = Math.min(items.size(), from + r.qInt("limit", 20));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : items.subList(Math.min(from, to), to)) out.add(entry(s, t, r.userId));
            return obj("count", out.size(), "has_more_results", to < items.size(), "results", out,
                    "max_position", String.valueOf(from), "min_position", String.valueOf(to));
        });
        s.route("POST", "/turner/v1/timelines/read/", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement id : r.json().getAsJsonArray("timeline_ids")) {
                int timeline = id.getAsInt();
                s.row("timelines", timeline);
                List<JsonObject> known = s.rows("timeline_reads", x -> x.get("timeline_id").getAsInt() == timeline && x.get("user_id").getAsInt() == r.userId);
                out.add(known.isEmpty() ? s.insert("timeline_reads", obj("timeline_id", timeline, "user_id", r.userId, "client_role", role(s, r.userId))) : known.get(0));
            }
            return out;
        });
        s.route("POST", "/turner/v1/timelines/{role}/like/", r -> {
            JsonObject p = r.json();
            String id = str(p, "object_id"), label = str(p, "object_label");
            JsonObject o = object(s, label, id);
            List<JsonObject> mine = s.rows("timeline_likes", x -> id.equals(str(x, "obj_id")) && label.equals(str(x, "obj_label")) && x.get("created_by").getAsInt() == r.userId);
            JsonObject like = mine.isEmpty() ? s.insert("timeline_likes", obj("obj_id", id, "obj_label", label, "created_by", r.userId, "rate", 0)) : mine.get(0);
            like.addProperty("previous_rate", like.get("rate").getAsInt());
            like.addProperty("rate", p.get("rate").getAsInt() == 1 ? 1 : 0);
            like.addProperty("type", r.vars.get("role"));
            like.addProperty("updated_at", now());
            if (like.get("rate").getAsInt() == 1 && like.get("previous_rate").getAsInt() == 0) tell(s, o, label, id, o.get("created_by").getAsInt(), "rating", "rating", like, r.userId);
            return like;
        });
        s.route("POST", "/turner/v1/timelines/{role}/comment/", r -> {
            JsonObject p = r.json();
            String id = str(p, "object_id"), label = str(p, "object_label");
            JsonObject o = object(s, label, id);
            if (str(p, "content").trim().isEmpty()) throw error(400, 1, "评论内容不能为空", "The comment is empty");
            int reply = p.has("reply_comment_id") ? p.get("reply_comment_id").getAsInt() : 0;
            Integer replyUser = reply == 0 ? null : s.row("timeline_comments", reply).get("created_by").getAsInt();
            JsonObject comment = s.insert("timeline_comments", obj("obj_id", id, "obj_label", label, "created_by", r.userId, "type", str(p, "type"),
                    "content", str(p, "content"), "reply_comment_id", reply, "reply_user", replyUser));
            tell(s, o, label, id, replyUser == null ? o.get("created_by").getAsInt() : replyUser, replyUser == null ? "comment" : "reply", "comment", comment, r.userId);
            return comment;
        });
        s.route("DELETE", "/turner/v1/timelines/{role}/comment/{comment_id}/", r -> {
            JsonObject comment = s.row("timeline_comments", r.var("comment_id"));
            if (comment.get("created_by").getAsInt() != r.userId) throw error(403, 403, "只能删除自己的评论", "You can only delete your own comments");
            s.delete("timeline_comments", r.var("comment_id"));
            return new BackendServer.Reply(204, null);
        });
        s.route("DELETE", "/remembrall/v1/records/{id}/", r -> {
            JsonObject record = s.row("records", r.var("id"));
            if (record.get("created_by").getAsInt() != r.userId) throw error(400, 1, "只能删除自己创建的记录", "Only the creator can delete this record");
            s.delete("records", r.var("id"));
            for (JsonObject t : s.rows("timelines", x -> "record".equals(str(x, "object_label")) && str(x, "object_id").equals(r.vars.get("id")))) {
                s.delete("timelines", t.get("id").getAsInt());
            }
            return new BackendServer.Reply(204, null);
        });
        s.route("GET", "/notification/api/v1/notification/target/", r -> record(s, s.row("records", Integer.parseInt(r.q("target_id"))), r.userId));
        s.route("GET", "/search/api/v2/original/", r -> record(s, s.row("records", Integer.parseInt(r.q("id"))), r.userId));
        s.route("GET", "/reading/api/v1/readlogs/daily/{id}/", r -> {
            JsonObject log = s.row("dailyreadlogs", r.var("id"));
            return obj("date_of_day", str(log, "date_of_day"), "read_logs", log.get("read_logs"), "user", user(s, log.get("user").getAsInt()),
                    "last_read_at", str(log, "last_read_at"), "share_id", "dailyreadlog-" + log.get("id").getAsInt());
        });
        s.route("GET", "/ascendio/v1/tops/", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject top : s.rows("tops", x -> x.get("school_id").getAsInt() == r.qInt("school_id", 0))) {
                JsonObject copy = top.deepCopy();
                JsonObject o = source(s, obj("object_label", str(top, "obj_label"), "object_id", str(top, "obj_id")));
                if (o == null) continue;
                copy.add("data", "record".equals(str(top, "obj_label")) ? record(s, o, r.userId) : readLog(s, o, r.userId));
                out.add(copy);
            }
            return out;
        });
        s.route("POST", "/ascendio/v1/tops/", r -> {
            JsonObject p = r.json();
            object(s, str(p, "obj_label"), str(p, "obj_id"));
            int school = p.get("school_id").getAsInt();
            if (!topsOf(s, school, str(p, "obj_id"), str(p, "obj_label")).isEmpty()) throw error(400, 1, "已置顶", "Already pinned");
            return s.insert("tops", obj("school_id", school, "obj_id", str(p, "obj_id"), "obj_label", str(p, "obj_label"), "created_by", r.userId));
        });
        s.route("DELETE", "/ascendio/v1/tops/", r -> {
            List<JsonObject> tops = topsOf(s, r.qInt("school_id", 0), r.q("obj_id"), r.q("obj_label"));
            if (tops.isEmpty()) throw error(404, 404, "未找到", "Not found");
            s.delete("tops", tops.get(0).get("id").getAsInt());
            return new BackendServer.Reply(204, null);
        });
        s.route("POST", "/rosetta/api/v1/translation/", r -> {
            JsonObject p = r.json();
            // No translator here: the text comes back as it was sent, marked with the target language.
            return obj("content", "[" + str(p, "target") + "] " + str(p, "text"), "source", str(p, "source"), "target", str(p, "target"));
        });
    }

    private static void seed(BackendServer s) {
        JsonObject child = s.insert("users", obj("name", "Li Xiaolan", "nickname", "Li Xiaolan", "gender", "female", "groups", list(),
                "bind_mobilephone", "", "is_student", true, "is_born", true, "created_by", 0, "last_school", 1));
        int childId = child.get("id").getAsInt();
        s.insert("relations", obj("me", childId, "kith", 1, "type", "aunt", "relation_name", "Aunt", "role", 8,
                "can_pickup_child", false, "can_add_record", false, "can_view_teacher_record", true, "can_comment_teacher_record", true));
        s.insert("records", obj("school_id", 1, "template_id", 1, "category", "daily", "client_role", "parent", "created_by", 1,
                "users", list(obj("role", "student", "user_id", 3)), "class_ids", list(1), "content_fields", list(obj("id", 1,
                        "template_field_id", 1, "title", "Weekend", "content", "We went to the park and fed the ducks.")),
                "files", list(), "tag_ids", list(), "limit_of_access", "public", "parent_visible", true, "happened_at", now()));
        s.insert("records", obj("school_id", 1, "template_id", 1, "category", "daily", "client_role", "teacher", "created_by", 2,
                "users", list(obj("role", "student", "user_id", childId)), "class_ids", list(2), "content_fields", list(obj("id", 1,
                        "template_field_id", 1, "title", "Music", "content", "Xiaolan sang a song for the class.")),
                "files", list(), "tag_ids", list(), "limit_of_access", "public", "parent_visible", true, "happened_at", now()));
        s.insert("dailyreadlogs", obj("user", 3, "date_of_day", now().substring(0, 10), "last_read_at", now(),
                "read_logs", list(obj("created_at", now(), "created_user", obj("id", 1, "name", "Wang Fang"),
                        "books", list(obj("id", 1, "name", "The Very Hungry Caterpillar", "author", "Eric Carle"))))));
        sync(s);
    }

    /** Every record and daily read log gets its timeline entry, newest last. */
    private static void sync(BackendServer s) {
        for (String label : new String[]{"record", "dailyreadlog"}) {
            for (JsonObject o : s.rows("record".equals(label) ? "records" : "dailyreadlogs", null)) {
                String id = o.get("id").getAsString();
                if (!s.rows("timelines", t -> label.equals(str(t, "object_label")) && id.equals(str(t, "object_id"))).isEmpty()) continue;
                long position = 0;
                for (JsonObject t : s.rows("timelines", null)) position = Math.max(position, t.get("position").getAsLong());
                s.insert("timelines", obj("object_label", label, "object_id", id, "position", position + 1));
            }
        }
    }

    private static JsonObject page(BackendServer s, BackendServer.Req r, List<JsonObject> items) {
        JsonObject page = BackendServer.position(r, items, "results", "position");
        JsonArray out = new JsonArray();
        for (JsonElement t : page.getAsJsonArray("results")) out.add(entry(s, t.getAsJsonObject(), r.userId));
        page.add("results", out);
        return page;
    }

    private static JsonObject entry(BackendServer s, JsonObject t, int me) {
        JsonObject o = source(s, t);
        int id = t.get("id").getAsInt();
        List<JsonObject> tops = topsOf(s, 1, str(t, "object_id"), str(t, "object_label"));
        JsonObject top = tops.isEmpty() ? null : obj("showTop", true, "isTop", true, "top_id", tops.get(0).get("id").getAsInt(),
                "topped_by", tops.get(0).get("created_by").getAsInt());
        return obj("id", String.valueOf(id), "object_label", str(t, "object_label"), "object_id", str(t, "object_id"),
                "data", "record".equals(str(t, "object_label")) ? record(s, o, me) : readLog(s, o, me), "top", top,
                "read_count", s.rows("timeline_reads", x -> x.get("timeline_id").getAsInt() == id).size());
    }

    /** A stored record as NewRecord: users, creator, classes, tags, likes and comments embedded. */
    static JsonObject record(BackendServer s, JsonObject o, int me) {
        JsonObject r = PostingEndpoints.newRecord(s, o);
        String id = r.get("id").getAsString();
        r.addProperty("share_id", "record-" + id);
        r.addProperty("client_role", str(o, "client_role").toLowerCase());
        JsonArray users = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("users")) {
            JsonObject u = user(s, e.getAsJsonObject().get("user_id").getAsInt());
            u.addProperty("role", str(e.getAsJsonObject(), "role"));
            users.add(u);
        }
        r.add("users", users);
        r.add("created_user", user(s, o.get("created_by").getAsInt()));
        r.addProperty("allow_comment", !o.has("parent_comment") || bool(o, "parent_comment") || !"parent".equals(role(s, me)));
        r.addProperty("allow_like", !o.has("parent_like") || bool(o, "parent_like") || !"parent".equals(role(s, me)));
        r.addProperty("allow_top", "teacher".equals(role(s, me)));
        r.addProperty("has_knowledge_tree_nodes", bool(o, "has_knowledge_tree_nodes"));
        addReactions(s, r, "record", id);
        return r;
    }

    static JsonObject readLog(BackendServer s, JsonObject o, int me) {
        List<JsonObject> books = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("read_logs")) for (JsonElement b : e.getAsJsonObject().getAsJsonArray("books")) books.add(b.getAsJsonObject());
        JsonObject r = obj("id", o.get("id").getAsString(), "user", user(s, o.get("user").getAsInt()), "date_of_day", str(o, "date_of_day"),
                "last_read_at", str(o, "last_read_at"), "share_id", "dailyreadlog-" + o.get("id").getAsString(), "books", books,
                "allow_comment", true, "allow_like", true, "allow_top", "teacher".equals(role(s, me)));
        addReactions(s, r, "dailyreadlog", o.get("id").getAsString());
        return r;
    }

    private static void addReactions(BackendServer s, JsonObject r, String label, String id) {
        JsonArray likes = new JsonArray(), comments = new JsonArray();
        for (JsonObject like : likes(s, obj("object_label", label, "object_id", id))) {
            likes.add(obj("id", like.get("id").getAsInt(), "created_at", str(like, "created_at"), "created_user", user(s, like.get("created_by").getAsInt())));
        }
        for (JsonObject c : s.rows("timeline_comments", x -> id.equals(str(x, "obj_id")) && label.equals(str(x, "obj_label")))) {
            JsonObject comment = obj("id", c.get("id").getAsInt(), "created_at", str(c, "created_at"), "content", str(c, "content"),
                    "reply_comment_id", c.get("reply_comment_id").getAsInt(), "created_user", user(s, c.get("created_by").getAsInt()));
            if (c.has("reply_user") && !c.get("reply_user").isJsonNull()) comment.add("reply_user", user(s, c.get("reply_user").getAsInt()));
            comments.add(comment);
        }
        r.add("likes", likes);
        r.add("comments", comments);
    }

    private static List<JsonObject> likes(BackendServer s, JsonObject t) {
        return s.rows("timeline_likes", x -> str(t, "object_id").equals(str(x, "obj_id")) && str(t, "object_label").equals(str(x, "obj_label")) && x.get("rate").getAsInt() == 1);
    }

    private static List<JsonObject> topsOf(BackendServer s, int school, String id, String label) {
        return s.rows("tops", x -> x.get("school_id").getAsInt() == school && str(x, "obj_id").equals(id) && str(x, "obj_label").equals(label));
    }

    /** The record or read log an entry points at, null once it is gone. */
    private static JsonObject source(BackendServer s, JsonObject t) {
        String table = "record".equals(str(t, "object_label")) ? "records" : "dailyreadlogs";
        return s.table(table).get(Integer.parseInt(str(t, "object_id")));
    }

    /** Tells a record's owner (or the replied user) of a like or comment by someone else. */
    private static void tell(BackendServer s, JsonObject o, String label, String id, int to, String action, String source, JsonObject row, int by) {
        if (!"record".equals(label) || to == by) return;
        NotificationEndpoints.notify(s, to, o.get("school_id").getAsInt(), label, id, action, source, row.get("id").getAsString(), by,
                "comment".equals(source) ? str(row, "content") : "Praised your record");
    }

    private static JsonObject object(BackendServer s, String label, String id) {
        if (!"record".equals(label) && !"dailyreadlog".equals(label)) throw error(400, 1, "对象类型错误", "Unknown object label");
        return s.row("record".equals(label) ? "records" : "dailyreadlogs", Integer.parseInt(id));
    }

    private static JsonObject user(BackendServer s, int id) {
        JsonObject u = s.table("users").get(id);
        if (u == null) return obj("id", id, "name", "");
        JsonObject out = obj("id", id, "name", str(u, "name"), "nickname", str(u, "nickname"), "gender", str(u, "gender"));
        if (u.has("avatar_id")) out.add("avatar_id", u.get("avatar_id"));
        return out;
    }

    /** The children the user guards (role 6) or follows (any other role). */
    private static List<Integer> children(BackendServer s, int userId, boolean guarded) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject x : s.rows("relations", x -> x.get("kith").getAsInt() == userId && (x.get("role").getAsInt() == GUARDIAN_ROLE) == guarded)) {
            ids.add(x.get("me").getAsInt());
        }
        return ids;
    }

    private static String role(BackendServer s, int userId) {
        JsonObject u = s.table("users").get(userId);
        return u != null && has(u.get("groups"), 1) ? "teacher" : "parent";
    }

    private static boolean namesAny(JsonObject record, List<Integer> ids) {
        for (int id : ids) if (names(record, id, null)) return true;
        return false;
    }

    private static boolean names(JsonObject record, int id, String role) {
        for (JsonElement e : record.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("user_id").getAsInt() == id && (role == null || role.equals(str(u, "role")))) return true;
        }
        return false;
    }

    private static boolean has(JsonElement array, int value) {
        if (array == null || !array.isJsonArray()) return false;
        for (JsonElement e : array.getAsJsonArray()) if (e.getAsInt() == value) return true;
        return false;
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
