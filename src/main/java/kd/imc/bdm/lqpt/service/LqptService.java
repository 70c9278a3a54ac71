/*
 * Posts a JSON body to the configured platform base URL plus a path, and turns the reply into an
 * LqptResponse. The static request method is the common step behind the upload, invoice-number and
 * enterprise-configuration calls. The base URL is read from configuration on every call.
 */
package kd.imc.bdm.lqpt.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.model.response.LqptResponse;

/**
 * 乐企平台服务：请求报文为业务数据，POST 到 配置 bdm_remote_service/lqpt_url + 接口路径，
 * 返回报文 {success, errcode, description, data}
 */
public class LqptService {

    private static final Log log = LogFactory.getLog(LqptService.class);

    /**
     * 查询税号在乐企平台的企业配置
     */
    public LqEpConfig getLqEpConfig(String taxNo) {
        JSONObject request = new JSONObject();
        request.put("nsrsbh", taxNo);
        LqptResponse response = request("/ep/config", request, LqEpConfig.class);
        // A failed reply becomes a KDBizException carrying the localized message and the platform
        // description, unlike InvoiceNoService, which returns null instead.
        if (!response.success()) {
            throw new KDBizException(String.format(ResManager.loadKDString("获取乐企企业配置失败：%s", "LqptService_0", "imc-bdm-common"), response.getDescription()));
        }
        // The cast matches because request converted the data to LqEpConfig. If the reply had no
        // data object, the result is null.
        return (LqEpConfig) response.getData();
    }

    /**
     * 请求乐企平台接口，返回数据转为 dataClass
     */
    static LqptResponse request(String path, Object request, Class<?> dataClass) {
        // The configured lqpt_url value and the path are joined as they are, so a base value
        // ending in a slash yields a double slash before the path.
        String url = ImcConfigUtil.getValue("bdm_remote_service", "lqpt_url") + path;
        String result = HttpUtil.doPostJson(url, null, null, JSON.toJSONString(request));
        // The raw reply is logged only when info logging is on, which also avoids building the
        // message when it is off.
        if (log.isInfoEnabled()) {
            log.info(String.format("乐企平台接口[%s]返回：%s", path, result));
        }
        JSONObject json = JSON.parseObject(result);
        LqptResponse response = new LqptResponse();
        // getBooleanValue returns false when success is missing, so such a reply counts as a
        // failure.
        response.setSuccess(json.getBooleanValue("success"));
        response.setErrcode(json.getString("errcode"));
        response.setDescription(json.getString("description"));
        JSONObject data = json.getJSONObject("data");
        // data stays null when the reply has no data object; otherwise toJavaObject maps its keys
        // onto dataClass.
        if (data != null) {
            response.setData(data.toJavaObject(dataClass));
        }
        return response;
    }
}
