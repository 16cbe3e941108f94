// Stand-in for the backend's gallery endpoints: children's photos with cursor paging, thumbs-up ratings, per-child
// deletes, and the school (campus) album of folders and files.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static stub.server.BackendServer.GSON;
import static stub.server.BackendServer.error;
import static stub.server.BackendServer.ids;
import static stub.server.BackendServer.list;
import static stub.server.BackendServer.now;
import static stub.server.BackendServer.obj;
import static stub.server.PostingEndpoints.array;
import static stub.server.PostingEndpoints.str;

public final class GalleryEndpoints {

    private GalleryEndpoints() {
    }

    public static void register(BackendServer s) throws Exception {
        seed(s);
        s.route("GET", "/gallery/photo/", r -> {
            List<Integer> users = r.q("user") == null || r.q("user").isEmpty() ? visibleChildren(s, r.userId) : ids(r.q("user"));
            List<String> bulks = r.q("bulk_ids") == null ? null : java.util.Arrays.asList(r.q("bulk_ids").split(","));
            List<JsonObject> photos = s.rows("photos", p -> bulks != null ? bulks.contains(str(p, "bulk_id")) : intersects(p, users));
            JsonObject out = cursorPage(s, r, photos);
            JsonObject medias = new JsonObject(), tags = new JsonObject();
            for (JsonElement m : out.getAsJsonArray("results")) {
                JsonObject media = m.getAsJsonObject();
                if (s.table("files").containsKey(PostingEndpoints.intOf(str(media, "media_id")))) {
                    medias.add(str(media, "media_id"), s.row("files", PostingEndpoints.intOf(str(media, "media_id"))));
                }
                for (JsonElement t : array(media, "tags")) if (s.table("tags").containsKey(t.getAsInt())) tags.add(t.getAsString(), s.row("tags", t.getAsInt()));
            }
            return obj("cursor", out.get("cursor"), "galleries", out.get("results"), "medias", medias, "tags", tags);
        });
        s.route("GET", "/gallery/api/v2/photo/guardianed_by_me/", r -> {
            List<Integer> children = visibleChildren(s, r.userId);
            return cursorPage(s, r, s.rows("photos", p -> intersects(p, children)));
        });
        s.route("POST", "/gallery/api/v2/photo/bulk_create/", r -> {
            JsonObject p = r.json();
            String bulk = String.valueOf(System.nanoTime());
            List<JsonObject> created = new ArrayList<>();
            for (JsonElement m : array(p, "medias")) {
                JsonObject media = m.getAsJsonObject();
                created.add(media(s, s.insert("photos", obj("media_id", str(media, "media_id"), "bulk_id", bulk, "users", array(p, "users"),
                        "tags", array(p, "tags"), "created_by", r.userId, "taken_at", str(media, "taken_at")))));
            }
            return created;
        });
        s.route("DELETE", "/gallery/api/v2/photo/{photo_id}/user/{user_id}/", r -> removeChildren(s, r, r.var("photo_id"), list(r.var("user_id"))));
        s.route("DELETE", "/gallery/api/v2/photo/{photo_id}/users/", r -> {
            JsonArray users = new JsonArray();
            for (int id : ids(r.q("user_ids"))) users.add(id);
            return removeChildren(s, r, r.var("photo_id"), users);
        });
        s.route("POST", "/hurray/api/v1/rating/", r -> {
            JsonObject p = r.json();
            String label = str(p, "obj_label"), id = str(p, "obj_id"), type = str(p, "type").isEmpty() ? "thumbup" : str(p, "type");
            if ("photo".equals(label) && !s.table("photos").containsKey(PostingEndpoints.intOf(id))) throw error(404, 404, "未找到", "Not found");
            List<JsonObject> mine = s.rows("ratings", x -> label.equals(str(x, "obj_label")) && id.equals(str(x, "obj_id"))
                    && type.equals(str(x, "type")) && x.get("created_by").getAsInt() == r.userId);
            JsonObject rating = mine.isEmpty() ? s.insert("ratings", obj("obj_label", label, "obj_id", id, "type", type, "created_by", r.userId,
                    "sub_obj_id", str(p, "sub_obj_id"), "sub_obj_label", str(p, "sub_obj_label"), "app_name", "parent")) : mine.get(0);
            rating.addProperty("rate", p.has("rate") ? p.get("rate").getAsInt() : 1);
            rating.addProperty("updated_at", now());
            return rating;
        });

        s.route("GET", "/gallery/api/v1/campus_album/", r -> {
            int school = r.qInt("school_id", 0);
            String parent = r.q("parent_id") == null ? "" : r.q("parent_id");
            List<JsonObject> items = s.rows("campus_album", a -> a.get("school_id").getAsInt() == school && parent.equals(str(a, "parent_id")));
            items.sort((a, b) -> a.get("is_folder").getAsBoolean() != b.get("is_folder").getAsBoolean() ? (a.get("is_folder").getAsBoolean() ? -1 : 1)
                    : Integer.parseInt(str(b, "id")) - Integer.parseInt(str(a, "id")));
            return BackendServer.page(r, items);
        });
        s.route("POST", "/gallery/api/v1/campus_album/bulk_create/", r -> {
            JsonArray body = GSON.fromJson(r.body, JsonArray.class);
            List<JsonObject> created = new ArrayList<>();
            for (JsonElement e : body) {
                JsonObject p = e.getAsJsonObject();
                String parent = str(p, "parent_id");
                if (!parent.isEmpty() && !s.table("campus_album").containsKey(Integer.parseInt(parent))) throw error(400, 1, "目录不存在", "No such folder");
                boolean folder = p.has("is_folder") && p.get("is_folder").getAsBoolean();
                created.add(albumItem(s, p.get("school_id").getAsInt(), parent, folder, folder ? "folder" : str(p, "file_type"),
                        str(p, "file_id"), str(p, "file_name"), p.has("size") && !p.get("size").isJsonNull() ? p.get("size").getAsLong() : 0, r.userId));
            }
            return created;
        });
        s.route("PATCH", "/gallery/api/v1/campus_album/{id}/", r -> {
            JsonObject item = s.row("campus_album", r.var("id"));
            String name = str(r.json(), "file_name").trim();
            if (name.isEmpty()) throw error(400, 1, "名称不能为空", "The name is required");
            item.addProperty("file_name", name);
            item.addProperty("updated_by", r.userId);
            item.addProperty("updated_at", now());
            return item;
        });
        s.route("DELETE", "/gallery/api/v1/campus_album/bulk_delete/", r -> {
            for (JsonElement id : array(r.json(), "ids")) deleteAlbumItem(s, PostingEndpoints.intOf(id.getAsString()));
            return new BackendServer.Reply(204, null);
        });
    }

