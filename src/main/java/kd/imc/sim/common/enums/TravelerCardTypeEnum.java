/*
 * Maps identity document types used in traveler information to three-digit string codes with label
 * bridges, and converts between code and label. Codes 100 to 199 are unit documents, led by the
 * generic unit entry 100, and codes 200 to 299 are personal documents, led by the generic personal
 * entry 200. getByCode is the lookup that getDescByCode wraps, while getCodeByDesc scans the
 * labels in the other direction. Each label is loaded through its bridge on every call, under a
 * key made of the simple class name plus a suffix from _0 to _48 in declaration order.
 */
package kd.imc.sim.common.enums;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * 旅客信息-证件类型枚举类
 *
 */
public enum TravelerCardTypeEnum {

    /**
         * 100：单位
         */
    ORGANIZATIONAL("100",new MultiLangEnumBridge("单位", TravelerCardTypeEnum.class.getSimpleName()+"_0", "imc-sim-common")),

    /**
         *  101：组织机构代码证
         */
    ORGANIZATIONAL_CODE_CARD("101",new MultiLangEnumBridge("组织机构代码证", TravelerCardTypeEnum.class.getSimpleName()+"_1", "imc-sim-common")),

    /**
         *   102：营业执照
         */
    BUSINESS_LICENSE("102",new MultiLangEnumBridge("营业执照", TravelerCardTypeEnum.class.getSimpleName()+"_2", "imc-sim-common")),

    /**
         * 103：税务登记证
         */
    TAX_REGISTRATION_CERTIFICATE("103",new MultiLangEnumBridge("税务登记证", TravelerCardTypeEnum.class.getSimpleName()+"_3", "imc-sim-common")),

    /**
         * 199：其他单位证件
         */
    OTHER_UNIT_CERTIFICATE("199",new MultiLangEnumBridge("其他单位证件", TravelerCardTypeEnum.class.getSimpleName()+"_4", "imc-sim-common")),

    /**
         * 200：个人
         */
    PERSONAL("200",new MultiLangEnumBridge("个人", TravelerCardTypeEnum.class.getSimpleName()+"_5", "imc-sim-common")),

    /**
         * 201：居民身份证
         */
    RESIDENT_IDENTIFICATION_CARD("201",new MultiLangEnumBridge("居民身份证", TravelerCardTypeEnum.class.getSimpleName()+"_6", "imc-sim-common")),

    /**
         * 202：军官证
         */
    MILITARY_SERVICES_CARD("202",new MultiLangEnumBridge("军官证", TravelerCardTypeEnum.class.getSimpleName()+"_7", "imc-sim-common")),

    /**
         * 203：武警警官证
         */
    WARS_SERVICES_CARD("203",new MultiLangEnumBridge("武警警官证", TravelerCardTypeEnum.class.getSimpleName()+"_8", "imc-sim-common")),

    /**
         * 204：士兵证
         */
    SOLDIER_CARD("204",new MultiLangEnumBridge("士兵证", TravelerCardTypeEnum.class.getSimpleName()+"_9", "imc-sim-common")),

    /**
         * 205：军队离退休干部证
         */
    ARMY_RETIRED_CARD("205",new MultiLangEnumBridge("军队离退休干部证", TravelerCardTypeEnum.class.getSimpleName()+"_10", "imc-sim-common")),

    /**
         * 206：残疾人证
         */
    DISABLED_CARD("206",new MultiLangEnumBridge("残疾人证", TravelerCardTypeEnum.class.getSimpleName()+"_11", "imc-sim-common")),

    /**
         * 207：残疾军人证（1-8级）
         */
    DISABLED_CARD_LEVEL_1_8("207",new MultiLangEnumBridge("残疾军人证（1-8级）", TravelerCardTypeEnum.class.getSimpleName()+"_12", "imc-sim-common")),

    /**
         * 208：外国护照
         */
    FOREIGN_PASSPORT("208",new MultiLangEnumBridge("外国护照", TravelerCardTypeEnum.class.getSimpleName()+"_13", "imc-sim-common")),

