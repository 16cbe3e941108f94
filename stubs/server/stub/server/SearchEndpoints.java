// Stand-in for the backend's search and tag endpoints: record search for parents and teachers, tag lists and
// tag search, the school's member lookup by name, and the knowledge trees records are marked with.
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
            if ("book".equals(r.q("type"))) return BookEndpoints.search(s, r);
            if ("notification".equals(r.q("type"))) return BulletinEndpoints.search(s, r);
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
        knowledge(s);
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

    /** Seeded knowledge trees of school 1 with their proficiency levels; names, node search, trees, ancestors and record bindings. */
    private static void knowledge(BackendServer s) {
        // A knowledge shares its id with its tree's root node, as the app opens a tree by either.
        s.insert("knowledges", obj("id", 11, "school_id", 1, "name", "Language", "name_en", "Language", "type", "ability",
                "evaluation_type", "level", "root_node_id", 11, "enabled", true, "record_display_node_levels", list(3), "record_marked_node_ids", list(13, 14)));
        String[][] nodes = {{"11", "0", "Language", ""}, {"12", "11", "Listening", "Listens to others"}, {"13", "12", "Listens attentively", "Follows a story to its end"},
                {"14", "12", "Answers questions", "Answers simple questions about a story"}};
        for (String[] n : nodes) {
            JsonArray children = new JsonArray();
            for (String[] c : nodes) if (c[1].equals(n[0])) children.add(Integer.parseInt(c[0]));
            String path = n[0];
            for (String parent = n[1]; !parent.equals("0"); ) {
                path = parent + "." + path;
                String up = "0";
                for (String[] c : nodes) if (c[0].equals(parent)) up = c[1];
                parent = up;
            }
            s.insert("knowledge_nodes", obj("id", Integer.parseInt(n[0]), "knowledge_id", 11, "root_node_id", 11, "parent_id", Integer.parseInt(n[1]),
                    "child_ids", children, "name", n[2], "name_en", n[2], "description", n[3], "description_en", n[3], "path", path, "type", "ability", "deleted", false));
        }
        String[][] levels = {{"Emerging", "E", "60"}, {"Developing", "D", "80"}, {"Secure", "S", "100"}};
        for (String[] l : levels) {
            s.insert("proficiency_levels", obj("school_knowledge_id", 11, "name", l[0], "abbreviation", l[1], "color", "#00679b", "score", Integer.parseInt(l[2])));
        }
        s.route("GET", "/knowledge/v1/schools/{school_id}/knowledge/proficiency-levels/", r -> {
            List<Integer> ids = BackendServer.ids(r.q("ids"));
            return s.rows("proficiency_levels", l -> ids.contains(l.get("id").getAsInt()));
        });
        s.route("GET", "/knowledge/v1/tree/node/ancestor/", r -> {
            List<Integer> ids = new ArrayList<>();
            for (int id : BackendServer.ids(r.q("node_ids"))) {
                for (String p : TimelineEndpoints.str(s.row("knowledge_nodes", id), "path").split("\\.")) {
                    if (!ids.contains(Integer.parseInt(p))) ids.add(Integer.parseInt(p));
                }
            }
            return s.rows("knowledge_nodes", n -> ids.contains(n.get("id").getAsInt()));
        });
        s.route("GET", "/knowledge/v1/schools/{school_id}/knowledge/names/", r -> {
            JsonArray knowledges = new JsonArray();
            for (JsonObject k : s.rows("knowledges", k -> k.get("school_id").getAsInt() == r.var("school_id"))) {
                knowledges.add(obj("id", k.get("id").getAsInt(), "name", TimelineEndpoints.str(k, "name"), "name_en", TimelineEndpoints.str(k, "name_en")));
            }
            return list(obj("display_name", "能力", "english_name", "Abilities", "type", "ability", "knowledges", knowledges));
        });
        s.route("GET", "/knowledge/v1/schools/{school_id}/nodes/", r -> {
            String name = r.q("name") == null ? "" : r.q("name").toLowerCase(Locale.ROOT);
            List<JsonObject> hits = s.rows("knowledge_nodes", n -> n.get("parent_id").getAsInt() != 0
                    && TimelineEndpoints.str(n, "name").toLowerCase(Locale.ROOT).contains(name));
            JsonObject page = (JsonObject) BackendServer.page(r, hits);
            JsonObject byRoot = new JsonObject();
            for (JsonElement e : page.getAsJsonArray("results")) {
                String root = TimelineEndpoints.str(s.row("knowledge_nodes", e.getAsJsonObject().get("root_node_id").getAsInt()), "name");
                if (!byRoot.has(root)) byRoot.add(root, new JsonArray());
                byRoot.getAsJsonArray(root).add(e);
            }
            page.add("results", byRoot);
            return page;
        });
        s.route("GET", "/knowledge/v1/schools/{school_id}/knowledge/{knowledge_id}/", r -> {
            JsonObject k = s.row("knowledges", r.var("knowledge_id")).deepCopy();
            k.addProperty("knowledge_id", k.get("id").getAsInt());
            k.add("tree", array(s.rows("knowledge_nodes", n -> n.get("knowledge_id").getAsInt() == r.var("knowledge_id"))));
            k.add("proficiency_levels", array(s.rows("proficiency_levels", l -> l.get("school_knowledge_id").getAsInt() == r.var("knowledge_id"))));
            return k;
        });
        s.route("GET", "/remembrall/v1/records/{record_id}/knowledges/", r -> s.rows("record_knowledges", b -> b.get("record_id").getAsInt() == r.var("record_id")));
        s.route("PUT", "/remembrall/v1/records/{record_id}/knowledges/", r -> {
            JsonObject record = s.row("records", r.var("record_id"));
            for (JsonObject b : s.rows("record_knowledges", b -> b.get("record_id").getAsInt() == r.var("record_id"))) {
                s.delete("record_knowledges", b.get("id").getAsInt());
            }
            List<JsonObject> bound = new ArrayList<>();
            for (JsonElement e : BackendServer.GSON.fromJson(r.body, JsonArray.class)) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                b.remove("id");
                b.addProperty("record_id", r.var("record_id"));
                b.add("display_node_levels", list(3));
                bound.add(s.insert("record_knowledges", b));
            }
            record.addProperty("has_knowledge_tree_nodes", !bound.isEmpty());
            return bound;
        });
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) a.add(row);
        return a;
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
