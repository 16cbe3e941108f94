// Stand-in for the backend's notification endpoints: notification lists with their lookup maps, counts, clearing, the
// parent message summaries and the teacher unread count; notify(...) is the notifier other areas call (also a socket frame).
package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static stub.server.BackendServer.list;
import static stub.server.BackendServer.obj;

public final class NotificationEndpoints {
    /** The parent message summaries: type -> target labels or actions they gather. */
    static final Map<String, String> SUMMARY_LABELS = new LinkedHashMap<>();
    static final Map<String, String> SUMMARY_ACTIONS = new LinkedHashMap<>();

    static {
        SUMMARY_LABELS.put("system", "absence,school,class,kith_invitation,user,class_invitation,entrustment,dailystate,lesson");
        SUMMARY_LABELS.put("bulletin", "bulletin");
        SUMMARY_LABELS.put("report", "report");
        SUMMARY_ACTIONS.put("behavior", "add_behavior,bulk_create");
        SUMMARY_ACTIONS.put("comment", "comment,reply");
        SUMMARY_ACTIONS.put("rating", "rating");
    }

    private NotificationEndpoints() {
    }

    /** Adds an unread notification for the subscriber and sends it to the subscriber's signed-in sockets. */
    public static JsonObject notify(BackendServer s, int subscriber, int orgId, String label, String targetId, String action,
                                    String sourceLabel, String sourceId, int sender, String content) {
        JsonObject n = s.insert("notifications", obj("subscriber_id", subscriber, "org_id", orgId, "action", action, "content", content,
                "content_en", content, "unread", true, "sender", sender,
                "target", obj("target_id", targetId, "target_label", label, "org_id", orgId),
                "source", obj("source_id", sourceId, "source_label", sourceLabel)));
        s.front.send(subscriber, "notification-create", obj("target_id", targetId, "target_label", label, "action", action,
                "source_id", sourceId, "source_label", sourceLabel, "org_id", orgId, "sender", sender).toString());
        return n;
    }

