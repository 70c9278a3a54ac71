/*
 * Sends one invoice, with its item lines, to the tax platform and, for invoices issued by this
 * system, records whether the push succeeded. The invoice entity is flattened to JSON, posted
 * under the ImcPushInvoiceToIsmc service name, and the response code decides success. Failures are
 * logged and never thrown, so a caller's issuing flow carries on. Only when isIssue is true is the
 * result written back to the sim_vatinvoice record.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.RequestUtils;
import kd.imc.bdm.common.util.UUID;

/**
 * 推送发票（含明细）到税控平台 ISMC，供平台生成版式文件、同步发票状态
 */
public class ImcPushInvoiceToIsmcService {

    private static final Log log = LogFactory.getLog(ImcPushInvoiceToIsmcService.class);

    /**
     * @param isIssue true 本系统开具的发票，推送结果记入 uploadismcstatus（1 已推送，0 未推送）；false 外部入库的发票，只推送
     */
    public static void componentInvoicePushToISMCRequest(DynamicObject invoice, boolean isIssue) {
        JSONObject data = new JSONObject();
        // Copies the invoice header and its entry rows into one JSON object, which is the request
        // body.
        DynamicObjectUtil.dynamicObject2JsonContainItems(invoice, data);
        boolean success;
        try {
            // Each call gets a fresh UUID as its request id, so retries are separate requests.
            MsgResponse response = RequestUtils.doRequest(UUID.next(), "ImcPushInvoiceToIsmc", data);
            // Success means the error code equals the SUCCESS code exactly. A null code or any
            // other code counts as failure.
            success = ErrorType.SUCCESS.getCode().equals(response.getErrorCode());
            if (!success) {
                log.error(String.format("发票流水号%1$s推送税控平台失败：%2$s", invoice.getString("orderno"), response.getErrorMsg()));
            }
        } catch (Exception e) {
            log.error(String.format("发票流水号%s推送税控平台失败", invoice.getString("orderno")), e);
            success = false;
        }
        if (isIssue) {
            // Also sets the status on the caller's invoice object, so the caller sees the same
            // value that is saved.
            invoice.set("uploadismcstatus", success ? "1" : "0");
            // A fresh sim_vatinvoice object carrying only the primary key and the status is
            // updated, rather than saving the whole passed-in invoice.
            DynamicObject updateInvoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
            updateInvoice.set("id", invoice.getPkValue());
            updateInvoice.set("uploadismcstatus", invoice.getString("uploadismcstatus"));
            SaveServiceHelper.update(updateInvoice);
        }
    }
}
