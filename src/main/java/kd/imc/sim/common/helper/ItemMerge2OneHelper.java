/*
 * Handles invoices where several application-bill detail lines were merged into one invoice line,
 * detected from the bill-to-invoice relation records. For such invoices, issue and void write back
 * each source line's issued quantity in proportion to its issued amount, because the merged line's
 * quantity cannot be split back directly; waiting invoices are rolled back whole and deleted in
 * one transaction. Invoices without merged relations are left for the normal path, which callers
 * choose through isUseNormalWriteBack and the array rollBackWaitInvoice returns.
 */
package kd.imc.sim.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;

/**
 * 明细合并为一行的发票：多行开票申请单明细合并成发票的一行（关系表中多条关系指向发票同一行）。
 * 合并行的数量不是各申请单明细自身的数量，申请单明细的数量按明细自身数量和金额占比回写；
 * 合并时取申请单明细整行，待开回退时整单回退关联的申请单。非合并发票走普通流程。
 */
public class ItemMerge2OneHelper {

    private static final Log log = LogFactory.getLog(ItemMerge2OneHelper.class);

    /**
     * True when the invoice has no merged relations, meaning the ordinary write-back applies.
     */
    public static boolean isUseNormalWriteBack(DynamicObject invoice) {
        return getMerge2OneRelations(invoice.getPkValue()).length == 0;
    }

    /**
     * 开票回写后，按已开票金额占比回写合并明细的已开票数量
     */
    public static void issueWriteBack(DynamicObject invoice) {
        writeBackItemNum(invoice, false);
    }

    /**
     * 作废回写后，按金额占比回写合并明细的已开票数量和可校验数量
     */
    public static void writeBackCancelInvoiceItemNumMerge2One(DynamicObject invoice) {
        writeBackItemNum(invoice, true);
    }

    /**
     * 合并为一行的待开：整单回退关联的开票申请单，删除待开及关系；返回其余需按普通流程回退的主键
     */
    public static Object[] rollBackWaitInvoice(Object[] pks) {
        // Each key is sorted by its own relation query; when none are merged the input array is
        // returned unchanged and nothing is loaded or deleted.
        List<Object> normalPks = new ArrayList<>(pks.length);
        List<Object> mergePks = new ArrayList<>(pks.length);
        for (Object pk : pks) {
            (getMerge2OneRelations(pk).length == 0 ? normalPks : mergePks).add(pk);
        }
        if (mergePks.isEmpty()) {
            return pks;
        }
        log.info(String.format("明细合并为一行的待开整单回退，id：%s", mergePks));
        DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", "id",
                new QFilter("id", "in", mergePks).toArray());
        // Bill rollback and invoice deletion share one transaction; any runtime failure marks it
        // for rollback and is rethrown, so neither step persists without the other.
        try (TXHandle tx = TX.required()) {
            try {
                new BillRollbackHelper().deleteRelateAndRollbackOriginalbill(invoices, "sim_vatinvoice");
                DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_vatinvoice"), mergePks.toArray());
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
        // Only the keys not handled here come back, for the caller to roll back through the normal
        // flow.
        return normalPks.toArray();
    }

    private static void writeBackItemNum(DynamicObject invoice, boolean isCancel) {
        DynamicObject[] relations = getMerge2OneRelations(invoice.getPkValue());
        if (relations.length == 0) {
            return;
        }
        // Source detail ids are gathered into a set to pick the lines to update, while bill ids
        // are made distinct so each source bill is loaded and saved once.
        Set<Long> itemIds = Stream.of(relations).map(relation -> relation.getLong("sdetailid")).collect(Collectors.toSet());
        DynamicObject[] bills = BusinessDataServiceHelper.load(
                Stream.of(relations).map(relation -> relation.getLong("sbillid")).distinct().toArray(),
                EntityMetadataCache.getDataEntityType("sim_original_bill"));
        for (DynamicObject bill : bills) {
            boolean isTax = "1".equals(bill.getString("hsbz"));
            for (DynamicObject item : bill.getDynamicObjectCollection("sim_original_bill_item")) {
                BigDecimal amount = item.getBigDecimal("amount");
                // Lines not named in the relations are skipped, as are lines whose amount
                // BigDecimalUtil.compareZero flags, which keeps that amount out of the divisor in
                // numOfAmount.
                if (!itemIds.contains(item.getLong("id")) || BigDecimalUtil.compareZero(amount)) {
                    continue;
                }
                BigDecimal issuedAmount = item.getBigDecimal("issuedamount");
                // Example: num 10, amount 1000, issuedamount 300 gives issuednum 10 × 300 / 1000 =
                // 3.00000000.
                item.set("issuednum", numOfAmount(item.getBigDecimal("num"), issuedAmount, amount));
                if (!BigDecimalUtil.compareZero(item.getBigDecimal("modelnumrate"))) {
                    item.set("oriissuednum", numOfAmount(item.getBigDecimal("orinum"), issuedAmount, amount));
                }
                if (isCancel) {
                    // On void, the remaining checkable quantity uses remainvalidamount against the
                    // tax-inclusive amount when the bill's hsbz is "1", else against the net
                    // amount.
                    item.set("remainvalidnum", numOfAmount(item.getBigDecimal("num"),
                            item.getBigDecimal("remainvalidamount"), item.getBigDecimal(isTax ? "taxamount" : "amount")));
                }
            }
        }
        ImcSaveServiceHelper.save(bills);
    }

    /**
     * 明细数量中与金额占比相当的部分
     */
    private static BigDecimal numOfAmount(BigDecimal num, BigDecimal partAmount, BigDecimal amount) {
        // A part equal to the whole returns num untouched, so a fully issued line keeps its exact
        // quantity instead of a value rounded to 8 places; compareTo treats 300 and 300.00 as
        // equal.
        if (partAmount.compareTo(amount) == 0) {
            return num;
        }
        // Example: num 3, part 100, amount 300 gives 3 × 100 / 300 = 1.00000000, rounded HALF_UP
        // at 8 decimals.
        return num.multiply(partAmount).divide(amount, 8, RoundingMode.HALF_UP);
    }

    /**
     * 发票的关系都来自申请单明细（非编辑行）、指向发票同一行且来源明细不止一行时为合并为一行的发票，返回其关系，否则为空
     */
    private static DynamicObject[] getMerge2OneRelations(Object invoiceId) {
        DynamicObject[] relations = BusinessDataServiceHelper.load("sim_bill_inv_relation", "sbillid,sdetailid,tdetailid",
                new QFilter("tbillid", "=", invoiceId).and("ttable", "=", "sim_vatinvoice").and("isdelete", "!=", "Y").toArray());
        boolean merge2One = Stream.of(relations).noneMatch(relation -> relation.getLong("sdetailid") == 0)
                && Stream.of(relations).map(relation -> relation.getLong("tdetailid")).distinct().count() == 1
                && Stream.of(relations).map(relation -> relation.getLong("sdetailid")).distinct().count() > 1;
        return merge2One ? relations : new DynamicObject[0];
    }
}
