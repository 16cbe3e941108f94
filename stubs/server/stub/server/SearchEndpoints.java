// Stand-in for the backend's search and tag endpoints: record search for parents and teachers, tag lists and
// tag search, and the school's member lookup by name.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static stub.server.BackendServer.list;
import static stub.server.BackendServer.obj;

public final class SearchEndpoints {
    private SearchEndpoints() {
    }

    public static void register(BackendServer s) {
        for (String name : new String[]{"Curious", "Helpful", "Creative", "Brave"}) {
            s.insert("tags", obj("name", name, "named_list", "behavior_recommend"));
        }
        s.route("GET", "/tag/api/v1/named_tag_list/tags/", r -> s.rows("tags", t -> TimelineEndpoints.str(t, "named_list").equals(r.q("name"))));
        s.route("GET", "/tag/api/v1/tag/", r -> {
            String name = r.q("name") == null ? "" : r.q("name").toLowerCase(Locale.ROOT);
            return BackendServer.page(r, s.rows("tags", t -> TimelineEndpoints.str(t, "name").toLowerCase(Locale.ROOT).contains(name)));
        });
        s.route("GET", "/search/api/v2/search/", r -> {
            // Parents name the children to search under user_id; the app's parent search sends them as type.
            String users = r.q("user_id") != null ? r.q("user_id") : r.q("type") != null && r.q("type").matches("[\\d,]+") ? r.q("type") : null;
            int school = r.qInt("school_id", 0);
            // A parent naming no children searches the records of all the children they are related to.
            if (users == null && school == 0) {
                StringBuilder kids = new StringBuilder();
                for (JsonObject x : s.rows("relations", x -> x.get("kith").getAsInt() == r.userId)) kids.append(x.get("me").getAsInt()).append(',');
                users = kids.toString();
            }
            List<Integer> userIds = BackendServer.ids(users);
            String q = r.q("q") == null ? "" : r.q("q");
            int tag = r.qInt("tag_id", 0);
            String pre = r.q("pre_tag") == null ? "" : r.q("pre_tag"), post = r.q("post_tag") == null ? "" : r.q("post_tag");
            List<JsonObject> hits = new ArrayList<>();
            JsonObject usersById = new JsonObject(), tagsById = new JsonObject();
            for (JsonObject record : s.rows("records", null)) {
                boolean visible = users != null ? names(record, userIds) && (!record.has("parent_visible") || record.get("parent_visible").getAsBoolean())
                        : record.get("school_id").getAsInt() == school;
                String content = content(record);
                if (!visible || tag != 0 && !has(record.get("tag_ids"), tag) || !q.isEmpty() && !content.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) continue;
                if (q.isEmpty() && tag == 0) continue;
                int at = content.toLowerCase(Locale.ROOT).indexOf(q.toLowerCase(Locale.ROOT));
                String highlight = q.isEmpty() ? content : content.substring(0, at) + pre + content.substring(at, at + q.length()) + post + content.substring(at + q.length());
                JsonObject data = obj("id", record.get("id").getAsInt(), "school_id", record.get("school_id").getAsInt(),
                        "template_id", record.has("template_id") ? record.get("template_id").getAsInt() : 0, "category", TimelineEndpoints.str(record, "category"),
                        "files", record.has("files") ? record.get("files") : list(), "users", record.get("users"),
                        "created_at", TimelineEndpoints.str(record, "created_at"), "tag_ids", record.has("tag_ids") ? record.get("tag_ids") : list(),
                        "parent_visible", !record.has("parent_visible") || record.get("parent_visible").getAsBoolean(), "content", content,
                        "created_by", record.get("created_by").getAsInt(), "limit_of_access", TimelineEndpoints.str(record, "limit_of_access"),
                        "class_ids", record.has("class_ids") ? record.get("class_ids") : list(), "client_role", TimelineEndpoints.str(record, "client_role").toLowerCase(Locale.ROOT));
                hits.add(obj("id", record.get("id").getAsInt(), "data", data, "highlight", highlight));
                List<Integer> ids = new ArrayList<>();
                ids.add(record.get("created_by").getAsInt());
                for (JsonElement u : record.getAsJsonArray("users")) ids.add(u.getAsJsonObject().get("user_id").getAsInt());
                for (int id : ids) if (s.table("users").containsKey(id)) usersById.add(String.valueOf(id), s.row("users", id));
                if (record.has("tag_ids")) for (JsonElement t : record.getAsJsonArray("tag_ids")) {
                    if (s.table("tags").containsKey(t.getAsInt())) tagsById.add(t.getAsString(), s.row("tags", t.getAsInt()));
                }
            }
            hits.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
            JsonObject page = (JsonObject) BackendServer.page(r, hits);
            page.add("users", usersById);
            page.add("tags", tagsById);
            return page;
        });
        s.route("GET", "/org/api/v1/school/{school_id}/users/lite/", r -> {
            String name = r.q("name") == null ? "" : r.q("name").toLowerCase(Locale.ROOT);
            List<Integer> members = new ArrayList<>();
            for (JsonObject c : s.rows("classes", c -> c.get("school_id").getAsInt() == r.var("school_id"))) {
                for (JsonElement m : c.getAsJsonArray("members")) {
                    int id = m.getAsJsonObject().get("user").getAsInt();
                    if (!members.contains(id)) members.add(id);
                }
            }
            List<JsonObject> out = new ArrayList<>();
            for (int id : members) {
                JsonObject u = s.table("users").get(id);
                if (u != null && TimelineEndpoints.str(u, "name").toLowerCase(Locale.ROOT).contains(name)) out.add(u);
            }
            return out;
        });
    }

    private static String content(JsonObject record) {
        StringBuilder text = new StringBuilder();
        if (record.has("content_fields")) for (JsonElement f : record.getAsJsonArray("content_fields")) {
            JsonElement c = f.getAsJsonObject().get("content");
            if (c != null && !c.isJsonNull()) text.append(text.length() == 0 ? "" : "\n").append(c.getAsString());
        }
        return text.toString();
    }

    private static boolean names(JsonObject record, List<Integer> ids) {
        for (JsonElement e : record.getAsJsonArray("users")) if (ids.contains(e.getAsJsonObject().get("user_id").getAsInt())) return true;
        return false;
    }

    private static boolean has(JsonElement array, int value) {
        if (array == null || !array.isJsonArray()) return false;
        for (JsonElement e : array.getAsJsonArray()) if (e.getAsInt() == value) return true;
        return false;
    }
}
