/*
 * Sends an invoice or vehicle record back to the business system named by its source code and
 * records each attempt in the callback log. The record is first converted to JSON together with
 * its entry rows. sendCallback picks exactly one delivery route per call, following a fixed order
 * of precedence. saveLog finds or creates one log row per order number, business type and target,
 * so repeated sends update that row and raise its send count. Separate predicates decide whether a
 * callback is needed, whether it fires on issue, whether all invoices of an application are
 * issued, and whether a failure message triggers automatic reissue.
 */
package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.systemsetting.CallBackTypeEnum;
import kd.imc.bdm.common.dto.CallBackProcessVo;
import kd.imc.bdm.common.dto.CallbackRequestVo;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.helper.EasBusinessHelper;
import kd.imc.bdm.common.helper.FiInvoiceCallbackHelper;
import kd.imc.bdm.common.helper.callback.CallBackLogHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 开票结果回调业务系统。回调报文 CallbackRequestVo{interfaceCode 业务类型, data 发票 JSON}，
 * 业务系统返回 {code:"0000"} 或 {errorCode:"0"} 为成功。推送方式按来源系统（systemsource）：
 * 配置了 EAS 回调（invsm_callback_config.url）时按 EAS 报文推送；应收（AR）通知应收系统；
 * 其他取业务系统 bdm_business_system（number 编码，callback_url 回调地址，多个以 ; 分隔，非 http 地址为逗号分隔的微服务参数）。
 * 每次回调记录到回调日志 invsm_callback_log（status 0 待回调、1 成功、2 失败）
 */
public class CallbackHelperUtil {

    private static final Log log = LogFactory.getLog(CallbackHelperUtil.class);

    /** 应收系统的来源系统编码 */
    private static final String AR_SYSTEM = "AR";

    public static boolean isNeedCallBack(DynamicObject invoice) {
        // A callback is needed only when the invoice has a non-blank systemsource; no routing
        // configuration is checked here.
        return StringUtils.isNotBlank(invoice.getString("systemsource"));
    }

    /**
     * 开票成功即回调；配置为生成版式文件后回调时，电子发票待版式文件生成后再回调
     */
    public static boolean isIssuedCallBack(DynamicObject invoice, String systemSourceCallbackType) {
        // Returns false only when the callback type is AFTER_PDF and the invoice type is
        // electronic; every other combination, including a null callback type, calls back on
        // issue.
        return !CallBackTypeEnum.AFTER_PDF.getCode().equals(systemSourceCallbackType)
                || !InvoiceUtils.isEtcInvoice(invoice.getString("invoicetype"));
    }

    public static boolean isFromArIssueBill(String systemSource) {
        return AR_SYSTEM.equals(systemSource);
    }

    /**
     * 发票关联的开票申请单下的发票是否都已开具
     */
    public static boolean isAllInv(DynamicObject invoice) {
        // Finds the application bills linked to this invoice; an invoice with no linked bill
        // counts as fully issued.
        List<Object> billIds = queryRelation("sbillid", new QFilter("tbillid", "=", invoice.getPkValue()));
        if (billIds.isEmpty()) {
            return true;
        }
        // Collects every invoice linked to those bills, this one included, and the result is true
        // only when none of them has an issue status other than ok.
        List<Object> invoiceIds = queryRelation("tbillid", new QFilter("sbillid", "in", billIds)
                .and("ttable", "=", "sim_vatinvoice"));
        return !QueryServiceHelper.exists("sim_vatinvoice", new QFilter("id", "in", invoiceIds)
                .and("issuestatus", "!=", IssueStatusEnum.ok.getCode()).toArray());
    }

