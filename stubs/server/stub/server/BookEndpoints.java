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
            return obj("id", saved.get("id").getAsInt(), "book_id", bookId, "rate", rate, "content", saved.get("content").getAsString(),
                    "medias", saved.get("medias"), "created_at", saved.get("created_at").getAsString());
        });
        s.route("POST", "/reading/api/v1/read_log/record/", r -> {
            for (JsonElement e : BackendServer.GSON.fromJson(r.body, com.google.gson.JsonArray.class)) {
                JsonObject p = e.getAsJsonObject();
                if (!s.table("books").containsKey(p.get("book_id").getAsInt())) throw error(400, 1, "书籍不存在", "No such book");
                for (JsonElement child : p.getAsJsonArray("user_ids")) {
                    s.insert("read_logs", obj("created_by", r.userId, "child", child.getAsInt(), "book", p.get("book_id").getAsInt(),
                            "rate", p.get("rate").getAsFloat(), "content", TimelineEndpoints.str(p, "content"),
                            "teacher_visible", p.has("teacher_visible") && p.get("teacher_visible").getAsBoolean(), "created_at", now()));
                }
            }
            return new BackendServer.Reply(204, null);
        });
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
