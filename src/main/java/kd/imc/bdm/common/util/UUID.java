/*
 * Generates identifiers: a 32-character hex string from a random UUID, and a batch number made of
 * a timestamp plus a random suffix.
 */
package kd.imc.bdm.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 流水号、批次号
 */
public class UUID {

    /**
     * 32 位不带横线的随机流水号
     */
    public static String next() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 批次号：时间（精确到毫秒）加 3 位随机数
     */
    public static String getBatchNumber() {
        // A new SimpleDateFormat is built on every call because that class is not thread-safe.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + RandomString.nextString(3, true, false);
    }
}