    /**
     * 开票失败信息含组织配置（bdm_config sim_error_auto_issue/组织id，逗号分隔的关键字）之一时自动重开
     */
    public static boolean isAutoIssue(long orgId, String orderNo, String errorMsg) {
        // A blank configuration or blank error message never triggers a reissue, because
        // containsKeyword returns false for either.
        boolean autoIssue = containsKeyword(ImcConfigUtil.getValue("sim_error_auto_issue", String.valueOf(orgId)), errorMsg);
        if (autoIssue) {
            log.info(String.format("流水号%s开票失败[%s]，按组织配置自动重开", orderNo, errorMsg));
        }
        return autoIssue;
    }

    /**
     * 开票失败信息含全部组织的配置（bdm_config sim_error_auto_issue/all_org）关键字之一时自动重开
     */
    public static boolean isAllOrgAutoIssue(DynamicObject invoice, String errorMsg) {
        boolean autoIssue = containsKeyword(ImcConfigUtil.getValue("sim_error_auto_issue", "all_org"), errorMsg);
        if (autoIssue) {
            log.info(String.format("流水号%s开票失败[%s]，按全部组织配置自动重开", invoice.getString("orderno"), errorMsg));
        }
        return autoIssue;
    }

    public static DynamicObject getBusinessSystemByCode(String code) {
        return BusinessDataServiceHelper.loadSingle("bdm_business_system", "number,name,callback_url",
                new QFilter("number", "=", code).toArray());
    }

    /**
     * 业务系统的回调地址，未配置时为 null
     */
    public static List<String> getCallBackUrlList(String systemSource) {
        DynamicObject system = getBusinessSystemByCode(systemSource);
        if (system == null || StringUtils.isBlank(system.getString("callback_url"))) {
            // Null, not an empty list, signals that no address is configured; sendCallback then
            // stops without writing a log.
            return null;
        }
        // Splits on semicolons into a modifiable list, so "A;B" gives two targets, each posted and
        // logged separately.
        return new ArrayList<>(Arrays.asList(system.getString("callback_url").split(";")));
    }

    public static void checkInvsmCallBackConfig(DynamicObject callBackConfig) {
        // Thrown before anything is posted, so a config row with a blank url stops the callback
        // and no log is written.
        if (StringUtils.isBlank(callBackConfig.getString("url"))) {
            throw new KDBizException(String.format(ResManager.loadKDString("业务系统%s未配置EAS回调地址", "CallbackHelperUtil_0", "imc-bdm-common"),
                    callBackConfig.getString("business_system_code")));
        }
    }

    public static String postEas(DynamicObject callBackConfig, String requestData, String systemSource) {
        log.info(String.format("来源系统%s EAS推送：%s", systemSource, requestData));
        // The response text is returned unparsed; sendCallback reads its errCode to decide
        // success.
        return HttpUtil.doPostJson(callBackConfig.getString("url"), null, null, requestData);
    }

    public static void sendCallbackMessage(DynamicObject invoice, String systemSource, String businessType) {
        sendCallback(invoice, systemSource, businessType, null, invoiceJson(invoice));
    }

    /**
     * 开具异常回调（配置 sim_error_callback/open 为 0 时不回调）
     */
    public static void sendErrorCallbackMessage(String errorMsg, DynamicObject invoice, String businessType) {
        // Only the exact value "0" disables error callbacks; an unset value still sends them.
        if ("0".equals(ImcConfigUtil.getValue(CacheKeyEnum.SIM_ERROR_CALLBACK))) {
            return;
        }
        JSONObject data = invoiceJson(invoice);
        data.put("errorMsg", errorMsg);
        // The system source comes from the invoice itself here, and the log rows are tagged with
        // the invoiceError callback type.
        sendCallback(invoice, invoice.getString("systemsource"), businessType, CallBackLogTypeEnum.invoiceError.getValue(), data);
    }

    public static void sendVehicleCallbackMessage(DynamicObject vehicle, String systemSource, String businessType) {
        sendVehicleCallbackMessage(vehicle, systemSource, businessType, null);
    }