    /**
         * 209：港澳同胞回乡证
         */
    HK_MC_HOME_RETURN_CARD("209",new MultiLangEnumBridge("港澳同胞回乡证", TravelerCardTypeEnum.class.getSimpleName()+"_14", "imc-sim-common")),

    /**
         * 210：港澳居民来往内地通行证
         */
    HK_MC_PASSPORT("210",new MultiLangEnumBridge("港澳居民来往内地通行证", TravelerCardTypeEnum.class.getSimpleName()+"_15", "imc-sim-common")),

    /**
         * 211：台胞证
         */
    TAIWAN_PASSPORT_CARD("211",new MultiLangEnumBridge("台胞证", TravelerCardTypeEnum.class.getSimpleName()+"_16", "imc-sim-common")),

    /**
         * 212：中华人民共和国往来港澳通行证
         */
    CHINA_PASSPORT("212",new MultiLangEnumBridge("中华人民共和国往来港澳通行证", TravelerCardTypeEnum.class.getSimpleName()+"_17", "imc-sim-common")),

    /**
         * 213：台湾居民来往大陆通行证
         */
    TAIWAN_PASSPORT("213",new MultiLangEnumBridge("台湾居民来往大陆通行证", TravelerCardTypeEnum.class.getSimpleName()+"_18", "imc-sim-common")),

    /**
         * 214：大陆居民往来台湾通行证
         */
    CHINA_PASSPORT_TAIWAN("214",new MultiLangEnumBridge("大陆居民往来台湾通行证", TravelerCardTypeEnum.class.getSimpleName()+"_19", "imc-sim-common")),

    /**
         * 215：外国人居留证
         */
    FOREIGN_RESIDENCE_CARD("215",new MultiLangEnumBridge("外国人居留证", TravelerCardTypeEnum.class.getSimpleName()+"_20", "imc-sim-common")),

    /**
         * 216：外交官证
         */
    INTERFACING_OFFICER_CARD("216",new MultiLangEnumBridge("外交官证", TravelerCardTypeEnum.class.getSimpleName()+"_21", "imc-sim-common")),

    /**
         * 217：使（领事）馆证
         */
    CONSULATE_CARD("217",new MultiLangEnumBridge("使（领事）馆证", TravelerCardTypeEnum.class.getSimpleName()+"_22", "imc-sim-common")),

    /**
         * 218：海员证
         */
    SEA_PATROL_CARD("218",new MultiLangEnumBridge("海员证", TravelerCardTypeEnum.class.getSimpleName()+"_23", "imc-sim-common")),

    /**
         * 219：香港永久性居民身份证
         */
    HONG_KONG_PERMANENT_RESIDENCE_CARD("219",new MultiLangEnumBridge("香港永久性居民身份证", TravelerCardTypeEnum.class.getSimpleName()+"_24", "imc-sim-common")),

    /**
         * 220：台湾身份证
         */
    TAIWAN_PERMANENT_RESIDENCE_CARD("220",new MultiLangEnumBridge("台湾身份证", TravelerCardTypeEnum.class.getSimpleName()+"_25", "imc-sim-common")),

    /**
         * 221：澳门特别行政区永久性居民身份证
         */
    MACAO_PERMANENT_RESIDENCE_CARD("221",new MultiLangEnumBridge("澳门特别行政区永久性居民身份证", TravelerCardTypeEnum.class.getSimpleName()+"_26", "imc-sim-common")),

    /**
         * 222：外国人身份证件
         */
    FOREIGN_PERSON_IDENTIFICATION_CARD("222",new MultiLangEnumBridge("外国人身份证件", TravelerCardTypeEnum.class.getSimpleName()+"_27", "imc-sim-common")),

    /**
         * 223：高校毕业生自主创业证
         */
    GRADUATE_ENTREPRENEURSHIP_CARD("223",new MultiLangEnumBridge("高校毕业生自主创业证", TravelerCardTypeEnum.class.getSimpleName()+"_28", "imc-sim-common")),

    /**
         * 224：就业失业登记证
         */
    JOB_UNEMPLOYMENT_REGISTRATION_CARD("224",new MultiLangEnumBridge("就业失业登记证", TravelerCardTypeEnum.class.getSimpleName()+"_29", "imc-sim-common")),

