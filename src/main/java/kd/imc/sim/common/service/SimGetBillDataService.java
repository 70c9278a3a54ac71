/*
 * Turns a scanned URL into a decrypt request. The URL's query parameters are parsed into a map and
 * copied into a MsgRequest of type decryptBillParam, together with fixed fields and the current
 * account and tenant. The request is sent through SendMsg2Imac, and its response data is returned
 * only on error code "0000". Every other outcome, including exceptions, is logged and yields null.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONObject;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.message.model.MsgRequest;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.message.send.SendMsg2Imac;

public class SimGetBillDataService {
    private static Log logger = LogFactory.getLog(SimGetBillDataService.class);

    /**
     * 调用扫码系统,处理扫码内容
     *
     * @param urlStr
     * @return
     */
    public String dealSplitScanInfoMethod(String urlStr) {
        String responseData = null;
        try {
            // 按照key，value方式将查询参数分解到map中
            URL url = new URL(urlStr);
            String queryStr = url.getQuery();
            Map<String, String> paramsMap = parseParams(queryStr);
            // 构造发送的消息实体对象
            MsgRequest msgRequest = new MsgRequest();
            msgRequest.setMsgType("decryptBillParam");
            msgRequest.setIdentifytype("imacSciiFromApp");
            // 查询参数放入请求数据
            JSONObject subObject = new JSONObject();
            // Query parameters are copied first, so a parameter named billSource, userId,
            // $taroTimestamp, accountId or tenantId is overwritten by the fixed values added after
            // it.
            for (Map.Entry<String, String> entryObject : paramsMap.entrySet()) {
                logger.info("Parameter Name:{}, Parameter Value:{}", entryObject.getKey(), entryObject.getValue());
                subObject.put(entryObject.getKey(), entryObject.getValue());
            }
            // 单据来源固定为billCenter
            subObject.put("billSource", "billCenter");
            // 固定的用户标识
            subObject.put("userId", "USER_ID_PLACEHOLDER");
            // 时间戳
            subObject.put("$taroTimestamp", System.currentTimeMillis());
            subObject.put("accountId", RequestContext.get().getAccountId());
            subObject.put("tenantId", RequestContext.get().getTenantId());
            msgRequest.setReqData(subObject);
            logger.info("SimGetBillDataService, dealSplitScanInfoMethod, requestMsg:{}",
                    SerializationUtils.toJsonString(msgRequest));
            // 发送并获取数据
            MsgResponse msgResponse = SendMsg2Imac.send(msgRequest,
                    "/kapi/app/imasm/imacWebService"
                            .concat("?access_token="));
            // A null response, or any error code other than "0000", logs an error and falls
            // through to return null, even when response data was present.
            if (msgResponse != null) {
                String errorMsg = msgResponse.getErrorMsg();
                responseData = msgResponse.getRespData();
                logger.info("SimGetBillDataService, dealSplitScanInfoMethod, errorMsg:{}, responseData:{}", errorMsg,
                        responseData);
                if ("0000".equals(msgResponse.getErrorCode())) {
                    return responseData;
                } else {
                    logger.error("解密操作处理，返回结果失败！");
                }
            } else {
                logger.error("解密的操作处理，返回结果对象不存在!");
            }
        } catch (Exception e) {
            logger.error("解析扫描枪得到的内容出现异常:{}", e.getMessage());
        }
        return null;
    }

    /**
     * 解析参数
     *
     * @param queryStr
     * @return
     */
    private static Map<String, String> parseParams(String queryStr) {
        Map<String, String> paramsMap = new HashMap<>();
        // A null or empty query gives an empty map. Pairs are split on "&" and then on the first
        // "=", so "a=b=c" yields a → "b=c". Pairs without "=" are dropped, a repeated name keeps
        // its last value, and nothing is URL-decoded.
        if (queryStr != null && !queryStr.isEmpty()) {
            String[] pairs = queryStr.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf('=');
                if (idx > -1) {
                    String paramName = pair.substring(0, idx).trim();
                    String paramValue = pair.substring(idx + 1).trim();
                    paramsMap.put(paramName, paramValue);
                }
            }
        }
        return paramsMap;
    }
}
