/*
 * Builds URL strings for stored files and their thumbnails, web detail pages, share links and user
 * avatars. Server-side paths are passed through Backend.url before they are returned.
 */
package com.altavio.utils;

import com.altavio.modules.network.Backend;

import java.util.Date;
import java.util.TimeZone;

public class UrlUtils {

    /**
     * An empty id returns "" rather than a URL, so callers can test for "" before loading; all
     * three overloads do this.
     */
    public static String getThumbnailUrl(String fileId) {
        if (StringUtils.isEmpty(fileId)) {
            return "";
        }
        return Backend.url(String.format("%s%s/%s/thumbnail/", "https://bos.app.example", "/api/v1/files", fileId));
    }

    /**
     * Example: fileId "abc" with width 720 gives the path
     * /api/v1/files/abc/thumbnail/?model=full_screen&width=720.
     */
    public static String getThumbnailUrl(String fileId, int width) {
        if (StringUtils.isEmpty(fileId)) {
            return "";
        }
        return Backend.url(String.format("%s%s/%s/thumbnail/?model=full_screen&width=%d", "https://bos.app.example", "/api/v1/files", fileId, width));
    }

    public static String getThumbnailUrl(String fileId, int width, int height) {
        if (StringUtils.isEmpty(fileId)) {
            return "";
        }
        return Backend.url(String.format("%s%s/%s/thumbnail/?model=full_screen&width=%d&height=%d", "https://bos.app.example", "/api/v1/files", fileId, width, height));
    }

    public static String getUrl(String fileId) {
        return Backend.url(String.format("%s%s/%s/", "https://bos.app.example", "/api/v1/files", fileId));
    }

    public static String getArticleDetailUrl(int articleId) {
        return "https://web.app.example/h/article/" + articleId + "/";
    }

    public static String getBookDetailUrl(int bookId) {
        return "https://web.app.example/h/book/" + bookId + "/";
    }

    public static String getShareUrl(String uuid) {
        return String.format("https://share.app.example?id=%s", uuid);
    }

    public static String getInterestingDetailUrl(int activityId) {
        return "https://web.app.example/h/activity/" + activityId + "/";
    }

    /**
     * Same thumbnail path as the three-argument getThumbnailUrl, but without model=full_screen and
     * without the empty-id check.
     */
    public static String getUrl(String fileId, int width, int height) {
        return Backend.url(String.format("%s%s/%s/thumbnail/?width=%d&height=%d", "https://bos.app.example", "/api/v1/files", fileId, width, height));
    }

    /**
     * The d parameter is today's date as yyyyMMdd in the device time zone, so the avatar URL
     * changes once per day and caches keyed on the URL refetch daily.
     */
    public static String getAvatarUrlByUserId(Integer id){

        StringBuilder url = new StringBuilder();
        url.append("https://api.app.example"+String.format("/org/api/v1/user/%s/avatar/", id))
                .append("?d="+ DateTimeUtils.formatDateToyyyyMMdd(new Date(), TimeZone.getDefault()));
        return Backend.url(url.toString());
    }

}
