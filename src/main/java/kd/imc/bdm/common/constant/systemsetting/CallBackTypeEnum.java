/*
 * Callback timing codes for business systems; the only value, "2", means calling back after the
 * layout file is produced.
 */
package kd.imc.bdm.common.constant.systemsetting;

/**
 * 业务系统回调时机
 */
public enum CallBackTypeEnum {

    /** 生成版式文件后回调 */
    AFTER_PDF("2");

    private final String code;

    CallBackTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
