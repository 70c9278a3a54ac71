// 替身：接入发票云的业务系统的回调接口，记下收到的每个回调 {path, body}。
// /callback/eas/... EAS 推单，返回 {errCode, code, description, data:[{billNo, success}]}；
// /callback/fi/token 应收系统获取令牌 {status, data:{access_token}}，/callback/fi/issue?access_token= 应收单据通知 {success}；
// 其他 /callback/... 为业务系统回调地址，返回 {code, message}。
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

final class CallbackService {

    final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = new CopyOnWriteArraySet<>();

    JSONObject handle(String path, String query, JSONObject body) {
        JSONObject response = new JSONObject();
        if (path.startsWith("/callback/fi/token")) {
            if (body.getString("appId") == null || body.getString("appId").isEmpty()) {
                response.put("status", false);
                response.put("message", "appId不能为空");
            } else {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                response.put("status", true);
                response.put("data", new JSONObject().fluentPut("access_token", token));
            }
            return response;
        }
        if (path.startsWith("/callback/fi/")) {
            String token = query == null ? null : query.replaceFirst(".*access_token=", "");
            if (!tokens.contains(token)) {
                response.put("success", false);
                response.put("message", "access_token无效");
                return response;
            }
        }
        JSONObject callback = new JSONObject();
        callback.put("path", path);
        callback.put("body", body);
        received.add(callback);
        if (path.startsWith("/callback/fi/")) {
            response.put("success", true);
        } else if (path.startsWith("/callback/eas/")) {
            response.put("errCode", "0000");
            response.put("code", "0000");
            response.put("description", "成功");
            JSONArray results = new JSONArray();
            for (Object billNo : billNos(body.get("data"))) {
                results.add(new JSONObject().fluentPut("billNo", billNo).fluentPut("success", true));
            }
            response.put("data", results);
        } else {
            response.put("code", "0000");
            response.put("message", "成功");
        }
        return response;
    }

    /**
     * 推送数据中的单据编号（billNo 列表或 billno）
     */
    private static JSONArray billNos(Object data) {
        JSONObject json = data instanceof String ? JSON.parseObject((String) data) : (JSONObject) data;
        JSONArray billNos = new JSONArray();
        if (json == null) {
            return billNos;
        }
        Object billNo = json.containsKey("billNo") ? json.get("billNo") : json.get("billno");
        if (billNo instanceof JSONArray) {
            billNos.addAll((JSONArray) billNo);
        } else if (billNo != null) {
            billNos.add(billNo);
        }
        return billNos;
    }
}
