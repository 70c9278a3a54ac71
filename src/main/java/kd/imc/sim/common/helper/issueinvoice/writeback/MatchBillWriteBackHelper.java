/*
 * Writes an issued invoice back onto negative matched original bills. Starting from a red-confirm
 * or invoice record, it finds the match-invoice relations and the match bill's links to original
 * bill items. It then adds issued amount, tax and quantity to those items. issueWriteback picks
 * one of two paths. The manual path spreads the red-confirm total over every linked item by ratio,
 * or settles each item's remainder when it judges the invoice to be the last one. The automatic
 * path spends per-item relation totals on items that still carry a negative unissued balance. Both
 * paths collect write-back logs and receivable relation data in maps local to the call, and both
 * end in updateBill.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.dto.ArBillRelationExtensionDTO;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.CurrencyHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.PropertieUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

/**
 * @Description: 开票匹配回写并生成回写日志  负数匹配类单据
 */
public class MatchBillWriteBackHelper extends AbstractIssueInvoiceWriteBackHelper {

    /**
     * Logger for the failed log save and for each reason the last-invoice check returns false.
     */
    private static final Log LOG = LogFactory.getLog(InvalidInvoiceWriteBackHelper.class);

    /**
     * Loads the match-invoice relations whose target is the given record, then the
     * match-bill-to-original-bill relations whose target is any of their source match bills. If
     * either set is empty, nothing is written. Only the first relation's matchtarget decides the
     * path: "2" or "3" sends every relation to the manual write-back, and any other value,
     * including null, sends them to the automatic one.
     */
    static void issueWriteback(DynamicObject invoice, DynamicObject invoiceOrRedconfirm) {
        //投冲关系
        DynamicObject[] invRelations = BusinessDataServiceHelper.load("sim_match_inv_relation",
                PropertieUtil.getAllPropertiesSplitByComma("sim_match_inv_relation"),
                new QFilter("tbillid", "=",invoiceOrRedconfirm.getPkValue()).toArray());
        if (invRelations.length == 0){
            return;
        }
        // 查询匹配单与原始单据的关联关系
        DynamicObject[] billRelations = BusinessDataServiceHelper.load("sim_matchbill_relation",
                PropertieUtil.getAllPropertiesSplitByComma("sim_matchbill_relation"),
                new QFilter("tbillid", "in",Arrays.stream(invRelations).map(relation->relation.get("sbillid")).toArray()).toArray());
        if (billRelations.length == 0){
            return;
        }
        boolean isManualedInvOrConfirm = "2".equals(invRelations[0].getString("matchtarget"))
                ||"3".equals(invRelations[0].getString("matchtarget"));
        if (isManualedInvOrConfirm){
            manualedInvOrConfirmWriteBack(invoice,invoiceOrRedconfirm,invRelations,billRelations);
            return;
        }
        autoMatchWriteBack(invoice,invoiceOrRedconfirm,invRelations,billRelations);

    }