    public static void sendVehicleCallbackMessage(DynamicObject vehicle, String systemSource, String businessType, String callbackType) {
        JSONObject data = invoiceJson(vehicle);
        // A non-null callbackType marks a failure report, so the vehicle's result text is added as
        // errorMsg.
        if (callbackType != null) {
            data.put("errorMsg", vehicle.getString("result"));
        }
        sendCallback(vehicle, systemSource, businessType, callbackType, data);
    }

    private static void sendCallback(DynamicObject invoice, String systemSource, String businessType, String callbackType, JSONObject data) {
        // Without a source system nothing is sent and no log is written.
        if (StringUtils.isBlank(systemSource)) {
            return;
        }
        CallbackRequestVo request = new CallbackRequestVo();
        request.setInterfaceCode(businessType);
        request.setData(data.toJSONString());
        // An EAS config row for the source takes precedence even over the AR source; the
        // business-system URL list is used only when neither applies.
        DynamicObject easConfig = BusinessDataServiceHelper.loadSingle("invsm_callback_config", "business_system_code,url",
                new QFilter("business_system_code", "=", systemSource).toArray());
        if (easConfig != null) {
            checkInvsmCallBackConfig(easConfig);
            String easRequest = EasBusinessHelper.getEasRequestData(request.getData(), businessType);
            String result = postEas(easConfig, easRequest, systemSource);
            // Success requires the EAS errCode to equal ApiErrCodeEnum.OK; the log target is
            // recorded as a fixed label in place of a URL.
            boolean success = ApiErrCodeEnum.OK.getCode().equals(JSON.parseObject(result).getString("errCode"));
            saveLog(invoice, systemSource, businessType, callbackType, "EAS推单", easRequest, result, success);
        } else if (isFromArIssueBill(systemSource)) {
            String result = noticeAr(invoice, request);
            // A null result, from a missing AR config or a failed token fetch, is logged as a
            // failure.
            saveLog(invoice, systemSource, businessType, callbackType, "应收开票单", JSON.toJSONString(request), result,
                    result != null && JSON.parseObject(result).getBooleanValue("success"));
        } else {
            List<String> urls = getCallBackUrlList(systemSource);
            if (urls == null) {
                log.info(String.format("来源系统%s未配置回调地址", systemSource));
                return;
            }
            // Each URL is posted independently; an exception for one is caught and logged with its
            // message as the response, and the remaining URLs are still sent.
            for (String url : urls) {
                String result;
                boolean success;
                try {
                    result = post(url, request);
                    JSONObject json = JSON.parseObject(result);
                    success = ApiErrCodeEnum.OK.getCode().equals(json.getString("code")) || "0".equals(json.getString("errorCode"));
                } catch (Exception e) {
                    log.error(String.format("回调业务系统失败：%s", url), e);
                    result = e.getMessage();
                    success = false;
                }
                saveLog(invoice, systemSource, businessType, callbackType, url, JSON.toJSONString(request), result, success);
            }
        }
    }

