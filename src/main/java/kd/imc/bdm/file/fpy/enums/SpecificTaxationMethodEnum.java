/*
 * Pairs each two-digit taxation method code, 01 through 06, with the name printed for it; there is
 * no lookup by code.
 */
package kd.imc.bdm.file.fpy.enums;

/**
 * 特定征税方式（xml 文件），msg 为发票上对应的征税方式或增值税特殊管理名称
 */
public enum SpecificTaxationMethodEnum {

    INCREMENTAL_INVOICE("01", "差额征税"),
    REDUCTION("02", "减按征税"),
    EXEMPT("03", "免税"),
    NO_TAX("04", "不征税"),
    SIMPLIFIED_TAXATION("05", "简易征收"),
    ZERO_TAX_RATE("06", "零税率");

    private final String value;
    private final String msg;

    SpecificTaxationMethodEnum(String value, String msg) {
        this.value = value;
        this.msg = msg;
    }

    public String getValue() {
        return value;
    }

    public String getMsg() {
        return msg;
    }
}
