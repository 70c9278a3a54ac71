/*
 * Registers each external source system that can feed bills, pairing a short system code with a
 * localized display name and the fully qualified name of the class that handles that system's
 * data. The constructor builds that name by putting implPackage in front of the simple class name
 * given for each constant, and getImpl returns the result. getInterfaceByCode turns an incoming
 * code back into its constant, and getDesc resolves the label through the bridge each time it is
 * called. Many codes share one handler class, so the code, not the handler, is what tells sources
 * apart.
 */
package kd.imc.sim.common.constant;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;

/**
 * Description: 接入系统
 */

public enum BillCenterSystemEnum {

    /**
     * The third argument is only a simple class name. A value "X" ends up as
     * "kd.imc.sim.billcenter.sys.impl.X" once the constructor adds implPackage.
     */
    SYSTEM_OPERA("Opera", new MultiLangEnumBridge( "Opera", "BillCenterSystemEnum_32", "imc-sim-common" ), "OperaDataImpl"),
    /**
     * The entries from here down reuse the handler named on the line above and differ only by code
     * and label. Adding another source of the same kind needs just a new constant with a unique
     * code.
     */
    SYSTEM_OPERA_GZCLXJH("GZCLXJH", new MultiLangEnumBridge( "Opera示例一号酒店", "BillCenterSystemEnum_0", "imc-sim-common" ), "OperaDataImpl"),
    SYSTEM_OPERA_CHIMEL("CHIMEL", new MultiLangEnumBridge( "Opera示例二号酒店", "BillCenterSystemEnum_1", "imc-sim-common" ), "OperaDataImpl"),
    SYSTEM_OPERA_PANDAH("PANDAH", new MultiLangEnumBridge( "Opera示例三号酒店", "BillCenterSystemEnum_2", "imc-sim-common" ), "OperaDataImpl"),
    SYSTEM_OPERA_HQBH("HQBH", new MultiLangEnumBridge( "Opera示例四号酒店", "BillCenterSystemEnum_3", "imc-sim-common" ), "OperaDataImpl"),
    SYSTEM_OPERA_PH("PH", new MultiLangEnumBridge( "Opera示例五号酒店", "BillCenterSystemEnum_4", "imc-sim-common" ), "OperaDataImpl"),
    SYSTEM_OPERA_CH("CH", new MultiLangEnumBridge( "Opera示例六号酒店", "BillCenterSystemEnum_5", "imc-sim-common" ), "OperaDataImpl"),
    SYSTEM_OPERA_YH("YH", new MultiLangEnumBridge( "Opera示例七号公寓", "BillCenterSystemEnum_6", "imc-sim-common" ), "OperaDataImpl"),
    SYSTEM_OPERA_MSH("MSH", new MultiLangEnumBridge( "Opera示例八号酒店", "BillCenterSystemEnum_7", "imc-sim-common" ), "OperaDataImpl"),
    SYSTEM_OPERA_QYH("CLGH", new MultiLangEnumBridge( "Opera示例九号酒店", "BillCenterSystemEnum_33", "imc-sim-common" ), "OperaDataImpl"),

    /**
     * Codes in this group end in "1" so they stay distinct from the codes above.
     * getInterfaceByCode returns the first match in declaration order, so a repeated code would
     * make any later constant unreachable by lookup.
     */
    SYSTEM_HERO_GZCLXJH1("GZCLXJH1", new MultiLangEnumBridge( "Hero示例一号酒店", "BillCenterSystemEnum_8", "imc-sim-common" ), "HeroGourmetSysDataImpl"),
    SYSTEM_HERO_PANDAH1("PANDAH1", new MultiLangEnumBridge( "Hero示例三号酒店", "BillCenterSystemEnum_9", "imc-sim-common" ), "HeroGourmetSysDataImpl"),
    SYSTEM_HERO_MSH1("MSH1", new MultiLangEnumBridge( "Hero示例八号酒店", "BillCenterSystemEnum_10", "imc-sim-common" ), "HeroGourmetSysDataImpl"),
    SYSTEM_HERO_QYCLGC1("CLGH1", new MultiLangEnumBridge( "Hero示例九号酒店", "BillCenterSystemEnum_34", "imc-sim-common" ), "HeroGourmetSysDataImpl"),
    SYSTEM_GOURMET_CHIMEL1("CHIMEL1", new MultiLangEnumBridge( "Gourmate示例二号酒店", "BillCenterSystemEnum_11", "imc-sim-common" ), "HeroGourmetSysDataImpl"),
    SYSTEM_GOURMET_HQBH1("HQBH1", new MultiLangEnumBridge( "Gourmate示例四号酒店", "BillCenterSystemEnum_12", "imc-sim-common" ), "HeroGourmetSysDataImpl"),
    SYSTEM_GOURMET_PH1("PH1", new MultiLangEnumBridge( "Gourmate示例五号酒店", "BillCenterSystemEnum_13", "imc-sim-common" ), "HeroGourmetSysDataImpl"),
    SYSTEM_GOURMET_CH1("CH1", new MultiLangEnumBridge( "Gourmate示例六号酒店", "BillCenterSystemEnum_14", "imc-sim-common" ), "HeroGourmetSysDataImpl"),

    SYSTEM_FU_JI("CLFJ", new MultiLangEnumBridge( "CLFJ富基零售", "BillCenterSystemEnum_15", "imc-sim-common" ), "FuJiSysDataImpl"),

