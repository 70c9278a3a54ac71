/*
 * Decides whether an issued invoice may be red-flushed or voided by asking the receivables module,
 * through the "fi"/"ar" service "updateFinArBill" and its method "canRedrockOrCancel". Both pairs
 * of methods load the invoice and follow sim_bill_inv_relation from the invoice to its original
 * bills. They then trace those bills back to upstream ar_finarbill records through BOTP tracking
 * and send those ids together with the invoice code and number. The deprecated pair returns true
 * (allowed) whenever a lookup finds nothing or the call throws. The newer pair returns an empty
 * string for allowed and a message otherwise, and it also falls back to empty on missing data or
 * failures.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.RelationHelper;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;

public class FiArFinArBillHelper {

    /**
     * Logs the request and reply payloads of the receivables call at info level.
     */
    private static final Log LOG = LogFactory.getLog(FiArFinArBillHelper.class);

    /**
     * @param invoiceCode 发票代码
     * @param invoiceNo 发票号码
     */
    @Deprecated
    public static boolean isCanRedOrCancel(String invoiceCode, String invoiceNo) {
        DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
            String.join(",", "systemsource", "buyertype", "invoicecode", "invoiceno"),
            InvoiceQFilterUtil.getInvoiceByCodeAndNo(invoiceCode, invoiceNo).toArray());
        // An invoice that cannot be found is treated as allowed rather than as an error.
        if (invoice == null) {
            return true;
        }
        return isCanRedOrCancel(invoice);
    }

    @Deprecated
    public static boolean isCanRedOrCancel(DynamicObject invoice) {
        //非应收生成的发票不查询
        if (!BotpHelper.isFromAr(invoice.getString("systemsource"))) {
            return true;
        }
        String buyerType = invoice.getString("buyertype");
        // Only buyer type "4" is checked with receivables; every other buyer type is allowed
        // without a remote call.
        if (!"4".equals(buyerType)) {
            return true;
        }

        //查询单据关系
        DynamicObject[] relations = BusinessDataServiceHelper.load("sim_bill_inv_relation", "sbillid",
            new QFilter("tbillid", "=", invoice.getPkValue()).toArray());
        if (relations.length == 0) {
            return true;
        }
        //如果对应多条数据，认为是合单，这种的走正常流程。默认取第一条
        Object[] billIds = Stream.of(relations).map(item -> item.getLong("sbillid")).distinct().toArray();

        // The empty field list means the bill is loaded only to confirm it exists and to get its
        // primary key for the tracker lookup.
        DynamicObject bill = BusinessDataServiceHelper.loadSingle("sim_original_bill", "",
            new QFilter("id", "=", billIds[0]).toArray());
        if (bill == null) {
            return true;
        }
        //获取对应的上游应收单
        Map<String, HashSet<Long>> sourceBills = BFTrackerServiceHelper.findSourceBills("sim_original_bill",
            new Long[] {(Long)bill.getPkValue()});
        // Only ar_finarbill sources count; other upstream entity types in the map are ignored.
        HashSet<Long> finArBillIdSet = sourceBills.get("ar_finarbill");
        if (CollectionUtils.isEmpty(finArBillIdSet)) {
            return true;
        }

        //组装参数
        Map<String, Object> param = new HashMap<>();
        param.put("finarbillids", new ArrayList<>(finArBillIdSet));
        param.put("invoicecode", invoice.getString("invoicecode"));
        param.put("invoiceno", invoice.getString("invoiceno"));
        param.put("isPartRedRock", Boolean.FALSE);

        try {
            if (LOG.isInfoEnabled()) {
                LOG.info("应收查询发票是否可红冲或作废请求参数 : " + SerializationUtils.toJsonString(param));
            }
            // A null reply casts to null and then fails when unboxed to boolean; that exception,
            // like any service failure or wrong reply type, reaches the catch and yields true.
            return (Boolean)DispatchServiceHelper.invokeBizService("fi", "ar", "updateFinArBill",
                "canRedrockOrCancel", new Object[] {param});
        } catch (Exception e) {
            return true;
        }
    }

    public static String isCanRedOrCancelNew(String invoiceCode, String invoiceNo, String orderNo) {
        DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
            String.join(",", "systemsource", "buyertype", "invoicecode", "invoiceno"),
            InvoiceQFilterUtil.getInvoiceByCodeAndNo(invoiceCode, invoiceNo).toArray());
        if (invoice == null) {
            return "";
        }
        return isCanRedOrCancelNew(invoice, orderNo);
    }

    /**
     * @return 空为可以，非空为不可以的语句
     */
    public static String isCanRedOrCancelNew(DynamicObject invoice, String redOrderNo) {
        // Relations start empty so the fallback query below runs when no red order number is given
        // or no red invoice matches it.
        DynamicObject[] relations = new DynamicObject[0];
        // When a red order number is supplied, the relations of the red invoice with that orderno
        // take priority over those of this invoice.
        if (StringUtils.isNotBlank(redOrderNo)) {
            DynamicObject redInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice"),
                new QFilter("orderno", "=", redOrderNo).toArray());
            if (redInvoice != null) {
                LOG.info("红冲查询红票的关系");
                relations = RelationHelper.getRelationByInvoice(redInvoice);
            }
        }
        if (relations.length == 0) {
            //查询单据关系
            relations = BusinessDataServiceHelper.load("sim_bill_inv_relation",
                String.join(",", "sbillid", "sdetailid"),
                new QFilter("tbillid", "=", invoice.getPkValue()).toArray());
        }

        if (relations.length == 0) {
            return "";
        }
        List<Long> simbillids = new ArrayList<>(relations.length);
        List<Long> simentryids = new ArrayList<>(relations.length);
        // Collects distinct bill and detail ids in first-seen order, e.g. relations
        // (b1,d1),(b1,d2) give simbillids [b1] and simentryids [d1,d2].
        for (DynamicObject relation : relations) {
            if (!simbillids.contains(relation.getLong("sbillid"))) {
                simbillids.add(relation.getLong("sbillid"));
            }
            if (!simentryids.contains(relation.getLong("sdetailid"))) {
                simentryids.add(relation.getLong("sdetailid"));
            }
        }
        // If none of the referenced original bills exists any more, the invoice is allowed without
        // asking receivables.
        if (!QueryServiceHelper.exists("sim_original_bill",
            new QFilter("id", "in", simbillids).toArray())) {
            return "";
        }

        //获取对应的上游应收单及分录
        TableDefine arFinarbillTable = EntityMetadataCache.loadMainTableDefine("ar_finarbill");
        List<BFRow> bfRows = BFTrackerServiceHelper.loadSourceRowIds("sim_original_bill",
            simbillids.toArray(new Long[0]), null);
        List<Long> finarbillids = new ArrayList<>(bfRows.size());
        List<Long> finarentryids = new ArrayList<>(bfRows.size());
        for (BFRow bfRow : bfRows) {
            // Only source rows whose main table is the ar_finarbill table count; other upstream
            // bill types are skipped.
            if (arFinarbillTable.getTableId().equals(bfRow.getSId().getMainTableId())) {
                if (!finarbillids.contains(bfRow.getSId().getBillId())) {
                    finarbillids.add(bfRow.getSId().getBillId());
                }
                // Every matching ar bill id is kept, but an ar entry id only when its target entry
                // is one of the related sim entry ids, so entries of the original bill not tied to
                // this invoice are not sent.
                if (simentryids.contains(bfRow.getId().getEntryId())) {
                    if (!finarentryids.contains(bfRow.getSId().getEntryId())) {
                        finarentryids.add(bfRow.getSId().getEntryId());
                    }
                }
            }
        }

        //组装参数
        Map<String, Object> param = new HashMap<>();
        param.put("invoicecode", invoice.getString("invoicecode"));
        param.put("invoiceno", invoice.getString("invoiceno"));
        param.put("finarbillids", finarbillids);
        param.put("isPartRedRock", Boolean.FALSE);
        List<Map<String, Object>> list = new ArrayList<>();
        // The JSON round trip copies code, number, bill ids and flag into the single list element
        // before "list" exists, so the element gets its own plain values and never contains
        // itself; entry-level ids are added only to the element.
        Map<String, Object> invoiceMap =
            new HashMap<>(JSONObject.parseObject(JSONObject.toJSONString(param)));
        invoiceMap.put("finarentryids", finarentryids);
        invoiceMap.put("simbillids", simbillids);
        invoiceMap.put("simentryids", simentryids);
        list.add(invoiceMap);
        param.put("list", list);

        try {
            if (LOG.isInfoEnabled()) {
                LOG.info("应收查询发票是否可红冲或作废请求参数 : " + SerializationUtils.toJsonString(param));
            }
            Object obj = DispatchServiceHelper.invokeBizService("fi", "ar", "updateFinArBill",
                "canRedrockOrCancel", new Object[] {param});
            // A null reply means receivables raised no objection.
            if (obj == null) {
                return "";
            }
            if (LOG.isInfoEnabled()) {
                LOG.info("应收查询发票是否可红冲或作废返回参数 : " + SerializationUtils.toJsonString(obj));
            }
            // For a list reply only the first element's canexecute and message are used; a missing
            // canexecute fails on unboxing and the catch returns empty.
            if (obj instanceof List) {
                Map<String, Object> map = ((List<Map<String, Object>>)obj).get(0);
                Boolean canexecute = (Boolean)map.get("canexecute");
                if (canexecute) {
                    return "";
                }
                return (String)map.get("message");
            }
            // Replies of any other type are allowed; only Boolean false produces the fixed message
            // naming the invoice code and number.
            if (!(obj instanceof Boolean)) {
                return "";
            }
            if (((Boolean)obj)) {
                return "";
            }
            return String.format("发票代码：%1$s，发票号码：%2$s存在应付关联信息，无法红冲/作废。",
                invoice.getString("invoicecode"), invoice.getString("invoiceno"));
        } catch (Exception e) {
            return "";
        }
    }
}
