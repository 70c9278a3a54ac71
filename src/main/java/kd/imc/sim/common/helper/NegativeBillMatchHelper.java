/*
 * Links red-letter info bills or red confirmation bills back to the match bills they came from.
 * Relation records in sim_match_inv_relation map a target bill id (tbillid) to a source match bill
 * id (sbillid) and a sub-detail id (ssubdetailid). The instance methods query these relations,
 * stamp the red bill's code onto match bill sub-entries, then save. The static changePushStatus
 * only recomputes pushed and matched totals on the given object and leaves saving to the caller.
 */
package kd.imc.sim.common.helper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.OrgHelper;
import kd.imc.sim.common.constant.table.MatchBillConstant;

public class NegativeBillMatchHelper {

    /**
     * Loads in two steps: relations whose tbillid is in pks yield sbillid values, which are then
     * loaded as full sim_match_bill objects.
     */
    public DynamicObject[] getMatchBillByTBillId(List<Object> pks) {
        DynamicObject[] relations = BusinessDataServiceHelper.load(
                "sim_match_inv_relation",
                "sbillid",
                OrgHelper.getIdFilter(pks, "tbillid").toArray());
        return BusinessDataServiceHelper.load(
                Arrays.stream(relations).map(relation -> relation.get("sbillid")).toArray(),
                EntityMetadataCache.getDataEntityType("sim_match_bill"));
    }

    /**
     * 反写红字信息编号到匹配单
     */
    public DynamicObject[] writeInfoCode2MatchBill(List<DynamicObject> redInfoOrRedConfirms) {
        // 反写红字信息编号
        if (null == redInfoOrRedConfirms || redInfoOrRedConfirms.size() == 0) {
            return new DynamicObject[0];
        }
        // The entity type of the first element decides the mode for the whole list, so a list
        // mixing confirmation bills and info bills is handled as if all were one kind.
        boolean isRedconfirm = "sim_red_confirm_bill".equals(redInfoOrRedConfirms.get(0).getDataEntityType().getName());
        // Only confirmation bills with source "10" or "5", or info bills with infosource "10", are
        // written back; the rest are dropped before any query runs.
        List<DynamicObject> redInfoOrRedConfirmList = redInfoOrRedConfirms.stream().filter(redInfoOrRedConfirm -> {
            if (isRedconfirm) {
                return "10".equals(redInfoOrRedConfirm.getString("source")) || "5".equals(redInfoOrRedConfirm.getString("source"));
            }
            return "10".equals(redInfoOrRedConfirm.getString("infosource"));
        }).collect(Collectors.toList());
        if (redInfoOrRedConfirmList.size() == 0) {
            // 不存在需要反写的数据，不执行以下流程
            return new DynamicObject[0];
        }
        // 查询对应关系
        DynamicObject[] relations = BusinessDataServiceHelper.load(
                "sim_match_inv_relation",
                String.join(",", "sbillid", "tbillid", "ssubdetailid"),
                OrgHelper.getIdFilter(redInfoOrRedConfirmList.stream()
                        .map(DataEntityBase::getPkValue)
                        .collect(Collectors.toList()), "tbillid").toArray());
        // Both maps are keyed by tbillid, and the sets collapse repeated relation rows so each
        // match bill and sub-detail appears once per target bill.
        Map<Object, Set<Object>> tBillId2SBillIdMap = new HashMap<>(relations.length);
        // 蓝票商品明细
        Map<Object, Set<Object>> tBillId2SSubDetailIdMap = new HashMap<>(relations.length);
        for (DynamicObject relation : relations) {
            Set<Object> sBillIdSet = tBillId2SBillIdMap.computeIfAbsent(relation.get("tbillid"), k -> new HashSet<>());
            sBillIdSet.add(relation.get("sbillid"));
            Set<Object> sSubDetailIdSet = tBillId2SSubDetailIdMap.computeIfAbsent(relation.get("tbillid"), k -> new HashSet<>());
            sSubDetailIdSet.add(relation.get("ssubdetailid"));
        }
        // 加载匹配单
        Map<Object, DynamicObject> matchBillMap = BusinessDataServiceHelper.loadFromCache(
                Arrays.stream(relations).map(relation -> relation.get("sbillid")).toArray(), "sim_match_bill");

        for (DynamicObject redInfoOrRedConfirm : redInfoOrRedConfirmList) {
            // 获取蓝票单据id
            Set<Object> sBillIds = tBillId2SBillIdMap.get(redInfoOrRedConfirm.getPkValue());
            // A red bill with no relation row has nothing to update and is skipped.
            if (sBillIds == null) {
                continue;
            }

            // 获取蓝票商品明细
            Set<Object> sSubDetailIdSet = tBillId2SSubDetailIdMap.get(redInfoOrRedConfirm.getPkValue());
            // With an empty fallback set, an automatically matched bill gets no sub-entry updated
            // for this red bill, while a manual one is still fully updated.
            if (sSubDetailIdSet == null) {
                sSubDetailIdSet = new HashSet<>(1);
            }

            for (Object sBillId : sBillIds) {
                DynamicObject matchBill = matchBillMap.get(sBillId);
                // Ids with no loaded match bill return null here and are skipped.
                if (matchBill == null) {
                    continue;
                }
                // A matchtarget of "3" or "2" updates every sub-entry of every item. Any other
                // value updates only sub-entries whose pk is in the relation's ssubdetailid set;
                // for example, with set {101} and sub-entries 101 and 102, only 101 changes.
                boolean isManually = "3".equals(matchBill.getString("matchtarget"))
                        || "2".equals(matchBill.getString("matchtarget"));
                DynamicObjectCollection items = matchBill.getDynamicObjectCollection("sim_original_bill_item");
                for (DynamicObject item : items) {
                    DynamicObjectCollection oriItems = item.getDynamicObjectCollection("subentryentity");
                    for (DynamicObject oriItem : oriItems) {
                        // 手工配票：全量更新红字信息编号。自动配票：部分更新红字信息编号
                        if (isManually) {
                            // Confirmation bills supply the code from their "number" field, and
                            // info bills supply it from "infocode".
                            oriItem.set("infocode", redInfoOrRedConfirm.get(isRedconfirm ? "number" : "infocode"));
                        } else {
                            if (sSubDetailIdSet.contains(oriItem.getPkValue())) {
                                oriItem.set("infocode", redInfoOrRedConfirm.get(isRedconfirm ? "number" : "infocode"));
                            }
                        }
                    }
                }
            }
        }

        // 保存匹配单
        ImcSaveServiceHelper.save(matchBillMap.values().toArray(new DynamicObject[]{}));

        // Returns the same match bills that were just saved, including any that no red bill
        // changed.
        return matchBillMap.values().toArray(new DynamicObject[]{});
    }

