/*
 * Tests on invoicestatus codes. Only "0" is absolutely normal, while "0" or "2" counts as normal
 * including partial red-flush; null and every other code fail both tests.
 */
package kd.imc.bdm.common.constant;

/**
 * 发票状态（invoicestatus 字段）：0 正常，2 部分红冲，3 全额红冲，6 作废
 */
public class InvoiceStatus {

    private static final String NORMAL = "0";
    private static final String PART_RED = "2";

    /**
     * 是否正常状态（未红冲、未作废）
     */
    public static boolean isAbsoluteNormal(String invoiceStatus) {
        return NORMAL.equals(invoiceStatus);
    }

    /**
     * 是否正常状态，包括部分红冲
     */
    public static boolean isNormalInvIncludePartRed(String invoiceStatus) {
        return NORMAL.equals(invoiceStatus) || PART_RED.equals(invoiceStatus);
    }
}
