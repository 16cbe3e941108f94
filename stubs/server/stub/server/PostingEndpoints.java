// Stand-in for the backend's posting endpoints: record templates, Qiniu upload tokens and uploads, file serving,
// tags, records, parent stories, the draft box and the geo lookup.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static stub.server.BackendServer.GSON;
import static stub.server.BackendServer.error;
import static stub.server.BackendServer.list;
import static stub.server.BackendServer.merge;
import static stub.server.BackendServer.now;
import static stub.server.BackendServer.obj;
import static stub.server.BackendServer.page;

public final class PostingEndpoints {

    private PostingEndpoints() {
    }

    public static void register(BackendServer s) {
        seed(s);
        s.route("GET", "/turner/v1/templates/parent/", r -> s.row("templates", 3));
        s.route("GET", "/turner/v1/templates/school/{school_id}/", r -> s.rows("templates", t -> t.get("school_id").getAsInt() == r.var("school_id")));
        s.route("GET", "/turner/v1/templates/{template_id}/", r -> s.row("templates", r.var("template_id")));

        BackendServer.Handler token = r -> {
            JsonObject p = r.json();
            long deadline = System.currentTimeMillis() / 1000 + (p.has("expires") ? p.get("expires").getAsLong() : 3600);
            String policy = GSON.toJson(obj("scope", str(p, "bucket_type").isEmpty() ? "media" : str(p, "bucket_type"), "deadline", deadline));
            String encoded = Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            // The token has the shape access key, signature, policy, but the middle part is a
            // plain hex SHA-1 of the encoded policy with no secret key, unlike Qiniu, which signs
            // the encoded policy with an HMAC-SHA1 keyed by the secret key and URL-safe Base64
            // encoded; only this server's upload route accepts such a token.
            String value = "stand-in-ak:" + sha1(encoded.getBytes(StandardCharsets.UTF_8)) + ":" + encoded;
            s.insert("upload_tokens", obj("token", value, "user", r.userId, "deadline", deadline));
            return obj("token", value);
        };
        s.route("POST", "/bos/api/v1/files/qiniu/token/", token);
        s.route("POST", "/api/v1/files/qiniu/token/", token);
        s.open("POST", "/", r -> upload(s, r));
        s.open("GET", "/api/v1/files/{id}/", r -> bytes(s, r.var("id")));
        s.open("GET", "/api/v1/files/{id}/thumbnail/", r -> bytes(s, r.var("id")));
        s.route("GET", "/api/v1/files/{id}/attrs/", r -> s.row("files", r.var("id")));

        s.route("POST", "/tag/api/v1/tag/bulk_create/", r -> {
            List<JsonObject> tags = new ArrayList<>();
            for (JsonElement name : array(r.json(), "names")) tags.add(tag(s, name.getAsString()));
            return tags;
        });

        s.route("POST", "/remembrall/v1/records/", r -> {
            JsonObject p = r.json();
            p.remove("id");
            JsonObject row = s.insert("records", merge(new JsonObject(), p));
            row.addProperty("created_by", r.userId);
            row.addProperty("updated_at", now());
            if (!row.has("school_id") || row.get("school_id").getAsInt() == 0) row.addProperty("school_id", 1);
            int position = 0;
            for (JsonObject t : s.table("timelines").values()) position = Math.max(position, t.get("position").getAsInt());
            s.insert("timelines", obj("object_label", "record", "object_id", row.get("id").getAsString(), "position", position + 1));
            GalleryEndpoints.addRecordPhotos(s, row);
            if (p.has("draft_box_id") && !p.get("draft_box_id").isJsonNull()) s.delete("drafts", p.get("draft_box_id").getAsInt());
            return newRecord(s, row);
        });
        s.route("PUT", "/remembrall/v1/records/{record_id}/", r -> {
            JsonObject row = s.row("records", r.var("record_id"));
            if (row.get("created_by").getAsInt() != r.userId) throw error(403, 403, "没有权限", "Forbidden");
            merge(row, r.json()).addProperty("updated_at", now());
            GalleryEndpoints.addRecordPhotos(s, row);
            return newRecord(s, row);
        });

        s.route("POST", "/story/api/v1/behavior/", r -> {
            JsonObject p = r.json();
            p.remove("id");
            JsonObject row = s.insert("behaviors", merge(new JsonObject(), p));
            row.addProperty("category", "normal");
            row.addProperty("created_by", r.userId);
            row.addProperty("updated_at", now());
            row.addProperty("share_id", "behavior-" + row.get("id").getAsString());
            if (!row.has("school_id") || row.get("school_id").getAsInt() == 0) row.addProperty("school_id", 1);
            if (str(row, "happened_at").isEmpty()) row.addProperty("happened_at", now());
            // The classes of the story's children.
            List<Integer> children = new ArrayList<>();
            for (JsonElement u : array(row, "users")) children.add(u.getAsInt());
            JsonArray classIds = new JsonArray();
            for (JsonObject c : s.rows("classes", null)) {
                if (!Collections.disjoint(AbsenceEndpoints.membersOf(s, c.get("id").getAsInt(), 2), children)) classIds.add(c.get("id"));
            }
            row.add("class_ids", classIds);
            return row;
        });
        s.route("PUT", "/story/api/v1/behavior/{storyId}/", r -> {
            JsonObject row = s.row("behaviors", r.var("storyId"));
            if (row.get("created_by").getAsInt() != r.userId) throw error(403, 403, "没有权限", "Forbidden");
            merge(row, r.json()).addProperty("updated_at", now());
            return row;
        });

        s.route("GET", "/remembrall/v1/draft-box/count/", r -> obj("count", drafts(s, r).size()));
        s.route("GET", "/remembrall/v1/draft-box/", r -> page(r, drafts(s, r)));
        s.route("POST", "/remembrall/v1/draft-box/", r -> {
            JsonObject p = r.json();
            p.remove("id");
            JsonObject row = s.insert("drafts", merge(new JsonObject(), p));
            row.addProperty("created_by", String.valueOf(r.userId));
            row.addProperty("updated_by", String.valueOf(r.userId));
            row.addProperty("updated_at", now());
            return row;
        });
        s.route("PUT", "/remembrall/v1/draft-box/{draft_box_id}/", r -> {
            JsonObject row = draft(s, r, r.var("draft_box_id"));
            merge(row, r.json(), "title", "name", "name_en", "type", "obj_id", "obj_label", "obj_fields", "obj_updated_at", "client_role");
            row.addProperty("updated_by", String.valueOf(r.userId));
            row.addProperty("updated_at", now());
            return row;
        });
        s.route("DELETE", "/remembrall/v1/draft-box/", r -> {
            for (JsonElement id : array(r.json(), "draft_box_ids")) {
                if (s.table("drafts").containsKey(id.getAsInt())) s.delete("drafts", draft(s, r, id.getAsInt()).get("id").getAsInt());
            }
            return new BackendServer.Reply(204, null);
        });

        s.route("GET", "/geo/api/v1/search_around/", r -> {
            double lat = Double.parseDouble(r.query.getOrDefault("latitude", "0")), lng = Double.parseDouble(r.query.getOrDefault("longitude", "0"));
            double radius = r.qInt("radius", 10000);
            List<JsonObject> near = s.rows("geos", g -> distance(g, lat, lng) <= radius);
            near.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
            return page(r, near);
        });
        s.route("GET", "/geo/api/v1/search_by_text/", r -> {
            String keyword = r.query.getOrDefault("keyword", "").toLowerCase();
            return page(r, s.rows("geos", g -> (str(g, "name") + " " + str(g, "address")).toLowerCase().contains(keyword)));
        });
        s.route("GET", "/geo/api/v1/regeo/", r -> {
            double lat = Double.parseDouble(r.query.getOrDefault("latitude", "0")), lng = Double.parseDouble(r.query.getOrDefault("longitude", "0"));
            List<JsonObject> all = s.rows("geos", null);
            all.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
            JsonObject g = all.get(0);
            return obj("address", str(g, "address"), "city", str(g, "city"), "country", str(g, "country"), "district", str(g, "district"), "province", str(g, "province"));
        });
    }

