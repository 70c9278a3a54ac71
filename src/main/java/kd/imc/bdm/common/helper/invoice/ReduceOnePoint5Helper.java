/*
 * Computes VAT for the 5% simple levy reduced to 1.5%, from either the tax-excluded or the
 * tax-included amount. Both methods round to two decimals, half up.
 */
package kd.imc.bdm.common.helper.invoice;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 按5%简易征收减按1.5%计征的税额：税额 = 含税金额 / (1 + 5%) * 1.5%
 */
public class ReduceOnePoint5Helper {

    private static final BigDecimal LEVY_RATE = new BigDecimal("1.05");

    /** 由不含税金额计算：金额 = 含税金额 * (1.05 - 税率) / 1.05，故税额 = 金额 * 税率 / (1.05 - 税率) */
    public static BigDecimal getTaxAmountBHS(BigDecimal amount, BigDecimal taxRate, String revenueCode) {
        // Example: amount 100, taxRate 0.015 gives 1.5 / 1.035 = 1.449…, rounded to 1.45. A
        // taxRate of exactly 1.05 makes the divisor zero and divide throws ArithmeticException.
        return amount.multiply(taxRate).divide(LEVY_RATE.subtract(taxRate), 2, RoundingMode.HALF_UP);
    }

    /** 由含税金额计算 */
    public static BigDecimal getTaxAmountHS(BigDecimal includeTaxAmount, BigDecimal taxRate, String revenueCode) {
        // Example: included amount 105, taxRate 0.015 gives 1.575 / 1.05 = 1.5, returned as 1.50.
        return includeTaxAmount.multiply(taxRate).divide(LEVY_RATE, 2, RoundingMode.HALF_UP);
    }
}
