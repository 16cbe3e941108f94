// Backend stand-in endpoints of the account area: third-party binds, Magnet QR codes, phone change, children, relations, kith invitations.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

import static stub.server.BackendServer.error;
import static stub.server.BackendServer.list;
import static stub.server.BackendServer.merge;
import static stub.server.BackendServer.obj;

public final class AccountEndpoints {

    private AccountEndpoints() {
    }

    public static void register(final BackendServer s) {
        s.route("GET", "/org/api/v1/bind/", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject b : s.rows("binds", b -> b.get("user").getAsInt() == r.userId)) out.add(bindReply(b));
            return out;
        });
        s.route("POST", "/org/sso/bind/", r -> {
            JsonObject p = r.json();
            String provider = str(p, "provider");
            if (str(p, "code").isEmpty()) throw error(400, 1, "授权码无效", "The authorization code is not valid");
            String uid = provider + ":" + str(p, "code");
            if (!s.rows("binds", b -> uid.equals(str(b, "uid"))).isEmpty()) throw error(400, 3, "该账号已绑定其他用户", "This account is already bound to a user");
            if (!s.rows("binds", b -> b.get("user").getAsInt() == r.userId && provider.equals(str(b, "provider"))).isEmpty()) {
                throw error(400, 4, "已绑定同类账号", "An account of this kind is already bound");
            }
            JsonObject bind = s.insert("binds", obj("uid", uid, "provider", provider, "user", r.userId, "name", provider + " user"));
            JsonObject reply = bindReply(bind);
            reply.addProperty("is_new_bind", true);
            reply.addProperty("is_new_user", false);
            return reply;
        });
        s.route("DELETE", "/org/api/v1/bind/{bind_id}/", r -> {
            JsonObject bind = s.row("binds", r.var("bind_id"));
            if (bind.get("user").getAsInt() != r.userId) throw error(403, 403, "没有权限", "Forbidden");
            s.delete("binds", r.var("bind_id"));
            return new BackendServer.Reply(204, null);
        });
        s.open("POST", "/org/sso/login/magnet/qrcode/", r -> {
            String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            s.insert("magnet_qrcodes", obj("code", code));
            return obj("qrcode", obj("code", code, "text", "magnetapp://authorize?code=" + code));
        });

        s.route("POST", "/org/api/v1/user/phone_credential/", r -> {
            JsonObject p = r.json();
            String phone = str(p, "phone_number");
            String sent = BackendServer.lastSmsCode(phone);
            if (sent == null || !sent.equals(str(p, "code"))) throw error(400, 1, "验证码错误或已过期", "The verification code is wrong or has expired");
            JsonObject me = s.row("users", r.userId);
            if (phone.equals(str(me, "bind_mobilephone"))) throw error(400, 5, "新手机号与当前手机号相同", "This is already your phone number");
            List<JsonObject> found = s.rows("users", u -> phone.equals(str(u, "bind_mobilephone")));
            JsonObject credential = s.insert("phone_credentials", obj("uid", phone, "original_uid", str(me, "bind_mobilephone"),
                    "created_by", r.userId, "app_name", str(p, "app_name"), "is_valid", true, "extra_data", str(p, "global_prefix")));
            return obj("found_user", !found.isEmpty(), "found_user_info", found.isEmpty() ? null : userInfo(s, found.get(0)),
                    "current_user_info", userInfo(s, me), "credential", credential);
        });
        s.route("PUT", "/org/api/v1/user/phone_credential/{credential_id}/", r -> {
            JsonObject credential = s.row("phone_credentials", r.var("credential_id"));
            if (credential.get("created_by").getAsInt() != r.userId || !credential.get("is_valid").getAsBoolean()) {
                throw error(400, 2, "凭证无效", "The credential is not valid");
            }
            String phone = str(credential, "uid");
            for (JsonObject other : s.rows("users", u -> phone.equals(str(u, "bind_mobilephone")))) other.addProperty("bind_mobilephone", "");
            s.row("users", r.userId).addProperty("bind_mobilephone", phone);
            credential.addProperty("is_valid", false);
            return new BackendServer.Reply(204, null);
        });

        s.route("POST", "/org/api/v1/user/create_child/", r -> {
            JsonObject p = r.json();
            String name = str(p, "name");
            if (name.isEmpty()) throw error(400, 1, "姓名不能为空", "The name is required");
            for (JsonObject child : children(s, r.userId)) {
                if (name.equals(str(child, "name"))) throw error(400, 100, "已有同名的孩子", "A child with this name already exists");
            }
            JsonObject child = s.insert("users", obj("name", name, "nickname", str(p, "nickname"), "english_name", str(p, "english_name"),
                    "gender", str(p, "gender"), "birthday", str(p, "birthday"), "avatar_id", str(p, "avatar_id"), "banner", str(p, "banner"),
                    "groups", list(), "bind_mobilephone", "", "is_student", true, "is_born", true, "created_by", r.userId, "last_school", 0,
                    "config", obj("need_teacher_guide", false, "need_parent_guide", false, "agreement_accepted", true, "priority_display_en_name", false)));
            JsonObject relation = s.insert("relations", obj("me", child.get("id").getAsInt(), "kith", r.userId, "type", str(p, "relation_type"),
                    "relation_name", str(p, "relation_name"), "role", 6, "can_pickup_child", true, "can_add_record", true,
                    "can_view_teacher_record", true, "can_comment_teacher_record", true));
            JsonObject reply = child.deepCopy();
            reply.add("relation", relation);
            return reply;
        });
        s.route("PUT", "/org/api/v1/user/{id}/", r -> {
            JsonObject child = guarded(s, r.userId, r.var("id"));
            JsonObject p = r.json();
            for (JsonObject other : children(s, r.userId)) {
                if (other != child && p.has("name") && str(p, "name").equals(str(other, "name"))) {
                    throw error(400, 100, "已有同名的孩子", "A child with this name already exists");
                }
            }
            merge(child, p, "avatar_id", "banner", "name", "nickname", "english_name", "gender", "birthday").addProperty("updated_at", BackendServer.now());
            return child;
        });
        s.route("DELETE", "/org/api/v1/user/{child_id}/delete_child/", r -> {
            int id = r.var("child_id");
            guarded(s, r.userId, id);
            for (JsonObject x : s.rows("relations", x -> x.get("me").getAsInt() == id)) s.delete("relations", x.get("id").getAsInt());
            s.delete("users", id);
            return new BackendServer.Reply(204, null);
        });
        s.route("DELETE", "/org/api/v1/user_relation/{relation_id}/", r -> {
            JsonObject relation = relation(s, r.userId, r.var("relation_id"));
            s.delete("relations", relation.get("id").getAsInt());
            return new BackendServer.Reply(204, null);
        });
        s.route("PATCH", "/org/api/v1/user_relation/{relation_id}/", r -> merge(relation(s, r.userId, r.var("relation_id")), r.json(),
                "relation_name", "can_add_record", "can_view_teacher_record", "can_pickup_child", "can_comment_teacher_record"));
        s.route("PUT", "/org/api/v1/user_relation/{relation_id}/role/", r -> {
            JsonObject relation = relation(s, r.userId, r.var("relation_id"));
            relation.addProperty("role", r.json().get("role").getAsInt());
            return relation;
        });
        s.route("POST", "/org/api/v1/user/{child_id}/guardian/", r -> {
            int child = r.var("child_id"), guardian = r.json().get("guardian_id").getAsInt();
            guarded(s, r.userId, child);
            List<JsonObject> found = s.rows("relations", x -> x.get("me").getAsInt() == child && x.get("kith").getAsInt() == guardian);
            if (found.isEmpty()) throw error(400, 1, "不是该孩子的亲友", "Not a relative of this child");
            found.get(0).addProperty("role", 6);
            return found.get(0);
        });
        s.route("GET", "/org/api/v1/school/", r -> {
            int user = r.qInt("user", r.userId);
            List<Integer> members = new java.util.ArrayList<>();
            members.add(user);
            for (JsonObject child : children(s, user)) members.add(child.get("id").getAsInt());
            List<JsonObject> schools = new java.util.ArrayList<>();
            for (JsonObject c : s.rows("classes", null)) {
                JsonObject school = s.table("schools").get(c.get("school_id").getAsInt());
                for (JsonElement m : c.getAsJsonArray("members")) {
                    if (school != null && members.contains(m.getAsJsonObject().get("user").getAsInt()) && !schools.contains(school)) schools.add(school);
                }
            }
            return BackendServer.page(r, schools);
        });
        s.route("POST", "/org/api/v1/invitation/kith/", r -> {
            JsonObject p = r.json();
            JsonArray childIds = p.has("child_ids") ? p.getAsJsonArray("child_ids") : new JsonArray();
            if (childIds.size() == 0) throw error(400, 1, "请选择孩子", "Choose a child");
            for (JsonElement id : childIds) guarded(s, r.userId, id.getAsInt());
            String code = UUID.randomUUID().toString().replace("-", "").substring(0, 6).toUpperCase();
            return s.insert("kith_invitations", obj("kii_code", code, "child_ids", childIds, "is_guardian", p.has("is_guardian") && p.get("is_guardian").getAsBoolean(),
                    "created_by", r.userId, "link", "https://qr.app.example/k/" + code, "expired_at", BackendServer.time(System.currentTimeMillis() + 7 * 86_400_000L)));
        });
    }

    private static JsonObject bindReply(JsonObject b) {
        return obj("id", b.get("id").getAsInt(), "provider", str(b, "provider"), "uid", str(b, "uid"), "name", str(b, "name"),
                "avatar", "", "user_id", str(b, "user"), "created_at", str(b, "created_at"), "updated_at", str(b, "created_at"), "extra_data", "");
    }

    /** The summary the phone-change screens show of an account. */
    private static JsonObject userInfo(BackendServer s, JsonObject user) {
        int id = user.get("id").getAsInt();
        JsonArray kids = new JsonArray();
        for (JsonObject x : s.rows("relations", x -> x.get("kith").getAsInt() == id)) {
            JsonObject child = s.table("users").get(x.get("me").getAsInt());
            if (child != null) kids.add(obj("id", child.get("id").getAsInt(), "role", x.get("role").getAsInt(), "relation_type", str(x, "type"),
                    "relation_name", str(x, "relation_name"), "username", str(child, "name"), "nickname", str(child, "nickname")));
        }
        int records = s.rows("records", x -> x.get("created_by").getAsInt() == id).size();
        JsonArray schools = new JsonArray();
        int school = user.has("last_school") ? user.get("last_school").getAsInt() : 0;
        if (s.table("schools").containsKey(school)) schools.add(obj("id", school, "name", str(s.row("schools", school), "name")));
        return obj("telephone", str(user, "bind_mobilephone"), "date_joined", str(user, "created_at"), "children", kids, "schools", schools,
                "record_count", records, "media_count", 0, "report_count", 0, "class_count", 0);
    }

    private static List<JsonObject> children(BackendServer s, int userId) {
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject x : s.rows("relations", x -> x.get("kith").getAsInt() == userId && x.get("role").getAsInt() == 6)) {
            JsonObject child = s.table("users").get(x.get("me").getAsInt());
            if (child != null) out.add(child);
        }
        return out;
    }

    /** The child, when the user is one of its guardians. */
    private static JsonObject guarded(BackendServer s, int userId, int childId) {
        JsonObject child = s.row("users", childId);
        if (s.rows("relations", x -> x.get("me").getAsInt() == childId && x.get("kith").getAsInt() == userId && x.get("role").getAsInt() == 6).isEmpty()) {
            throw error(403, 403, "没有权限", "Forbidden");
        }
        return child;
    }

    /** A relation of the user's own, or one of a child the user is guardian of. */
    private static JsonObject relation(BackendServer s, int userId, int relationId) {
        JsonObject relation = s.row("relations", relationId);
        if (relation.get("kith").getAsInt() != userId) guarded(s, userId, relation.get("me").getAsInt());
        return relation;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