    private static void seed(BackendServer s) {
        JsonArray parent = new JsonArray();
        String[][] fields = {{"input-multiple-no-title", "Content"}, {"upload-file", "Photos and videos"}, {"select-children", "Children"},
                {"tag", "Tags"}, {"location", "Place"}, {"happened-time", "Time"}, {"parent-visibility", "Visibility"}};
        for (int i = 0; i < fields.length; i++) parent.add(field(i + 1, fields[i][0], fields[i][1]));
        s.insert("templates", obj("id", 3, "school_id", 0, "name", "Parent record", "name_en", "Parent record", "record_category", "parent",
                "enabled", true, "allow_mobile", true, "allow_web", true, "allow_top", false, "fields", parent, "updated_at", now()));
        JsonArray daily = new JsonArray();
        String[][] teacher = {{"input-multiple", "Activity"}, {"upload-file", "Photos and videos"}, {"select-student", "Students"},
                {"limit-of-access", "Visible to"}, {"parent-visibility", "Parents"}, {"happened-time", "Time"}, {"tag", "Tags"}};
        for (int i = 0; i < teacher.length; i++) daily.add(field(11 + i, teacher[i][0], teacher[i][1]));
        s.insert("templates", obj("id", 1, "school_id", 1, "name", "Daily record", "name_en", "Daily record", "record_category", "daily",
                "enabled", true, "allow_mobile", true, "allow_web", true, "allow_top", true, "fields", daily, "updated_at", now()));
        s.insert("geos", geo(1, "Sunflower Kindergarten", "1 Garden Road", 31.2304, 121.4737));
        s.insert("geos", geo(2, "People's Park", "231 Nanjing West Road", 31.2325, 121.4700));
        s.insert("geos", geo(3, "Science Museum", "2000 Century Avenue", 31.2196, 121.5447));
    }

