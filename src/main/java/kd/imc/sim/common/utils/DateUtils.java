/*
 * Date helpers built on java.time that produce formatted strings, year boundaries, epoch seconds
 * and month offsets.
 */
package kd.imc.sim.common.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DateUtils {

    /** Formatters */
    public static final DateTimeFormatter FORMATTER_MONTH = DateTimeFormatter.ofPattern("yyyy-MM");
    public static final DateTimeFormatter FORMATTER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter FORMATTER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The offset is taken once, when the class loads, so later offset changes such as
     * daylight-saving switches are not reflected in nowInSeconds.
     */
    private static ZoneOffset defaultZoneOffset = OffsetDateTime.now().getOffset();


    /**
     * 当前时间的秒级时间戳
     */
    public static long nowInSeconds() {
        return LocalDateTime.now().toEpochSecond(defaultZoneOffset);
    }

    /**
     * 获取指定年份第一天 2020-01-01 00:00:00
     */
    public static String getFirstTimeStrByYear(String yearStr){
        LocalDateTime firstDay = getFirstTimeByYear(yearStr);
        return firstDay.format(FORMATTER_TIME);
    }

    /**
     * 2020 –> 获取2020年 第一天的日期时间LocalDateTime
     */
    public static LocalDateTime getFirstTimeByYear(String yearStr){
        // A non-numeric yearStr makes parseInt throw NumberFormatException.
        int year = Integer.parseInt(yearStr);
        return LocalDate.of(year,1,1).atStartOfDay();
    }

    /**
     * 获取指定年份最后时刻 yyyy-12-31 23:59:59, 年份晚于当前年时取今天 23:59:59
     */
    public static String getLastDateTimeByYear(String yearStr) {
        int year = Integer.parseInt(yearStr);

        LocalDate date = LocalDate.now();
        // A year after the current one keeps date as today, so the result is today at 23:59:59
        // instead of a future year-end.
        if (year <= date.getYear()) {
            date = LocalDate.of(year,12,31);
        }
        LocalDateTime lastDay = date.atTime(23, 59, 59);
        return lastDay.format(FORMATTER_TIME);
    }

    /**
     * 将Date转换为指定类型的字符串
     * @param date Date类型
     * @param formatter 输出的字符串格式
     * @return 对应的字符串数据
     */
    public static String formatDate(Date date, DateTimeFormatter formatter){
        // The conversion uses the system default zone, and a null date throws.
        LocalDateTime localDateTime = Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDateTime();
        return localDateTime.format(formatter);
    }

    /**
     * 计算当前月份前几个月的月份（yyyy-MM）
     * @param manth 当前月份前几个月
     * @return 对应的月份字符串yyyy-MM
     */
    public static String getminusMonths(int manth) {
        // A negative argument moves forward, for example -1 gives next month.
        YearMonth lastMonth = YearMonth.now().minusMonths(manth);
        return lastMonth.format(FORMATTER_MONTH);
    }



}
