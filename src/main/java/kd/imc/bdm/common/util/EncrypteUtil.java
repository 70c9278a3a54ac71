/*
 * Converts a byte array to uppercase hexadecimal text, two characters per byte.
 */
package kd.imc.bdm.common.util;

/**
 * 字节编码
 */
public class EncrypteUtil {

    /**
     * 字节数组转大写十六进制字符串
     */
    public static String byte2hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF turns the signed byte into 0..255, so -1 becomes "FF" and 10
            // becomes "0A".
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