    public static void register(BackendServer s) {
        seed(s);
        registerApprovals(s);
        s.route("GET", "/v3/notification/", r -> {
            List<JsonObject> found = select(s, r, r.q("target_labels"), r.q("actions"), r.qInt("org_id", 0), false);
            Collections.reverse(found);
            int page = r.qInt("page", 1), size = r.qInt("page_size", 20);
            int from = Math.min(found.size(), (page - 1) * size), to = Math.min(found.size(), from + size);
            List<JsonObject> items = found.subList(from, to);
            JsonObject out = obj("count", found.size(), "notifications", items);
            JsonObject users = new JsonObject();
            for (JsonObject n : items) {
                addUser(s, users, n.get("sender").getAsInt());
                addUser(s, users, n.get("subscriber_id").getAsInt());
                int org = n.get("org_id").getAsInt();
                if (s.table("schools").containsKey(org)) map(out, "schools").add(String.valueOf(org), s.row("schools", org));
                JsonObject target = n.getAsJsonObject("target");
                String label = target.get("target_label").getAsString();
                String key = "class".equals(label) ? "classes" : label + "s";
                String id = target.get("target_id").getAsString();
                JsonObject row = id.matches("\\d+") ? s.table(key).get(Integer.parseInt(id)) : null;
                if (row != null) map(out, key).add(id, "records".equals(key) ? TimelineEndpoints.record(s, row, r.userId) : row);
                if (row != null && row.has("created_by")) addUser(s, users, row.get("created_by").getAsInt());
                String source = n.getAsJsonObject("source").get("source_id").getAsString();
                // Comments and ratings of records are looked up by the source id, a behaviour's photos by the bulk id in the source.
                String sourceLabel = n.getAsJsonObject("source").get("source_label").getAsString();
                String reactions = "comment".equals(sourceLabel) ? "timeline_comments" : "rating".equals(sourceLabel) ? "timeline_likes" : null;
                if (reactions != null && s.table(reactions).containsKey(Integer.parseInt(source))) map(out, sourceLabel + "s").add(source, s.row(reactions, Integer.parseInt(source)));
                if ("gallery".equals(label)) map(out, "galleries").add(source, BackendServer.list(s.rows("photos", p -> source.equals(p.get("bulk_id").getAsString())).toArray()));
                if ("user".equals(n.getAsJsonObject("source").get("source_label").getAsString()) && source.matches("\\d+")) addUser(s, users, Integer.parseInt(source));
                if ("class_invitation".equals(label) && s.table("class_invitation_users").containsKey(Integer.parseInt(source))) {
                    JsonObject request = s.row("class_invitation_users", Integer.parseInt(source));
                    String classId = request.getAsJsonObject("invitation").get("class_id").getAsString();
                    map(out, "class_invitation_users").add(source, request);
                    map(out, "classes").add(classId, s.row("classes", Integer.parseInt(classId)));
                    addUser(s, users, request.get("user").getAsInt());
                }
            }
            out.add("users", users);
            return out;
        });
        s.route("GET", "/notification/api/v1/notification/count/", r ->
                select(s, r, r.q("target_labels"), r.q("actions"), r.qInt("org_id", 0), "true".equals(r.q("unread"))).size());
        s.route("DELETE", "/notification/api/v1/notification/clear/", r -> {
            Predicate<JsonObject> byTarget = n -> r.q("target_id") == null
                    || r.q("target_id").equals(n.getAsJsonObject("target").get("target_id").getAsString());
            for (JsonObject n : select(s, r, r.q("target_labels") != null ? r.q("target_labels") : r.q("target_label"),
                    r.q("actions"), r.qInt("org_id", 0), true)) {
                if (byTarget.test(n)) n.addProperty("unread", false);
            }
            return new BackendServer.Reply(204, null);
        });
        s.route("PUT", "/notification/api/v1/notification/{id}/set_read/", r -> {
            // Reports are cleared by the report id: the caller's report notification naming it goes first.
            List<JsonObject> reports = s.rows("notifications", x -> x.get("subscriber_id").getAsInt() == r.userId
                    && "report".equals(x.getAsJsonObject("target").get("target_label").getAsString()) && String.valueOf(r.var("id")).equals(x.getAsJsonObject("target").get("target_id").getAsString()));
            JsonObject n = reports.isEmpty() ? s.row("notifications", r.var("id")) : reports.get(0);
            if (n.get("subscriber_id").getAsInt() != r.userId) throw BackendServer.error(404, 404, "未找到", "Not found");
            n.addProperty("unread", false);
            return n;
        });
        s.route("GET", "/notification/api/v1/summary/", r -> {
            List<JsonObject> results = new ArrayList<>();
            for (String type : types()) {
                List<JsonObject> all = summary(s, r, type, 0, false);
                JsonObject last = all.isEmpty() ? null : all.get(all.size() - 1);
                results.add(obj("type", type, "title", type, "content", last == null ? "" : last.get("content").getAsString(),
                        "unread_count", summary(s, r, type, 0, true).size(), "created_at", last == null ? "" : last.get("created_at").getAsString()));
            }
            return obj("results", results);
        });
        s.route("GET", "/notification/api/v1/summary/unread_count/", r -> {
            int count = 0;
            List<String> wanted = r.q("types") == null || r.q("types").isEmpty() ? types() : Arrays.asList(r.q("types").split(","));
            for (String type : wanted) if (types().contains(type)) count += summary(s, r, type, 0, true).size();
            return obj("unread_count", count);
        });
        s.route("DELETE", "/notification/api/v1/summary/clear/", r -> {
            if (!types().contains(r.q("type"))) throw BackendServer.error(400, 1, "类型无效", "Unknown summary type");
            for (JsonObject n : summary(s, r, r.q("type"), r.qInt("school_id", 0), true)) n.addProperty("unread", false);
            if ("bulletin".equals(r.q("type"))) {
                for (JsonObject b : s.rows("bulletins", b -> r.qInt("school_id", 0) == 0 || b.get("org_id").getAsInt() == r.qInt("school_id", 0))) {
                    BulletinEndpoints.read(b, r.userId);
                }
            }
            return new BackendServer.Reply(204, null);
        });
        s.route("DELETE", "/sonorus/v1/conversation/{id}/mine/", r -> {
            com.google.gson.JsonArray members = s.row("conversations", r.var("id")).getAsJsonArray("members");
            for (int i = members.size() - 1; i >= 0; i--) {
                if (members.get(i).getAsJsonObject().get("user_id").getAsInt() == r.userId) members.remove(i);
            }
            return new BackendServer.Reply(204, null);
        });
        s.route("GET", "/v2/teachers/notifications/count/", r -> obj("count",
                select(s, r, "class,class_invitation,school,record,dailystate,join_school_application,bulletin,report", null,
                        r.qInt("school_id", 0), true).size()));
    }

