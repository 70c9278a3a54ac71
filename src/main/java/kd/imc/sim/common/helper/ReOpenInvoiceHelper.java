/*
 * Resubmits waiting invoices for issuing after an invoice linked to an original bill has been
 * handled. For a voided invoice it first finds the bill that produced it and caches that lookup in
 * the caller's map. It then checks the bill's status and source type and finds the bill's reopen
 * bills. It marks the waiting invoices of the first reopen bill and publishes their order numbers
 * to a queue, grouped by seller tax number and device. Every error is logged and swallowed, so
 * callers never see an exception.
 */
package kd.imc.sim.common.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.BillStatusEnum;
import kd.imc.bdm.common.helper.RelationHelper;
import kd.imc.bdm.common.util.MqPublishUtils;

/**
 * 重开发票：将重开单据关联的待开发票重新提交开票队列
 */
public class ReOpenInvoiceHelper {

    private static final Log LOGGER = LogFactory.getLog(ReOpenInvoiceHelper.class);

    /**
     * 触发重开发票：
     * 作废发票通过发票代码号码查找原始单据，查询结果缓存在 invalidBillMap 中；
     * 原始单据状态为无需审批时，将重开单据关联的待开发票重新提交开票。
     *
     * @param originalBill   原始单据
     * @param invoice        发票
     * @param invalidBillMap 作废发票对应原始单据的缓存
     */
    public static void issueReOpenInvoice(DynamicObject originalBill, DynamicObject invoice, HashMap<String, DynamicObject> invalidBillMap) {
        try {
            //已开具

            String invoiceStatus = invoice.getString("invoicestatus");
            // An invoice with status 3 needs no reopening, so nothing happens.
            if ("3".equals(invoiceStatus)) {
                return;
            }
            //已作废
            if ("6".equals(invoiceStatus)) {
                // The map holds at most one entry, under "INVALID_BILL", whatever the invoice's
                // code and number, so every call sharing the map reuses the first lookup;
                // containsKey tells a cached miss (a null value) apart from a lookup not yet done.
                if(invalidBillMap.containsKey("INVALID_BILL")){
                    DynamicObject bill = invalidBillMap.get("INVALID_BILL");
                    if(null == bill){
                        return;
                    }
                    originalBill = bill;
                }else{
                    String invoiceCode = invoice.getString("invoicecode");
                    String invoiceNo = invoice.getString("invoiceno");
                    // Only original bills whose billsourcetype is C are matched against the voided
                    // invoice's code and number.
                    QFilter filters = new QFilter("invoicecode", "=", invoiceCode).and(new QFilter("invoiceno", "=", invoiceNo))
                            .and("billsourcetype", "=", "C");
                    DynamicObject[] originalBills = BusinessDataServiceHelper.load("sim_original_bill",
                            String.join(",", "billstatus",
                                    "billsourcetype",
                                    "billproperties"),
                            filters.toArray());
                    if(originalBills.length == 0){
                        // A null is cached so that later calls with this map skip the query and
                        // return at once.
                        invalidBillMap.put("INVALID_BILL",null);
                        return;
                    }
                    originalBill = originalBills[0];
                    invalidBillMap.put("INVALID_BILL",originalBill);
                }
            }
            // For any status other than 6, the caller's originalBill is used as given.
            String billState = originalBill.getString("billstatus");
            if (!BillStatusEnum.NO_APPROVAL_REQUIRED.getCode().equals(billState)) {
                return;
            }
            String billSourceType = originalBill.getString("billsourcetype");
            if ("B".equals(billSourceType)||"C".equals(billSourceType)) {
                //查询重开单据 授权引用已开具字段的值，为是时
                DynamicObject[] reOpenBills = RelationHelper.queryReopenBills(originalBill);
                if (reOpenBills.length > 0) {
                    //更新待开发票的开票状态后提交开票队列
                    DynamicObject[] invoices = RelationHelper.queryRelateWaitInvoice(reOpenBills[0]);
                    if (invoices.length > 0) {
                        for (DynamicObject dynamicObject : invoices) {
                            // Each waiting invoice gets issuebillstatus D and is saved before
                            // publishing, so the queued orders already carry that status.
                            dynamicObject.set("issuebillstatus", "D");
                        }
                        SaveServiceHelper.update(invoices);
                        submitInvoice2MQ(invoices);
                    }
                }
            }
        } catch (Exception e) {
            // The error is logged with the invoice's code and number and is not rethrown.
            LOGGER.error(String.format("issueReOpenInvoiceError,invoiceCode:%s,invoiceNo:%s",
                    invoice.getString("invoicecode"),
                    invoice.getString("invoiceno")), e);
        }
    }

    private static void submitInvoice2MQ(DynamicObject[] vatInvoiceList) {
        // The grouping key joins seller tax number and device number with "_". For example, two
        // invoices for T1 and D1 and one for T2 and D1 give keys T1_D1 and T2_D1, so two messages
        // are published.
        Map<String, List<DynamicObject>> batchDynamicObjectMap = Stream.of(vatInvoiceList)
                .collect(Collectors.groupingBy(k -> getIssueInvoiceLockKey(k.getString("salertaxno"),
                        k.getString("jqbh"))));
        LOGGER.info("submitInvoice2MQ_length" + vatInvoiceList.length);
        // Each group publishes one message to imc.sim.sim_queue that holds the list of its order
        // numbers.
        batchDynamicObjectMap.forEach((lockKey, list) -> MqPublishUtils.publish("imc", "imc.sim.sim_queue",
                list.stream().map(obj ->obj.getString("orderno")).collect(Collectors.toList())));
    }

    private static String getIssueInvoiceLockKey(String saleTaxNo, String devno) {
        // A null part appears as the text "null" in the key, because plain string concatenation is
        // used.
        return saleTaxNo + "_" + devno;
    }

}
