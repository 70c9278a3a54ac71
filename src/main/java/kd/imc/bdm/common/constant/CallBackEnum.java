package kd.imc.bdm.common.constant;

/**
 * 表单回调类型
 */
public enum CallBackEnum {
    /** 确认框关闭回调 */
    CONFIRM,
    /** 页面关闭回调 */
    CLOSED
}
