// Stand-in for the backend's discovery endpoints: cities, family events filtered by city and title, the user's
// wished/joined events, ratings, a place abroad and today's articles; a PDF to download, the family-trips app, the
// log group's chat webhook and the latest app version with its apk.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import static stub.server.BackendServer.list;
import static stub.server.BackendServer.obj;

public final class DiscoveryEndpoints {
    private DiscoveryEndpoints() {
    }

    public static void register(BackendServer s) {
        s.insert("features", obj("school_id", 0, "name", "亲子游", "name_en", "Family trips", "icon", "", "choose_child_type", "none",
                "url", "santu://trip/", "description", "Family trips"));
        byte[] pdf = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
        JsonObject guide = s.insert("files", obj("file_name", "Term guide.pdf", "media_type", "application/pdf", "size", pdf.length, "created_by", 2));
        guide.addProperty("url", "/api/v1/files/" + guide.get("id").getAsString() + "/");
        guide.add("attrs", obj("media_type", "application/pdf", "file_name", "Term guide.pdf"));
        s.insert("file_bytes", obj("id", guide.get("id").getAsInt(), "data", Base64.getEncoder().encodeToString(pdf)));
        s.insert("cities", obj("id", 1, "name", "Beijing", "country", "China", "short_name", "#1001"));
        s.insert("cities", obj("id", 2, "name", "Shanghai", "country", "China", "short_name", "#1002"));
        s.insert("cities", obj("id", 3, "name", "Tokyo", "country", "Japan", "short_name", "#2001"));
        s.insert("events", obj("title", "Zoo morning", "cover_id", "c1", "share_id", "s1", "types", list("outdoor"),
                "display_score", 4.5, "city_ids", list(1), "is_expired", false, "begin_at", BackendServer.now()));
        s.insert("events", obj("title", "Science museum", "cover_id", "c2", "share_id", "s2", "types", list("indoor"),
                "display_score", 4.0, "city_ids", list(1, 2), "is_expired", false, "begin_at", BackendServer.now()));
        s.insert("events", obj("title", "Old fair", "cover_id", "c3", "share_id", "s3", "types", list("outdoor"),
                "display_score", 3.0, "city_ids", list(2), "is_expired", true, "begin_at", BackendServer.now()));
        s.insert("events", obj("title", "Tokyo tower picnic", "cover_id", "c4", "share_id", "s4", "types", list("outdoor"),
                "display_score", 4.2, "city_ids", list(3), "is_expired", false, "begin_at", BackendServer.now()));
        s.insert("event_marks", obj("user_id", 1, "event_id", 1, "status", "wished"));
        s.insert("articles", obj("cover_id", "a1", "title", "Reading at bedtime", "published_at", BackendServer.now(),
                "wished_count", 3, "content", "Read together every night.", "share_id", "as1"));
        s.insert("articles", obj("cover_id", "a2", "title", "Playing outdoors", "published_at", BackendServer.now(),
                "wished_count", 0, "content", "Fresh air helps.", "share_id", "as2"));
        s.insert("geos", obj("name", "Shinjuku Gyoen", "address", "11 Naitomachi, Shinjuku", "latitude", 35.685, "longitude", 139.71,
                "type", "poi", "province", "Tokyo", "city", "Tokyo", "district", "Shinjuku", "country", "Japan", "created_by", 0));

        s.open("POST", "/api/v1/wx/appchat/send", r -> {
            JsonObject p = r.json();
            JsonObject markdown = p.has("markdown") && p.get("markdown").isJsonObject() ? p.getAsJsonObject("markdown") : new JsonObject();
            s.insert("wechat_messages", obj("chatid", TimelineEndpoints.str(p, "chatid"), "content", TimelineEndpoints.str(markdown, "content")));
            return obj("errcode", 0, "errmsg", "ok");
        });
        s.open("GET", "/apps/santu/latest/", r -> obj("name", "santu-2.1.0", "versionShort", "2.1.0", "changelog", "Family trips by city",
                "install_url", s.url() + "/apps/santu/santu-2.1.0.apk"));
        s.open("GET", "/apps/santu/santu-2.1.0.apk", r -> "PK stand-in apk 2.1.0".getBytes(StandardCharsets.US_ASCII));
        s.route("GET", "/discovery/api/v1/city/", r -> s.rows("cities", null));
        s.route("GET", "/discovery/api/v1/event/", r -> {
            List<Integer> cities = BackendServer.ids(r.q("city_ids"));
            String title = r.q("title") == null ? "" : r.q("title").toLowerCase(Locale.ROOT);
            String expired = r.q("is_expired");
            return BackendServer.page(r, s.rows("events", e -> {
                if (!cities.isEmpty() && !anyIn(e.get("city_ids"), cities)) return false;
                if (expired != null && Boolean.parseBoolean(expired) != e.get("is_expired").getAsBoolean()) return false;
                return TimelineEndpoints.str(e, "title").toLowerCase(Locale.ROOT).contains(title);
            }));
        });
        s.route("GET", "/discovery/api/v1/event/mine/", r -> {
            String status = r.q("status");
            List<JsonObject> marks = s.rows("event_marks", m -> m.get("user_id").getAsInt() == r.userId
                    && TimelineEndpoints.str(m, "status").equals(status));
            return BackendServer.page(r, s.rows("events", e -> {
                for (JsonObject m : marks) if (m.get("event_id").getAsInt() == e.get("id").getAsInt()) return true;
                return false;
            }));
        });
        s.route("DELETE", "/discovery/api/v1/event/{id}/wish/", r -> {
            for (JsonObject m : s.rows("event_marks", m -> m.get("user_id").getAsInt() == r.userId
                    && m.get("event_id").getAsInt() == r.var("id") && "wished".equals(TimelineEndpoints.str(m, "status")))) {
                s.delete("event_marks", m.get("id").getAsInt());
            }
            return new BackendServer.Reply(204, null);
        });
        s.route("POST", "/discovery/api/v1/event/{id}/rate/", r -> {
            if (s.table("events").get(r.var("id")) == null) throw BackendServer.error(404, 404, "活动不存在", "No such event");
            JsonObject p = r.json();
            int rate = p.has("rate") ? p.get("rate").getAsInt() : 0;
            if (rate < 1 || rate > 10) throw BackendServer.error(400, 1, "请评分", "The rate must be 1 to 10");
            String content = p.has("content") && !p.get("content").isJsonNull() ? p.get("content").getAsString() : "";
            JsonArray medias = p.has("medias") && p.get("medias").isJsonArray() ? p.getAsJsonArray("medias") : list();
            for (JsonObject m : s.rows("event_marks", m -> m.get("user_id").getAsInt() == r.userId && m.get("event_id").getAsInt() == r.var("id"))) {
                s.delete("event_marks", m.get("id").getAsInt());
            }
            s.insert("event_marks", obj("user_id", r.userId, "event_id", r.var("id"), "status", "joined"));
            JsonObject comment = s.insert("event_comments", obj("event_id", r.var("id"), "content", content, "medias", medias,
                    "created_by", r.userId, "created_at", BackendServer.now(), "deleted", false, "extras", "", "reply_comment", "",
                    "reply_comment_id", 0, "reply_user", "", "type", medias.size() > 0 ? "media" : "text"));
            JsonObject rating = s.insert("event_ratings", obj("action", "create", "created_at", BackendServer.now(), "created_by", r.userId,
                    "obj_id", String.valueOf(r.var("id")), "obj_label", "interesting_comment", "rate", rate, "sub_obj_id", "default",
                    "sub_obj_label", "default", "type", "interesting_comment", "updated_at", BackendServer.now()));
            return obj("comment_result", comment, "rating_result", rating);
        });
        s.route("GET", "/discovery/api/v1/article/", r -> {
            List<JsonObject> articles = s.rows("articles", null);
            articles.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
            return BackendServer.page(r, articles);
        });
    }

    private static boolean anyIn(JsonElement array, List<Integer> ids) {
        if (array != null && array.isJsonArray()) for (JsonElement e : array.getAsJsonArray()) if (ids.contains(e.getAsInt())) return true;
        return false;
    }
}
