/*
 * Null-safe emptiness checks: null and "" count as empty, while strings holding only whitespace do
 * not.
 */
package kd.imc.bdm.file.util;

/**
 * 字符串判空
 */
public class Handle {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
