// 替身：发票云消息服务（imac）。请求 MsgRequest {msgType, identifytype, reqData}，返回 MsgResponse {errorCode, errorMsg, respData}。
// msgType：decryptBillParam 解析扫码参数（返回单据参数），sendMultiMsg 向购方发送短信、邮件（记下所发内容）。
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class MessageService {

    /** 扫码请求中由调用方附加的参数 */
    private static final String[] CALLER_PARAMS = {"billSource", "userId", "$taroTimestamp", "accountId", "tenantId"};

    final List<JSONObject> sent = new CopyOnWriteArrayList<>();

    JSONObject handle(JSONObject request) {
        JSONObject response = new JSONObject();
        JSONObject reqData = request.getJSONObject("reqData");
        String msgType = request.getString("msgType");
        String error = null;
        if ("decryptBillParam".equals(msgType)) {
            JSONObject bill = reqData.clone();
            for (String param : CALLER_PARAMS) {
                bill.remove(param);
            }
            if (bill.isEmpty()) {
                error = "扫码内容为空";
            } else {
                bill.put("billSource", reqData.getString("billSource"));
                response.put("respData", bill.toJSONString());
            }
        } else if ("sendMultiMsg".equals(msgType)) {
            String phone = reqData.getString("phone");
            String email = reqData.getString("email");
            if (isBlank(phone) && isBlank(email)) {
                error = "手机号和邮箱不能都为空";
            } else if (!isBlank(email) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                error = String.format("邮箱[%s]格式不正确", email);
            } else {
                sent.add(reqData);
            }
        } else {
            error = String.format("不支持的消息类型[%s]", msgType);
        }
        response.put("errorCode", error == null ? "0000" : "9999");
        response.put("errorMsg", error == null ? "成功" : error);
        return response;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
