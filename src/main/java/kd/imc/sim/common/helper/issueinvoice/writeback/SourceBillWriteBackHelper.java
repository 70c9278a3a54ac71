/*
 * Adds an issued invoice to the invoice entry of the upstream documents that generated the given
 * original bills. The invoice's systemsource selects, through WRITEBACK_MAP, the upstream entity
 * name and the name of its invoice entry collection; unmapped sources do nothing. The BOTP tracker
 * supplies the upstream ids for the original bills. Each upstream document gains one entry with
 * the invoice's code, number, issue time and amounts, unless an entry with the same code and
 * number already exists. All loaded upstream documents are then saved together.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 源单据回写信息（仅票据信息）
 *
 */
public class SourceBillWriteBackHelper {

    private static final String BGD_COLLECT = "BGD_COLLECT";
    private static final String SIM_DECLARATION_BILL = "sim_declaration_bill";
    private static final String BILL_CENTER = "BILL_CENTER";
    private static final String SIM_ISOMERISM_BILL_DATA = "sim_isomerism_bill_data";
    /**
     * Maps a systemsource value to a pair of upstream entity name and entry collection name. Both
     * mapped entities use an entry named "invoice".
     */
    private static final Map<String, Pair<String, String>> WRITEBACK_MAP = new ImmutableMap.Builder<String, Pair<String, String>>()
            .put(BGD_COLLECT, Pair.of(SIM_DECLARATION_BILL, "invoice"))
            .put(BILL_CENTER, Pair.of(SIM_ISOMERISM_BILL_DATA, "invoice"))
            .build();

    public static void writeBack(DynamicObject[] bills, DynamicObject invoice) {
        Pair<String, String> table = WRITEBACK_MAP.get(invoice.getString("systemsource"));
        if (table == null) {
            return;
        }
        // findSourceBills returns upstream ids grouped by entity name, and only the group for the
        // mapped entity is used.
        Map<String, HashSet<Long>> sourceBills = BFTrackerServiceHelper.findSourceBills("sim_original_bill", Arrays.stream(bills).map(bill -> bill.getLong("id")).toArray(Long[]::new));
        HashSet<Long> sourceBillids = sourceBills.get(table.getKey());
        if (CollectionUtils.isEmpty(sourceBillids)) {
            return;
        }
        DynamicObject[] sourceBillArr = BusinessDataServiceHelper.load(sourceBillids.toArray(), EntityMetadataCache.getDataEntityType(table.getKey()));
        // The label lets a duplicate match skip straight to the next upstream document without
        // adding an entry.
        sourceLoop:
        for (DynamicObject sourceBill : sourceBillArr) {
            DynamicObjectCollection billInvoices = sourceBill.getDynamicObjectCollection(table.getValue());
            for (DynamicObject billInvoice : billInvoices) {
                // An entry counts as already present only when both invoice code and number match.
                if (invoice.getString("invoicecode").equals(billInvoice.getString("invoicecode")) && invoice.getString("invoiceno").equals(billInvoice.getString("invoiceno"))) {
                    continue sourceLoop;
                }
            }
            DynamicObject billInvoice = billInvoices.addNew();
            billInvoice.set("invoicecode", invoice.getString("invoicecode"));
            billInvoice.set("invoiceno", invoice.getString("invoiceno"));
            billInvoice.set("issuetime", invoice.getDate("issuetime"));
            billInvoice.set("invoiceamount", invoice.getBigDecimal("invoiceamount"));
            billInvoice.set("totaltax", invoice.getBigDecimal("totaltax"));
            // Only the isomerism bill data entity gets totalamount copied into the entry.
            if (sourceBill.getDynamicObjectType().getName().equals(SIM_ISOMERISM_BILL_DATA)) {
                billInvoice.set("totalamount", invoice.getBigDecimal("totalamount"));
            }
        }
        // Every loaded upstream document is saved, including those skipped as duplicates.
        ImcSaveServiceHelper.save(sourceBillArr);
    }
}