    /**
     * Only items whose itemmatchstatus is success or part success contribute. Sums are stored
     * negated, so totals built from positive sub-entry values come out non-positive.
     */
    public static void changePushStatus(DynamicObject matchBill) {
        BigDecimal pushAmount = BigDecimal.ZERO;
        BigDecimal pushTax = BigDecimal.ZERO;
        BigDecimal matchAmount = BigDecimal.ZERO;
        BigDecimal matchTax = BigDecimal.ZERO;
        Set<String> pushInvoiceNum = new HashSet<>(16);
        Set<String> matchInvoiceNum = new HashSet<>(16);
        Set<String> statusSet = new HashSet<>(2);
        // A matchtarget of "1" or "2" takes the confirmation path, which reads
        // confirmsubentryentity instead of subentryentity.
        boolean isConfirm = "1".equals(matchBill.getString("matchtarget"))
                || "2".equals(matchBill.getString("matchtarget"));
        DynamicObjectCollection items = matchBill.getDynamicObjectCollection("sim_original_bill_item");
        for (DynamicObject item : items) {
            if (!(MatchBillConstant.MatchStatusEnum.MATCH_SUCCESS.getCode().equals(item.getString("itemmatchstatus"))
                    || MatchBillConstant.MatchStatusEnum.MATCH_PART_SUCCESS.getCode().equals(item.getString("itemmatchstatus")))) {
                continue;
            }
            if (isConfirm) {
                DynamicObjectCollection confirmEntities = item.getDynamicObjectCollection("confirmsubentryentity");
                for (DynamicObject confirmEntity : confirmEntities) {
                    // Absolute values are summed so the later negation always gives a non-positive
                    // total, and the invoice count is the number of distinct confirminfocode
                    // values.
                    pushTax = pushTax.add(confirmEntity.getBigDecimal("confirmoriitemtax").abs());
                    pushAmount = pushAmount.add(confirmEntity.getBigDecimal("confirmoriitemamount").abs());
                    pushInvoiceNum.add(confirmEntity.getString("confirminfocode"));
                }
            } else {
                DynamicObjectCollection oriItems = item.getDynamicObjectCollection("subentryentity");
                for (DynamicObject oriItem : oriItems) {
                    // Every sub-entry's status is collected, but only status "1" adds to the push
                    // totals, while all sub-entries add to the match totals.
                    statusSet.add(oriItem.getString("pushstatus"));
                    if ("1".equals(oriItem.getString("pushstatus"))) {
                        pushTax = pushTax.add(oriItem.getBigDecimal("oriitemtax"));
                        pushAmount = pushAmount.add(oriItem.getBigDecimal("oriitemamount"));
                        pushInvoiceNum.add(oriItem.getString("oriinvoiceid"));
                    }
                    matchAmount = matchAmount.add(oriItem.getBigDecimal("oriitemamount"));
                    matchTax = matchTax.add(oriItem.getBigDecimal("oriitemtax"));
                    matchInvoiceNum.add(oriItem.getString("oriinvoiceid"));
                }
            }
        }
        if (isConfirm) {
            // The confirmation path clears pushdownstatus and leaves the match amount, tax and
            // count fields unchanged.
            matchBill.set("pushdownstatus", null);
            matchBill.set("pushdowninvoicenum", pushInvoiceNum.size());
            matchBill.set("pushdownamount", pushAmount.negate());
            matchBill.set("pushdowntax", pushTax.negate());
            matchBill.set("pushdownstatus", null);
        } else {
            matchBill.set("pushdowninvoicenum", pushInvoiceNum.size());
            matchBill.set("pushdownamount", pushAmount.negate());
            matchBill.set("pushdowntax", pushTax.negate());
            matchBill.set("matchamount", matchAmount.negate());
            matchBill.set("matchtax", matchTax.negate());
            // The total is the negated sum of amount and tax; for example, amount 100 and tax 13
            // store -113.
            matchBill.set("matchtotalamount", matchAmount.negate().add(matchTax.negate()));
            matchBill.set("matchinvoicenum", matchInvoiceNum.size());
            // 下推状态
            if (statusSet.isEmpty()) {
                // If no sub-entries were seen, the status is "0". Mixed statuses such as {"1","0"}
                // give "1". A single status gives "2" when it is "1" and "0" otherwise, so {"1"}
                // gives "2".
                matchBill.set("pushdownstatus", "0");
            } else if (statusSet.size() != 1) {
                matchBill.set("pushdownstatus", "1");
            } else {
                String status = (String) statusSet.toArray()[0];
                status = "1".equals(status) ? "2" : "0";
                matchBill.set("pushdownstatus", status);
            }
        }
    }
}
