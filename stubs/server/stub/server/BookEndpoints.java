// Stand-in for the backend's reading endpoints: ISBN lookup, the family bookshelf, book ratings and read logs.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stub.server.BackendServer.error;
import static stub.server.BackendServer.list;
import static stub.server.BackendServer.now;
import static stub.server.BackendServer.obj;

public final class BookEndpoints {
    private BookEndpoints() {
    }

    public static void register(BackendServer s) {
        s.insert("shelf", obj("user", 1, "book", 1, "created_at", now()));
        s.insert("read_logs", obj("created_by", 1, "child", 3, "book", 1, "rate", 5, "content", "", "teacher_visible", false, "created_at", now()));
        s.insert("behaviors", obj("category", "read_log", "created_by", 1, "date", now().substring(0, 10)));
        s.route("GET", "/v3/story/behavior/{behavior_id}/", r -> {
            // A posted story, or a parent's read logs of one day, one log per child with the times each book was read.
            JsonObject day = s.row("behaviors", r.var("behavior_id"));
            if (!"read_log".equals(TimelineEndpoints.str(day, "category"))) return PostingEndpoints.story(s, day);
            int by = day.get("created_by").getAsInt();
            java.util.Map<Integer, java.util.Map<Integer, Integer>> children = new java.util.LinkedHashMap<>();
            JsonObject books = new JsonObject();
            for (JsonObject e : s.rows("read_logs", e -> e.get("created_by").getAsInt() == by && e.get("created_at").getAsString().startsWith(day.get("date").getAsString()))) {
                children.computeIfAbsent(e.get("child").getAsInt(), k -> new java.util.LinkedHashMap<>()).merge(e.get("book").getAsInt(), 1, Integer::sum);
                books.add(e.get("book").getAsString(), book(s, s.row("books", e.get("book").getAsInt()), r.userId));
            }
            com.google.gson.JsonArray logs = list();
            for (java.util.Map.Entry<Integer, java.util.Map<Integer, Integer>> c : children.entrySet()) {
                com.google.gson.JsonArray read = list();
                for (java.util.Map.Entry<Integer, Integer> b : c.getValue().entrySet()) read.add(obj("book_id", b.getKey(), "times", b.getValue()));
                logs.add(obj("id", logs.size() + 1, "created_by", by, "user_id", c.getKey(), "created_at", day.get("created_at").getAsString(), "read_books", read));
            }
            return obj("behavior", obj("id", day.get("id").getAsInt(), "category", "read_log", "created_by", by, "created_at", day.get("created_at").getAsString()),
                    "read_logs", logs, "books", books);
        });
        s.insert("reports", obj("title", "Trial lesson: clay modelling", "name", "Trial lesson: clay modelling", "child_id", 3, "school_id", 1,
                "assessment_results", list(obj("id", 1, "obj_id", "lesson-7", "obj_label", "trial_lesson"))));
        s.route("GET", "/reporthub/v1/reports/", r -> {
            // A child's reports, newest first, with the schools they name.
            int child = r.qInt("user_id", 0);
            List<JsonObject> out = new ArrayList<>();
            JsonObject schools = new JsonObject();
            for (JsonObject e : s.rows("reports", e -> e.get("child_id").getAsInt() == child)) {
                int school = e.get("school_id").getAsInt();
                out.add(0, obj("id", e.get("id").getAsInt(), "name", TimelineEndpoints.str(e, "title"), "created_at", e.get("created_at").getAsString(),
                        "school_id", school, "created_by", 2, "file_id", TimelineEndpoints.str(e, "file_id"), "user_ids", list(child),
                        "assessment_results", e.has("assessment_results") ? e.get("assessment_results") : list()));
                schools.add(String.valueOf(school), obj("id", school, "name", TimelineEndpoints.str(s.row("schools", school), "name")));
            }
            JsonObject page = (JsonObject) BackendServer.page(r, out);
            page.add("schools", schools);
            return page;
        });
        s.route("GET", "/reporthub/v1/reports/read_report/", r -> {
            // One report a month per child, counted from the read logs.
            int child = r.qInt("user_id", 0);
            java.util.Map<String, List<JsonObject>> months = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
            for (JsonObject e : s.rows("read_logs", e -> e.get("child").getAsInt() == child)) {
                months.computeIfAbsent(e.get("created_at").getAsString().substring(0, 7), k -> new ArrayList<>()).add(e);
            }
            List<JsonObject> out = new ArrayList<>();
            for (java.util.Map.Entry<String, List<JsonObject>> m : months.entrySet()) {
                com.google.gson.JsonArray liked = list();
                List<Integer> seen = new ArrayList<>();
                for (JsonObject e : m.getValue()) {
                    JsonObject b = s.row("books", e.get("book").getAsInt());
                    if (seen.contains(b.get("id").getAsInt())) continue;
                    seen.add(b.get("id").getAsInt());
                    liked.add(obj("book_id", b.get("id").getAsInt(), "name", TimelineEndpoints.str(b, "name"), "cover_id", TimelineEndpoints.str(b, "cover_id")));
                }
                out.add(obj("id", child * 1000 + out.size() + 1, "user_id", child, "date", m.getKey(), "total_times", m.getValue().size(),
                        "total_count", seen.size(), "like_book", liked, "report_name", m.getKey() + " 阅读报告", "report_name_en", m.getKey() + " Reading report"));
            }
            return BackendServer.GSON.toJsonTree(out);
        });
        s.route("GET", "/reading/api/v1/book/isbn/{isbn}/", r -> {
            String isbn = r.vars.get("isbn");
            for (JsonObject b : s.rows("books", b -> isbn.equals(TimelineEndpoints.str(b, "isbn")))) return book(s, b, r.userId);
            throw error(404, 404, "未找到该书", "Not found");
        });
        s.route("GET", "/reading/api/v1/bookshelf/", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : s.rows("shelf", e -> e.get("user").getAsInt() == r.userId)) {
                out.add(obj("book", book(s, s.row("books", e.get("book").getAsInt()), r.userId), "created_at", e.get("created_at").getAsString(),
                        "updated_at", e.get("created_at").getAsString()));
            }
            return r.q("no_page") != null ? BackendServer.GSON.toJsonTree(out) : BackendServer.page(r, out);
        });
        s.route("POST", "/reading/api/v1/bookshelf/book/", r -> {
            for (JsonElement id : r.json().getAsJsonArray("book_ids")) {
                if (!s.table("books").containsKey(id.getAsInt())) throw error(400, 1, "书籍不存在", "No such book");
                if (s.rows("shelf", e -> e.get("user").getAsInt() == r.userId && e.get("book").getAsInt() == id.getAsInt()).isEmpty()) {
                    s.insert("shelf", obj("user", r.userId, "book", id.getAsInt(), "created_at", now()));
                }
            }
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : s.rows("shelf", e -> e.get("user").getAsInt() == r.userId)) {
                out.add(obj("book", book(s, s.row("books", e.get("book").getAsInt()), r.userId), "created_at", e.get("created_at").getAsString()));
            }
            return BackendServer.GSON.toJsonTree(out);
        });
        s.route("DELETE", "/reading/api/v1/bookshelf/book/", r -> {
            for (JsonElement id : r.json().getAsJsonArray("book_ids")) {
                for (JsonObject e : s.rows("shelf", e -> e.get("user").getAsInt() == r.userId && e.get("book").getAsInt() == id.getAsInt())) {
                    s.delete("shelf", e.get("id").getAsInt());
                }
            }
            return new BackendServer.Reply(204, null);
        });
        s.route("POST", "/reading/api/v1/book/{book_id}/rate/", r -> {
            int bookId = r.var("book_id");
            if (!s.table("books").containsKey(bookId)) throw error(404, 404, "未找到该书", "Not found");
            JsonObject p = r.json();
            int rate = p.has("rate") ? p.get("rate").getAsInt() : 0;
            for (JsonObject old : s.rows("rates", e -> e.get("user").getAsInt() == r.userId && e.get("book").getAsInt() == bookId)) {
                s.delete("rates", old.get("id").getAsInt());
            }
            JsonObject saved = s.insert("rates", obj("user", r.userId, "book", bookId, "rate", rate,
                    "content", TimelineEndpoints.str(p, "content"), "medias", p.has("medias") ? p.get("medias") : list(), "created_at", now()));
            return obj("id", saved.get("id").getAsInt(), "action", "create", "obj_id", String.valueOf(bookId), "obj_label", "book_comment", "rate", rate,
                    "comment", obj("content", saved.get("content").getAsString(), "medias", saved.get("medias"), "created_by", r.userId, "type", "text"),
                    "created_by", r.userId, "created_at", saved.get("created_at").getAsString());
        });
        s.route("POST", "/reading/api/v1/read_log/record/", r -> {
            for (JsonElement e : BackendServer.GSON.fromJson(r.body, com.google.gson.JsonArray.class)) {
                JsonObject p = e.getAsJsonObject();
                if (!s.table("books").containsKey(p.get("book_id").getAsInt())) throw error(400, 1, "书籍不存在", "No such book");
                for (JsonElement child : p.getAsJsonArray("user_ids")) {
                    String date = now().substring(0, 10);
                    if (s.rows("behaviors", d -> "read_log".equals(TimelineEndpoints.str(d, "category")) && d.get("created_by").getAsInt() == r.userId
                            && date.equals(d.get("date").getAsString())).isEmpty()) {
                        s.insert("behaviors", obj("category", "read_log", "created_by", r.userId, "date", date));
                    }
                    s.insert("read_logs", obj("created_by", r.userId, "child", child.getAsInt(), "book", p.get("book_id").getAsInt(),
                            "rate", p.get("rate").getAsFloat(), "content", TimelineEndpoints.str(p, "content"),
                            "teacher_visible", p.has("teacher_visible") && p.get("teacher_visible").getAsBoolean(), "created_at", now()));
                }
            }
            return new BackendServer.Reply(204, null);
        });
    }

    /** Book search (type=book): books whose name or author holds q, the name wrapped in the pre/post tags. */
    static Object search(BackendServer s, BackendServer.Req r) {
        String q = r.q("q") == null ? "" : r.q("q").toLowerCase(java.util.Locale.ROOT);
        String pre = r.q("pre_tag") == null ? "" : r.q("pre_tag"), post = r.q("post_tag") == null ? "" : r.q("post_tag");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject b : s.rows("books", b -> !q.isEmpty() && (TimelineEndpoints.str(b, "name") + " " + TimelineEndpoints.str(b, "author")).toLowerCase(java.util.Locale.ROOT).contains(q))) {
            String name = TimelineEndpoints.str(b, "name");
            int at = name.toLowerCase(java.util.Locale.ROOT).indexOf(q);
            String highlight = at < 0 ? name : name.substring(0, at) + pre + name.substring(at, at + q.length()) + post + name.substring(at + q.length());
            hits.add(obj("id", b.get("id").getAsInt(), "data", book(s, b, r.userId), "highlight", highlight));
        }
        return BackendServer.page(r, hits);
    }

    private static JsonObject book(BackendServer s, JsonObject b, int userId) {
        JsonObject out = BackendServer.GSON.fromJson(b, JsonObject.class);
        int id = b.get("id").getAsInt();
        List<JsonObject> rates = s.rows("rates", e -> e.get("book").getAsInt() == id);
        double sum = 0;
        int mine = 0;
        for (JsonObject e : rates) {
            sum += e.get("rate").getAsInt();
            if (e.get("user").getAsInt() == userId) mine = e.get("rate").getAsInt();
        }
        if (!rates.isEmpty()) out.addProperty("avg_rate", sum / rates.size());
        out.addProperty("my_rate", mine);
        out.addProperty("read_count", s.rows("read_logs", e -> e.get("book").getAsInt() == id).size());
        return out;
    }
}