    /**
     * Only the first distinct match bill id is loaded, so relations pointing to other match bills
     * are not reflected on a match bill here. The match bill is saved before the red-confirm
     * lookup, so its running totals are already persisted even when that lookup returns null and
     * the item write-back is skipped.
     */
    private static void manualedInvOrConfirmWriteBack(DynamicObject invoice,DynamicObject invoiceOrRedconfirm,DynamicObject[] invRelations,DynamicObject[] billRelations){
        Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap = new HashMap<>(16);
        List<DynamicObject> writeBackLogList = new ArrayList<>(16);
        Object[] matchIds = Arrays.stream(invRelations).map(invRelation -> invRelation.getLong("sbillid")).distinct().toArray();
        if (matchIds.length == 0) {
            return;
        }
        DynamicObject matchBill =BusinessDataServiceHelper.loadSingle(matchIds[0],
                        EntityMetadataCache.getDataEntityType("sim_match_bill"));
        if (matchBill == null){
            return;
        }
        DynamicObjectCollection matchItems = matchBill.getDynamicObjectCollection("sim_original_bill_item");
        for (DynamicObject item : matchItems) {
            DynamicObjectCollection confirmItems = item.getDynamicObjectCollection("confirmsubentryentity");
            for (DynamicObject confirmItem : confirmItems) {
                // Resets to "0" the issue status of confirm sub-entries that belong to this
                // red-confirm record; sub-entries of other records keep their status.
                if (confirmItem.getLong("redconfirmpk") == invoiceOrRedconfirm.getLong("id")){
                    confirmItem.set("confirmissuestatus","0");
                }
            }
        }
        //已开不含税金额累加发票金额
        matchBill.set("mainissuedamount",matchBill.getBigDecimal("mainissuedamount")
                .add(invoice.getBigDecimal("invoiceamount")));
        //发票税额汇总
        matchBill.set("mainissuedtax",matchBill.getBigDecimal("mainissuedtax")
                .add(invoice.getBigDecimal("totaltax")));
        ImcSaveServiceHelper.save(matchBill);
        Object[] pkArr = Arrays.stream(billRelations).map(relation->relation.getLong("sbillid")).distinct().toArray();
        //负数的基础单据
        DynamicObject[] bills = loadOriginalBill(pkArr, writeback_fields);
        // Only totalamount is used below, as the numerator of the issue proportion.
        DynamicObject redConfirm = QueryServiceHelper.queryOne("sim_red_confirm_bill",
                String.join(",", "totalamount","invoiceamount","totaltax"),
                new QFilter("id", "=", invoiceOrRedconfirm.getLong("id")).toArray());
        if (redConfirm == null){
            return;
        }
        Pair<Map<Object, DynamicObject>, Map<Object, DynamicObject>> billItemIdAnditemId2BillMap = getBillItemIdAnditemId2BillMap(bills);
        BigDecimal totalAmount = redConfirm.getBigDecimal("totalamount");
        //增加判断是否为最后一张的逻辑 如果是则走差额 否则按比例
        boolean isLastInvIssued = isManualedLastInvIssuedWriteBack(bills,matchBill,invoice);
        BigDecimal matchBillTotalAmount = matchBill.getBigDecimal("applytotalamount");
        //计算开票占比
        BigDecimal issueProportion = totalAmount.divide(matchBillTotalAmount,8, RoundingMode.HALF_UP);
        // 匹配发起单与原蓝票关系Map
        Map<Object, List<DynamicObject>> matchItemId2BillItemIdMap = Arrays.stream(billRelations).collect(Collectors.groupingBy(relation -> relation.get("tdetailid")));
        for (DynamicObject matchItem : matchItems) {
            List<DynamicObject> billItems = matchItemId2BillItemIdMap.get(matchItem.getLong("id"));
            for(DynamicObject bill2MatchBillRelation : billItems){
                // Both lookups use the original item id from the relation: the right map yields
                // the owning bill, the left map the item itself.
                DynamicObject bill = billItemIdAnditemId2BillMap.getValue().get(bill2MatchBillRelation.getLong("sdetailid"));
                DynamicObject billItem = billItemIdAnditemId2BillMap.getKey().get(bill2MatchBillRelation.getLong("sdetailid"));

                // 封装回写日志
                DynamicObject writeBackLog = createWriteBackLog(bill, invoice);
                JSONObject writeJson = new JSONObject();
                writeJson.put("sDetailId", billItem.getLong("id"));
                writeJson.put("desc", "负数匹蓝票回写");

                // The item's values are captured into writeJson before and after modification, so
                // the saved log records the change.
                updateBefore(writeJson, billItem);
                BigDecimal issuedAmount;
                BigDecimal issuedTax;
                BigDecimal issuedNum;
                if (isLastInvIssued) {
                    // For the last invoice, each item takes exactly what is still unissued, which
                    // absorbs rounding left by earlier proportional write-backs. Example: amount
                    // -500 with -449.99 already issued gives -50.01.
                    issuedAmount = billItem.getBigDecimal("amount").subtract(billItem.getBigDecimal("issuedamount"));
                    issuedTax = billItem.getBigDecimal("tax").subtract(billItem.getBigDecimal("issuedtax"));
                    issuedNum = billItem.getBigDecimal("num").subtract(billItem.getBigDecimal("issuednum"));
                } else {
                    //开票金额按金额比例分摊
                    issuedAmount = billItem.getBigDecimal("amount").multiply(issueProportion)
                            .setScale(2,RoundingMode.HALF_UP);
                    // Tax and quantity use the same proportion as amount, each rounded half-up to
                    // two places on its own, so rounded sums can drift slightly from the
                    // red-confirm total.
                    issuedTax = billItem.getBigDecimal("tax").multiply(issueProportion)
                            .setScale(2,RoundingMode.HALF_UP);
                    issuedNum = billItem.getBigDecimal("num").multiply(issueProportion)
                            .setScale(2,RoundingMode.HALF_UP);
                }
                billItem.set("issuedamount", billItem.getBigDecimal("issuedamount").add(issuedAmount));
                billItem.set("issuedtax", billItem.getBigDecimal("issuedtax").add(issuedTax));
                billItem.set("issuednum", billItem.getBigDecimal("issuednum").add(issuedNum));
                // The total is recomputed from the accumulated issued amount and tax rather than
                // incremented.
                billItem.set("issuedtotaltaxamount", billItem.getBigDecimal("issuedamount").add(billItem.getBigDecimal("issuedtax")));
                updateAfter(writeJson, billItem);
                writeBackLog.set("param", writeJson.toJSONString());
                writeBackLogList.add(writeBackLog);
                //回写原单已开金额
                writeBillIssued(bill, issuedAmount, issuedTax);
                // 存储应收应付单的关联关系
                if (BotpHelper.isFromAr(bill.getString("systemsource"))) {
                    // Only bills whose systemsource BotpHelper.isFromAr accepts contribute
                    // receivable relation data.
                    addArIssuedRelation(bill, billItem, arIssuedRelationMap, issuedAmount, issuedTax, issuedNum);
                }
            }
        }
        // 更新负数基础单据金额
        updateNegativeBillDiff(bills, redConfirm);
        // Runs after every item is written back and after the negative bill difference is updated
        // from the red-confirm record.
        updateBill(arIssuedRelationMap, writeBackLogList, bills, invoice);
    }

