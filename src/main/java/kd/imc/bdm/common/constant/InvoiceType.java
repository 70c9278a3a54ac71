/*
 * Maps each invoice kind's typeCode to its component kind, tax-bureau type code and lqpt code, and
 * finds kinds by typeCode or by description. Every lookup scans values() in order and returns ""
 * or null when nothing matches.
 */
package kd.imc.bdm.common.constant;

/**
 * 发票种类
 * typeCode：发票云发票种类编码（invoicetype 字段）；typeCodeHx：税控组件开票种类（kpzl）；
 * baseCode：税务发票类型代码（基础资料 bd_invoicetype.number，数电开票接口的发票类型）；lqptCode：乐企发票票种（fppz）
 */
public enum InvoiceType {

    /**
     * The paper and electronic kinds carry a component code but no lqpt code. The 81 to 88 kinds
     * have an empty component code and reuse typeCode as baseCode, with an lqpt code only for 81
     * to 84.
     */
    PAPER_SPECIAL_INVOICE("004", "0", "01", null, "增值税专用发票"),
    PAPER_NOMAL_INVOICE("007", "2", "04", null, "增值税普通发票"),
    PAPER_VOLUME_INVOICE("025", "41", "11", null, "增值税普通发票（卷式）"),
    ELECTRICAL_NORMAL_INVOICE("026", "51", "10", null, "电子普通发票"),
    ELECTRICAL_SPECIAL_INVOICE("028", "52", "08", null, "电子专用发票"),
    PAPER_VEHICLE_INVOICE("006", "12", "03", null, "机动车销售统一发票"),
    ALL_E_SPECIAL("81", "", "81", "01", "数电票（增值税专用发票）"),
    ALL_E_NORMAL("82", "", "82", "02", "数电票（普通发票）"),
    ALL_E_VEHICLE_NORMAL_ELE("83", "", "83", "03", "数电票（机动车销售统一发票）"),
    ALL_E_PAPER_USED_CAR_ELE("84", "", "84", "04", "数电票（二手车销售统一发票）"),
    ALL_E_VEHICLE_NORMAL("87", "", "87", null, "数电纸质发票（机动车销售统一发票）"),
    ALL_E_PAPER_USED_CAR("88", "", "88", null, "数电纸质发票（二手车销售统一发票）");

    private final String typeCode;
    private final String typeCodeHx;
    private final String baseCode;
    private final String lqptCode;
    private final String desc;

    InvoiceType(String typeCode, String typeCodeHx, String baseCode, String lqptCode, String desc) {
        this.typeCode = typeCode;
        this.typeCodeHx = typeCodeHx;
        this.baseCode = baseCode;
        this.lqptCode = lqptCode;
        this.desc = desc;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeCodeHx() {
        return typeCodeHx;
    }

    public String getBaseCode() {
        return baseCode;
    }

    /**
     * No constant has a null typeCode, so a null argument matches nothing and null is returned.
     */
    private static InvoiceType getByTypeCode(String typeCode) {
        for (InvoiceType type : values()) {
            if (type.typeCode.equals(typeCode)) {
                return type;
            }
        }
        return null;
    }

    /**
     * 发票种类编码转组件开票种类，未知种类返回空串
     */
    public static String getTypeCodeHx(String typeCode) {
        InvoiceType type = getByTypeCode(typeCode);
        // An unknown code gives "", and so does any 81 to 88 kind: "82" returns "" while "004"
        // returns "0", and callers cannot tell these two cases apart.
        return type == null ? "" : type.typeCodeHx;
    }

    /**
     * 发票种类编码转税务发票类型代码，未知种类返回 null
     */
    public static String getBaseCodeByInvoiceTypeCode(String typeCode) {
        InvoiceType type = getByTypeCode(typeCode);
        // Unlike getTypeCodeHx, an unknown code gives null here; "026" returns "10".
        return type == null ? null : type.baseCode;
    }

    /**
     * 发票种类编码转乐企发票票种，非数电票返回 null
     */
    public static String getLqptCodeByTypeCode(String typeCode) {
        InvoiceType type = getByTypeCode(typeCode);
        // Null comes back both for unknown codes and for kinds without an lqpt code such as "87";
        // "81" returns "01".
        return type == null ? null : type.lqptCode;
    }

    /**
     * 按发票种类名称取发票种类编码，未知名称返回 null
     */
    public static String getCodeByDesc(String desc) {
        // Matching is exact on desc, e.g. "电子普通发票" returns "026". A null desc returns null because
        // the constant's desc is the receiver.
        for (InvoiceType type : values()) {
            if (type.desc.equals(desc)) {
                return type.typeCode;
            }
        }
        return null;
    }
}
