// Stand-in for the backend's direct file upload the React media module uses: a multipart "file" part, stored and served
// later at /api/v1/files/{id}/.
package stub.server;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

public final class ReactEndpoints {
    private ReactEndpoints() {
    }

    public static void register(BackendServer s) {
        s.route("POST", "/api/v1/files/upload/", r -> {
            String type = r.contentType == null ? "" : r.contentType;
            int at = type.indexOf("boundary=");
            if (at < 0) throw BackendServer.error(400, 400, "需要 multipart", "multipart/form-data expected");
            String body = new String(r.raw, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0];
            for (int start = body.indexOf(boundary); start >= 0; ) {
                int next = body.indexOf(boundary, start + boundary.length());
                if (next < 0) break;
                String part = body.substring(start + boundary.length(), next);
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd >= 0 && part.substring(0, headerEnd).contains("name=\"file\"")) {
                    String headers = part.substring(0, headerEnd);
                    int name = headers.indexOf("filename=\"");
                    String fileName = name < 0 ? "file" : headers.substring(name + 10, headers.indexOf('"', name + 10));
                    int from = start + boundary.length() + headerEnd + 4;
                    byte[] data = Arrays.copyOfRange(r.raw, from, next - 2);
                    BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
                    return PostingEndpoints.storeFile(s, fileName, data, image == null ? 0 : image.getWidth(),
                            image == null ? 0 : image.getHeight(), r.userId);
                }
                start = next;
            }
            throw BackendServer.error(400, 400, "缺少文件", "file is required");
        });
    }
}
