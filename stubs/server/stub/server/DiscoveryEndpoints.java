// Stand-in for the backend's discovery endpoints: cities, family events filtered by city and title, the user's
// wished/joined events, ratings, reverse geocoding and today's articles.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import static stub.server.BackendServer.list;
import static stub.server.BackendServer.obj;

public final class DiscoveryEndpoints {
    private DiscoveryEndpoints() {
    }

    public static void register(BackendServer s) {
        s.insert("cities", obj("id", 1, "name", "Beijing", "country", "China", "short_name", "#1001"));
        s.insert("cities", obj("id", 2, "name", "Shanghai", "country", "China", "short_name", "#1002"));
        s.insert("cities", obj("id", 3, "name", "Tokyo", "country", "Japan", "short_name", "#2001"));
        s.insert("events", obj("title", "Zoo morning", "cover_id", "c1", "share_id", "s1", "types", list("outdoor"),
                "display_score", 4.5, "city_ids", list(1), "is_expired", false, "begin_at", BackendServer.now()));
        s.insert("events", obj("title", "Science museum", "cover_id", "c2", "share_id", "s2", "types", list("indoor"),
                "display_score", 4.0, "city_ids", list(1, 2), "is_expired", false, "begin_at", BackendServer.now()));
        s.insert("events", obj("title", "Old fair", "cover_id", "c3", "share_id", "s3", "types", list("outdoor"),
                "display_score", 3.0, "city_ids", list(2), "is_expired", true, "begin_at", BackendServer.now()));
        s.insert("event_marks", obj("user_id", 1, "event_id", 1, "status", "wished"));
        s.insert("articles", obj("cover_id", "a1", "title", "Reading at bedtime", "published_at", BackendServer.now(),
                "wished_count", 3, "content", "Read together every night.", "share_id", "as1"));
        s.insert("articles", obj("cover_id", "a2", "title", "Playing outdoors", "published_at", BackendServer.now(),
                "wished_count", 0, "content", "Fresh air helps.", "share_id", "as2"));
        s.insert("regeo", obj("lat", 35.68, "lng", 139.69, "address", "Shinjuku, Tokyo", "city", "Tokyo", "country", "Japan",
                "district", "Shinjuku", "province", "Tokyo"));
        s.insert("regeo", obj("lat", 39.90, "lng", 116.40, "address", "Dongcheng, Beijing", "city", "Beijing", "country", "China",
                "district", "Dongcheng", "province", "Beijing"));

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
        s.route("GET", "/geo/api/v1/regeo/", r -> {
            double lat = Double.parseDouble(r.q("latitude") != null ? r.q("latitude") : "0");
            double lng = Double.parseDouble(r.q("longitude") != null ? r.q("longitude") : "0");
            JsonObject best = null;
            double bestDistance = Double.MAX_VALUE;
            for (JsonObject p : s.rows("regeo", null)) {
                double d = Math.hypot(p.get("lat").getAsDouble() - lat, p.get("lng").getAsDouble() - lng);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = p;
                }
            }
            return best;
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
