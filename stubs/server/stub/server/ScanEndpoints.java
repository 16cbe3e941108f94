// Stand-in for the backend's scanning endpoints: invite-code verification, kith and class invitations, pick-up cards,
// the pick-up check-in, school invitations and web-login codes. Seeds one code of each type.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static stub.server.BackendServer.error;
import static stub.server.BackendServer.list;
import static stub.server.BackendServer.obj;

public final class ScanEndpoints {
    private ScanEndpoints() {
    }

    public static void register(final BackendServer s) {
        seed(s);
        s.route("POST", "/kii/api/v1/invite_code/verify/", r -> {
            String code = str(r.json(), "code");
            if (!find(s, "kith_invitations", "kii_code", code).isEmpty()) return verified("invitationkith", code);
            List<JsonObject> classInvitations = find(s, "class_invitations", "kii_code", code);
            if (!classInvitations.isEmpty()) return verified("class_invitation", code);
            if (!find(s, "school_invitations", "kii_code", code).isEmpty()) return verified("school_invitation", code);
            List<JsonObject> cards = find(s, "cards", "code", code);
            if (!cards.isEmpty()) return verified(str(cards.get(0), "purpose"), code);
            if (!find(s, "web_logins", "code", code).isEmpty()) return verified("qrcode_login", code);
            throw error(404, 404, "邀请码不存在", "The code is not known");
        });
        s.route("GET", "/org/api/v1/invitation/kith/", r -> find(s, "kith_invitations", "kii_code", r.q("kii_code")));
        s.route("PATCH", "/org/api/v1/invitation/kith/code/", r -> {
            JsonObject p = r.json();
            JsonObject invitation = one(find(s, "kith_invitations", "kii_code", str(p, "kii_code")));
            JsonArray relations = new JsonArray();
            for (JsonElement child : invitation.getAsJsonArray("child_ids")) {
                int me = child.getAsInt();
                List<JsonObject> known = s.rows("relations", x -> x.get("me").getAsInt() == me && x.get("kith").getAsInt() == r.userId);
                JsonObject relation = known.isEmpty() ? s.insert("relations", obj("me", me, "kith", r.userId,
                        "role", invitation.get("is_guardian").getAsBoolean() ? 6 : 8, "can_pickup_child", invitation.get("is_guardian").getAsBoolean(),
                        "can_add_record", true, "can_view_teacher_record", true, "can_comment_teacher_record", true)) : known.get(0);
                relation.addProperty("type", str(p, "relation_type"));
                relation.addProperty("relation_name", str(p, "relation_name"));
                relations.add(relation);
            }
            return obj("relations", relations);
        });
        s.route("GET", "/org/api/v1/invitation/class/", r -> BackendServer.page(r, find(s, "class_invitations", "kii_code", r.q("kii_code"))));
        s.route("POST", "/org/api/v1/invitation/class/", r -> {
            JsonObject p = r.json();
            int classId = p.get("class_id").getAsInt();
            JsonObject klass = s.row("classes", classId);
            String code = newCode();
            return s.insert("class_invitations", obj("school_id", klass.get("school_id").getAsInt(), "class_id", classId, "class_name", str(klass, "name"),
                    "kii_code", code, "purpose", p.has("purpose") ? str(p, "purpose") : "parent", "link", "https://qr.app.example/i/" + code,
                    "created_by", r.userId, "school_name", str(s.row("schools", klass.get("school_id").getAsInt()), "name"), "school_is_verified", true,
                    "student_joinin_with_qrcode", true, "teacher_joinin_with_qrcode", true,
                    "expired_at", BackendServer.time(System.currentTimeMillis() + 72 * 3600 * 1000L)));
        });
        s.route("PUT", "/org/api/v1/invitation/class/accept/", r -> {
            JsonObject p = r.json();
            JsonObject invitation = one(find(s, "class_invitations", "kii_code", str(p, "kii_code")));
            JsonObject klass = s.row("classes", invitation.get("class_id").getAsInt());
            if (p.has("role") && p.get("role").getAsInt() == 1) {
                return s.insert("class_join_requests", obj("class_id", klass.get("id").getAsInt(), "user", r.userId, "reason", str(p, "reason"), "status", "pending"));
            }
            JsonArray members = klass.getAsJsonArray("members");
            for (JsonElement child : p.getAsJsonArray("child_ids")) {
                int id = child.getAsInt();
                if (s.rows("relations", x -> x.get("me").getAsInt() == id && x.get("kith").getAsInt() == r.userId).isEmpty()) {
                    throw error(403, 403, "没有权限", "Forbidden");
                }
                boolean in = false;
                for (JsonElement m : members) in |= m.getAsJsonObject().get("user").getAsInt() == id;
                if (!in) members.add(obj("id", 100 + members.size() + id * 10, "user", id, "roles", list(2)));
            }
            return klass;
        });
        s.route("GET", "/org/api/v1/class/unpage/", r -> {
            List<Integer> ids = BackendServer.ids(r.q("ids") != null ? r.q("ids") : r.q("id"));
            return s.rows("classes", c -> ids.contains(c.get("id").getAsInt()));
        });
        s.route("POST", "/org/api/v1/class/{class_id}/exist_names/", r -> {
            JsonObject klass = s.row("classes", r.var("class_id"));
            JsonObject out = new JsonObject();
            JsonElement names = r.json().get("names");
            if (names != null) for (JsonElement n : names.getAsJsonArray()) {
                JsonArray users = new JsonArray();
                for (JsonElement m : klass.getAsJsonArray("members")) {
                    JsonObject u = s.row("users", m.getAsJsonObject().get("user").getAsInt());
                    if (n.getAsString().equals(str(u, "name"))) users.add(u);
                }
                out.add(n.getAsString(), obj("is_exist", users.size() > 0, "users", users));
            }
            return out;
        });
        s.route("GET", "/attendance/api/v1/dailystate/pickup_children_status/", r -> {
            JsonObject card = one(find(s, "cards", "code", r.q("code")));
            List<JsonObject> children = new ArrayList<>(), relations = new ArrayList<>(), status = new ArrayList<>();
            for (JsonObject x : pickupRelations(s, r.userId, card)) {
                int child = x.get("me").getAsInt();
                relations.add(x);
                children.add(s.row("users", child));
                List<JsonObject> states = s.rows("daily_states", d -> d.get("child_id").getAsInt() == child);
                status.add(obj("child_id", child, "status", states.isEmpty() ? "in_school" : str(states.get(states.size() - 1), "status")));
            }
            return obj("children", children, "user_relations", relations, "status", status);
        });
        s.route("POST", "/attendance/api/v1/dailystate/parent_pickup_checkin/", r -> {
            JsonObject p = r.json();
            JsonObject card = one(find(s, "cards", "code", str(p, "code")));
            List<Integer> allowed = new ArrayList<>();
            for (JsonObject x : pickupRelations(s, r.userId, card)) allowed.add(x.get("me").getAsInt());
            List<Integer> wanted = new ArrayList<>();
            for (JsonElement e : p.getAsJsonArray("child_ids")) wanted.add(e.getAsInt());
            if (wanted.isEmpty()) wanted.addAll(allowed);
            if (wanted.isEmpty() || !allowed.containsAll(wanted)) throw error(403, 403, "没有接送权限", "No pick-up right");
            JsonArray states = new JsonArray();
            for (int child : wanted) {
                states.add(s.insert("daily_states", obj("child_id", child, "status", "out_school", "type", "parent_pickup_checkin",
                        "code", str(p, "code"), "created_by", r.userId)));
            }
            return states;
        });
        s.route("POST", "/attendance/api/v1/card/", r -> {
            JsonObject p = r.json();
            JsonObject card = obj("code", newCode(), "purpose", str(p, "purpose"), "created_by", r.userId);
            if (p.has("school_id")) card.add("school_id", p.get("school_id"));
            card.add("user_ids", p.has("user_ids") && !p.get("user_ids").isJsonNull() ? p.get("user_ids") : new JsonArray());
            return s.insert("cards", card);
        });
        s.route("GET", "/attendance/api/v1/card/{code}/", r -> one(find(s, "cards", "code", r.vars.get("code"))));
        s.route("PATCH", "/org/api/v1/invitation/school/", r -> {
            JsonObject invitation = one(find(s, "school_invitations", "kii_code", str(r.json(), "kii_code")));
            JsonObject user = s.row("users", r.userId);
            return s.insert("school_members", obj("school_id", invitation.get("school_id").getAsInt(), "user", user.get("id").getAsInt()));
        });
        s.route("PATCH", "/org/sso/login/qrcode/{code}/", r -> {
            JsonObject login = one(find(s, "web_logins", "code", r.vars.get("code")));
            login.addProperty("user", r.userId);
            login.addProperty("confirmed", true);
            return new JsonObject();
        });
    }

