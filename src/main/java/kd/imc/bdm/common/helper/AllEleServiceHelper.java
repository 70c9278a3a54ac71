/*
 * Sends tax-number-scoped requests to the remote e-invoice service and turns its JSON replies into
 * typed results. doPost and doPostList first pass the request through setChannelType, which may
 * mark it for channel 2. Both then use post, which wraps the payload with the tax number, appends
 * the request path to the configured base URL, logs the raw reply and parses it. The two differ
 * only in binding data as one object, or as a list plus a total count. The paper-invoice abolish
 * call builds its payload by hand and skips the channel step.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.dto.allele.AllEleRequestDTO;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;
import kd.imc.bdm.common.dto.allele.AllEleResponseListDTO;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * 数电（电子税局/RPA）服务：请求报文 {taxNo, data}，POST 到 配置 bdm_remote_service/allele_url + 接口路径，
 * 返回报文 {success, errcode, description, data, totalElement}
 */
public class AllEleServiceHelper {

    private static final Log log = LogFactory.getLog(AllEleServiceHelper.class);

    /** 数电纸票作废接口路径 */
    private static final String PAPER_INVOICE_ABOLISH_PATH = "/invoice/paperAbolish";

    /**
     * A missing success flag reads as false, and a reply without a data object leaves the response
     * data unset rather than failing.
     */
    public static <T> AllEleResponseDTO<T> doPost(String taxNo, AllEleRequestDTO request, Class<T> clazz) {
        JSONObject json = post(taxNo, request.getRequest_path(), setChannelType(taxNo, request));
        AllEleResponseDTO<T> response = new AllEleResponseDTO<>();
        response.setSuccess(json.getBooleanValue("success"));
        response.setErrcode(json.getString("errcode"));
        response.setDescription(json.getString("description"));
        JSONObject data = json.getJSONObject("data");
        if (data != null) {
            response.setData(data.toJavaObject(clazz));
        }
        return response;
    }

    /**
     * Same flow as doPost; totalElement reads as 0 when absent, and data is bound as a list of
     * clazz.
     */
    public static <T> AllEleResponseListDTO<T> doPostList(String taxNo, AllEleRequestDTO request, Class<T> clazz) {
        JSONObject json = post(taxNo, request.getRequest_path(), setChannelType(taxNo, request));
        AllEleResponseListDTO<T> response = new AllEleResponseListDTO<>();
        response.setSuccess(json.getBooleanValue("success"));
        response.setErrcode(json.getString("errcode"));
        response.setDescription(json.getString("description"));
        response.setTotalElement(json.getIntValue("totalElement"));
        JSONArray data = json.getJSONArray("data");
        if (data != null) {
            response.setData(data.toJavaList(clazz));
        }
        return response;
    }

    /**
     * 数电纸票作废
     */
    public static MsgResponse elePaperInvoiceAbolish(DynamicObject invoice, String abolishReason) {
        // Payload fields come straight from the invoice; the seller tax number scopes the call.
        JSONObject request = new JSONObject();
        request.put("serialNo", invoice.getString("orderno"));
        request.put("invoiceCode", invoice.getString("invoicecode"));
        request.put("invoiceNo", invoice.getString("invoiceno"));
        request.put("invoiceType", invoice.getString("invoicetype"));
        request.put("abolishReason", abolishReason);
        JSONObject json = post(invoice.getString("salertaxno"), PAPER_INVOICE_ABOLISH_PATH, request);
        if (json.getBooleanValue("success")) {
            MsgResponse response = new MsgResponse();
            response.setErrorCode(ErrorType.SUCCESS.getCode());
            response.setErrorMsg(json.getString("description"));
            return response;
        }
        // A failed reply keeps the service's own errcode and description, so callers see the
        // remote reason.
        return MsgResponse.valueOfError(json.getString("errcode"), json.getString("description"));
    }

    /**
     * 乐企联用的税号走乐企联用通道（channelType 2）
     */
    private static AllEleRequestDTO setChannelType(String taxNo, AllEleRequestDTO request) {
        // Only a tax number that has a type 13 or 14 device and no type 13 device qualifies, so in
        // effect a type 14 holder. The passed DTO is changed in place and returned.
        if (EnterpriseHelper.isLqptChannel(taxNo) && !EnterpriseHelper.isDirectLqptChannel(taxNo)) {
            request.setChannelType("2");
        }
        return request;
    }

    private static JSONObject post(String taxNo, String path, Object data) {
        JSONObject request = new JSONObject();
        request.put("taxNo", taxNo);
        request.put("data", data);
        // The path is appended with no separator added, e.g. the configured base followed directly
        // by /invoice/paperAbolish.
        String url = ImcConfigUtil.getValue("bdm_remote_service", "allele_url") + path;
        String response = HttpUtil.doPostJson(url, null, null, JSON.toJSONString(request));
        if (log.isInfoEnabled()) {
            log.info(String.format("数电服务[%s]税号[%s]返回：%s", path, taxNo, response));
        }
        return JSON.parseObject(response);
    }
}