    SYSTEM_GALA_PW("GALA-PW", new MultiLangEnumBridge( "环企票务", "BillCenterSystemEnum_16", "imc-sim-common" ), "GalaSysDataImpl"),
    SYSTEM_GALA_GZPW("GZPW", new MultiLangEnumBridge( "GZPW环企票务", "BillCenterSystemEnum_17", "imc-sim-common" ), "GalaSysDataImpl"),
    SYSTEM_GALA_ZHPW("ZHPW", new MultiLangEnumBridge( "ZHPW环企票务", "BillCenterSystemEnum_18", "imc-sim-common" ), "GalaSysDataImpl"),
    SYSTEM_GALA_CY("GALA-CY", new MultiLangEnumBridge( "环企餐饮", "BillCenterSystemEnum_19", "imc-sim-common" ), "GalaSysDataImpl"),
    SYSTEM_GALA_GZCY("GZCY", new MultiLangEnumBridge( "GZCY环企餐饮", "BillCenterSystemEnum_20", "imc-sim-common" ), "GalaSysDataImpl"),
    SYSTEM_GALA_ZHCY("ZHCY", new MultiLangEnumBridge( "ZHCY环企餐饮", "BillCenterSystemEnum_21", "imc-sim-common" ), "GalaSysDataImpl"),
    SYSTEM_GALA_QYCY("QYCY", new MultiLangEnumBridge( "QYCY清远餐饮", "BillCenterSystemEnum_22", "imc-sim-common" ), "GalaSysDataImpl"),

    SYSTEM_FU_SHI_IMAGE("FuShiImage", new MultiLangEnumBridge( "富士影像系统", "BillCenterSystemEnum_23", "imc-sim-common" ), "FuShiImageDataImpl"),
    SYSTEM_JIE_SHUN("JieShun", new MultiLangEnumBridge( "捷顺停车", "BillCenterSystemEnum_24", "imc-sim-common" ), "JieShunDataImpl"),
    SYSTEM_JIE_SHUN_GZPK("GZPK", new MultiLangEnumBridge( "GZPK捷顺停车", "BillCenterSystemEnum_25", "imc-sim-common" ), "JieShunDataImpl"),
    SYSTEM_JIE_SHUN_ZHPK("ZHPK", new MultiLangEnumBridge( "ZHPK捷顺停车", "BillCenterSystemEnum_26", "imc-sim-common" ), "JieShunDataImpl"),
    /**
     * The code is a string of digits and lookup uses String.equals, so only the exact text "9999"
     * matches, not "09999" or a number.
     */
    SYSTEM_CENTER_ELECTRONICS_9999("9999", new MultiLangEnumBridge( "9999中台", "BillCenterSystemEnum_27", "imc-sim-common" ), "CenterElectronicsDataImpl"),
    /**
     * This constant and the next one use the same resource key and default text, so getDesc gives
     * both the same label even though their codes differ.
     */
    SYSTEM_DAO_KONG("DaoKong", new MultiLangEnumBridge( "道控系统-广州", "BillCenterSystemEnum_28", "imc-sim-common" ), "DaoKongDataImpl"),
    SYSTEM_DAO_KONG_GZ("DKGZ", new MultiLangEnumBridge( "道控系统-广州", "BillCenterSystemEnum_28", "imc-sim-common" ), "DaoKongDataImpl"),
    SYSTEM_DAO_KONG_ZH("DKZH", new MultiLangEnumBridge( "道控系统-珠海", "BillCenterSystemEnum_29", "imc-sim-common" ), "DaoKongDataImpl"),
    SYSTEM_DAO_KONG_QY("DKQY", new MultiLangEnumBridge( "道控系统-清远", "BillCenterSystemEnum_30", "imc-sim-common" ), "DaoKongDataImpl"),
    /**
     * This line and the two after it also share one resource key, giving three codes a single
     * label.
     */
    SYSTEM_NEW_TAX("QYPW", new MultiLangEnumBridge( "新票务系统", "BillCenterSystemEnum_31", "imc-sim-common" ), "NewTaxSysDataImpl"),
    SYSTEM_NEW_GZPWN("GZPWN", new MultiLangEnumBridge( "新票务系统", "BillCenterSystemEnum_31", "imc-sim-common" ), "NewTaxSysDataImpl"),
    SYSTEM_NEW_ZHPWN("ZHPWN", new MultiLangEnumBridge( "新票务系统", "BillCenterSystemEnum_31", "imc-sim-common" ), "NewTaxSysDataImpl"),


    ;

    private String code;
    private MultiLangEnumBridge bridge;

    private String impl;

    /**
     * The value ends with a dot so plain concatenation yields a qualified name. It must remain a
     * compile-time constant, because an enum constructor may not read a non-constant static field,
     * and the constructor reads this one while the constants are being built.
     */
    public final static String implPackage = "kd.imc.sim.billcenter.sys.impl.";


    BillCenterSystemEnum(String code, MultiLangEnumBridge name, String impl) {
        this.code = code;
        this.bridge = name;
        this.impl = implPackage + impl;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code equals the
     * argument exactly. An unknown code, a code with different case, or null all yield null, so
     * callers must check the result.
     */
    public static BillCenterSystemEnum getInterfaceByCode(String code) {
        for (BillCenterSystemEnum apiCode : BillCenterSystemEnum.values()) {
            if (apiCode.getCode().equals(code)) {
                return apiCode;
            }
        }

        return null;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return this.bridge.loadKDString();
    }

    public String getImpl() {
        return impl;
    }
}
