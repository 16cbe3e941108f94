/*
 * Converts between server timestamps shaped like UTC_STANDARD and local date strings for display,
 * and computes ages, day spans and the day lists of the current week or month. Most methods build
 * a new SimpleDateFormat on each call, read in UTC on one side and write in the device's default
 * zone (or a given zone) on the other, so no formatter state is shared between calls. Most methods
 * turn empty input or a caught ParseException into "" (or null for Date results). Weekday and age
 * text come from app string resources through MainApplication, so those methods need the
 * application instance to exist.
 */
package com.altavio.utils;

import android.text.format.DateFormat;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.utils.date.DateDisplayUtils;
import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * Pattern strings for SimpleDateFormat. UTC_STANDARD quotes T and Z as literal text, so the
     * zone is never read from the string: each parser sets UTC itself, and input with a numeric
     * offset such as +08:00 fails to parse.
     */
    public interface DateTimeFormater {
        //Standard UTC time format,example:2010-01-02T15:04:05Z.
        String UTC_STANDARD = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        //UTC time zone.
        String UTC_TIMEZONE = "UTC";
        //"2015-01-02".
        String YYYYMMDD = "yyyy-MM-dd";
        //"2015/01/02"
        String YYYYMMDDSlash = "yyyy/MM/dd";
        //"15:04:05".
        String HHMMSS = "HH:mm:ss";
        //"2015-01-02 15:04:05"
        String YYYYMMDDHHMMSS = "yyyy-MM-dd HH:mm:ss";
        //The chart to format the date time. Example 01/02/2015,15:04:05
        String DDMMYYYYHHMMSS_24 = "dd/MM/yyyy,HH:mm:ss";
        //The chart to format the date time. Example 01/02/2015,15:04
        String DDMMYYYYHHMM_24 = "dd/MM/yyyy,HH:mm";
        //The chart to format the date time. Example 2015/01/02 15:04:05
        String YYYYMMDDHHMMSS_24 = "yyyy/MM/dd HH:mm:ss";
        //The chart to format the date time. Example 2015.01.02 15:04
        String YYYYMMDDHHMM_24_DOT_FORMAT = "yyyy.MM.dd HH:mm";
        /**
         * Day, month and year separated by slashes, with the day first.
         */
        String DDMMYYYYSlash = "dd/MM/yyyy";
        //"2015-01-02 15:04"
        String YYYYMMDDHHMM = "yyyy-MM-dd HH:mm";
        /**
         * Year-first slash form without seconds: the default pattern of the three-argument
         * formatter's shortcut, and the zh choice in formatUTCToYyyyMMddHHmmDateByLocale.
         */
        String YYYYMMDDHHMM_24 = "yyyy/MM/dd HH:mm";
        /**
         * Month and day digits, each followed by a literal CJK character; SimpleDateFormat copies
         * characters that are not ASCII letters into the output unchanged.
         */
        String MMDD = "MM月dd日";
        //"HH:mm"
        String HHMM = "HH:mm";
        /**
         * Month/day with time and no year, used by approveAbsenceBeginOrEndAtTime.
         */
        String MMDDHHMM = "MM/dd HH:mm";
    }

    /**
     * Parses yyyy-MM-dd as midnight in the default zone; text that does not match returns null
     * instead of throwing.
     */
    public static Date parseYyyyMMddToDate(String strData) {
        String datePattern = DateTimeFormater.YYYYMMDD;
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);

        try {
            return dateFormat.parse(strData);
        } catch (ParseException e) {
        }

        return null;
    }

    /**
     * 按语言格式化UTC格式的日期时间为yyyy/MM/dd HH:mm:ss或dd/MM/yyyy,HH:mm:ss
     *
     * @param utcDate
     * @return
     */
    public static String formatUTCToYyyyMMddHHmmssDateByLocale(String utcDate) {
        if (StringUtils.isEmpty(utcDate)) {
            return "";
        }

        // The parser must be pinned to UTC because the Z in the pattern is only a literal; without
        // setTimeZone the text would be read as local time.
        SimpleDateFormat formatUtc = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
        formatUtc.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));

        try {
            Date date = formatUtc.parse(utcDate);
            SimpleDateFormat format24h;
            // Locale.CHINA's language is "zh", so any Chinese-language locale gets the year-first
            // pattern; every other language gets the day-first one.
            if (Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage())) {
                format24h = new SimpleDateFormat(DateTimeFormater.YYYYMMDDHHMMSS_24);
            } else {
                format24h = new SimpleDateFormat(DateTimeFormater.DDMMYYYYHHMMSS_24);
            }

            // Output uses the device zone, e.g. 15:04:05Z becomes 23:04:05 in a UTC+8 zone.
            format24h.setTimeZone(TimeZone.getDefault());
            return format24h.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 格式化UTC格式的日期时间为yyyy-MM-dd HH:mm:ss
     *
     * @param utcDate
     * @return
     */
    public static String formatUTCToyyyyMMddHHmmss(String utcDate) {
        if (StringUtils.isEmpty(utcDate)) {
            return "";
        }

        SimpleDateFormat formatUtc = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
        formatUtc.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));

        try {
            Date date = formatUtc.parse(utcDate);
            SimpleDateFormat format24h = new SimpleDateFormat(DateTimeFormater.YYYYMMDDHHMMSS);
            format24h.setTimeZone(TimeZone.getDefault());
            return format24h.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 格式化yyyy-MM-dd HH:mm:ss格式的日期时间为UTC格式
     *
     * @param dateTime yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static String formatYyyyMMddHHmmssToUTC(String dateTime) {
        if (StringUtils.isEmpty(dateTime)) {
            return "";
        }

        // The input is read as local wall-clock time and written under UTC, e.g. 15:04:05 in UTC+8
        // becomes 07:04:05Z the same day, while 05:00:00 becomes 21:00:00Z on the previous day.
        SimpleDateFormat format24h = new SimpleDateFormat(DateTimeFormater.YYYYMMDDHHMMSS);
        format24h.setTimeZone(TimeZone.getDefault());

        try {
            Date date = format24h.parse(dateTime);
            SimpleDateFormat formatUtc = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
            formatUtc.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));
            return formatUtc.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 格式化yyyy-MM-dd HH:mm格式的日期时间为UTC格式
     *
     * @param dateTime yyyy-MM-dd HH:mm
     * @return
     */
    public static String formatYyyyMMddHHmmToUTC(String dateTime) {
        if (StringUtils.isEmpty(dateTime)) {
            return "";
        }

        SimpleDateFormat format24h = new SimpleDateFormat(DateTimeFormater.YYYYMMDDHHMM);
        format24h.setTimeZone(TimeZone.getDefault());

        try {
            Date date = format24h.parse(dateTime);
            // Rewrites the parsed value in the seconds pattern, using a new formatter in the
            // default zone that matches the parse, so the seconds-based converter can do the UTC
            // step; the seconds come out as :00.
            return formatYyyyMMddHHmmssToUTC(new SimpleDateFormat(DateTimeFormater.YYYYMMDDHHMMSS).format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * @param date yyyy-MM-dd
     * @return UTC
     */
    public static String formatYyyyMMddToUTC(String date) {

        if (StringUtils.isEmpty(date)) {
            return "";
        }

        SimpleDateFormat format24h = new SimpleDateFormat(DateTimeFormater.YYYYMMDD);
        format24h.setTimeZone(TimeZone.getDefault());
        try {

            // The parsed value is local midnight, so in a zone ahead of UTC the result falls on
            // the previous UTC day, e.g. UTC+8 gives 16:00:00Z.
            Date date1 = format24h.parse(date);
            return formatYyyyMMddHHmmssToUTC(new SimpleDateFormat(DateTimeFormater.YYYYMMDDHHMMSS).format(date1));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 格式化UTC格式的日期时间为yyyy-MM-dd HH:mm
     *
     * @param utcDate
     * @return
     */
    public static String formatUTCToYyyyMMddHHmm(String utcDate) {
        if (StringUtils.isEmpty(utcDate)) {
            return "";
        }

        SimpleDateFormat formatUtc = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
        formatUtc.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));

        try {
            Date date = formatUtc.parse(utcDate);
            SimpleDateFormat format24h = new SimpleDateFormat(DateTimeFormater.YYYYMMDDHHMM);
            format24h.setTimeZone(TimeZone.getDefault());
            return format24h.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 按语言格式化UTC格式的日期时间为yyyy/MM/dd HH:mm或dd/MM/yyyy,HH:mm
     *
     * @param utcDate
     * @return
     */
    public static String formatUTCToYyyyMMddHHmmDateByLocale(String utcDate) {
        if (StringUtils.isEmpty(utcDate)) {
            return "";
        }

        SimpleDateFormat formatUtc = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
        formatUtc.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));

        try {
            Date date = formatUtc.parse(utcDate);

            SimpleDateFormat format24h;
            // Same language rule as the seconds variant: a zh language picks yyyy/MM/dd HH:mm, any
            // other picks dd/MM/yyyy,HH:mm.
            if (Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage())) {
                format24h = new SimpleDateFormat(DateTimeFormater.YYYYMMDDHHMM_24);
            } else {
                format24h = new SimpleDateFormat(DateTimeFormater.DDMMYYYYHHMM_24);
            }

            format24h.setTimeZone(TimeZone.getDefault());
            return format24h.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 将date设置到分钟，秒设置为00
     *
     * @param date
     * @return
     */
    public static String formatYyyyMMddHHmmToUTC(Date date) {

        if (date == null) {
            return "";
        }

        // The Calendar uses the default zone, so the second it clears matches the wall clock the
        // string formatter prints; milliseconds are left as they are because the seconds pattern
        // drops them.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        Date resetSecondTime = calendar.getTime();

        SimpleDateFormat format24h = new SimpleDateFormat(DateTimeFormater.YYYYMMDDHHMMSS);
        format24h.setTimeZone(TimeZone.getDefault());

        String dateStr = format24h.format(resetSecondTime);
        // Goes through local text into the String converter, e.g. 15:04:37 local in UTC+8 becomes
        // 07:04:00Z.
        return formatYyyyMMddHHmmssToUTC(dateStr);

    }

    /**
     * Shortcut that formats in tz with yyyy/MM/dd HH:mm.
     */
    public static String formatUTCToyyyyMMddHHmmByTimeZoneSlash(String utcDate, TimeZone tz) {
        return formatUTCToyyyyMMddHHmmByTimeZoneSlash(utcDate, tz, DateTimeFormater.YYYYMMDDHHMM_24);
    }

    /**
     * @param utcDate 对应时区的utc字符串，根据tz解析utc字符串
     * @param tz      时区
     * @param pattern 日期格式
     * @return
     */
    public static String formatUTCToyyyyMMddHHmmByTimeZoneSlash(String utcDate, TimeZone tz, String pattern) {
        if (StringUtils.isEmpty(utcDate)) {
            return "";
        }

        SimpleDateFormat formatUtc = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
        formatUtc.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));

        try {
            Date date = formatUtc.parse(utcDate);

            SimpleDateFormat format24h = new SimpleDateFormat(pattern);
            // The instant is always parsed as UTC; tz only changes the output, so one input gives
            // different wall-clock text per zone.
            format24h.setTimeZone(tz);
            return format24h.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 显示格式“11月30日 (周二) 16:00”
     *
     * @param utc
     * @return
     */
    public static String getBeginOrEndAtTime(String utc) {

        if (StringUtils.isEmpty(utc)) {
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
        format.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));

        try {
            Date date = format.parse(utc);

            //month and day
            SimpleDateFormat firstSection = new SimpleDateFormat(DateTimeFormater.MMDD);
            firstSection.setTimeZone(TimeZone.getDefault());
            String dateText = firstSection.format(date);


            // getWeekText reads the weekday with a default-zone Calendar, the same zone as the
            // date and time parts, so near midnight all three parts describe the same local day.
            String weekDayText = " (" + getWeekText(date) + ") ";

            //time
            SimpleDateFormat thirdSection = new SimpleDateFormat(DateTimeFormater.HHMM);
            thirdSection.setTimeZone(TimeZone.getDefault());
            String timeText = thirdSection.format(date);

            return dateText + weekDayText + timeText;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Same three-part layout as getBeginOrEndAtTime, but the date part includes the year as
     * yyyy/MM/dd.
     */
    public static String getAbsenceDetailBeginOrEndAtTime(String utc) {

        if (StringUtils.isEmpty(utc)) {
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
        format.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));

        try {
            Date date = format.parse(utc);

            //year ,month and day
            SimpleDateFormat firstSection = new SimpleDateFormat(DateTimeFormater.YYYYMMDDSlash);
            firstSection.setTimeZone(TimeZone.getDefault());
            String dateText = firstSection.format(date);

            String weekDayText = " (" + getWeekText(date) + ") ";

            //time
            SimpleDateFormat thirdSection = new SimpleDateFormat(DateTimeFormater.HHMM);
            thirdSection.setTimeZone(TimeZone.getDefault());
            String timeText = thirdSection.format(date);

            return dateText + weekDayText + timeText;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Formats a Date that is already built, so there is no UTC parsing; the weekday is set off by
     * spaces instead of parentheses.
     */
    public static String getAbsenceCreateStartOrEndTime(Date date) {

        if (date == null) {
            return "";
        }


        //month and day
        SimpleDateFormat firstSection = new SimpleDateFormat(DateTimeFormater.MMDD);
        firstSection.setTimeZone(TimeZone.getDefault());
        String dateText = firstSection.format(date);


        String weekDayText = " " + getWeekText(date) + " ";

        //time
        SimpleDateFormat thirdSection = new SimpleDateFormat(DateTimeFormater.HHMM);
        thirdSection.setTimeZone(TimeZone.getDefault());
        String timeText = thirdSection.format(date);

        return dateText + weekDayText + timeText;


    }

    /**
     * Converts a UTC timestamp to local MM/dd HH:mm, with no year or weekday.
     */
    public static String approveAbsenceBeginOrEndAtTime(String utc) {

        if (StringUtils.isEmpty(utc)) {
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
        format.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));

        try {
            Date date = format.parse(utc);

            SimpleDateFormat formatter = new SimpleDateFormat(DateTimeFormater.MMDDHHMM);
            formatter.setTimeZone(TimeZone.getDefault());
            return formatter.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Keeps only the local month and day, using MMDD with its CJK suffixes.
     */
    public static String getInterestingTime(String utc) {
        if (StringUtils.isEmpty(utc)) {
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
        format.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));

        try {
            Date date = format.parse(utc);

            //only month and day are reserved
            SimpleDateFormat firstSection = new SimpleDateFormat(DateTimeFormater.MMDD);
            firstSection.setTimeZone(TimeZone.getDefault());
            return firstSection.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Format the UTC to "yyyy-MM-dd"
     *
     * @param utc
     * @return
     */
    public static String formatUTC2YyyyMMDD(String utc) {
        if (StringUtils.isEmpty(utc)) {
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
        format.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));

        try {
            Date date = format.parse(utc);

            SimpleDateFormat formatter = new SimpleDateFormat(DateTimeFormater.YYYYMMDD);
            formatter.setTimeZone(TimeZone.getDefault());
            return formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Format UTC to "HH:mm"
     *
     * @param utc
     * @return
     */
    public static String formatUTC2HHMM(String utc) {
        if (StringUtils.isEmpty(utc))
            return "";

        SimpleDateFormat format = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
        format.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));

        try {
            Date date = format.parse(utc);

            SimpleDateFormat formatter = new SimpleDateFormat(DateTimeFormater.HHMM);
            formatter.setTimeZone(TimeZone.getDefault());
            return formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 格式化请假日志时间
     *
     * @param utc
     * @return
     */
    public static String getAbsenceTimeFormat(String utc) {
        // Parsing goes through getDateFromUtc, which also logs failures; the output formatters
        // keep the default zone. The result is the month-day, the weekday in parentheses with no
        // spaces, a space, then HH:mm.
        Date date = getDateFromUtc(utc);
        if (date == null) {
            return "";
        }
        SimpleDateFormat firstSection = new SimpleDateFormat("MM-dd");
        SimpleDateFormat thridSection = new SimpleDateFormat(DateTimeFormater.HHMM);
        String weekText = getWeekText(date);
        return firstSection.format(date) + String.format("(%s)", weekText) + " " + thridSection.format(date);
    }

    /**
     * @param utc UTC时间
     * @return
     */
    public static Date getDateFromUtc(String utc) {
        // Unlike parseUTCDate, a parse failure is also sent to Logger before null is returned.
        if (!StringUtils.isEmpty(utc)) {
            SimpleDateFormat format = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
            format.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));
            try {
                return format.parse(utc);
            } catch (ParseException e) {
                Logger.e(e.getMessage());
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Local date as yyyy/MM/dd, the same output as formatUTCToyyyyMMddSlash.
     */
    public static String formatUTCToyyyyMMdd(String utc) {
        if (StringUtils.isEmpty(utc)) {
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
        format.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));

        try {
            Date date = format.parse(utc);

            SimpleDateFormat formatter = new SimpleDateFormat(DateTimeFormater.YYYYMMDDSlash);
            formatter.setTimeZone(TimeZone.getDefault());
            return formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 格式化UTC格式的日期时间为yyyy-MM-dd
     *
     * @param utc
     * @return
     */
    public static String formatUTCToMMdd(String utc) {
        if (StringUtils.isEmpty(utc)) {
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
        format.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));

        try {
            Date date = format.parse(utc);

            // The output is the full local date as yyyy-MM-dd, the same as formatUTC2YyyyMMDD.
            SimpleDateFormat formatter = new SimpleDateFormat(DateTimeFormater.YYYYMMDD);
            formatter.setTimeZone(TimeZone.getDefault());
            return formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String formatUTCToyyyyMMddSlash(String utc) {
        if (StringUtils.isEmpty(utc)) {
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
        format.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));

        try {
            Date date = format.parse(utc);

            SimpleDateFormat formatter = new SimpleDateFormat(DateTimeFormater.YYYYMMDDSlash);
            formatter.setTimeZone(TimeZone.getDefault());
            return formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 格式化格式化yyyy-MM-dd HH:mm:ss
     *
     * @param date
     * @return
     */
    public static String formatDateToyyyyMMdd(Date date) {
        if (date == null)
            return "";

        // The output includes the time: yyyy-MM-dd HH:mm:ss in the default zone.
        SimpleDateFormat formmat = new SimpleDateFormat(DateTimeFormater.YYYYMMDDHHMMSS);
        formmat.setTimeZone(TimeZone.getDefault());
        return formmat.format(date);
    }

    /**
     * 根据给定时区格式化日期yyyy-MM-dd
     *
     * @param date
     * @param tz
     * @return
     */
    public static String formatDateToyyyyMMdd(Date date, TimeZone tz) {
        if (date == null) {
            return "";
        }

        // Date only, in the given zone, so one instant can land on different days: 20:00Z is
        // already the next day in UTC+8.
        String pattern = DateTimeFormater.YYYYMMDD;
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(tz);
        return format.format(date);
    }

    /**
     * 根据给定的出生年月获取用户年龄，需要注意的是，给定的出生日期暂不包含时间
     *
     * @param date "yyyy-MM-dd"
     * @return
     */
    public static String getAge(String date) {

        //1岁
        String years_old = MainApplication.getInstance()
                .getString(R.string.formattor_years_old);

        //1岁7个月
        String years_months_old = MainApplication.getInstance()
                .getString(R.string.formattor_years_months_old);

        //1个月13天
        String months_days_old = MainApplication.getInstance()
                .getString(R.string.formattor_months_days_old);

        //1个月
        String months_old = MainApplication.getInstance()
                .getString(R.string.formattor_months_old);

        //10天
        String days_old = MainApplication.getInstance()
                .getString(R.string.formattor_days_old);

        // Empty or null input returns "". The resource strings above are loaded before this check,
        // so MainApplication must be available even then.
        if (StringUtils.isNotEmpty(date)) {
            String pattern = DateTimeFormater.YYYYMMDD;
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                // The birth date is parsed as local midnight, while today's calendar carries the
                // current time, so a birth date of today is not "before" and goes on to the age
                // count.
                Date beginInDate = format.parse(date);
                Calendar beginInDateCalendar = Calendar.getInstance(TimeZone.getDefault());
                beginInDateCalendar.setTime(beginInDate);

                Calendar todayCalendar = Calendar.getInstance(TimeZone.getDefault());

                // A birth date in the future returns "".
                if (todayCalendar.before(beginInDateCalendar)) {
                    return "";
                }

                //获得用户年龄[year,month,date]
                int[] age = getNeturalAge(beginInDateCalendar, todayCalendar);
                // Picks the string from [years, months, days]. Under one year it shows days only,
                // months only, or months and days. Above 7 years it shows years only; otherwise
                // years, plus months when they are non-zero. E.g. [0,1,18] uses months_days_old,
                // [3,0,5] uses years_old, and [3,4,5] uses years_months_old with 3 and 4.
                if (age[0] == 0) {
                    if (age[1] == 0) {
                        //age[2]
                        return String.format(days_old, age[2]);
                    } else if (age[2] == 0) {
                        //age[1]
                        return String.format(months_old, age[1]);
                    } else {
                        //age[1],age[2]
                        return String.format(months_days_old, age[1], age[2]);
                    }
                } else if (age[0] > 7) {
                    //仅显示年份
                    return String.format(years_old, age[0]);
                } else if (age[1] == 0) {
                    //age[0]
                    return String.format(years_old, age[0]);
                } else {
                    //age[0],age[1]
                    return String.format(years_months_old, age[0], age[1]);
                }

            } catch (ParseException e) {
                // An unparsable date is logged and ends in "".
                Logger.e(e.getMessage());
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Returns [years, months, days] between two calendar dates by borrowing a month when needed.
     * endCalendar is changed in place when a month is borrowed, so callers must not reuse it
     * afterwards. Only YEAR, MONTH and DAY_OF_MONTH are read; the time of day is ignored.
     */
    public static int[] getNeturalAge(Calendar beginCalendar, Calendar endCalendar) {
        int days, months, years;
        int monthDiff;
        int beginDay = beginCalendar.get(Calendar.DAY_OF_MONTH);
        int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);

        //计算年月差
        if (beginDay > endDay) {

            // Start on a month's last day. If the end is not a month end, the end steps back one
            // month and days = endDay + 1, e.g. Jan 31 to Mar 15 gives monthDiff 1 and 16 days. If
            // both are month ends the months are whole, e.g. Jan 31 to Feb 28 is 1 month and 0
            // days.
            if (isEndOfMonth(beginCalendar)) {
                if (!isEndOfMonth(endCalendar)) {
                    //借1个月的天数
                    endCalendar.add(Calendar.MONTH, -1);//-1日期往前推一个月
                    days = endDay + 1;
                } else {
                    days = 0;
                }

                monthDiff = getMonthsOfAge(beginCalendar, endCalendar);
            } else {
                // Start mid-month: borrow the previous month's length. For Jan 20 to Mar 10 in a
                // non-leap year, the end moves to Feb 10, monthDiff is 1, February has 28 days and
                // 28 > 20, so days = 10 + 28 − 20 = 18, giving [0,1,18].
                if (!isEndOfMonth(endCalendar)) {
                    //借1个月的天数
                    endCalendar.add(Calendar.MONTH, -1);

                    //计算月差
                    monthDiff = getMonthsOfAge(beginCalendar, endCalendar);
                    //计算天数
                    int endMaxDaysOfMonth = endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    days = endDay;
                    // If the borrowed month is not longer than beginDay, days stays at endDay,
                    // e.g. Jan 30 to Mar 5 gives 5 days because February's 28 is not above 30.
                    if (endMaxDaysOfMonth > beginDay) {
                        days = endDay + endMaxDaysOfMonth - beginDay;
                    }
                } else {
                    // The end is its month's last day while the start day is higher, e.g. Jan 30
                    // to Feb 28; this counts as whole months with 0 days.
                    days = 0;
                    //计算月差
                    monthDiff = getMonthsOfAge(beginCalendar, endCalendar);
                }
            }
        } else {
            //计算月差
            monthDiff = getMonthsOfAge(beginCalendar, endCalendar);
            // No borrowing needed, e.g. Mar 5 to May 10 of the next year gives monthDiff 14 and 5
            // days.
            days = endDay - beginDay;

            //如果月差为0，则days+1
            if (monthDiff == 0) {
                // Within the same calendar month the count includes both ends: the 3rd to the 10th
                // gives 8 days, and the same day gives 1.
                days++;
            }
        }

        //年月差
        years = monthDiff / 12;
        months = monthDiff % 12;
        // The month count is split into years and leftover months, so a monthDiff of 14 becomes
        // [1, 2, days].
        return new int[]{years, months, days};
    }


    /**
     * Calendar month difference that ignores days. Calendar.MONTH is 0-based, so November (10) to
     * February (1) of the next year gives 12·1 + (1 − 10) = 3.
     */
    public static int getMonthsOfAge(Calendar beginCalendar, Calendar endCalendar) {
        int yearDiff = endCalendar.get(Calendar.YEAR) - beginCalendar.get(Calendar.YEAR);
        int monthDiff = endCalendar.get(Calendar.MONTH) - beginCalendar.get(Calendar.MONTH);
        return yearDiff * 12 + monthDiff;
    }

    /**
     * True when the date is the last day of its own month; getActualMaximum makes February 28
     * count in a non-leap year and February 29 in a leap year.
     */
    public static boolean isEndOfMonth(Calendar calendar) {
        int days = calendar.get(Calendar.DAY_OF_MONTH);
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return days == maxDays;
    }

    /**
     * 转换成UTC日期对象
     *
     * @param utcDate
     * @return
     */
    public static Date parseUTCDate(String utcDate) {
        // Returns null for empty or unparsable text; the callers below that call getTime() on the
        // result need input that parses.
        if (StringUtils.isEmpty(utcDate))
            return null;

        try {
            SimpleDateFormat format = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
            format.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));
            return format.parse(utcDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据给定时区将日期格式化成指定日期格式
     *
     * @param date    将要格式化的时间（在默认时区的系统当前时间）
     * @param tz      格式化后的时间显示时区
     * @param pattern 格式化日期格式
     * @return TimeZone = ZoneId.of("America/New_York")
     * pattern = "MMM dd yyyy hh:mma z"
     */
    public static String formatTimeByTimeZone(Date date, TimeZone tz, String pattern) {

        // A null date or a null zone returns "".
        if (date == null) {
            return "";
        }

        if (tz == null) {
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(tz);
        return format.format(date);

    }

    /**
     * 获取本周内所有的日期
     *
     * @return
     */
    public static List<String> getWeekDays() {
        List<String> weekDayList = new ArrayList<>();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateTimeFormater.YYYYMMDD);
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();

        //将本周日作为本周的开始时间
        calendar.setTime(date);
        // DAY_OF_WEEK counts from Sunday = 1, so stepping back (dayOfWeek − 1) days lands on this
        // week's Sunday.
        calendar.add(Calendar.DAY_OF_YEAR, -(calendar.get(Calendar.DAY_OF_WEEK) - 1));
        for (int i = 0; i < 7; i++) {
            // The day is added before formatting, so the seven entries run from Monday through the
            // following Sunday; on a Wednesday the 7th they are the 5th through the 11th.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            Date tmpDate = calendar.getTime();
            weekDayList.add(simpleDateFormat.format(tmpDate));
        }

        return weekDayList;
    }

    /**
     * 获取本月所有的日期
     *
     * @return
     */
    public static List<String> getMonthDays() {
        List<String> monthDayList = new ArrayList<>();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateTimeFormater.YYYYMMDD);
        Calendar calendar = Calendar.getInstance();

        //将月初作为本月的开始时间
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        // The bound is read again on each pass; after the first step the calendar is inside the
        // current month, so the list holds exactly that month's days, e.g. 28 entries in a
        // non-leap February.
        for (int i = 0; i < calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            Date tmpDate = calendar.getTime();
            monthDayList.add(simpleDateFormat.format(tmpDate));
        }

        return monthDayList;
    }

    /**
     * 根据给定的日期返回对应的周
     *
     * @param date
     * @return
     */
    public static String getWeekText(Date date) {
        // Reads the weekday in the default zone and maps each Calendar constant to its localized
        // name from string resources.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return MainApplication.getInstance().getString(R.string.sunday);
            case Calendar.MONDAY:
                return MainApplication.getInstance().getString(R.string.monday);
            case Calendar.TUESDAY:
                return MainApplication.getInstance().getString(R.string.tuesday);
            case Calendar.WEDNESDAY:
                return MainApplication.getInstance().getString(R.string.wednesday);
            case Calendar.THURSDAY:
                return MainApplication.getInstance().getString(R.string.thursday);
            case Calendar.FRIDAY:
                return MainApplication.getInstance().getString(R.string.friday);
            case Calendar.SATURDAY:
                return MainApplication.getInstance().getString(R.string.saturday);
        }

        return "";
    }

    /**
     * 将给定的日期格式化为UTC字符串
     *
     * @param date
     * @return
     */
    public static String getUtcFromDate(Date date) {
        // There is no null check, so date must be non-null; the output ends with a literal Z and
        // carries no milliseconds.
        SimpleDateFormat format = new SimpleDateFormat(DateTimeFormater.UTC_STANDARD);
        format.setTimeZone(TimeZone.getTimeZone(DateTimeFormater.UTC_TIMEZONE));
        return format.format(date);
    }

    /**
     * 获取距离现在的时间
     *
     * @param utc
     * @param type
     * @return
     * @throws ParseException
     */
    public static String getDateDuration(String utc, int type) throws ParseException {
        // Hands the work to DateDisplayUtils; the declared ParseException passes through to the
        // caller.
        return DateDisplayUtils.INSTANCE.getDateDuration(utc, type);
    }

    /**
     * Milliseconds since the start of lastTime's local day, e.g. 01:00:30 gives 3,630 seconds,
     * which is 3,630,000.
     */
    private static Long getMilSeconds(Date lastTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(lastTime);
        Long now = (long) (cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND));
        return now * 1000;
    }


    /**
     * @param timeStr "2015-01-02T15:04:05Z"
     * @return
     */
    public static String getDateDifference(String timeStr) {
        if (StringUtils.isEmpty(timeStr)) {
            return "";
        }
        // timeStr must parse under UTC_STANDARD because parseUTCDate's result is used directly.
        // Only a time at or after now produces text (the local month and day); a past time returns
        // "".
        long previous_time = parseUTCDate(timeStr).getTime();
        long currentnow = new Date().getTime();
        long timefrom = currentnow - previous_time;
        if (timefrom <= 0) {
            return getInterestingTime(timeStr);
        }

        return "";
    }

    /**
     * Same check as above, but measured against currentDate instead of the clock; currentDate must
     * be non-null.
     */
    public static String getDateDifference(String timeStr, Date currentDate) {
        if (StringUtils.isEmpty(timeStr)) {
            return "";
        }
        long previous_time = parseUTCDate(timeStr).getTime();
        long currentTime = currentDate.getTime();
        long timefrom = currentTime - previous_time;
        if (timefrom <= 0) {
            return getInterestingTime(timeStr);
        }
        return "";
    }

    /**
     * Passes the call straight to getDateDuration.
     */
    public static String getNotificationDateDuration(String utc, int type) throws java.text.ParseException {
        return getDateDuration(utc, type);
    }

    /**
     * 获取现在与给定时间的天数
     *
     * @param dueDay
     * @param now        今天
     * @param durationOf 间隔天数
     * @return 如果超过durationOf，则显示日期 MM月dd日. 将日期都设置为00:00:00再计算
     */
    public static String getDateDaysDuration(Date dueDay, Date now, int durationOf) {

        // Both dates are cut to local midnight, so the difference counts calendar days rather than
        // elapsed 24-hour spans; a due time later today gives "0".
        Date tmpDueDay = resetDatetimeToDate(dueDay);
        Date tmpNow = resetDatetimeToDate(now);
        long durationTime = tmpDueDay.getTime() - tmpNow.getTime();
        // A due date before today returns "".
        if (durationTime < 0) {
            return "";
        }

        // Whole days, rounded to the nearest 86,400,000 ms. Example: due in 3 days with durationOf
        // 7 returns "3"; due in 9 days returns the due date as month and day.
        int differDays = (int) Math.round(durationTime / (1000.0 * 60 * 60 * 24));
        if (differDays <= durationOf) {
            return "" + differDays;
        }

        // The formatter stays in the default zone, the same zone as the local midnight it prints.
        SimpleDateFormat format = new SimpleDateFormat(DateTimeFormater.MMDD);
        return format.format(tmpDueDay);
    }

    /**
     * Local midnight of the given date in the default zone.
     */
    private static Date resetDatetimeToDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Returns {@code systemDatetimeUTC} if it is earlier than the current time,
     * otherwise the current time (to the minute) as UTC.
     *
     * @param systemDatetimeUTC
     * @return
     */
    public static String getUTCTimeOfLessCurrentDate(String systemDatetimeUTC) {
        if (StringUtils.isEmpty(systemDatetimeUTC)) {
            return "";
        }

        // The current time is printed to the minute in local time and then converted by the String
        // overload of formatYyyyMMddHHmmToUTC, so its seconds become :00.
        SimpleDateFormat datetimeFormatter = new SimpleDateFormat(DateTimeFormater.YYYYMMDDHHMM);
        long previous_time = parseUTCDate(systemDatetimeUTC).getTime();
        long currentTime = new Date().getTime();
        long timefrom = currentTime - previous_time;
        // A timestamp strictly earlier than now is returned unchanged, as its original text.
        if (timefrom > 0) {
            return systemDatetimeUTC;
        }

        String currentDatetime = datetimeFormatter.format(new Date());
        return formatYyyyMMddHHmmToUTC(currentDatetime);
    }

    public static String getMonth(int month) {
        // A Chinese-language UI gets the month number back exactly as given, with no range check.
        if (LetuUtils.isCurrentLanguageChina()) {
            return String.valueOf(month);
        }

        // Other languages take a 1-based month; values of 0 or below are clamped to January.
        if (month > 0) {
            month = month - 1;
        } else {
            month = 0;
        }

        Calendar cal = Calendar.getInstance();
        // The day is set to 1 before the month, so a current day such as the 31st cannot roll
        // February over into March.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, month);
        // android.text.format.DateFormat with MMMM gives the full month name for the default
        // locale, e.g. 3 gives March in English.
        return (String) DateFormat.format("MMMM", cal.getTime());
    }
}
