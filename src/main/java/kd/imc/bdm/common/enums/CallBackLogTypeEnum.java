/*
 * Two callback log types whose stored value is the same text as the constant name, read through
 * getValue.
 */
package kd.imc.bdm.common.enums;

/**
 * 回调日志类型（callbacktype）
 */
public enum CallBackLogTypeEnum {

    /** 单据处理异常回调 */
    billError("billError"),
    /** 开票异常回调 */
    invoiceError("invoiceError");

    private final String value;

    CallBackLogTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