    private static void seed(BackendServer s) {
        s.insert("users", obj("id", 5, "name", "Zhang Xiaoli", "nickname", "Zhang Xiaoli", "gender", "female", "groups", list(),
                "bind_mobilephone", "", "is_student", true, "is_born", true, "created_by", 2, "last_school", 1,
                "config", obj("need_teacher_guide", false, "need_parent_guide", false, "agreement_accepted", true, "priority_display_en_name", false)));
        s.insert("kith_invitations", obj("kii_code", "KITH5A", "child_ids", list(5), "is_guardian", false, "created_by", 2));
        s.insert("class_invitations", obj("school_id", 1, "class_id", 1, "class_name", "Sunflower Class", "kii_code", "CLS1P", "purpose", "parent",
                "link", "https://qr.app.example/i/CLS1P", "created_by", 2, "school_name", "Sunflower Kindergarten", "school_is_verified", true,
                "student_joinin_with_qrcode", true, "teacher_joinin_with_qrcode", true, "inviter", obj("name", "Li Na", "avatar", "")));
        s.insert("class_invitations", obj("school_id", 1, "class_id", 2, "class_name", "Rainbow Class", "kii_code", "CLS2T", "purpose", "teacher",
                "link", "https://qr.app.example/i/CLS2T", "created_by", 2, "school_name", "Sunflower Kindergarten", "school_is_verified", true,
                "student_joinin_with_qrcode", true, "teacher_joinin_with_qrcode", true, "inviter", obj("name", "Li Na", "avatar", "")));
        s.insert("cards", obj("code", "PICK1", "purpose", "school2parent_pickup_student_qrcode", "school_id", 1, "user_ids", list(), "created_by", 2));
        s.insert("cards", obj("code", "STAFF1", "purpose", "school_invitation_staff", "school_id", 1, "user_ids", list(), "created_by", 2));
        s.insert("school_invitations", obj("kii_code", "SCH1", "school_id", 1, "created_by", 2));
        s.insert("web_logins", obj("code", "WEB1", "confirmed", false));
    }

    /** The caller's relations that may pick up a child of the card's school, limited to the card's users when it names any. */
    private static List<JsonObject> pickupRelations(BackendServer s, int userId, JsonObject card) {
        JsonArray users = card.getAsJsonArray("user_ids");
        return s.rows("relations", x -> x.get("kith").getAsInt() == userId && x.has("can_pickup_child") && x.get("can_pickup_child").getAsBoolean()
                && (users == null || users.size() == 0 || users.contains(x.get("me"))));
    }

    private static JsonObject verified(String type, String code) {
        return obj("type", type, "app", "parent", "is_valid", true, "code", code);
    }

    private static List<JsonObject> find(BackendServer s, String table, String field, String value) {
        return s.rows(table, x -> value != null && value.equals(str(x, field)));
    }

    private static JsonObject one(List<JsonObject> rows) {
        if (rows.isEmpty()) throw error(404, 404, "二维码无效", "The code is not known");
        return rows.get(0);
    }

    private static String newCode() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
