/*
 * Maps special invoice types stored on a bill to their display names and to the element type codes
 * used by the tax bureau. Lookups go through one private linear scan of the enum by bill code;
 * unknown codes give false or an empty string rather than null or an exception.
 */
package kd.imc.sim.common.model.invoice;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;

/**
 * 特殊票种（数电特定要素）
 */
public class InvoiceSpecialType {

    /**
     * 是否数电票支持的特定要素
     */
    public static boolean allEleSpecialType(String specialType) {
        // True for every code listed in the enum, including PURCHASE's "02", not only the "E"
        // codes.
        return InvoiceSpecialTypeEnum.getByCode(specialType) != null;
    }

    /**
     * code：单据上的特殊票种，lqCode：税局特定要素类型代码
     */
    public enum InvoiceSpecialTypeEnum {
        OIL("E01", "01", new MultiLangEnumBridge("成品油（数电票）", "InvoiceSpecialTypeEnum_0", "imc-sim-common")),
        RARE_EARTH("E02", "02", new MultiLangEnumBridge("稀土（数电票）", "InvoiceSpecialTypeEnum_1", "imc-sim-common")),
        BUILD("E03", "03", new MultiLangEnumBridge("建筑服务（数电票）", "InvoiceSpecialTypeEnum_2", "imc-sim-common")),
        FREIGHT("E04", "04", new MultiLangEnumBridge("货物运输（数电票）", "InvoiceSpecialTypeEnum_3", "imc-sim-common")),
        ESTATE_SALE("E05", "05", new MultiLangEnumBridge("不动产销售（数电票）", "InvoiceSpecialTypeEnum_4", "imc-sim-common")),
        ESTATE_LEASE("E06", "06", new MultiLangEnumBridge("不动产经营租赁（数电票）", "InvoiceSpecialTypeEnum_5", "imc-sim-common")),
        VEHICLE_VESSEL_TAX("E07", "07", new MultiLangEnumBridge("代收车船税（数电票）", "InvoiceSpecialTypeEnum_6", "imc-sim-common")),
        TRAVELER("E09", "09", new MultiLangEnumBridge("旅客运输（数电票）", "InvoiceSpecialTypeEnum_7", "imc-sim-common")),
        FARM_PRODUCE_SALE("E12", "12", new MultiLangEnumBridge("自产农产品销售（数电票）", "InvoiceSpecialTypeEnum_8", "imc-sim-common")),
        ALL_ELE_VEHICLE("E14", "14", new MultiLangEnumBridge("机动车（数电票）", "InvoiceSpecialTypeEnum_9", "imc-sim-common")),
        TOBACCO("E18", "18", new MultiLangEnumBridge("卷烟（数电票）", "InvoiceSpecialTypeEnum_10", "imc-sim-common")),
        /**
         * This entry's bill code and bureau code follow a different pattern from the rest ("02"
         * maps to "16"), so the two codes cannot be derived from each other.
         */
        PURCHASE("02", "16", new MultiLangEnumBridge("农产品收购", "InvoiceSpecialTypeEnum_11", "imc-sim-common"));

        private final String code;
        private final String lqCode;
        private final MultiLangEnumBridge bridge;

        InvoiceSpecialTypeEnum(String code, String lqCode, MultiLangEnumBridge bridge) {
            this.code = code;
            this.lqCode = lqCode;
            this.bridge = bridge;
        }

        public String getCode() {
            return code;
        }

        public String getLqCode() {
            return lqCode;
        }

        /**
         * A null or unmatched code returns null, since no constant's code equals it; callers
         * outside use the public wrappers that turn null into "".
         */
        private static InvoiceSpecialTypeEnum getByCode(String code) {
            for (InvoiceSpecialTypeEnum value : values()) {
                if (value.code.equals(code)) {
                    return value;
                }
            }
            return null;
        }

        /**
         * Names are loaded through MultiLangEnumBridge, so the text follows the current language;
         * unknown codes give "".
         */
        public static String getDescriptionByCode(String code) {
            InvoiceSpecialTypeEnum value = getByCode(code);
            return value == null ? "" : value.bridge.loadKDString();
        }

        /**
         * Example: "E05" gives "05", "02" gives "16", and an unknown code gives "".
         */
        public static String getLqCodeBySpecialType(String specialType) {
            InvoiceSpecialTypeEnum value = getByCode(specialType);
            return value == null ? "" : value.lqCode;
        }
    }
}
