/*
 * Two tax rates held as exact BigDecimal values built from strings, 0.01 and 0.015, so they carry
 * no binary rounding error.
 */
package kd.imc.bdm.common.constant;

import java.math.BigDecimal;

/**
 * 税率
 */
public enum TaxRate {

    ONE_PERCENT(new BigDecimal("0.01")),
    ONE_POINT_FIVE_PERCENT(new BigDecimal("0.015"));

    private final BigDecimal numValue;

    TaxRate(BigDecimal numValue) {
        this.numValue = numValue;
    }

    public BigDecimal getNumValue() {
        return numValue;
    }
}
