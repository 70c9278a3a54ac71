/*
 * Paper invoice copy counts for invoicecopy: "2", "3", or an empty string for UNKNOWN.
 */
package kd.imc.bdm.common.constant;

/**
 * 纸质发票联次（invoicecopy 字段）
 */
public enum InvoiceFormsEnum {

    TWOFORMS("2"),
    THREEFORMS("3"),
    /** 发票代码无法判断联次 */
    UNKNOWN("");

    private final String desc;

    InvoiceFormsEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