    /**
     * 自动匹配单据回写
     */
    private static void autoMatchWriteBack(DynamicObject invoice,DynamicObject invoiceOrRedconfirm,DynamicObject[] invRelations,DynamicObject[] billRelations){
        // Assigns each match item's summed relation amounts to that match item's original bill
        // items in relation order, touching only items whose unissued amount is still negative.
        Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap = new HashMap<>(16);
        List<DynamicObject> writeBackLogList = new ArrayList<>(16);
        // 匹配发起单与原蓝票关系Map  一个匹配单对应多个差额单据
        Map<Object, List<DynamicObject>> relationMap = Arrays.stream(invRelations).collect(Collectors.groupingBy(relation -> relation.get("tdetailid")));

        // Keyed by match item id (the relation's sdetailid), with running amount (left), tax
        // (middle) and quantity (right). Only relations reached through a line of the record's
        // items collection are counted; a relation whose tdetailid matches no such line is
        // ignored.
        Map<Object, Triple<BigDecimal,BigDecimal,BigDecimal>> matchBillAmountMap = new HashMap<>(invRelations.length);
        DynamicObjectCollection redConfirmItems = invoiceOrRedconfirm.getDynamicObjectCollection("items");
        for (DynamicObject redConfirmItem : redConfirmItems) {
            List<DynamicObject> relations = relationMap.get(redConfirmItem.getPkValue());
            if (CollectionUtils.isEmpty(relations)){
                continue;
            }
            for(DynamicObject relation: relations){
                Triple<BigDecimal, BigDecimal, BigDecimal> amountTriple = matchBillAmountMap.computeIfAbsent(relation.getLong("sdetailid"), k -> Triple.of(BigDecimal.ZERO, BigDecimal.ZERO,BigDecimal.ZERO));
                // Triple is immutable, so a new one is built and put back for each relation.
                Triple<BigDecimal, BigDecimal, BigDecimal> newTriple = Triple.of(amountTriple.getLeft().add(relation.getBigDecimal("amount")), amountTriple.getMiddle().add(relation.getBigDecimal("tax")),amountTriple.getRight().add(relation.getBigDecimal("num")) );
                matchBillAmountMap.put(relation.getLong("sdetailid"), newTriple);
            }
        }
        // 查询关联的所有原始单据
        Object[] pkArr = Arrays.stream(billRelations).filter(relation->matchBillAmountMap.containsKey(relation.get("tdetailid"))).map(relation->relation.get("sbillid")).distinct().toArray();
        //负数的基础单据
        DynamicObject[] bills = loadOriginalBill(pkArr, writeback_fields);
        Pair<Map<Object, DynamicObject>, Map<Object, DynamicObject>> billItemIdAnditemId2BillMap = getBillItemIdAnditemId2BillMap(bills);
        // 匹配发起单与原蓝票关系Map
        Map<Object, List<DynamicObject>> matchItemId2BillItemIdMap = Arrays.stream(billRelations).filter(relation->matchBillAmountMap.containsKey(relation.get("tdetailid"))).collect(Collectors.groupingBy(relation -> relation.get("tdetailid")));
        // 匹配发起单每一项对应的原单据的开票情况数据清洗  以匹配单行为维度
        Set<Map.Entry<Object, Triple<BigDecimal, BigDecimal,BigDecimal>>> entries = matchBillAmountMap.entrySet();
        // A match item whose amount total is zero is skipped entirely. The inner break stops as
        // soon as the total has been fully assigned.
        for (Map.Entry<Object, Triple<BigDecimal, BigDecimal,BigDecimal>> entry : entries) {
            Triple<BigDecimal, BigDecimal,BigDecimal> issueTriple = entry.getValue();
            if (issueTriple.getLeft().compareTo(BigDecimal.ZERO) == 0){
                continue;
            }
            List<DynamicObject> billItemIds = matchItemId2BillItemIdMap.get(entry.getKey());
            for (DynamicObject relation : billItemIds) {
                if (issueTriple.getLeft().compareTo(BigDecimal.ZERO) == 0){
                    break;
                }
                DynamicObject billItem = billItemIdAnditemId2BillMap.getKey().get(relation.get("sdetailid"));
                BigDecimal remainIssuedAmount = billItem.getBigDecimal("amount").subtract(billItem.getBigDecimal("issuedamount"));
                // A remaining unissued amount of zero or more means this negative item has nothing
                // left to issue, so it is skipped without consuming any of the total.
                if (remainIssuedAmount.compareTo(BigDecimal.ZERO) >= 0){
                    continue;
                }
                DynamicObject bill = billItemIdAnditemId2BillMap.getValue().get(billItem.getPkValue());

                // 封装回写日志
                DynamicObject writeBackLog = createWriteBackLog(bill, invoice);
                JSONObject writeJson = new JSONObject();
                writeJson.put("sDetailId", relation.getLong("sdetailid"));
                writeJson.put("desc", "负数匹蓝票回写");


                updateBefore(writeJson, billItem);
                BigDecimal amount;
                BigDecimal tax;
                BigDecimal num;
                // If the item's remainder is smaller in magnitude than what is left to assign, the
                // item is filled completely and the rest carries to the next relation; otherwise
                // the whole rest goes to this item. Example: with -100 left and an item remainder
                // of -80, the item takes -80 and -20 remains. A next item with remainder -50 then
                // takes -20, the total becomes zero, and the loop ends.
                if (remainIssuedAmount.abs().compareTo(issueTriple.getLeft().abs()) < 0) {
                    amount = remainIssuedAmount;
                    BigDecimal remainIssuedNum = billItem.getBigDecimal("num").subtract(billItem.getBigDecimal("issuednum"));
                    BigDecimal remainIssuedTax = billItem.getBigDecimal("tax").subtract(billItem.getBigDecimal("issuedtax"));
                    tax=remainIssuedTax;
                    num=remainIssuedNum;
                    issueTriple = Triple.of(issueTriple.getLeft().subtract(remainIssuedAmount),
                            issueTriple.getMiddle().subtract(remainIssuedTax),issueTriple.getRight().subtract(remainIssuedNum));
                } else {
                    // In this branch, tax and quantity are the leftover triple values, not the
                    // item's own remainders.
                    amount = issueTriple.getLeft();
                    tax = issueTriple.getMiddle();
                    num = issueTriple.getRight();
                    issueTriple = Triple.of(BigDecimal.ZERO, BigDecimal.ZERO,BigDecimal.ZERO);
                }
                billItem.set("issuedamount", billItem.getBigDecimal("issuedamount").add(amount));
                billItem.set("issuedtax", billItem.getBigDecimal("issuedtax").add(tax));
                billItem.set("issuednum", billItem.getBigDecimal("issuednum").add(num));
                billItem.set("issuedtotaltaxamount", billItem.getBigDecimal("issuedamount").add(billItem.getBigDecimal("issuedtax")));
                updateAfter(writeJson, billItem);
                // 存储应收应付单的关联关系
                if (BotpHelper.isFromAr(bill.getString("systemsource"))) {
                    addArIssuedRelation(bill, billItem, arIssuedRelationMap, amount, tax, num);
                }
                writeBackLog.set("param", writeJson.toJSONString());
                writeBackLogList.add(writeBackLog);
                //回写原单已开金额
                writeBillIssued(bill, amount, tax);
            }
        }

        // Only the match bill's main issued totals and applyamount are loaded and updated, after
        // all item write-back is done.
        DynamicObject matchBill = BusinessDataServiceHelper.loadSingle("sim_match_bill",
                String.join(",", "mainissuedamount","mainissuedtax","applyamount"),
                new QFilter("id", "in",Arrays.stream(invRelations).map(relation -> relation.get("sbillid")).distinct().toArray()).toArray());
        matchBill.set("mainissuedamount",matchBill.getBigDecimal("mainissuedamount").add(invoice.getBigDecimal("invoiceamount")));
        matchBill.set("mainissuedtax",matchBill.getBigDecimal("mainissuedtax").add(invoice.getBigDecimal("totaltax")));
        ImcSaveServiceHelper.update(matchBill);
        // When the applied amount is now fully issued, the original bills are checked as a group.
        // If their invoiceamount sum equals the match bill's main issued amount, every one of them
        // is forced to fully issued.
        if (matchBill.getBigDecimal("applyamount").compareTo(matchBill.getBigDecimal("mainissuedamount"))==0){
            // 查询关联的所有原始单据
            DynamicObject[] originalBills = BusinessDataServiceHelper.load("sim_original_bill",
                    String.join(",", "mainissuedamount","mainissuedtax","surplusamount","surplustax","validstate",
                            "invoiceamount", "totaltax","amount", "tax", "taxamount", "num", "issuedamount", "issuedtax", "issuedtotaltaxamount", "issuednum"),
                    new QFilter("id", "in",Arrays.stream(billRelations).map(relation->relation.get("sbillid")).distinct().toArray()).toArray());
            BigDecimal billTotalAmount = Arrays.stream(originalBills).map(originalBill -> originalBill.getBigDecimal("invoiceamount")).reduce(BigDecimal.ZERO,BigDecimal::add);
            if (billTotalAmount.compareTo(matchBill.getBigDecimal("mainissuedamount"))==0){
                Map<Object, DynamicObject> writeBackBills = Arrays.stream(bills).collect(Collectors.toMap(DynamicObject::getPkValue, bill -> bill));
                for (DynamicObject originalBill : originalBills) {
                    // Prefers the instance already modified in this call, so its item write-back
                    // and this completion land on one object, which updateBill also receives.
                    // Bills outside that set use the freshly loaded copy.
                    DynamicObject bill = writeBackBills.getOrDefault(originalBill.getPkValue(), originalBill);
                    bill.set("mainissuedamount", bill.getBigDecimal("invoiceamount"));
                    bill.set("mainissuedtax", bill.getBigDecimal("totaltax"));
                    bill.set("surplusamount", BigDecimal.ZERO);
                    bill.set("surplustax", BigDecimal.ZERO);
                    // Surplus is zeroed and validstate is set to "2" alongside the full issue of
                    // every item.
                    bill.set("validstate", "2");
                    DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
                    for (DynamicObject item : items) {
                        item.set("issuedamount", item.getBigDecimal("amount"));
                        item.set("issuedtax", item.getBigDecimal("tax"));
                        item.set("issuedtotaltaxamount", item.getBigDecimal("taxamount"));
                        item.set("issuednum", item.getBigDecimal("num"));
                    }
                    // Each bill is updated individually here, before updateBill runs.
                    ImcSaveServiceHelper.update(bill);
                }
            }
        }
        updateBill(arIssuedRelationMap, writeBackLogList, bills, invoice);
    }