    private static void seed(BackendServer s) throws Exception {
        int[] colors = {0xF4B400, 0x4285F4, 0x0F9D58};
        int[][] users = {{3}, {4}, {3, 4}};
        for (int i = 0; i < colors.length; i++) {
            JsonObject file = PostingEndpoints.storeFile(s, "photo" + (i + 1) + ".png", PostingEndpoints.png(64, 48, colors[i]), 64, 48, 2);
            JsonArray u = new JsonArray();
            for (int id : users[i]) u.add(id);
            s.insert("photos", obj("media_id", file.get("id").getAsString(), "bulk_id", "seed" + (i + 1), "users", u,
                    "tags", list(), "created_by", 2, "taken_at", now()));
        }
        JsonObject folder = albumItem(s, 1, "", true, "folder", "", "Sports day", 0, 2);
        JsonObject file = PostingEndpoints.storeFile(s, "sports.png", PostingEndpoints.png(64, 48, 0xDB4437), 64, 48, 2);
        albumItem(s, 1, str(folder, "id"), false, "picture", file.get("id").getAsString(), "sports.png", file.get("size").getAsLong(), 2);
        for (String code : new String[]{"view-album", "edit-and-upload-album", "download-album"}) {
            s.insert("module_codes", obj("school_id", 1, "user", 2, "code", code));
        }
    }

    /** Adds the pictures and videos of a record to the album of each child it names. */
    static void addRecordPhotos(BackendServer s, JsonObject record) {
        JsonArray children = new JsonArray();
        for (JsonElement u : array(record, "users")) {
            JsonObject user = u.getAsJsonObject();
            if (!"teacher".equals(str(user, "role"))) children.add(user.get("user_id").getAsInt());
        }
        String bulk = "record" + record.get("id").getAsString();
        for (JsonElement f : array(record, "files")) {
            String fileId = str(f.getAsJsonObject(), "file_id"), type = str(f.getAsJsonObject(), "type");
            if (children.size() == 0 || !(type.contains("image") || type.contains("video") || type.contains("picture"))) continue;
            if (!s.rows("photos", p -> fileId.equals(str(p, "media_id")) && bulk.equals(str(p, "bulk_id"))).isEmpty()) continue;
            s.insert("photos", obj("media_id", fileId, "bulk_id", bulk, "users", children, "tags", array(record, "tag_ids"),
                    "created_by", record.get("created_by").getAsInt(), "taken_at", str(record, "happened_at")));
        }
    }

