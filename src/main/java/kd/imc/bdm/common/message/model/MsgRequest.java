/*
 * Request sent by SendMsg2Imac, which serializes it to JSON and logs msgType alongside the raw
 * response.
 */
package kd.imc.bdm.common.message.model;

/**
 * 消息服务请求
 */
public class MsgRequest {

    private String msgType;
    private String identifytype;
    /**
     * Any object; it is serialized as nested JSON inside the request body.
     */
    private Object reqData;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getIdentifytype() {
        return identifytype;
    }

    public void setIdentifytype(String identifytype) {
        this.identifytype = identifytype;
    }

    public Object getReqData() {
        return reqData;
    }

    public void setReqData(Object reqData) {
        this.reqData = reqData;
    }
}
