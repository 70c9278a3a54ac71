/*
 * Wraps a payload in a {msgId, msgType, reqData} envelope, posts it through HttpUtil to the URL
 * stored in configuration, and parses the reply into MsgResponse. HTTP and network failures
 * surface as HttpUtil's KDBizException; the response's own error code is left to the caller.
 */
package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.message.model.MsgResponse;

/**
 * 税控平台（ISMC）接口请求：报文 {msgId, msgType, reqData}，返回 MsgResponse
 * 地址取配置 bdm_remote_service/ismc_url
 */
public class RequestUtils {

    private static final Log log = LogFactory.getLog(RequestUtils.class);

    public static MsgResponse doRequest(String msgId, String msgType, Object reqData) {
        JSONObject request = new JSONObject();
        request.put("msgId", msgId);
        request.put("msgType", msgType);
        request.put("reqData", reqData);
        // The URL is read from configuration on every request, so a changed setting applies to the
        // next call.
        String url = ImcConfigUtil.getValue("bdm_remote_service", "ismc_url");
        String response = HttpUtil.doPostJson(url, null, null, request.toJSONString());
        // The check skips building the formatted string when info logging is off.
        if (log.isInfoEnabled()) {
            log.info(String.format("税控平台接口[%s]请求流水号[%s]返回：%s", msgType, msgId, response));
        }
        return JSON.parseObject(response, MsgResponse.class);
    }
}