    /**
     *  获取原始单据分录id和原始单据分录数据  去重
     */
    private static Pair<Map<Object, DynamicObject>,Map<Object, DynamicObject>> getBillItemIdAnditemId2BillMap(DynamicObject[] bills){
        // The left map goes from item pk to item; the right map goes from item pk to its owning
        // bill. A pk that appears twice keeps the last bill and item seen, which is the
        // de-duplication callers rely on.
        Map<Object, DynamicObject> billItemIdMaps = new HashMap<>(bills.length);
        Map<Object, DynamicObject> itemId2Bill = new HashMap<>(bills.length);
        for (DynamicObject bill : bills) {
            DynamicObjectCollection billItems = bill.getDynamicObjectCollection("sim_original_bill_item");
            for(DynamicObject billItem:billItems){
                billItemIdMaps.put(billItem.getPkValue(),billItem);
                itemId2Bill.put(billItem.getPkValue(),bill);
            }
        }
        return Pair.of(billItemIdMaps,itemId2Bill);
    }

    private static void updateBill(Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap, List<DynamicObject> writeBackLogList, DynamicObject[] bills, DynamicObject invoice) {
        // The log save runs in a new transaction, so its outcome is independent of any surrounding
        // one. A failure is only logged and does not stop the bill state update.
        try (TXHandle tx = TX.requiresNew()) {
            ImcSaveServiceHelper.save(writeBackLogList);
        } catch (Exception e) {
            LOG.error("保存开票回写数据失败" + e.getMessage(), e);
        }
        updateBillState(bills, invoice, false, false, arIssuedRelationMap);

    }

