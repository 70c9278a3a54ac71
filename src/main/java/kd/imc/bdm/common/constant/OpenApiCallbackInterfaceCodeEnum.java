/*
 * business_type values for open-API callbacks; each code is the same text as its constant name.
 */
package kd.imc.bdm.common.constant;

/**
 * 开放接口回调业务类型（business_type）
 */
public enum OpenApiCallbackInterfaceCodeEnum {

    INVOICE_OPEN("INVOICE_OPEN"),
    INVOICE_CANCEL("INVOICE_CANCEL");

    private final String code;

    OpenApiCallbackInterfaceCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
