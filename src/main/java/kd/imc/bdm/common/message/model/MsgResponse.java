/*
 * Filled by fastjson from the JSON response in SendMsg2Imac. Property names must match the JSON
 * keys, or the fields stay null.
 */
package kd.imc.bdm.common.message.model;

/**
 * 消息服务响应：errorCode 为 ErrorType 的编码，respData 为业务数据（JSON 串）
 */
public class MsgResponse {

    private String msgId;
    private String errorCode;
    private String errorMsg;
    private String respData;

    /**
     * Builds a response locally with only code and message; msgId and respData stay null.
     */
    public static MsgResponse valueOfError(String errorCode, String errorMsg) {
        MsgResponse response = new MsgResponse();
        response.setErrorCode(errorCode);
        response.setErrorMsg(errorMsg);
        return response;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getRespData() {
        return respData;
    }

    public void setRespData(String respData) {
        this.respData = respData;
    }
}
