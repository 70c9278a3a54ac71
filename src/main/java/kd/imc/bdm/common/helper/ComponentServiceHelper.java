/*
 * Builds per-device URLs for the tax-control component service and posts JSON to it. The untyped
 * doPost sends, logs and parses. The typed doPost wraps that result into a ComponentResponse and
 * chooses how to bind the sjd string.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.dto.ComponentResponse;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 税控组件服务：请求报文 ComponentRequest{czlx, sjd, sbbh, hxbzdh}，
 * 返回报文 {errcode, description, zjls, sjd}，sjd 为业务数据（单条或列表的 JSON 串）
 * 组件服务地址取配置 bdm_remote_service/component_url，按设备编号区分
 */
public class ComponentServiceHelper {

    private static final Log log = LogFactory.getLog(ComponentServiceHelper.class);

    /**
     * 设备的组件服务地址（查询设备数据，如库存）
     */
    public static String getComponentUrl(String deviceNo) {
        // The device number is a path segment: configured base, slash, device number; the request
        // URL adds /request after that.
        return ImcConfigUtil.getValue("bdm_remote_service", "component_url") + "/" + deviceNo;
    }

    /**
     * 设备的组件业务请求地址（开票、作废、打印、红字信息表等）
     */
    public static String getComponentRequestUrl(String deviceNo) {
        return getComponentUrl(deviceNo) + "/request";
    }

    public static JSONObject doPost(String url, String data) {
        String response = HttpUtil.doPostJson(url, null, null, data);
        if (log.isInfoEnabled()) {
            log.info(String.format("组件请求[%s]返回：%s", url, response));
        }
        return JSON.parseObject(response);
    }

    @SuppressWarnings("unchecked")
    public static <T> ComponentResponse<T> doPost(String url, String data, Class<T> clazz) {
        JSONObject json = doPost(url, data);
        ComponentResponse<T> response = new ComponentResponse<>(json.getString("errcode"), json.getString("description"),
                json.getIntValue("zjls"), null, null);
        String sjd = json.getString("sjd");
        if (StringUtils.isBlank(sjd)) {
            return response;
        }
        // A String clazz gets sjd raw. Otherwise, a leading [ after trimming selects list binding,
        // and anything else selects single-object binding.
        if (String.class.equals(clazz)) {
            response.setResponse((T) sjd);
        } else if (sjd.trim().startsWith("[")) {
            response.setResponseList(JSON.parseArray(sjd, clazz));
        } else {
            response.setResponse(JSON.parseObject(sjd, clazz));
        }
        return response;
    }
}