    private static JsonObject field(int id, String type, String name) {
        JsonObject data = new JsonObject();
        if (type.startsWith("input-multiple")) data = obj("hint", name, "hint_en", name, "default", "");
        if (type.startsWith("select-")) data = obj("limit", "multiple");
        if (type.equals("limit-of-access")) data = obj("choices", list(obj("value", "public", "name", "Everyone", "name_en", "Everyone")),
                "hint", name, "visibility", "public", "access_control", obj("visibility", obj("force", false, "value", "public")));
        if (type.equals("parent-visibility")) data = obj("visibility", "", "comment", "", "visible", true,
                "access_control", obj("visibility", obj("force", false, "value", true), "comment", obj("force", false, "value", true)));
        return obj("id", id, "type", type, "name", name, "display_name", name, "display_name_en", name, "seq_number", id,
                "required", false, "enabled", true, "type_data", data);
    }

    private static JsonObject geo(int id, String name, String address, double lat, double lng) {
        return obj("id", id, "name", name, "address", address, "latitude", lat, "longitude", lng, "type", "poi",
                "province", "Shanghai", "city", "Shanghai", "district", "Huangpu", "country", "China", "created_by", 0);
    }

    private static double distance(JsonObject g, double lat, double lng) {
        double dLat = Math.toRadians(g.get("latitude").getAsDouble() - lat), dLng = Math.toRadians(g.get("longitude").getAsDouble() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(g.get("latitude").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static JsonObject tag(BackendServer s, String name) {
        List<JsonObject> found = s.rows("tags", t -> name.equals(str(t, "name")));
        return found.isEmpty() ? s.insert("tags", obj("name", name)) : found.get(0);
    }

    private static List<JsonObject> drafts(BackendServer s, BackendServer.Req r) {
        int school = r.qInt("school_id", 0);
        List<JsonObject> out = s.rows("drafts", d -> str(d, "created_by").equals(String.valueOf(r.userId))
                && (school == 0 || d.get("school_id").getAsInt() == school));
        out.sort((a, b) -> str(b, "updated_at").compareTo(str(a, "updated_at")) != 0 ? str(b, "updated_at").compareTo(str(a, "updated_at"))
                : b.get("id").getAsInt() - a.get("id").getAsInt());
        return out;
    }

    private static JsonObject draft(BackendServer s, BackendServer.Req r, int id) {
        JsonObject row = s.row("drafts", id);
        if (!str(row, "created_by").equals(String.valueOf(r.userId))) throw error(403, 403, "没有权限", "Forbidden");
        return row;
    }

    /** The record as NewRecord: ids expanded into users, classes, tags, files and the template. */
    static JsonObject newRecord(BackendServer s, JsonObject row) {
        JsonObject out = row.deepCopy();
        out.addProperty("id", row.get("id").getAsString());
        out.addProperty("share_id", "record-" + row.get("id").getAsString());
        JsonArray users = new JsonArray(), files = new JsonArray(), tags = new JsonArray(), classes = new JsonArray();
        for (JsonElement u : array(row, "users")) {
            int id = u.getAsJsonObject().get("user_id").getAsInt();
            if (!s.table("users").containsKey(id)) continue;
            JsonObject user = s.row("users", id).deepCopy();
            user.addProperty("role", str(u.getAsJsonObject(), "role"));
            users.add(user);
        }
        for (JsonElement f : array(row, "files")) {
            JsonObject file = f.getAsJsonObject(), stored = s.table("files").get(intOf(str(file, "file_id")));
            files.add(obj("id", str(file, "file_id"), "type", str(file, "type"), "size", stored == null ? 0 : stored.get("size").getAsInt(),
                    "file_name", stored == null ? "" : str(stored, "file_name"), "created_at", stored == null ? now() : str(stored, "created_at")));
        }
        for (JsonElement t : array(row, "tag_ids")) if (s.table("tags").containsKey(t.getAsInt())) tags.add(s.row("tags", t.getAsInt()));
        for (JsonElement c : array(row, "class_ids")) if (s.table("classes").containsKey(c.getAsInt())) classes.add(s.row("classes", c.getAsInt()));
        out.add("users", users);
        out.add("files", files);
        out.add("tags", tags);
        out.add("classes", classes);
        if (s.table("users").containsKey(row.get("created_by").getAsInt())) out.add("created_user", s.row("users", row.get("created_by").getAsInt()));
        if (row.has("template_id") && s.table("templates").containsKey(row.get("template_id").getAsInt())) out.add("template", s.row("templates", row.get("template_id").getAsInt()));
        if (row.has("geo_id") && !row.get("geo_id").isJsonNull() && s.table("geos").containsKey(row.get("geo_id").getAsInt())) out.add("geo", s.row("geos", row.get("geo_id").getAsInt()));
        if (s.table("schools").containsKey(row.get("school_id").getAsInt())) out.add("school", s.row("schools", row.get("school_id").getAsInt()));
        out.add("comments", new JsonArray());
        out.add("likes", new JsonArray());
        return out;
    }

    /** A posted story as the app reads it back: the behavior with its medias, tags, geo and school. */
    static JsonObject story(BackendServer s, JsonObject row) {
        JsonObject medias = new JsonObject(), tags = new JsonObject();
        for (JsonElement m : array(row, "medias")) {
            String id = str(m.getAsJsonObject(), "media_id");
            if (s.table("files").containsKey(intOf(id))) medias.add(id, s.row("files", intOf(id)));
        }
        for (JsonElement t : array(row, "tags")) if (s.table("tags").containsKey(t.getAsInt())) tags.add(t.getAsString(), s.row("tags", t.getAsInt()));
        JsonObject behavior = row.deepCopy();
        behavior.add("comments", obj("count", 0, "results", list()));
        behavior.add("ratings", obj("count", 0, "results", list()));
        return obj("behavior", behavior, "medias", medias, "tags", tags, "books", new JsonObject(),
                "geo", s.table("geos").get(intOf(str(row, "geo_id"))), "school", s.row("schools", row.get("school_id").getAsInt()));
    }

    // ---- Qiniu form upload and file serving ----

    private static Object upload(BackendServer s, BackendServer.Req r) throws Exception {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        multipart(r, parts, names);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        List<JsonObject> issued = s.rows("upload_tokens", t -> token.equals(str(t, "token")));
        // The token is checked only by looking up the exact string among those issued, plus the
        // deadline in Unix seconds; its signature is never verified, unlike Qiniu, which checks
        // the signature as well.
        if (issued.isEmpty() || issued.get(0).get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            throw error(401, 401, "上传凭证无效", "bad token");
        }
        byte[] data = parts.get("file");
        if (data == null) throw error(400, 400, "缺少文件", "file is required");
        String fileName = names.getOrDefault("file", "file");
        String lower = fileName.toLowerCase();
        boolean video = lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".3gp");
        int width = 0, height = 0;
        if (!video) {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image != null) {
                width = image.getWidth();
                height = image.getHeight();
            }
        }
        String mediaType = video ? "video/mp4" : "image/" + (lower.endsWith(".png") ? "png" : "jpeg");
        String createdBy = parts.containsKey("x:created_by") ? new String(parts.get("x:created_by"), StandardCharsets.UTF_8) : "0";
        JsonObject file = s.insert("files", obj("file_name", fileName, "media_type", mediaType, "size", data.length, "width", width, "height", height,
                "hash_sha1", sha1(data), "is_original", parts.containsKey("x:is_original") && "true".equals(new String(parts.get("x:is_original"), StandardCharsets.UTF_8)),
                "created_by", intOf(createdBy), "key", parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : ""));
        String id = file.get("id").getAsString();
        file.addProperty("id", id);
        file.addProperty("url", "/api/v1/files/" + id + "/");
        file.add("attrs", obj("media_type", mediaType, "file_name", fileName, "width", width, "height", height, "rotation", 0));
        s.insert("file_bytes", obj("id", Integer.parseInt(id), "data", Base64.getEncoder().encodeToString(data)));
        return file;
    }

    /** A stored file's bytes (the thumbnail is the original itself). */
    static Object bytes(BackendServer s, int id) {
        return Base64.getDecoder().decode(s.row("file_bytes", id).get("data").getAsString());
    }

    /** Stores bytes as an uploaded file would be stored; returns the file record. */
    static JsonObject storeFile(BackendServer s, String fileName, byte[] data, int width, int height, int createdBy) {
        String mediaType = fileName.endsWith(".mp4") ? "video/mp4" : "image/png";
        JsonObject file = s.insert("files", obj("file_name", fileName, "media_type", mediaType, "size", data.length, "width", width,
                "height", height, "hash_sha1", sha1(data), "is_original", true, "created_by", createdBy));
        String id = file.get("id").getAsString();
        file.addProperty("id", id);
        file.addProperty("url", "/api/v1/files/" + id + "/");
        file.add("attrs", obj("media_type", mediaType, "file_name", fileName, "width", width, "height", height, "rotation", 0));
        s.insert("file_bytes", obj("id", Integer.parseInt(id), "data", Base64.getEncoder().encodeToString(data)));
        return file;
    }

    public static byte[] png(int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void multipart(BackendServer.Req r, Map<String, byte[]> parts, Map<String, String> names) {
        String type = r.contentType == null ? "" : r.contentType;
        int at = type.indexOf("boundary=");
        if (at < 0) throw error(400, 400, "需要 multipart", "multipart/form-data expected");
        String boundaryText = type.substring(at + 9).replace("\"", "");
        if (boundaryText.contains(";")) boundaryText = boundaryText.substring(0, boundaryText.indexOf(';'));
        byte[] body = r.raw, boundary = ("--" + boundaryText).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int headerStart = pos + boundary.length + 2;
            if (headerStart > body.length || body[pos + boundary.length] == '-') break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, boundary, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
            byte[] value = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, value, 0, value.length);
            if (name != null) {
                parts.put(name, value);
                if (fileName != null) names.put(name, fileName);
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int start = i + key.length() + 4;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    static int intOf(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
