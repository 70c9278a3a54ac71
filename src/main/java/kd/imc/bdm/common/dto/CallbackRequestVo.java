/*
 * Mutable pair of an interface code and a String data payload; both start null and the accessors
 * pass values through unchanged.
 */
package kd.imc.bdm.common.dto;

/**
 * 业务系统回调请求
 */
public class CallbackRequestVo {

    private String interfaceCode;
    private String data;

    public String getInterfaceCode() {
        return interfaceCode;
    }

    public void setInterfaceCode(String interfaceCode) {
        this.interfaceCode = interfaceCode;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
