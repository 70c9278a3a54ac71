/*
 * Static date helpers built on Calendar and on a new SimpleDateFormat per call, all in the JVM
 * default time zone. Parsing flows from handleDate to stringToDate(String) to stringToDate(String,
 * String). A 13-digit string is read as epoch milliseconds, otherwise the length of the trimmed
 * text picks the pattern, and blank text yields null. The day-boundary helpers share
 * truncCalendar, which zeroes the time of day.
 */
package kd.imc.bdm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

import org.apache.commons.lang3.StringUtils;

/**
 * 日期计算、格式化与解析
 */
public class DateUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    /** 按长度识别的日期格式 */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd"};

    public static Date addDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addHour(Date date, int hours) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static int compare(Date date1, Date date2) {
        return date1.compareTo(date2);
    }

    /**
     * yyyy-MM-dd 格式，日期为空时为空串
     */
    public static String format(Date date) {
        return format(date, DEFAULT_PATTERN);
    }

    public static String format(Date date, String pattern) {
        // Creating the formatter per call means no SimpleDateFormat instance, a class that is not
        // thread-safe, is ever shared.
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 当月第一天零点
     */
    public static Date getFirstDateOfMonth(Date date) {
        Calendar calendar = truncCalendar(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * 最近三个月（含当月）的第一天零点
     */
    public static Date getFirstDateOfThreeMonth(Date date) {
        // Stepping back two months from the first of the month covers three months counting the
        // current one: any day in month 5 gives day 1 of month 3 at 00:00.
        Calendar calendar = truncCalendar(getFirstDateOfMonth(date));
        calendar.add(Calendar.MONTH, -2);
        return calendar.getTime();
    }

    /**
     * 本周一零点
     */
    public static Date getFirstDayOfWeek() {
        Calendar calendar = truncCalendar(new Date());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 and Monday 2, so Wednesday (4) shifts by 2 - 4 = -2 days and
        // Sunday shifts by -6, making Monday the week start.
        calendar.add(Calendar.DAY_OF_MONTH, dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek);
        return calendar.getTime();
    }

    /**
     * 解析开票日期：毫秒时间戳或 stringToDate 支持的格式
     */
    public static Date handleDate(String dateStr) {
        // Only a string of exactly 13 digits is read as a millisecond timestamp; everything else
        // goes to length-based parsing.
        if (dateStr.matches("\\d{13}")) {
            return new Date(Long.parseLong(dateStr));
        }
        return stringToDate(dateStr);
    }

    /**
     * 为空或是零点整
     */
    public static boolean isNullOrStartOfDay(Date date) {
        return date == null || date.getTime() == trunc(date).getTime();
    }

    /**
     * 按长度识别格式解析（yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm、yyyy-MM-dd、yyyyMMddHHmmss、yyyyMMdd）
     */
    public static Date stringToDate(String dateStr) {
        if (StringUtils.isBlank(dateStr)) {
            return null;
        }
        String value = dateStr.trim();
        for (String pattern : PATTERNS) {
            // Patterns are matched on length alone; the five lengths 19, 16, 10, 14 and 8 are all
            // different, so at most one pattern fits, for example 8 characters selects yyyyMMdd.
            if (pattern.length() == value.length()) {
                return stringToDate(value, pattern);
            }
        }
        throw new KDBizException(ResManager.loadKDString("日期格式不正确：%s", "DateUtils_0", "imc-bdm-common", dateStr));
    }

    /**
     * 按格式解析，为空时为 null
     */
    public static Date stringToDate(String dateStr, String pattern) {
        if (StringUtils.isBlank(dateStr)) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range day such as day 30 of
            // month 02 rolls into the next month instead of failing.
            return new SimpleDateFormat(pattern).parse(dateStr.trim());
        } catch (ParseException e) {
            throw new KDBizException(ResManager.loadKDString("日期格式不正确：%s", "DateUtils_0", "imc-bdm-common", dateStr));
        }
    }

    /**
     * 截到当天零点
     */
    public static Date trunc(Date date) {
        return truncCalendar(date).getTime();
    }

    private static Calendar truncCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
