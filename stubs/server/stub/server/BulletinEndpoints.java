// Stand-in for the backend's bulletin endpoints: creating a bulletin (one unread notification per recipient), templates,
// the sender's paged list and the detail with its readers.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static stub.server.BackendServer.list;
import static stub.server.BackendServer.obj;

public final class BulletinEndpoints {
    private BulletinEndpoints() {
    }

    public static void register(BackendServer s) {
        s.insert("bulletin_templates", obj("id", 1, "type", 2, "name", "Holiday", "title", "Holiday notice",
                "content", "The kindergarten is closed on Friday.", "name_en", "Holiday", "title_en", "Holiday notice",
                "content_en", "The kindergarten is closed on Friday.", "icon_id", 0, "org_id", 0));
        s.insert("bulletin_templates", obj("id", 2, "type", 1, "name", "Meeting", "title", "Staff meeting",
                "content", "Staff meeting at 4 pm in the hall.", "name_en", "Meeting", "title_en", "Staff meeting",
                "content_en", "Staff meeting at 4 pm in the hall.", "icon_id", 0, "org_id", 0));
        s.insert("bulletins", obj("id", 1, "org_id", 1, "type", 2, "title", "Sports day", "content", "Sports day is next Monday.",
                "created_by", 2, "medias", list(), "attachments", list(), "receivers", list(obj("user_id", 1, "unread", true))));
        NotificationEndpoints.notify(s, 1, 1, "bulletin", "1", "send_guardian_bulletin", "user", "2", 2, "Sports day");
        for (String code : new String[]{"create-parent-notice", "create-teacher-notice"}) {
            s.insert("module_codes", obj("school_id", 1, "user", 2, "code", code));
        }
        s.route("GET", "/bulletin/api/v1/bulletin/template/", r -> s.rows("bulletin_templates", t ->
                t.get("org_id").getAsInt() == 0 || t.get("org_id").getAsInt() == r.qInt("org_id", 0)));
        s.route("POST", "/bulletin/api/v1/bulletin/", r -> {
            JsonObject p = r.json();
            if (!p.has("title") || p.get("title").isJsonNull() || p.get("title").getAsString().trim().isEmpty()) {
                throw BackendServer.error(400, 1, "标题不能为空", "The title is required");
            }
            List<Integer> recipients = new ArrayList<>();
            boolean toGuardians = p.has("student_ids") && p.get("student_ids").isJsonArray() && p.getAsJsonArray("student_ids").size() > 0;
            if (toGuardians) {
                for (JsonElement student : p.getAsJsonArray("student_ids")) {
                    for (JsonObject x : s.rows("relations", x -> x.get("me").getAsInt() == student.getAsInt())) {
                        if (!recipients.contains(x.get("kith").getAsInt())) recipients.add(x.get("kith").getAsInt());
                    }
                }
            } else if (p.has("teacher_ids") && p.get("teacher_ids").isJsonArray()) {
                for (JsonElement t : p.getAsJsonArray("teacher_ids")) if (!recipients.contains(t.getAsInt())) recipients.add(t.getAsInt());
            }
            if (recipients.isEmpty()) throw BackendServer.error(400, 2, "请选择接收人", "Choose at least one recipient");
            JsonObject bulletin = s.insert("bulletins", obj("org_id", p.get("org_id").getAsInt(), "type", toGuardians ? 2 : 1,
                    "title", p.get("title").getAsString(), "content", p.has("content") && !p.get("content").isJsonNull() ? p.get("content").getAsString() : "",
                    "created_by", r.userId, "medias", p.has("medias") && p.get("medias").isJsonArray() ? p.get("medias") : list(),
                    "template_id", p.get("template_id"), "attachments", list()));
            JsonArray receivers = new JsonArray();
            for (int user : recipients) {
                receivers.add(obj("user_id", user, "unread", true));
                NotificationEndpoints.notify(s, user, bulletin.get("org_id").getAsInt(), "bulletin", bulletin.get("id").getAsString(),
                        toGuardians ? "send_guardian_bulletin" : "send_school_bulletin", "user", String.valueOf(r.userId), r.userId,
                        bulletin.get("title").getAsString());
            }
            bulletin.add("receivers", receivers);
            return detail(s, bulletin);
        });
        s.route("GET", "/v1/bulletin/", r -> {
            List<JsonObject> mine = s.rows("bulletins", b -> b.get("created_by").getAsInt() == r.userId
                    && b.get("org_id").getAsInt() == r.qInt("org_id", 0));
            Collections.reverse(mine);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : mine) out.add(detail(s, b));
            return BackendServer.page(r, out);
        });
        s.route("GET", "/v1/bulletin/{id}/", r -> {
            JsonObject bulletin = s.row("bulletins", r.var("id"));
            read(bulletin, r.userId);
            for (JsonObject n : NotificationEndpoints.select(s, r, "bulletin", null, 0, true)) {
                if (n.getAsJsonObject("target").get("target_id").getAsString().equals(String.valueOf(r.var("id")))) n.addProperty("unread", false);
            }
            return obj("bulletin", detail(s, bulletin));
        });
    }

    /** Marks the user's copy of the bulletin read, as the sender's detail shows it. */
    static void read(JsonObject bulletin, int user) {
        for (JsonElement receiver : bulletin.getAsJsonArray("receivers")) {
            if (receiver.getAsJsonObject().get("user_id").getAsInt() == user) receiver.getAsJsonObject().addProperty("unread", false);
        }
    }

    /** Search type=notification: the caller's sent ("sender") or received ("subscriber") bulletins of the school whose title or text holds q. */
    static Object search(BackendServer s, BackendServer.Req r) {
        String q = r.q("q") == null ? "" : r.q("q").toLowerCase(java.util.Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        if ("sender".equals(r.q("operator_type"))) {
            found.addAll(s.rows("bulletins", b -> b.get("created_by").getAsInt() == r.userId));
        } else {
            for (JsonObject n : NotificationEndpoints.select(s, r, "bulletin", null, 0, false)) {
                found.add(s.row("bulletins", Integer.parseInt(n.getAsJsonObject("target").get("target_id").getAsString())));
            }
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject b : found) {
            String title = b.get("title").getAsString(), content = b.get("content").getAsString();
            if (b.get("org_id").getAsInt() != r.qInt("school_id", 0)
                    || !(title + " " + content).toLowerCase(java.util.Locale.ROOT).contains(q)) continue;
            hits.add(0, obj("id", b.get("id").getAsInt(), "highlight", title, "data", obj("action",
                    b.get("type").getAsInt() == 2 ? "send_guardian_bulletin" : "send_school_bulletin", "id", b.get("id").getAsInt(),
                    "sender", b.get("created_by").getAsInt(), "target_id", b.get("id").getAsInt(), "target_label", "bulletin",
                    "created_at", b.has("created_at") ? b.get("created_at").getAsString() : BackendServer.now(),
                    "title", title, "content", content, "content_en", content)));
        }
        return BackendServer.page(r, hits);
    }

    /** The bulletin with each receiver's name and its unread mark. */
    private static JsonObject detail(BackendServer s, JsonObject bulletin) {
        JsonObject out = bulletin.deepCopy();
        JsonArray receivers = new JsonArray();
        for (JsonElement e : bulletin.getAsJsonArray("receivers")) {
            JsonObject receiver = e.getAsJsonObject().deepCopy();
            JsonObject user = s.table("users").get(receiver.get("user_id").getAsInt());
            receiver.addProperty("user_name", user == null ? "" : user.get("name").getAsString());
            receiver.addProperty("user_relation_name", "");
            receivers.add(receiver);
        }
        out.add("receivers", receivers);
        return out;
    }
}
