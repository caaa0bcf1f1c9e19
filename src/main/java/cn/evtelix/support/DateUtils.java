/*
 * Converts between Date and String with SimpleDateFormat, where a null pattern selects
 * DEFAULT_PATTERN; the two-argument methods do the work and the one-argument overloads pass null.
 */
package cn.evtelix.support;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与字符串互转，格式缺省为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * A new formatter is built on every call, so no SimpleDateFormat instance is shared between
     * threads; Locale.CHINA fixes the locale rules regardless of the device setting.
     */
    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern != null ? pattern : DEFAULT_PATTERN, Locale.CHINA);
    }

    /** 按 pattern(null 为缺省格式)格式化日期 */
    public static String dateToStr(Date date, String pattern) {
        return format(pattern).format(date);
    }

    /** 按 pattern(null 为缺省格式)解析字符串，无法解析时返回 null */
    public static Date parseDate(String str, String pattern) {
        // Null input yields null instead of an exception; text that does not match the pattern
        // also yields null through the catch below.
        if (str == null) {
            return null;
        }
        try {
            return format(pattern).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 缺省格式解析 */
    public static Date parseDate(String str) {
        return parseDate(str, null);
    }

    /** 缺省格式输出 */
    public static String dateToStr(Date date) {
        return dateToStr(date, null);
    }
}
