/*
 * Reads EXIF metadata from local media files to find the earliest or latest capture time and each
 * file's GPS position. Each method opens every bean's url with ExifInterface and skips files that
 * can't be read or lack the tag. Latitude and longitude strings are turned into signed decimal
 * degrees by a shared private converter. The two date methods differ on empty input: the minimum
 * falls back to the current time, while the maximum returns null.
 */
package com.altavio.utils;

import android.media.ExifInterface;

import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.utils.location.Point;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaUtils {

    public static Date getMinMediaCreateTime(List<MediaBean> medias) {
        Date result = null;
        // EXIF DateTime uses colons in the date part, for example "2020:05:01 08:30:00", and is
        // parsed in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        for (int i = 0; i < medias.size(); i++) {
            MediaBean media = medias.get(i);
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(media.url);
                String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
                if (StringUtils.isEmpty(date)) {
                    continue;
                }
                Date temp = format.parse(date);
                if (result == null) {
                    result = temp;
                } else if (temp.compareTo(result) < 0) {
                    result = temp;
                }
            } catch (IOException | ParseException e) {
                continue;
            }
        }
        // With no usable date in any file, the current time is returned, so callers never get
        // null.
        if (result == null) {
            result = new Date();
        }
        return result;
    }

    public static ArrayList<Point> getMediaLocation(List<MediaBean> medias) {
        ArrayList<Point> result = new ArrayList<>();
        for (int i = 0; i < medias.size(); i++) {
            MediaBean media = medias.get(i);
            try {
                ExifInterface exif = new ExifInterface(media.url);
                String la = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                String lo = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                String laStr = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                String loStr = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                Logger.v("TAG_GPS_LATITUDE_REF" + exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
                Logger.v("TAG_GPS_DEST_LONGITUDE" + exif.getAttribute(ExifInterface.TAG_GPS_DEST_LONGITUDE));
                Logger.v("la =  " + la + "  lo = " + lo);
                // A file lacking either coordinate adds no point, so the result can be shorter
                // than medias.
                if (StringUtils.isEmpty(la) || StringUtils.isEmpty(lo)) {
                    continue;
                }
                // An IllegalArgumentException from the converter is not caught here, since only
                // IOException is handled.
                result.add(new Point(convertRationalLatLonToDouble(la, laStr), convertRationalLatLonToDouble(lo, loStr)));
            } catch (IOException e) {
                continue;
            }
        }
        return result;
    }

    /**
     * Expects the EXIF "deg/den,min/den,sec/den" form. For example "31/1,14/1,3000/100" gives 31 +
     * 14/60 + 30/3600 ≈ 31.2417, and a ref of "S" or "W" makes it negative. Fewer than three parts
     * or non-numeric pieces raise IllegalArgumentException.
     */
    private static double convertRationalLatLonToDouble(String rationalString, String ref) {

        double result;
        try {
            String[] parts = rationalString.split(",");

            String[] pair;
            pair = parts[0].split("/");
            double degrees = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());

            pair = parts[1].split("/");
            double minutes = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());

            pair = parts[2].split("/");
            double seconds = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());

            result = degrees + (minutes / 60.0) + (seconds / 3600.0);
            if ("S".equals(ref) || "W".equals(ref)) {
                result = -result;
            }

        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException();
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException();
        }

        return result;
    }

    public static Date getMaxMediaCreateTime(List<MediaBean> medias) {
        Date result = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        for (int i = 0; i < medias.size(); i++) {
            MediaBean media = medias.get(i);
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(media.url);
                String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
                if (StringUtils.isEmpty(date)) {
                    continue;
                }
                Date temp = format.parse(date);
                if (result == null) {
                    result = temp;
                } else if (temp.compareTo(result) > 0) {
                    result = temp;
                }
            } catch (IOException | ParseException e) {
                continue;
            }
        }
        // Unlike the minimum, this returns null when no file has a usable date.
        return result;
    }
}