    /**
         * 225：退休证
         */
    RETIREMENT_CARD("225",new MultiLangEnumBridge("退休证", TravelerCardTypeEnum.class.getSimpleName()+"_30", "imc-sim-common")),

    /**
         * 226：离休证
         */
    LEAVE_CARD("226",new MultiLangEnumBridge("离休证", TravelerCardTypeEnum.class.getSimpleName()+"_31", "imc-sim-common")),

    /**
         * 227：中国护照
         */
    CHINA_PASSPORT_CHINA("227",new MultiLangEnumBridge("中国护照", TravelerCardTypeEnum.class.getSimpleName()+"_32", "imc-sim-common")),

    /**
         * 228：城镇退役士兵自谋职业证
         */
    CIVIL_SERVICES_RETIRED_CARD("228",new MultiLangEnumBridge("城镇退役士兵自谋职业证", TravelerCardTypeEnum.class.getSimpleName()+"_33", "imc-sim-common")),

    /**
         * 229：随军家属身份证明
         */
    FAMILY_MEMBER_ID_CARD("229",new MultiLangEnumBridge("随军家属身份证明", TravelerCardTypeEnum.class.getSimpleName()+"_34", "imc-sim-common")),

    /**
         * 230：中国人民解放军军官转业证书
         */
    JOINT_FORCE_CERTIFICATE("230",new MultiLangEnumBridge("中国人民解放军军官转业证书", TravelerCardTypeEnum.class.getSimpleName()+"_35", "imc-sim-common")),

    /**
         * 231：中国人民解放军义务兵退出现役证
         */
    VOLUNTEER_EXIT_CERTIFICATE("231",new MultiLangEnumBridge("中国人民解放军义务兵退出现役证", TravelerCardTypeEnum.class.getSimpleName()+"_36", "imc-sim-common")),

    /**
         * 232：中国人民解放军士官退出现役证
         */
    SERVICES_EXIT_CERTIFICATE("232",new MultiLangEnumBridge("中国人民解放军士官退出现役证", TravelerCardTypeEnum.class.getSimpleName()+"_37", "imc-sim-common")),

    /**
         * 233：外国人永久居留身份证（外国人永久居留证）
         */
    FOREIGNER_PERMANENT_RESIDENCE_CARD("233",new MultiLangEnumBridge("外国人永久居留身份证（外国人永久居留证）", TravelerCardTypeEnum.class.getSimpleName()+"_38", "imc-sim-common")),

    /**
         * 234：就业创业证
         */
    EMPLOYMENT_CERTIFICATE("234",new MultiLangEnumBridge("就业创业证", TravelerCardTypeEnum.class.getSimpleName()+"_39", "imc-sim-common")),

    /**
         * 235：香港特别行政区护照
         */
    HONG_KONG_PASSPORT("235",new MultiLangEnumBridge("香港特别行政区护照", TravelerCardTypeEnum.class.getSimpleName()+"_40", "imc-sim-common")),

    /**
         * 236：澳门特别行政区护照
         */
    MACAO_PASSPORT("236",new MultiLangEnumBridge("澳门特别行政区护照", TravelerCardTypeEnum.class.getSimpleName()+"_41", "imc-sim-common")),

    /**
         * 237：中华人民共和国港澳居民居住证
         */
    CHINA_RESIDENCE_PERMIT("237",new MultiLangEnumBridge("中华人民共和国港澳居民居住证", TravelerCardTypeEnum.class.getSimpleName()+"_42", "imc-sim-common")),

    /**
         * 238：中华人民共和国台湾居民居住证
         */
    TAIWAN_RESIDENCE_PERMIT("238",new MultiLangEnumBridge("中华人民共和国台湾居民居住证", TravelerCardTypeEnum.class.getSimpleName()+"_43", "imc-sim-common")),

