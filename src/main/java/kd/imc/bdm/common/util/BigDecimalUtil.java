/*
 * Null-tolerant sign checks and string-to-decimal conversion for amounts and quantities.
 */
package kd.imc.bdm.common.util;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 金额、数量的数值判断与转换
 */
public class BigDecimalUtil {

    public static final BigDecimal POINT_ZERO_ONE = new BigDecimal("0.01");

    /**
     * Requires at least one digit before any decimal point, so "12" and "-0.5" pass while ".5",
     * "1.", "+1" and "1e3" fail.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    /**
     * 为空或等于 0
     */
    public static boolean compareZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }

    /**
     * 不为空且大于 0
     */
    public static boolean greaterZero(BigDecimal value) {
        return value != null && value.signum() > 0;
    }

    /**
     * 是否数字（可带负号、小数）
     */
    public static boolean isNumber(String value) {
        return value != null && NUMBER.matcher(value.trim()).matches();
    }

    /**
     * 数字、数字字符串转 BigDecimal，空值为 0
     */
    public static BigDecimal transDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value == null ? "" : String.valueOf(value).trim();
        // Text that BigDecimal cannot parse, such as "abc", throws NumberFormatException; null and
        // blank text give zero, e.g. "  " becomes 0.
        return StringUtils.isEmpty(text) ? BigDecimal.ZERO : new BigDecimal(text);
    }
}
