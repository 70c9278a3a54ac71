/*
 * Taxing methods with their string codes, plus two checks grouping the difference-taxing codes.
 */
package kd.imc.sim.common.model.invoice;

/**
 * 征税方式
 */
public enum TaxedTypeEnum {
    normal("0"), // 普通征税
    subtract("1"), // 按5%简易征收减按1.5%计征
    deduction("2"), // 差额征税
    all_e_reduced_tax("3"), // 数电减按征税
    /**
     * Codes are compared as exact strings, so "01" and "1" are different methods; deduction("2")
     * and deduction("02") are true, deduction("3") is false.
     */
    all_e_deduction_full("01"), // 数电差额征税-全额开票
    all_e_deduction("02"); // 数电差额征税-差额开票

    private final String value;

    TaxedTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 数电差额征税（全额开票或差额开票）
     */
    public static boolean alleTaxedTypeDeduction(String value) {
        return all_e_deduction.value.equals(value) || all_e_deduction_full.value.equals(value);
    }

    /**
     * 差额征税（税控或数电）
     */
    public static boolean deduction(String value) {
        return deduction.value.equals(value) || alleTaxedTypeDeduction(value);
    }
}