    /**
         * 239：《中华人民共和国外国人工作许可证》（A类）
         */
    A_CLASS_FOREIGN_WORKER_PERMIT("239",new MultiLangEnumBridge("《中华人民共和国外国人工作许可证》（A类）", TravelerCardTypeEnum.class.getSimpleName()+"_44", "imc-sim-common")),

    /**
         * 240：《中华人民共和国外国人工作许可证》（B类）
         */
    B_CLASS_FOREIGN_WORKER_PERMIT("240",new MultiLangEnumBridge("《中华人民共和国外国人工作许可证》（B类）", TravelerCardTypeEnum.class.getSimpleName()+"_45", "imc-sim-common")),

    /**
         * 241：《中华人民共和国外国人工作许可证》（C类）
         */
    C_CLASS_FOREIGN_WORKER_PERMIT("241",new MultiLangEnumBridge("《中华人民共和国外国人工作许可证》（C类）", TravelerCardTypeEnum.class.getSimpleName()+"_46", "imc-sim-common")),

    /**
         * 291：出生医学证明
         */
    MEDICAL_BIRTH_CERTIFICATE("291",new MultiLangEnumBridge("出生医学证明", TravelerCardTypeEnum.class.getSimpleName()+"_47", "imc-sim-common")),

    /**
         * 299：其他个人证件
         */
    OTHER_PERSONAL_ID_CARD("299",new MultiLangEnumBridge("其他个人证件", TravelerCardTypeEnum.class.getSimpleName()+"_48", "imc-sim-common"));


    /**
     * 编码
     */
    private final String code;

    /**
     * Label holder; the first argument of each bridge is the Chinese label text, and the second is
     * the resource key, e.g. TravelerCardTypeEnum_6 for RESIDENT_IDENTIFICATION_CARD.
     */
    private final MultiLangEnumBridge bridge;


    /**
     * Codes are kept as strings, so a lookup must match them exactly: "100" matches, but "0100" or
     * " 100" does not.
     */
    TravelerCardTypeEnum(String code, MultiLangEnumBridge bridge){
        this.code = code;
        this.bridge = bridge;
    }

    /**
     * Returns the stored code string, e.g. "201" for RESIDENT_IDENTIFICATION_CARD.
     */
    public String getCode() {
        return code;
    }

    /**
     * The label is not stored in the enum; each call asks the bridge through loadKDString.
     */
    public  String getDesc(){
        return this.bridge.loadKDString();
    }

    public static TravelerCardTypeEnum getByCode(String code){
        // Null or empty input returns null before any scan; a whitespace-only string is not empty
        // under StringUtils.isEmpty, so it goes through the scan and, matching no code, also ends
        // as null.
        if(StringUtils.isEmpty(code)){
            return null;
        }
        // Linear scan over the 49 constants in declaration order; the codes are distinct, so at
        // most one matches. Example: "207" reaches DISABLED_CARD_LEVEL_1_8 after twelve misses.
        for(TravelerCardTypeEnum value : TravelerCardTypeEnum.values()){
            if(value.getCode().equals(code)){
                return value;
            }
        }
        // A code not listed, such as "242" or "290", falls through to null.
        return null;
    }

    public static String getDescByCode(String code){
        // Delegates to getByCode, so the same exact-match rules apply.
        TravelerCardTypeEnum travelerCardTypeEnum = TravelerCardTypeEnum.getByCode(code);
        // A missing constant becomes an empty string rather than null, e.g. "208" gives the
        // FOREIGN_PASSPORT label, while null, "" or "999" give "".
        return travelerCardTypeEnum != null ? travelerCardTypeEnum.bridge.loadKDString() : "";
    }

    @SdkDeprecated
    public static String getCodeByDesc(String desc){
        if(StringUtils.isEmpty(desc)){
            // Null or empty desc returns null, the same result as a desc that matches no label.
            return null;
        }
        for(TravelerCardTypeEnum value : TravelerCardTypeEnum.values()){
            // Comparison is exact and case-sensitive with no trimming, so desc must equal the
            // string getDesc returns at call time, including the full-width brackets in labels
            // such as the one for code 207.
            if(value.getDesc().equals(desc)){
                return value.getCode();
            }
        }
        return null;
    }

}
