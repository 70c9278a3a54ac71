/*
 * Measures and truncates strings by their GBK-encoded byte length rather than by character count.
 */
package kd.imc.bdm.common.util;

import java.nio.charset.Charset;

/**
 * 按 GBK 字节长度计算、截取字符串（税局字段长度按 GBK 字节计）
 */
public class GBKUtils {

    private static final Charset GBK = Charset.forName("GBK");

    public static int getGBKLength(String value) {
        // Null counts as length 0. For example, "ab中" is 4 bytes: one for each ASCII letter and
        // two for the Chinese character.
        return value == null ? 0 : value.getBytes(GBK).length;
    }

    /**
     * 截取到不超过 len 个 GBK 字节，不截断汉字
     */
    public static String cutGBKString(String value, int len) {
        if (getGBKLength(value) <= len) {
            return value;
        }
        StringBuilder result = new StringBuilder();
        int length = 0;
        // Appends characters while the running byte count stays within len and stops at the first
        // one that would exceed it. For example, "ab中文c" with len 5 reaches 4 after 中 and 6 after
        // 文, so it returns "ab中".
        for (char c : value.toCharArray()) {
            length += getGBKLength(String.valueOf(c));
            if (length > len) {
                break;
            }
            result.append(c);
        }
        return result.toString();
    }
}