    private static String post(String url, CallbackRequestVo request) {
        // Anything not starting with http: or https: is treated as a comma-separated service
        // address; a value such as a,b,c,d passes a, b, c and d as the first four arguments of
        // invokeService, with the request map as the single parameter, and fewer than four parts
        // throws ArrayIndexOutOfBoundsException.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return HttpUtil.doPostJson(url, null, null, JSON.toJSONString(request));
        }
        String[] configs = url.split(",");
        Map<String, Object> requestMap = new HashMap<>(4);
        requestMap.put("interfaceCode", request.getInterfaceCode());
        requestMap.put("data", request.getData());
        Object result = DispatchServiceHelper.invokeService(configs[0], configs[1], configs[2], configs[3], new Object[]{requestMap});
        // A non-string service result is serialized to JSON so the caller can parse it the same
        // way as an HTTP response.
        return result instanceof String ? (String) result : SerializationUtils.toJsonString(result);
    }

    /**
     * 通知应收系统：应收服务存在时调用服务，否则按应收回调配置推送（返回 {success}）
     */
    private static String noticeAr(DynamicObject invoice, CallbackRequestVo request) {
        // When the receivables business service exists, it receives a one-element JSON array of
        // requests and its string result is returned directly.
        if (FiInvoiceCallbackHelper.arBizServiceExist()) {
            return (String) DispatchServiceHelper.invokeBizService("fi", "ar", "IssueInvoiceService", "issueInvoice",
                    new Object[]{JSON.toJSONString(Collections.singletonList(request))});
        }
        // The fallback config is looked up by the seller tax number; without one the call returns
        // null, which saveLog records as a failure.
        DynamicObject config = FiInvoiceCallbackHelper.getFiCallbackConfig(invoice.getString("salertaxno"));
        if (config == null) {
            log.info("未配置应收业务系统回调地址");
            return null;
        }
        Map<String, Object> token = FiInvoiceCallbackHelper.getAccessToken(config);
        // A msg entry in the token map signals a failed token fetch, and null is returned without
        // posting.
        if (token.get("msg") != null) {
            return null;
        }
        JSONObject body = new JSONObject();
        body.put("datas", Collections.singletonList(request));
        // The token travels as an access_token query parameter, and the body wraps the single
        // request under datas.
        return HttpUtil.doPostJson(config.getString("issue") + "?access_token=" + token.get("accessToken"), null, null, body.toJSONString());
    }

    private static void saveLog(DynamicObject invoice, String systemSource, String businessType, String callbackType, String url,
                                String request, String response, boolean success) {
        // The target string is part of the key, so EAS, AR and each URL keep separate log rows for
        // the same order and business type.
        QFilter filter = new QFilter("orderno", "=", invoice.getString("orderno")).and("business_type", "=", businessType)
                .and("url", "=", url);
        DynamicObject callbackLog = BusinessDataServiceHelper.loadSingle("invsm_callback_log", filter.toArray());
        if (callbackLog == null) {
            // The helper adds the row from the invoice data; it is read back with the same filter
            // so the updates below are made on the stored row.
            CallBackLogHelper.addCallbackLog(new CallBackProcessVo(invoice, systemSource, businessType, url));
            callbackLog = BusinessDataServiceHelper.loadSingle("invsm_callback_log", filter.toArray());
        }
        callbackLog.set("callbacktype", callbackType);
        callbackLog.set("request", request);
        callbackLog.set("response", response);
        callbackLog.set("status", success ? "1" : "2");
        // sendcount counts attempts for this key; a third callback to the same URL leaves it at 3.
        callbackLog.set("sendcount", callbackLog.getInt("sendcount") + 1);
        callbackLog.set("modifytime", new Date());
        SaveServiceHelper.update(callbackLog);
    }

    private static JSONObject invoiceJson(DynamicObject invoice) {
        JSONObject json = new JSONObject();
        DynamicObjectUtil.dynamicObject2JsonContainItems(invoice, json);
        return json;
    }

    private static List<Object> queryRelation(String field, QFilter filter) {
        List<Object> values = new ArrayList<>();
        // Relation rows flagged isdelete Y are excluded from both lookups in isAllInv.
        QueryServiceHelper.query("sim_bill_inv_relation", field, filter.and("isdelete", "!=", "Y").toArray())
                .forEach(row -> values.add(row.get(field)));
        return values;
    }

    private static boolean containsKeyword(String keywords, String errorMsg) {
        if (StringUtils.isBlank(keywords) || StringUtils.isBlank(errorMsg)) {
            return false;
        }
        // Keywords are comma-separated, blanks are ignored, and each is matched as a substring;
        // keywords "timeout,,busy" with the message "server busy" yield true.
        return Arrays.stream(keywords.split(",")).anyMatch(keyword -> StringUtils.isNotBlank(keyword) && errorMsg.contains(keyword));
    }
}
