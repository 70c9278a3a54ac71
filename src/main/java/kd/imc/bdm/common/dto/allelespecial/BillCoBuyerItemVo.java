/*
 * Holds one co-buyer row of a property-sale invoice: three String properties, each tagged with a
 * dynamicFiled name, plus a nested enum of certificate types. cardType stores the raw certificate
 * code, and CoBuyerTypeEnum.formatNameByCode turns such a code into its display name.
 */
package kd.imc.bdm.common.dto.allelespecial;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 不动产销售共同购买方（发票分录 cobuyers）
 */
public class BillCoBuyerItemVo {

    @BeanFieldAnnotation(dynamicFiled = "cobuyer")
    private String coBuyer; // 共同购买方
    @BeanFieldAnnotation(dynamicFiled = "cobuyercardtype")
    private String cardType; // 证件类型
    @BeanFieldAnnotation(dynamicFiled = "cobuyercardno")
    private String cardNo; // 证件号码

    /**
     * 共同购买方证件类型
     */
    public enum CoBuyerTypeEnum {

        /**
         * Unit certificates use codes 101 to 199 and personal ones 201 to 299, with 199 and 299 as
         * the catch-all entry of each group.
         */
        ORGANIZATIONAL_CODE_CARD("101", "组织机构代码证"),
        BUSINESS_LICENSE("102", "营业执照"),
        TAX_REGISTRATION_CERTIFICATE("103", "税务登记证"),
        OTHER_UNIT_CERTIFICATE("199", "其他单位证件"),
        ID_CARD("201", "居民身份证"),
        FOREIGN_PASSPORT("208", "外国护照"),
        HK_MACAO_PASS("210", "港澳居民来往内地通行证"),
        TAIWAN_PASS("213", "台湾居民来往大陆通行证"),
        FOREIGNER_RESIDENCE_PERMIT("215", "外国人居留证"),
        CHINA_PASSPORT("227", "中国护照"),
        OTHER_PERSONAL_CERTIFICATE("299", "其他个人证件");

        private final String code;
        private final String name;

        CoBuyerTypeEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * 证件类型编码转名称，未知编码原样返回
         */
        public static String formatNameByCode(String code) {
            // Linear scan using type.code.equals(code), so a null code matches nothing and comes
            // back as null. Example: 201 gives the ID card name, while 205 is not listed and comes
            // back as 205.
            for (CoBuyerTypeEnum type : values()) {
                if (type.code.equals(code)) {
                    return type.name;
                }
            }
            return code;
        }
    }

    public String getCoBuyer() {
        return coBuyer;
    }

    public void setCoBuyer(String coBuyer) {
        this.coBuyer = coBuyer;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
