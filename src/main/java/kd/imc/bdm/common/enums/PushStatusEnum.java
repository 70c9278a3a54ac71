/*
 * Gives the String push-status codes 1 and 4 for two states; codes 2 and 3 have no constant here.
 */
package kd.imc.bdm.common.enums;

/**
 * 发票推送状态（pushstatus 字段）
 */
public enum PushStatusEnum {

    /** 推送中 */
    underway("1"),
    /** 无需推送 */
    none("4");

    private final String code;

    PushStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
