/*
 * Sends an action and its parameters to a device service through RequestUtils and returns the
 * service's business data. Any non-success error code becomes a MsgException.
 */
package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSONObject;

import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;

/**
 * 通过税控平台（ISMC）调用金税设备服务（百望服务器、主机模式、乐影服务器）
 */
public class HTXXUtil {

    /**
     * 调用设备服务的操作，返回业务数据；服务返回失败时抛出 MsgException（错误码、错误信息为服务返回的）
     *
     * @param params      请求参数
     * @param serviceName 服务名，如 BwServerOpenInvoice
     * @param action      操作，如 openinvoice
     */
    public static String callIsmcInvoice(JSONObject params, String serviceName, String action) {
        // The request body nests the parameters under the action as {action, params}, and
        // serviceName becomes the message type.
        JSONObject reqData = new JSONObject();
        reqData.put("action", action);
        reqData.put("params", params);
        // Each call takes its message id from UUID.next(); RequestUtils also writes this id to the
        // log.
        MsgResponse response = RequestUtils.doRequest(UUID.next(), serviceName, reqData);
        // Any code other than the success code, including a missing one, is treated as failure.
        if (!ErrorType.SUCCESS.getCode().equals(response.getErrorCode())) {
            throw new MsgException(response.getErrorCode(), response.getErrorMsg());
        }
        return response.getRespData();
    }
}
