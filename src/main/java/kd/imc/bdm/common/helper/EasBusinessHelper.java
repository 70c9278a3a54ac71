/*
 * Builds the EAS request envelope and turns per-bill failures in the reply into one exception.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * EAS 业务系统推送报文：请求 {interfaceCode, data}，返回 {errCode, description, data:[{billNo, success, message}]}
 */
public class EasBusinessHelper {

    public static String getEasRequestData(String data, String interfaceCode) {
        JSONObject request = new JSONObject();
        request.put("interfaceCode", interfaceCode);
        // The data string is parsed first so it is embedded as JSON; e.g. an array stays an array
        // instead of becoming a quoted string, and invalid JSON fails here.
        request.put("data", JSON.parse(data));
        return request.toJSONString();
    }

    /**
     * EAS 有单据处理失败时报错
     */
    public static void handleEasResponse(JSONObject response) {
        // A reply without a data array is accepted without checks.
        JSONArray results = response.getJSONArray("data");
        if (results == null) {
            return;
        }
        List<String> errors = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            JSONObject result = results.getJSONObject(i);
            // A missing success flag reads as false and counts as a failure. All failures are
            // collected as billNo:message and joined with ; into a single exception.
            if (!result.getBooleanValue("success")) {
                errors.add(result.getString("billNo") + ":" + result.getString("message"));
            }
        }
        if (!errors.isEmpty()) {
            throw new KDBizException(String.format(ResManager.loadKDString("EAS处理单据失败：%s", "EasBusinessHelper_0", "imc-bdm-common"),
                    String.join(";", errors)));
        }
    }
}
