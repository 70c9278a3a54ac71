/*
 * Shared BigDecimal constants for invoice checks: a tax difference limit and a 1.5% rate.
 */
package kd.imc.sim.common.constant;

import java.math.BigDecimal;

public interface InvoiceConstant {

    /**
     * 明细税额误差上限
     */
    BigDecimal DIFFF_06 = new BigDecimal("0.06");

    /**
     * 1.5%税率
     */
    BigDecimal TAX_015 = new BigDecimal("0.015");
}
