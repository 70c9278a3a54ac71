/*
 * Generates random strings of a given length, made either entirely of digits or entirely of
 * uppercase letters.
 */
package kd.imc.bdm.common.util;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 随机字符串
 */
public class RandomString {

    private static final String NUMBERS = "0123456789";
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * @param length  长度
     * @param number  是否只用数字
     * @param letter  是否用大写字母（number 为真或两者都否时只用数字）
     */
    public static String nextString(int length, boolean number, boolean letter) {
        // Letters are used only when number is false and letter is true; for example, (6, true,
        // true) yields six digits.
        String chars = number || !letter ? NUMBERS : LETTERS;
        StringBuilder result = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each position is drawn independently from the current thread's generator, so
            // characters can repeat.
            result.append(chars.charAt(ThreadLocalRandom.current().nextInt(chars.length())));
        }
        return result.toString();
    }
}