    private static void registerApprovals(BackendServer s) {
        s.route("PATCH", "/org/api/v1/school/join_application/{id}/status/", r -> {
            JsonObject application = s.row("join_school_applications", r.var("id"));
            BackendServer.merge(application, r.json(), "audit_status");
            // The refusal's reason is its own field: the applicant's reason stays.
            if (r.json().has("reason")) application.add("reject_reason", r.json().get("reason"));
            application.add("status", application.get("audit_status"));
            if ("approved".equals(application.get("audit_status").getAsString())) {
                s.insert("school_members", obj("school_id", application.get("school_id").getAsInt(), "user", application.get("user_id").getAsInt()));
            }
            return application;
        });
        s.route("PATCH", "/org/api/v1/invitation/class/user/{id}/status/", r -> {
            JsonObject request = s.row("class_invitation_users", r.var("id"));
            BackendServer.merge(request, r.json(), "audit_status");
            if ("approved".equals(request.get("audit_status").getAsString())) {
                JsonObject orgClass = s.row("classes", request.getAsJsonObject("invitation").get("class_id").getAsInt());
                orgClass.getAsJsonArray("members").add(obj("id", 100 + r.var("id"), "user", request.get("user").getAsInt(), "roles", list(2)));
            }
            return request;
        });
    }

    private static List<String> types() {
        List<String> types = new ArrayList<>(SUMMARY_LABELS.keySet());
        types.addAll(SUMMARY_ACTIONS.keySet());
        return types;
    }

    private static List<JsonObject> summary(BackendServer s, BackendServer.Req r, String type, int orgId, boolean unread) {
        return select(s, r, SUMMARY_LABELS.get(type), SUMMARY_ACTIONS.get(type), orgId, unread);
    }

    /** The caller's notifications by target labels or actions (comma lists), org (0 = any), unread ones only when asked; oldest first. */
    static List<JsonObject> select(BackendServer s, BackendServer.Req r, String labels, String actions, int orgId, boolean unread) {
        List<String> labelList = labels == null || labels.isEmpty() ? null : Arrays.asList(labels.split(","));
        List<String> actionList = actions == null || actions.isEmpty() ? null : Arrays.asList(actions.split(","));
        return s.rows("notifications", n -> n.get("subscriber_id").getAsInt() == r.userId
                && (labelList == null || labelList.contains(n.getAsJsonObject("target").get("target_label").getAsString()))
                && (actionList == null || actionList.contains(n.get("action").getAsString()))
                && (orgId == 0 || n.get("org_id").getAsInt() == orgId)
                && (!unread || n.get("unread").getAsBoolean()));
    }

    private static JsonObject map(JsonObject out, String key) {
        if (!out.has(key)) out.add(key, new JsonObject());
        return out.getAsJsonObject(key);
    }

    private static void addUser(BackendServer s, JsonObject users, int id) {
        if (id > 0 && s.table("users").containsKey(id)) users.add(String.valueOf(id), s.row("users", id));
    }