    private static Object removeChildren(BackendServer s, BackendServer.Req r, int photoId, JsonArray users) {
        JsonObject photo = s.table("photos").get(photoId);
        if (photo == null) return new BackendServer.Reply(204, null);
        List<Integer> mine = visibleChildren(s, r.userId);
        JsonArray left = new JsonArray();
        for (JsonElement u : array(photo, "users")) {
            boolean remove = false;
            for (JsonElement x : users) remove |= x.getAsInt() == u.getAsInt();
            if (remove && !mine.contains(u.getAsInt()) && photo.get("created_by").getAsInt() != r.userId) throw error(403, 403, "没有权限", "Forbidden");
            if (!remove) left.add(u);
        }
        photo.add("users", left);
        if (left.size() == 0) s.delete("photos", photoId);
        return new BackendServer.Reply(204, null);
    }

    /** Newest first; the cursor is the opaque position after the last photo sent, empty at the end. */
    private static JsonObject cursorPage(BackendServer s, BackendServer.Req r, List<JsonObject> photos) {
        photos.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        String cursor = r.q("cursor");
        int before = cursor == null || cursor.isEmpty() ? Integer.MAX_VALUE
                : Integer.parseInt(new String(Base64.getUrlDecoder().decode(cursor), StandardCharsets.UTF_8));
        int limit = r.qInt("limit", 20);
        List<JsonObject> page = new ArrayList<>();
        boolean more = false;
        for (JsonObject p : photos) {
            if (p.get("id").getAsInt() >= before) continue;
            if (page.size() == limit) {
                more = true;
                break;
            }
            page.add(media(s, p));
        }
        String next = more ? Base64.getUrlEncoder().encodeToString(String.valueOf(page.get(page.size() - 1).get("id").getAsInt()).getBytes(StandardCharsets.UTF_8)) : "";
        return obj("count", page.size(), "results", page, "has_more_results", more, "cursor", next);
    }

    /** The photo as Media: its file's type and its thumbs-up ratings. */
    private static JsonObject media(BackendServer s, JsonObject photo) {
        JsonObject out = photo.deepCopy();
        JsonObject file = s.table("files").get(PostingEndpoints.intOf(str(photo, "media_id")));
        String type = file == null ? "image" : str(file, "media_type").startsWith("video") ? "video" : "image";
        out.addProperty("type", type);
        out.addProperty("media_type", type);
        if (file != null) out.add("extra", file);
        JsonArray users = array(photo, "users");
        if (users.size() > 0) out.addProperty("user", users.get(0).getAsInt());
        List<JsonObject> ratings = s.rows("ratings", x -> "photo".equals(str(x, "obj_label")) && str(photo, "id").equals(str(x, "obj_id"))
                && x.get("rate").getAsInt() > 0);
        out.add("ratings", obj("count", ratings.size(), "results", ratings));
        return out;
    }

    private static JsonObject albumItem(BackendServer s, int school, String parent, boolean folder, String type, String fileId, String name, long size, int user) {
        JsonObject item = s.insert("campus_album", obj("school_id", school, "parent_id", parent.isEmpty() ? null : parent, "is_folder", folder,
                "file_type", type, "file_id", fileId, "file_name", name, "size", size, "created_by", user, "updated_by", user, "updated_at", now()));
        item.addProperty("id", item.get("id").getAsString());
        return item;
    }

    private static void deleteAlbumItem(BackendServer s, int id) {
        JsonObject item = s.table("campus_album").get(id);
        if (item == null) return;
        for (JsonObject child : s.rows("campus_album", a -> String.valueOf(id).equals(str(a, "parent_id")))) deleteAlbumItem(s, Integer.parseInt(str(child, "id")));
        s.delete("campus_album", id);
    }

    private static List<Integer> visibleChildren(BackendServer s, int userId) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject x : s.rows("relations", x -> x.get("kith").getAsInt() == userId)) ids.add(x.get("me").getAsInt());
        if (ids.isEmpty()) {
            for (JsonObject c : s.rows("classes", null)) {
                boolean teaches = false;
                for (JsonElement m : c.getAsJsonArray("members")) teaches |= m.getAsJsonObject().get("user").getAsInt() == userId && m.getAsJsonObject().get("roles").toString().contains("1");
                if (teaches) for (JsonElement m : c.getAsJsonArray("members")) if (!m.getAsJsonObject().get("roles").toString().contains("1")) ids.add(m.getAsJsonObject().get("user").getAsInt());
            }
        }
        return ids;
    }

    private static boolean intersects(JsonObject photo, List<Integer> users) {
        for (JsonElement u : array(photo, "users")) if (users.contains(u.getAsInt())) return true;
        return false;
    }
}
