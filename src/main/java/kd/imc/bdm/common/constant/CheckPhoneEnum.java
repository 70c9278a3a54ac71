/*
 * Setting codes for whether an electronic invoice requires the buyer's phone or email: "1" checks,
 * "0" does not.
 */
package kd.imc.bdm.common.constant;

/**
 * 电子发票购方手机邮箱校验设置
 */
public enum CheckPhoneEnum {
    /** 校验购方手机或邮箱必填 */
    DEFAULT("1"),
    /** 不校验 */
    CLOSE("0");

    private final String code;

    CheckPhoneEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
