/*
 * Posts a MsgRequest as JSON to a URL built from the configured base address, the given path and
 * the access token. It logs the raw reply at info level and parses it into MsgResponse.
 */
package kd.imc.bdm.common.message.send;

import com.alibaba.fastjson.JSON;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.message.model.MsgRequest;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * 发送消息到发票云消息服务（imac）：请求报文 MsgRequest，返回 MsgResponse
 * 地址取配置 bdm_remote_service/imac_url，访问令牌取 bdm_remote_service/imac_access_token
 */
public class SendMsg2Imac {

    private static final Log log = LogFactory.getLog(SendMsg2Imac.class);

    /**
     * @param request 消息
     * @param path    接口路径，以 access_token= 结尾，令牌拼接在其后
     */
    public static MsgResponse send(MsgRequest request, String path) {
        String token = ImcConfigUtil.getValue("bdm_remote_service", "imac_access_token");
        // A null token adds nothing, so the URL then ends with the path as given.
        String url = ImcConfigUtil.getValue("bdm_remote_service", "imac_url") + path + (token == null ? "" : token);
        // The two null arguments pass no extra settings to HttpUtil; the body is the request
        // serialized by fastjson.
        String response = HttpUtil.doPostJson(url, null, null, JSON.toJSONString(request));
        if (log.isInfoEnabled()) {
            log.info(String.format("消息[%s]发送返回：%s", request.getMsgType(), response));
        }
        return JSON.parseObject(response, MsgResponse.class);
    }
}
