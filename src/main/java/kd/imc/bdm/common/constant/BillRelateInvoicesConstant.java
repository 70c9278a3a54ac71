/*
 * Holds the iscancel value, the string "1", that marks a bill-to-invoice relation as cancelled.
 */
package kd.imc.bdm.common.constant;

/**
 * 单据与发票关系表常量
 */
public class BillRelateInvoicesConstant {

    /**
     * 是否作废（iscancel 字段的取值）
     */
    public static class IsCancelEnum {
        public static final String YES = "1";
    }
}
