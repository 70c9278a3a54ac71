/*
 * Asks the platform for an invoice number for a tax number and issue time through
 * LqptService.request, and returns that number or null.
 */
package kd.imc.bdm.lqpt.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.lqpt.model.response.LqptResponse;

/**
 * 乐企发票号码申请
 */
public class InvoiceNoService {

    private static final Log log = LogFactory.getLog(InvoiceNoService.class);

    /**
     * 向乐企平台申请数电发票号码，申请失败返回 null
     */
    public String getInvoiceNo(String taxNo, Date issueTime) {
        JSONObject request = new JSONObject();
        request.put("nsrsbh", taxNo);
        request.put("kprq", DateUtils.format(issueTime, "yyyy-MM-dd HH:mm:ss"));
        LqptResponse response = LqptService.request("/invoiceno/apply", request, JSONObject.class);
        // On failure the platform description is logged and null is returned, so callers must
        // check for null before using the number.
        if (!response.success()) {
            log.error(String.format("税号%s申请发票号码失败：%s", taxNo, response.getDescription()));
            return null;
        }
        // The data was converted with JSONObject.class, which is why this cast holds; the number
        // is read from its fphm key.
        return ((JSONObject) response.getData()).getString("fphm");
    }
}
