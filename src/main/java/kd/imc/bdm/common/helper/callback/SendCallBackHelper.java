/*
 * Builds one pending row in invsm_callback_log for an invoice and saves it at once. The row copies
 * the invoice's org, system source, order number, invoice code and invoice number.
 */
package kd.imc.bdm.common.helper.callback;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;

/**
 * 回调日志的创建
 */
public class SendCallBackHelper {

    /**
     * 创建待回调的日志：业务主键为关联单据（relation.sbillid），无关联单据时为发票主键
     *
     * @param callbackType 回调类型（CallBackLogTypeEnum），正常回调为空
     */
    public static void addBillCallBackLog(DynamicObject invoice, String businessType, String callbackUrl, String callbackType,
                                          DynamicObject relation) {
        DynamicObject callbackLog = BusinessDataServiceHelper.newDynamicObject("invsm_callback_log");
        // With a relation, the key is the linked bill's sbillid, so callbacks for bill-based
        // sources point at the application bill. Without one, the invoice's primary key is used.
        callbackLog.set("business_fid", relation == null ? invoice.getPkValue() : relation.getLong("sbillid"));
        callbackLog.set("business_type", businessType);
        callbackLog.set("callbacktype", callbackType);
        callbackLog.set("url", callbackUrl);
        // orgid is converted to a long by DynamicObjectUtil before it is stored.
        callbackLog.set("org", DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")));
        callbackLog.set("systemsource", invoice.getString("systemsource"));
        callbackLog.set("orderno", invoice.getString("orderno"));
        callbackLog.set("invoicecode", invoice.getString("invoicecode"));
        callbackLog.set("invoiceno", invoice.getString("invoiceno"));
        // A new log starts with status "0", zero sends and the current time as createtime.
        callbackLog.set("status", "0");
        callbackLog.set("sendcount", 0);
        callbackLog.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{callbackLog});
    }
}
