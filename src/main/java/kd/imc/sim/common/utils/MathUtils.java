/*
 * Provides zero checks for amounts, all resting on BigDecimalUtil.compareZero.
 */
package kd.imc.sim.common.utils;

import java.math.BigDecimal;

import kd.imc.bdm.common.util.BigDecimalUtil;

/**
 * 金额、数量的零值判断，空值按 0 处理
 */
public class MathUtils {

    public static boolean isNullOrZero(BigDecimal value) {
        return BigDecimalUtil.compareZero(value);
    }

    /**
     * isZero and isNullOrZero give the same result, so null counts as zero for both, and isNotZero
     * is false for null.
     */
    public static boolean isZero(BigDecimal value) {
        return isNullOrZero(value);
    }

    public static boolean isNotZero(BigDecimal value) {
        return !isNullOrZero(value);
    }
}
