/*
 * Pairs blue and red invoice issuing with the code "0" or "1" that is stored in the issuetype
 * field.
 */
package kd.imc.bdm.common.constant;

/**
 * 开票类型（issuetype 字段）
 */
public enum IssueType {

    BLUE_INVOICE("0"),
    RED_INVOICE("1");

    private final String typeCode;

    IssueType(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
