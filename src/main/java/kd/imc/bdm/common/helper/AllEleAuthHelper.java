/*
 * Two static checks on digital paper invoices: one reads a stored flag, the other uses invoice
 * type and seller equipment.
 */
package kd.imc.bdm.common.helper;

import kd.imc.bdm.common.constant.InvoiceType;

/**
 * 数电纸票（电子化纸票）判断
 */
public class AllEleAuthHelper {

    /**
     * 发票的 iselepaper（"1" 是，"0" 否）是否为数电纸票
     */
    public static boolean isElePaper(Object isElePaper) {
        // String.valueOf turns null into "null" and an Integer 1 into "1", so String or numeric
        // flags both work and null gives false.
        return "1".equals(String.valueOf(isElePaper));
    }

    /**
     * 纸质专票、普票的销方走电子税局数电通道时，按数电纸票开具
     */
    public static boolean elePaperSetValue(String salerTaxNo, String invoiceType) {
        boolean isPaper = InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode().equals(invoiceType)
                || InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode().equals(invoiceType);
        return isPaper && EnterpriseHelper.hasEquipmentType(salerTaxNo, "12");
    }
}