    /**
     * 是否为负数匹蓝人工关联的最后一张蓝票
     */
    private static boolean isManualedLastInvIssuedWriteBack(DynamicObject[] bills,DynamicObject matchBill,DynamicObject invoice){
        // A config value of "no" disables the check, so every manual write-back becomes
        // proportional; any other value leaves it enabled.
        String openConfig  =ImcConfigUtil.getValue("isManualedLastInvIssuedWriteBack","isManualedLastInvIssuedWriteBack");
        if ("no".equals(openConfig)){
            return false;
        }
        // The issued side adds both main issued amount and main issued tax for each bill, and is
        // compared against the bills' totalamount sum.
        BigDecimal billTotalAmount = BigDecimal.ZERO;
        BigDecimal billIssuedTotalAmount = BigDecimal.ZERO;
        for (DynamicObject bill : bills) {
            billTotalAmount = billTotalAmount.add(bill.getBigDecimal("totalamount"));
            billIssuedTotalAmount = billIssuedTotalAmount.add(bill.getBigDecimal("mainissuedamount"))
                    .add(bill.getBigDecimal("mainissuedtax"));
        }
        BigDecimal matchBillTotalAmount = matchBill.getBigDecimal("applytotalamount");
        // The matched bills must add up exactly to the match bill's applied total.
        if (matchBillTotalAmount.compareTo(billTotalAmount)!=0){
            LOG.info("matchBillTotalAmountNotEqualsAllRelateBillsTotalAmount");
            return false;
        }
        //已开金额加当前发票金额与单据价税合计的差额
        BigDecimal differ = billTotalAmount.subtract(billIssuedTotalAmount.add(invoice.getBigDecimal("totalamount"))).abs();
        // A gap of less than 1 is tolerated. Example: a bill total of -1000, -700.00 already
        // issued and an invoice total of -299.50 give a gap of 0.50, which passes; a gap of 1.00
        // or more returns false.
        if (BigDecimal.ONE.compareTo(differ)<=0){
            LOG.info("billIssuedTotalAmountAddInvoiceTotalAmountNotEqualsBillTotalAmount");
            return false;
        }
        // 所有匹配发起单-投冲关系
        DynamicObject[] matchBillInvRelations = BusinessDataServiceHelper.load("sim_match_inv_relation",
                PropertieUtil.getAllPropertiesSplitByComma("sim_match_inv_relation"),
                new QFilter("sbillid", "=", matchBill.getPkValue()).toArray());
        // 匹配发起单对应的所有冲红单
        Set<Long> redConfirmPks = Arrays.stream(matchBillInvRelations).map(matchBillInvRelation -> matchBillInvRelation.getLong("tbillid")).collect(Collectors.toSet());
        // Loads every red-confirm record linked to this match bill through any match-invoice
        // relation.
        DynamicObject[] redConfirms = BusinessDataServiceHelper.load("sim_red_confirm_bill",
                PropertieUtil.getAllPropertiesSplitByComma("sim_red_confirm_bill"),
                new QFilter("id", "in", redConfirmPks).toArray());
        if (redConfirms.length == 0){
            LOG.info("noRedConfirms");
            return false;
        }
        BigDecimal redConfirmsTotalAmount = BigDecimal.ZERO;
        String redConfirmBillNumber = invoice.getString("infocode");
        for (DynamicObject redConfirm : redConfirms) {
            redConfirmsTotalAmount = redConfirmsTotalAmount.add(redConfirm.getBigDecimal("totalamount"));
            String number = redConfirm.getString("number");
            // Records with a blank number, or with a number equal to the invoice's infocode, are
            // exempt. Any other red-confirm whose issuestatus is not "0" means the current invoice
            // is not the last.
            if (StringUtils.isNotBlank(number) && !number.equals(redConfirmBillNumber)){
                if (!"0".equals(redConfirm.getString("issuestatus"))){
                    LOG.info("otherRedConfirmNotIssued");
                    return false;
                }
            }
        }
        //冲红单汇总金额等于匹配单金额则说明为最后一张发票
        return redConfirmsTotalAmount.compareTo(matchBillTotalAmount)==0;
    }
    /**
     * 统计应收应付开票关联关系
     *
     * @param bill 单据
     * @param billItem 分录
     * @param map 关联关系MAP
     * @param amount 金额
     */
    private static void addArIssuedRelation(DynamicObject bill, DynamicObject billItem, Map<Long, ArBillRelationExtensionDTO> map, BigDecimal amount, BigDecimal tax, BigDecimal num) {
        // 是否关闭
        String closeStatus = bill.getString("closestatus");
        // Accumulates one item's written-back amount, tax and quantity into a relation DTO keyed
        // by detail id. The bill counts as closed when closestatus is "1".
        boolean isClosed = "1".equals(closeStatus);

        // 行性质（正常行或扣折行）
        String rowType = billItem.getString("rowtype");
        DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
        DynamicObject lastRow = null;
        // Looks for the row just before billItem in the bill's item collection; lastRow stays null
        // when billItem is the first row or no row matches.
        for (int i = 0; i < items.size(); i++) {
            DynamicObject currentItem = items.get(i);
            if (billItem.getPkValue() == currentItem.getPkValue()) {
                if (i != 0) {
                    lastRow = items.get(i - 1);
                    break;
                }
            }
        }
        Long sDetailPk = billItem.getLong("id");
        // 扣折行归到上一行
        if ("1".equals(rowType) && null != lastRow) {
            // A row with rowtype "1" that has a preceding row is folded into that row's entry.
            // Example: with rows A then B, where B has rowtype "1", B's amounts are added under
            // A's id.
            sDetailPk = lastRow.getLong("id");
        }
        ArBillRelationExtensionDTO arBillRelation = map.get(sDetailPk);
        // 未汇总过该行
        if (null == arBillRelation) {
            arBillRelation = new ArBillRelationExtensionDTO();
            map.put(sDetailPk, arBillRelation);
            if ("1".equals(rowType) && null != lastRow) {
                // The deducted-row flag is set only when such a row creates the entry; an entry
                // first created by the normal row does not get the flag later.
                arBillRelation.setDeducatedRow(true);
            }
            arBillRelation.setsDetailId(sDetailPk);
        }
        // Bill id, closed flag and source-currency flag are overwritten on every call, while
        // amount, tax and quantity accumulate.
        arBillRelation.setsBillId(bill.getLong("id"));
        arBillRelation.setAmount(arBillRelation.getAmount().add(amount));
        arBillRelation.setTax(arBillRelation.getTax().add(tax));
        // Quantity is converted through BotpHelper.getNumBeforeNumRate with the item before it is
        // added.
        BigDecimal beforeRateNum = BotpHelper.getNumBeforeNumRate(num, billItem);
        arBillRelation.setNum(arBillRelation.getNum().add(beforeRateNum));
        arBillRelation.setClosed(isClosed);
        arBillRelation.setFrom(CurrencyHelper.isFrom(bill.getDynamicObject("fromcurr")));
    }
}