    private static void seed(BackendServer s) {
        s.insert("entrustments", obj("id", 1, "school_id", 1, "created_by", 1, "reason", "Grandma picks up Xiaoming",
                "begin_at", BackendServer.now(), "end_at", BackendServer.now(), "order_by", "Wang Fang"));
        s.insert("reports", obj("id", 1, "title", "Weekly report", "name", "Weekly report", "child_id", 3, "school_id", 1));
        notify(s, 1, 1, "school", "1", "child_arrive_late", "user", "3", 2, "Xiaoming arrived late");
        s.insert("class_invitation_users", obj("id", 2, "user", 3, "is_expired", false, "audit_status", "approved", "created_by", 1,
                "invitation", obj("id", 1, "role", 2, "class_id", 1, "created_by", 2)));
        notify(s, 1, 1, "class_invitation", "2", "approve_class_invitation", "class_invitation_user", "2", 2, "Xiaoming joined Sunflower Class");
        notify(s, 1, 1, "entrustment", "1", "add_entrustment", "user", "1", 1, "Pick-up entrustment for Xiaoming");
        notify(s, 1, 1, "report", "1", "send_report", "user", "3", 2, "Weekly report of Xiaoming");
        s.insert("join_school_applications", obj("id", 1, "school_id", 1, "user_id", 1, "audit_status", "pending", "status", "pending",
                "is_active", true, "reason", "I would like to teach music", "created_by", 1));
        s.insert("class_invitation_users", obj("id", 1, "user", 4, "is_expired", false, "audit_status", "pending", "created_by", 1,
                "invitation", obj("id", 1, "role", 2, "class_id", 1, "created_by", 2)));
        notify(s, 2, 1, "class_invitation", "1", "guardian_apply_join_class", "class_invitation_user", "1", 1, "Wang Fang asks Xiaohong to join Sunflower Class");
        notify(s, 2, 1, "join_school_application", "1", "teacher_apply_join_school", "user", "1", 1, "Wang Fang applies to join the school");
        // Read ones: to the parent a behaviour, the teacher's reply on the teacher's record of Xiaoming and the teacher's like of the
        // parent's own record; to the teacher the parent's comment on that record and the parent's like of it.
        String mine = s.rows("records", x -> x.get("created_by").getAsInt() == 1).get(0).get("id").getAsString();
        String sandcastle = s.rows("records", x -> x.toString().contains("Xiaoming built a sandcastle")).get(0).get("id").getAsString();
        notify(s, 1, 1, "gallery", "1", "add_behavior", "gallery", "seed1", 2, "New photos of Xiaoming").addProperty("unread", false);
        JsonObject comment = s.insert("timeline_comments", obj("obj_id", sandcastle, "obj_label", "record", "created_by", 1, "type", "comment",
                "content", "What a big sandcastle!", "reply_comment_id", 0));
        JsonObject reply = s.insert("timeline_comments", obj("obj_id", sandcastle, "obj_label", "record", "created_by", 2, "type", "comment",
                "content", "He worked hard on it.", "reply_comment_id", comment.get("id").getAsInt(), "reply_user", 1));
        notify(s, 1, 1, "record", sandcastle, "reply", "comment", reply.get("id").getAsString(), 2, "He worked hard on it.").addProperty("unread", false);
        String like = s.insert("timeline_likes", obj("obj_id", mine, "obj_label", "record", "created_by", 2, "rate", 1)).get("id").getAsString();
        notify(s, 1, 1, "record", mine, "rating", "rating", like, 2, "Praised your record").addProperty("unread", false);
        notify(s, 2, 1, "record", sandcastle, "comment", "comment", comment.get("id").getAsString(), 1, "What a big sandcastle!").addProperty("unread", false);
        like = s.insert("timeline_likes", obj("obj_id", sandcastle, "obj_label", "record", "created_by", 1, "rate", 1)).get("id").getAsString();
        notify(s, 2, 1, "record", sandcastle, "rating", "rating", like, 1, "Praised your record").addProperty("unread", false);
    }
}
