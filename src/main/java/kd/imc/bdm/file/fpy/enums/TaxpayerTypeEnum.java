/*
 * Translates the enterprise's taxpayer type code into the code written to the xml file.
 */
package kd.imc.bdm.file.fpy.enums;

/**
 * 纳税人类型：code 为企业信息的纳税人类型（eptype），value 为 xml 文件中的代码
 */
public enum TaxpayerTypeEnum {

    GENERAL("1", "01"),
    SMALL_SCALE("2", "02");

    private final String code;
    private final String value;

    TaxpayerTypeEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * "1" gives GENERAL, whose value is "01"; an unknown or null code such as "3" matches no
     * constant and returns null.
     */
    public static TaxpayerTypeEnum getTaxpayerTypeEnumByCode(String code) {
        for (TaxpayerTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
