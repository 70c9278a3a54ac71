/*
 * Enumerates the preferential tax policy codes 01 to 18 with their names, and maps a code string
 * to its name by scanning all constants.
 */
package kd.imc.bdm.common.enums;

/**
 * 数电票优惠政策（增值税特殊管理）编码与名称
 */
public enum AllEPrivilegeTypeEnum {

    SIMPLE_COLLECTION("01", "简易征收"),
    RARE_EARTH("02", "稀土产品"),
    TAX_FREE("03", "免税"),
    NO_TAX("04", "不征税"),
    COLLECT_FIRST_REFUND_LATER("05", "先征后退"),
    COLLECT_FIRST_REFUND_ALL("06", "100%先征后退"),
    COLLECT_FIRST_REFUND_HALF("07", "50%先征后退"),
    SIMPLE_THREE_PERCENT("08", "按3%简易征收"),
    SIMPLE_FIVE_PERCENT("09", "按5%简易征收"),
    SIMPLE_FIVE_REDUCE_ONE_POINT_FIVE("10", "按5%简易征收减按1.5%计征"),
    REFUND_THIRTY("11", "即征即退30%"),
    REFUND_FIFTY("12", "即征即退50%"),
    REFUND_SEVENTY("13", "即征即退70%"),
    REFUND_ALL("14", "即征即退100%"),
    OVER_BURDEN_THREE("15", "超税负3%即征即退"),
    OVER_BURDEN_EIGHT("16", "超税负8%即征即退"),
    OVER_BURDEN_TWELVE("17", "超税负12%即征即退"),
    OVER_BURDEN_SIX("18", "超税负6%即征即退");

    private final String code;
    private final String name;

    AllEPrivilegeTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 按编码取优惠政策名称，不是编码时返回 null
     */
    public static String getName(String code) {
        // Comparison uses type.code.equals(code), so a null code returns null rather than
        // throwing. Codes must match exactly, so 1 does not find 01.
        for (AllEPrivilegeTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type.name;
            }
        }
        // Unlike CoBuyerTypeEnum.formatNameByCode, an unknown code gives null here rather than the
        // code itself.
        return null;
    }
}
