// Part of the platform stand-in (kd.bos): string helpers of the platform's util library.
package kd.bos.util;

public class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(String s) {
        return kd.bos.dataentity.utils.StringUtils.isBlank(s);
    }

    public static boolean isEmpty(String s) {
        return kd.bos.dataentity.utils.StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
