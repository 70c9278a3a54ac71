/*
 * Normalizes a tax rate string to decimal form by dividing percent or whole-number input by 100.
 */
package kd.imc.bdm.common.util;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

/**
 * 税率格式
 */
public class TaxRateUtil {

    /**
     * 百分数（13%）或整数（13）形式的税率转为小数形式（0.13），已是小数的不变
     */
    public static String okTaxRate(String taxRate) {
        if (StringUtils.isBlank(taxRate)) {
            return taxRate;
        }
        String rate = taxRate.trim();
        boolean percent = rate.endsWith("%");
        BigDecimal value = new BigDecimal(percent ? rate.substring(0, rate.length() - 1) : rate);
        // A value with a percent sign or no decimal point is scaled: "13%" and "13" both give
        // 0.13, while "0.13" stays 0.13.
        if (percent || !rate.contains(".")) {
            value = value.movePointLeft(2);
        }
        return value.stripTrailingZeros().toPlainString();
    }
}
