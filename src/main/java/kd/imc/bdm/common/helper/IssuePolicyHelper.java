/*
 * Tracks the issuing amount each invoice uses, in log rows keyed by serial number. makeIssuePolicy
 * writes an underway row before issuing, and updateLogIssueSuccess marks the same rows successful
 * with the invoice code and number. deleteUseAmountLog removes them, and all three find rows
 * through getFilter on orderno.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.util.DynamicObjectUtil;

/**
 * 开票策略：按流水号记录每张发票占用的开票额度（bdm_use_amount_log）
 */
public class IssuePolicyHelper {

    private static final String USE_AMOUNT_LOG = "bdm_use_amount_log";

    /** 开票前记录本次开票占用的额度，重复开票时替换原记录 */
    public static void makeIssuePolicy(DynamicObject invoice) {
        // Removing earlier rows first keeps one row per serial number when an invoice is issued
        // again.
        deleteUseAmountLog(invoice);
        DynamicObject useLog = BusinessDataServiceHelper.newDynamicObject(USE_AMOUNT_LOG);
        useLog.set("orderno", invoice.getString("orderno"));
        useLog.set("org", DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")));
        useLog.set("salertaxno", invoice.getString("salertaxno"));
        useLog.set("invoicetype", invoice.getString("invoicetype"));
        useLog.set("invoiceamount", invoice.getBigDecimal("invoiceamount"));
        useLog.set("totalamount", invoice.getBigDecimal("totalamount"));
        useLog.set("issuestatus", IssueStatusEnum.underway.getCode());
        SaveServiceHelper.save(new DynamicObject[]{useLog});
    }

    /** 开票成功后更新额度记录 */
    public static void updateLogIssueSuccess(DynamicObject invoice) {
        // Only the three changed fields are loaded, and update writes them to every row for the
        // serial number; no rows means an empty update.
        DynamicObject[] useLogs = BusinessDataServiceHelper.load(USE_AMOUNT_LOG, "issuestatus,invoicecode,invoiceno",
                getFilter(invoice).toArray());
        for (DynamicObject useLog : useLogs) {
            useLog.set("issuestatus", IssueStatusEnum.ok.getCode());
            useLog.set("invoicecode", invoice.getString("invoicecode"));
            useLog.set("invoiceno", invoice.getString("invoiceno"));
        }
        SaveServiceHelper.update(useLogs);
    }

    /** 作废发票时释放其占用的额度 */
    public static void deleteUseAmountLog(DynamicObject invoice) {
        DeleteServiceHelper.delete(USE_AMOUNT_LOG, getFilter(invoice).toArray());
    }

    private static QFilter getFilter(DynamicObject invoice) {
        // Matching is by serial number only, so invoices sharing an orderno share their log rows.
        return new QFilter("orderno", "=", invoice.getString("orderno"));
    }
}
