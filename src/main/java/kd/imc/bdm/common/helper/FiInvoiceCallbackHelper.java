/*
 * Supports callbacks to receivables. arBizServiceExist decides between calling the service locally
 * and pushing remotely. For the remote path, getFiCallbackConfig picks the configuration row whose
 * token fields getAccessToken uses.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * 应收（fi/ar）回调：应收服务部署在本环境时（配置 fi_callback_config/ar_service 为 1）直接调用服务，
 * 否则按应收回调配置 bdm_fi_callback_config（taxno 销方税号，为空的一行为兜底；issue 单据通知地址；
 * tokenurl 获取令牌地址；appid、appsecret、accountid、user 令牌参数）推送
 */
public class FiInvoiceCallbackHelper {

    private static final Log log = LogFactory.getLog(FiInvoiceCallbackHelper.class);

    private static final String CONFIG = "bdm_fi_callback_config";

    public static boolean arBizServiceExist() {
        // Only the exact value 1 enables the local path; an absent or different value means remote
        // push.
        return "1".equals(ImcConfigUtil.getValue("fi_callback_config", "ar_service"));
    }

    /**
     * 销方税号的应收回调配置，没有时取兜底配置（税号为空）
     */
    public static DynamicObject getFiCallbackConfig(String taxNo) {
        // With no row for the tax number, the fallback row is loaded; the result is null when
        // neither exists.
        DynamicObject config = BusinessDataServiceHelper.loadSingle(CONFIG, new QFilter("taxno", "=", taxNo).toArray());
        if (config == null) {
            config = BusinessDataServiceHelper.loadSingle(CONFIG, new QFilter("taxno", "=", "").toArray());
        }
        return config;
    }

    /**
     * 获取应收系统访问令牌：成功时 accessToken 为令牌，失败时 msg 为原因
     */
    public static Map<String, Object> getAccessToken(DynamicObject config) {
        // The map ends up holding either accessToken or msg, never both.
        Map<String, Object> result = new HashMap<>(4);
        JSONObject request = new JSONObject();
        request.put("appId", config.getString("appid"));
        request.put("appSecret", config.getString("appsecret"));
        request.put("accountId", config.getString("accountid"));
        request.put("user", config.getString("user"));
        try {
            JSONObject response = JSON.parseObject(HttpUtil.doPostJson(config.getString("tokenurl"), null, null, request.toJSONString()));
            // A true status reads data.access_token; a false status keeps the service message.
            if (response.getBooleanValue("status")) {
                result.put("accessToken", response.getJSONObject("data").getString("access_token"));
            } else {
                result.put("msg", response.getString("message"));
            }
        } catch (Exception e) {
            log.error("获取应收系统访问令牌失败", e);
            result.put("msg", e.getMessage());
        }
        return result;
    }
}
