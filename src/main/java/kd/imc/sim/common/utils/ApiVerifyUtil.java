/*
 * Keeps the accepted tax-rate spellings as decimal, integer and percent lists, and normalises an
 * input rate to one of them when possible.
 */
package kd.imc.sim.common.utils;

import java.math.BigDecimal;
import java.util.Arrays;

import kd.imc.bdm.common.util.BigDecimalUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 接口推送数据校验：合法税率的三种写法（小数 0.13、整数 13、百分数 13%）
 */
public class ApiVerifyUtil {

    /**
     * The list of accepted decimal rates. Entries are already in stripTrailingZeros form, e.g.
     * "0.1" and not "0.10", since the normalised text is compared with them.
     */
    private static final String[] FLOAT_TAX_RATE = {"0", "0.01", "0.015", "0.03", "0.05", "0.06", "0.09", "0.1", "0.11",
            "0.13", "0.16", "0.17"};

    private static final String[] INT_TAX_RATE = {"0", "1", "3", "5", "6", "9", "10", "11", "13", "16", "17"};

    private static final String[] PERCENT_TAX_RATE = {"0%", "1%", "1.5%", "3%", "5%", "6%", "9%", "10%", "11%", "13%",
            "16%", "17%"};

    public static String[] getFloatTaxRate() {
        return FLOAT_TAX_RATE;
    }

    public static String[] getIntTaxRate() {
        return INT_TAX_RATE;
    }

    public static String[] getPercentTaxRate() {
        return PERCENT_TAX_RATE;
    }

    /**
     * 去掉多余的 0（0.130 -> 0.13，13.00% -> 13%，6.0 -> 6）后是合法税率时返回规范写法，否则原样返回
     */
    public static String getStandardTaxRateOrOriginalValue(String taxRate) {
        if (StringUtils.isBlank(taxRate)) {
            return taxRate;
        }
        String rate = taxRate.trim();
        boolean percent = rate.endsWith("%");
        String number = percent ? rate.substring(0, rate.length() - 1) : rate;
        if (!BigDecimalUtil.isNumber(number)) {
            return taxRate;
        }
        // The sign is kept only if it was present, so a decimal input is checked against the
        // decimal or integer lists and a percent input against the percent list.
        String standard = new BigDecimal(number.trim()).stripTrailingZeros().toPlainString() + (percent ? "%" : "");
        boolean legal = Arrays.asList(FLOAT_TAX_RATE).contains(standard) || Arrays.asList(INT_TAX_RATE).contains(standard)
                || Arrays.asList(PERCENT_TAX_RATE).contains(standard);
        return legal ? standard : taxRate;
    }
}
