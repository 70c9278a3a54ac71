/*
 * Reverses a push from original bills to pending invoices (sim_vatinvoice) or red info tables
 * (sim_red_info): it gives amounts back to the original bills and deletes the targets and their
 * relation rows. rollback first lets ItemMerge2OneHelper handle merged items, then runs the rest
 * inside one transaction. For pending invoices, waitInvoiceRollback picks out three groups of
 * negative invoices, each with its own rollback path, and passes what is left to doRollBack.
 * doRollBack splits match-pushed red info from ordinary pushes and sends them to matchRollback and
 * pushRollback, which reset match bills or original bills. The only shared field is the logger; in
 * each path, records are changed before the relation rows used to find them are deleted.
 */
package kd.imc.sim.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.constant.table.OriginalBillConstant;
import kd.imc.bdm.common.helper.ImcBaseDataHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.OrgHelper;
import kd.imc.bdm.common.helper.log.AppLogInfoHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 红字信息表和发票回退的流程
 */
public class BillRollbackHelper {
    /**
     * Shared logger; each info message is built only when info logging is enabled, so the string
     * joins cost nothing otherwise.
     */
    private static final Log LOG = LogFactory.getLog(BillRollbackHelper.class);
    /**
     * 回退概述
     * 待开数据回退：手工处理新增数据当前状态 是否待推送 ：是--》判断是否红字确认单生成的数据 否--》判断红字信息表信息来源 :蓝票生成--》直接进入回退，其余来源--》删除当前待开数据
     * 1、判断回退的待开数据是否红字确认单生成的数据；
     * 2、通过红字确认单生成流水号，反查匹配单据及通过匹配单据的匹配结果查询关联的原始单据，查询是否存在多对多的关联关系，存在提示不允许回退
     * 3、根据多对多校验结果，查询与待开数据关联的红字信息表数据，查询关联的原始单据，查询是否存在多对多的关联关系，存在提示不允许回退
     * 4、修改匹配单据中匹配结果，推送单和匹配单行，匹配结果表行，发票行中的关联单据编号，匹配单状态修改为未关联，处理状态为未处理，；
     * 5、修改原始单对应行数据，相关字段回退到未推送的原始状态
     */
    public void rollback(AbstractFormPlugin that, final Object[] pks, String tTable) {
        // The label only tells red info apart from everything else, so any other tTable is logged
        // as invoices.
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("开始回退%s，id是：[%s]", "sim_red_info".equals(tTable) ? "红字信息表" : "发票",
                    Stream.of(pks).map(String::valueOf).collect(Collectors.joining(","))));
        }
        // ItemMerge2OneHelper.rollBackWaitInvoice gets the ids first and returns the ones still
        // left to roll back. An empty result means everything was handled, so the user sees
        // success and no transaction is opened.
        Object[] rollbackPks = ItemMerge2OneHelper.rollBackWaitInvoice(pks);
        if (rollbackPks.length == 0) {
            if (LOG.isInfoEnabled()) {
                LOG.info("合并为1回退成功");
            }
            that.getView().showSuccessNotification(
                    ResManager.loadKDString("回退成功", "BillRollbackHelper_0", "imc-sim-common"),
                    1000 * 3);
            return;
        }
        // The handle is opened before any write and closed in finally. On an exception it is
        // marked for rollback, so deletes and saves made in this call are not committed and the
        // error text is shown to the user.
        TXHandle tx = TX.required();
        try {
            // The return inside try still runs the finally block, so the transaction is closed on
            // this path too.
            if ("sim_vatinvoice".equals(tTable)) {
                waitInvoiceRollback(that, rollbackPks);
                return;
            }
            // Red info ids, and any table other than sim_vatinvoice, go straight to the generic
            // rollback.
            doRollBack(that, rollbackPks, tTable);
        } catch (Exception e) {
            // A KDBizException thrown by the checks below (blank info code, many-to-many links)
            // ends up here, and its message becomes the error notification.
            tx.markRollback();
            that.getView().showErrorNotification(e.getMessage());
        } finally {
            tx.close();
        }
    }

    /**
     * 待开回退
     * 1、负数且对照状态为10的待开，普票或者专票回退匹配单关联关系，并删除待开
     * 2、红字信息表生成的负数专票待开，删除待开并回退红字信息表
     * 3、红字确认单生成的负数全电待开，删除待开并回退红字确认单
     * 4、其余待开按普通推送回退
     */
    private void waitInvoiceRollback(AbstractFormPlugin that, Object[] pks) {
        if (LOG.isInfoEnabled()) {
            LOG.info("开始进行待开回退");
        }
        // 待回退的id，已处理的会被移除
        List<Object> rollbackIds = new ArrayList<>(Arrays.asList(pks));
        // 负数且对照状态为10的待开回退
        QFilter qFilter = new QFilter("id", "in", pks)
                .and("invoiceamount", "<", BigDecimal.ZERO)
                .and("contraststatus", "=", "10");
        DynamicObject[] userAddWaitInvoices = BusinessDataServiceHelper.load("sim_vatinvoice",
                String.join(",", "orderno", "invoicetype", "originalinvoicecode", "originalinvoiceno"), qFilter.toArray());
        if (userAddWaitInvoices.length != 0) {
            // 普票或者专票回退
            DynamicObject[] rollbackMatchBillArr =
                    Arrays.stream(userAddWaitInvoices).
                            filter(invoice -> InvoiceUtils.isNormalInvoice(invoice.getString("invoicetype")))
                            .toArray(DynamicObject[]::new);
            // rollbackMatchBill reads sim_match_inv_relation rows for these invoices, so it must
            // run before those rows or the invoices are deleted.
            rollbackMatchBill(rollbackMatchBillArr);
            deleteInvoiceWait(rollbackIds, userAddWaitInvoices);
        }
        //红字的发票回退-----根据红字信息表回退关联关系
        qFilter = new QFilter("id", "in", rollbackIds)
                .and("invoicetype", "in", InvoiceUtils.getSpecialInvoiceType())
                .and("invoiceamount", "<", BigDecimal.ZERO)
                .and("contraststatus", "!=", "10");
        userAddWaitInvoices = BusinessDataServiceHelper.load("sim_vatinvoice",
                String.join(",", "infocode", "orgid", "orderno"), qFilter.toArray());
        if (userAddWaitInvoices.length != 0) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("红字信息表生成的待开进行回退, 流水号是[%s]", Arrays.stream(userAddWaitInvoices).map(inv -> inv.getString("orderno"))
                        .collect(Collectors.joining(","))));
            }
            // The pending invoices are deleted before the red info is rolled back. Both happen in
            // the same transaction, so an exception from the red info checks also undoes this
            // delete.
            deleteInvoiceWait(rollbackIds, userAddWaitInvoices);
            userAddredInfoRollback(userAddWaitInvoices);
        }
        // 全电--红字确认单回退到手工处理
        qFilter = new QFilter("id", "in", rollbackIds)
                .and("invoicetype", "in", InvoiceUtils.getAllEInvoiceType())
                .and("contraststatus", "!=", "10")
                .and("invoiceamount", "<", BigDecimal.ZERO);
        userAddWaitInvoices = BusinessDataServiceHelper.load("sim_vatinvoice",
                String.join(",", "infocode", "orgid", "orderno"), qFilter.toArray());
        if (userAddWaitInvoices.length != 0) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("红字确认单生成的待开进行回退, 流水号是[%s]", Arrays.stream(userAddWaitInvoices).map(inv -> inv.getString("orderno"))
                        .collect(Collectors.joining(","))));
            }
            deleteInvoiceWait(rollbackIds, userAddWaitInvoices);
            redConfirmBillRollback(userAddWaitInvoices);
        }
        // If every id was used by the three groups, success is shown here. Without this,
        // doRollBack would find no relations and show the "no related data" tip instead.
        if (CollectionUtils.isEmpty(rollbackIds)) {
            that.getView().showSuccessNotification(
                    ResManager.loadKDString("回退成功", "BillRollbackHelper_0", "imc-sim-common"));
            return;
        }
        // Whatever is left is rolled back as an ordinary push from original bills.
        doRollBack(that, rollbackIds.toArray(), "sim_vatinvoice");
    }

    /**
     * 回退不需要管红字信息表
     * 回退匹配单关联关系
     */
    private void rollbackMatchBill(DynamicObject[] userAddWaitInvoices) {
        // Null or empty input does nothing, so a first group made up only of special invoices
        // skips the match bill work.
        if (userAddWaitInvoices == null || userAddWaitInvoices.length == 0) {
            return;
        }
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("匹配推送的待开回退, 流水号是[%s]", Arrays.stream(userAddWaitInvoices).map(inv -> inv.getString("orderno"))
                    .collect(Collectors.joining(","))));
        }
        Set<String> invoiceCodeNoSet = new HashSet<>(userAddWaitInvoices.length);
        List<Object> invoicePks = new ArrayList<>(userAddWaitInvoices.length);
        for (DynamicObject invoice : userAddWaitInvoices) {
            // The key is the original invoice code and number joined by a fixed separator. It must
            // be built the same way as in doRollBack and changeMatchBillPushStatus, or matching
            // lines will not be found.
            invoiceCodeNoSet.add(invoice.getString("originalinvoicecode") + "●◆■" + invoice.getString("originalinvoiceno"));
            invoicePks.add(invoice.getPkValue());
        }
        // An empty list of numbers means no line info code is cleared; only push status is reset
        // for lines linked to these invoices.
        changeMatchBillPushStatus(new ArrayList<>(1), invoiceCodeNoSet, invoicePks);
        // Deletes the match relation rows only after changeMatchBillPushStatus has read them to
        // find the affected match bill lines.
        DeleteServiceHelper.delete("sim_match_inv_relation", OrgHelper.getIdFilter(invoicePks, "tbillid").toArray());
    }

    private void deleteInvoiceWait(List<Object> rollbackIds, DynamicObject[] userAddWaitInvoices) {
        // Collects primary keys from the loaded objects; removeIf then uses equals, so the
        // caller's ids must be of the same type as these pk values to be removed.
        List<Object> userAddWaitInvoiceIds = Stream.of(userAddWaitInvoices).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        rollbackIds.removeIf(userAddWaitInvoiceIds::contains);
        if (LOG.isInfoEnabled()) {
            LOG.info("删除待开数据");
        }
        // Deletes through the entity type, unlike the filter-based deletes used elsewhere in this
        // class.
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_vatinvoice"), userAddWaitInvoiceIds.toArray());
    }

    /**
     * @param userAddWaitInvoices 手工添加的待开数据
     * @description: 根据待开流水号反查红字信息表，校验 回退的流水号关联的红字信息表与其他流水号是否为多对多，若为多对多，则不允许回退；找到关联的红字信息表，删除自有数据的，回退上游的，匹配结果关联关系表数据回退
     */
    public void userAddredInfoRollback(DynamicObject[] userAddWaitInvoices) {
        // Every invoice must carry an info code; one blank code aborts the whole rollback before
        // any red info is touched here.
        for (DynamicObject invoice : userAddWaitInvoices) {
            if (StringUtils.isBlank(invoice.getString("infocode"))) {
                throw new KDBizException(String.format(ResManager.loadKDString("流水号%s对应的红字信息表为空，不允许回退", "BillRollbackHelper_4", "imc-sim-common"), invoice.getString("orderno")));
            }
        }
        // The org comes from the first invoice only, so all invoices passed in are expected to
        // belong to one org.
        QFilter qFilter = new QFilter("infocode", "in", Stream.of(userAddWaitInvoices).map(invoice -> invoice.getString("infocode")).toArray()).
                and("org", "=", DynamicObjectUtil.getDynamicObjectLongValue(userAddWaitInvoices[0].get("orgid")));
        DynamicObject[] userAddRedInfos = BusinessDataServiceHelper.load("sim_red_info",
                String.format("%s, %s, %s, %s", "infosource", "systemsource", "billno", "batchbelong"), qFilter.toArray());
        // No matching red info: nothing more to undo. The pending invoices were already deleted by
        // the caller.
        if (userAddRedInfos.length == 0) {
            return;
        }
        //根据红字信息表，找到原始单
        DynamicObject[] originalBillIdRelations = BusinessDataServiceHelper.load(
                "sim_bill_inv_relation", "sbillid", new QFilter("tbillid", "in", Stream.of(userAddRedInfos)
                        .map(DataEntityBase::getPkValue).toArray())
                        .and("isdelete", "!=", "Y").toArray());
        // Reverse lookup with no ttable filter: every live target of any kind that those original
        // bills feed.
        DynamicObject[] waitInvoiceIdRelations = BusinessDataServiceHelper.load(
                "sim_bill_inv_relation", "tbillid", new QFilter("sbillid", "in", Stream.of(originalBillIdRelations)
                        .map(relation -> relation.getLong("sbillid")).toArray())
                        .and("isdelete", "!=", "Y").toArray());
        // Distinct target ids. For example, 2 red infos whose original bills also feed a third
        // target give 3 ids, which differs from 2, and the rollback is refused.
        Object[] waitInvoiceIds = Stream.of(waitInvoiceIdRelations).map(relation -> relation.get("tbillid")).distinct().toArray();
        // 若当前执行回退的红字信息表不是1对1的，的关系则提示不允许回退
        if (waitInvoiceIds.length != userAddRedInfos.length) {
            throw new KDBizException(ResManager.loadKDString("当前所选数据关联开票申请单关系为多对多，需要一起回退", "BillRollbackHelper_1", "imc-sim-common"));
        }
        // Red info with infosource "6" is deleted. All others stay and are reset to infosource
        // "2", with system source, bill number and batch cleared.
        List<Object> deleteRedInfoIds = new ArrayList<>(userAddRedInfos.length);
        List<DynamicObject> updateRedInfoIds = new ArrayList<>(userAddRedInfos.length);

        for (DynamicObject userAddRedInfo : userAddRedInfos) {
            if ("6".equals(userAddRedInfo.getString("infosource"))) {
                deleteRedInfoIds.add(userAddRedInfo.getPkValue());
            } else {
                userAddRedInfo.set("infosource", "2");
                userAddRedInfo.set("systemsource", "");
                userAddRedInfo.set("billno", "");
                userAddRedInfo.set("batchbelong", "");
                updateRedInfoIds.add(userAddRedInfo);
            }
        }
        // The message has placeholders but is passed as a plain string, so the ids appear only if
        // the logger formats its arguments.
        if (CollectionUtils.isNotEmpty(deleteRedInfoIds)) {
            if (LOG.isInfoEnabled()) {
                LOG.info("需要删除的红字信息表id：[%s]", deleteRedInfoIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
            }
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_red_info"), deleteRedInfoIds.toArray());
        }
        if (CollectionUtils.isNotEmpty(updateRedInfoIds)) {
            if (LOG.isInfoEnabled()) {
                LOG.info("需要更新的红字信息表id：[%s]", updateRedInfoIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
            }
            ImcSaveServiceHelper.save(updateRedInfoIds);
        }
        // Runs for deleted and kept red info alike; relation rows are stored apart from red info,
        // so they are still found by tbillid.
        deleteRelateAndRollbackOriginalbill(userAddRedInfos, "sim_red_info");
    }

    /**
     * @param userAddWaitInvoices 生成的待开数据
     * @description: 红字确认单的待开回退。根据待开流水号反查红字确认单，来源改为手工处理并去掉原始单带入的备注，回退关联的原始单，删除匹配的中间数据
     */
    private void redConfirmBillRollback(DynamicObject[] userAddWaitInvoices) {
        // Same precondition as for red info: a blank confirm bill number aborts the rollback.
        for (DynamicObject invoice : userAddWaitInvoices) {
            if (StringUtils.isBlank(invoice.getString("infocode"))) {
                throw new KDBizException(String.format(ResManager.loadKDString("流水号%s对应的红字确认单编号为空，不允许回退", "BillRollbackHelper_3", "imc-sim-common"), invoice.getString("orderno")));
            }
        }
        // The org filter comes from the first invoice; the confirm bill number is matched against
        // each invoice's infocode.
        QFilter qFilter = ImcBaseDataHelper.getRedConfirmFilter(userAddWaitInvoices[0].get("orgid"))
                .and("number", "in", Stream.of(userAddWaitInvoices).map(invoice -> invoice.getString("infocode")).toArray());
        DynamicObject[] redConfirmBills = BusinessDataServiceHelper.load("sim_red_confirm_bill",
                String.join(",", "source", "systemsource", "billno", "remark", "orderno"), qFilter.toArray());
        // No confirm bill found: remarks, relations and match data are left untouched.
        if (redConfirmBills.length == 0) {
            return;
        }
        // 根据红字确认单查询关联的原始单数据
        QFilter relationFilter = new QFilter("tbillid", "in", Stream.of(redConfirmBills)
                .map(DataEntityBase::getPkValue).toArray())
                .and("ttable", "=", "sim_red_confirm_bill")
                .and("isdelete", "!=", "Y");
        DynamicObject[] billInvRelations = BusinessDataServiceHelper.load("sim_bill_inv_relation",
                PropertieUtil.getAllPropertiesSplitByComma(
                        "sim_bill_inv_relation"),
                relationFilter.toArray());
        // Stays null when no relation exists; in that case the loop below only changes source and
        // leaves remarks as they are.
        Map<Long, String> billPkRemarkMap = null;
        // 红字确认单与原始单的对照关系
        Map<Long, Set<Long>> redConfirmPkBillPksMap = new HashMap<>(16);
        if (billInvRelations.length != 0) {
            Object[] billPks = Arrays.stream(billInvRelations).map(o -> o.getLong("sbillid")).toArray();
            for (DynamicObject billInvRelation : billInvRelations) {
                // Maps each confirm bill pk to the set of original bill pks linked to it; a set
                // drops duplicate links.
                Set<Long> billIds = redConfirmPkBillPksMap.computeIfAbsent(billInvRelation.getLong("tbillid"),
                        k -> new HashSet<>());
                billIds.add(billInvRelation.getLong("sbillid"));
            }
            // 查询原始单发票备注
            DynamicObject[] originalBills = BusinessDataServiceHelper.load("sim_original_bill", "invoiceremark",
                    new QFilter("id", "in", billPks).toArray());
            // Maps each linked original bill id to its invoice remark, which is the text to remove
            // from the confirm bill remark.
            billPkRemarkMap = Arrays.stream(originalBills).collect(Collectors.toMap(o -> o.getLong("id"),
                    o -> o.getString("invoiceremark")));
        }
        List<DynamicObject> updateRedConfirms = new ArrayList<>(redConfirmBills.length);
        for (DynamicObject redConfirm : redConfirmBills) {
            // Each linked bill's remark is removed with String.replace, which removes every
            // occurrence. For example, remark "AB;CD" with bill remarks "AB" and "CD" becomes ";".
            String confirmBillRemark = redConfirm.getString("remark");
            long redConfirmPk = redConfirm.getLong("id");
            if (null != billPkRemarkMap) {
                Set<Long> sourceBillPks = redConfirmPkBillPksMap.get(redConfirmPk);
                if (null != sourceBillPks) {
                    for (Long sourceBillPk : sourceBillPks) {
                        String billRemark = billPkRemarkMap.get(sourceBillPk);
                        confirmBillRemark = confirmBillRemark.replace(billRemark, "");
                    }
                }
            }
            // Every loaded confirm bill gets source "1", whether or not its remark changed.
            redConfirm.set("source", "1");
            redConfirm.set("remark", confirmBillRemark);
            updateRedConfirms.add(redConfirm);
        }
        // The confirm bills are saved first. Then the original bills are reset and their relations
        // deleted, and last the match data is removed.
        ImcSaveServiceHelper.save(updateRedConfirms);
        deleteRelateAndRollbackOriginalbill(redConfirmBills, "sim_red_confirm_bill");
        deleteRelationAndMatchBill(redConfirmBills);
    }

    // 删除全电的中间数据
    public void deleteRelationAndMatchBill(DynamicObject[] redConfirmBills) {
        // Ids of the red confirm bills whose match data is removed.
        List<Object> redConfirmIds = Arrays.stream(redConfirmBills).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        DynamicObjectCollection invRelations = QueryServiceHelper.query("sim_match_inv_relation", "sbillid", OrgHelper.getIdFilter(redConfirmIds, "tbillid").toArray());
        // No match relation means there is no match bill and nothing to delete; the pending
        // invoices deleted by orderno below are skipped as well.
        if (CollectionUtils.isEmpty(invRelations)) {
            return;
        }
        // A set, because several relation rows can point to the same match bill.
        Set<Long> matchBillIds = invRelations.stream().map(invRelation -> invRelation.getLong("sbillid")).collect(Collectors.toSet());
        // Order: match bill relation rows, then match bills, then match-invoice relation rows,
        // then pending invoices whose orderno equals the confirm bill's orderno.
        DeleteServiceHelper.delete("sim_matchbill_relation", OrgHelper.getIdFilter(matchBillIds, "tbillid").toArray());
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_match_bill"), matchBillIds.toArray());
        DeleteServiceHelper.delete("sim_match_inv_relation", OrgHelper.getIdFilter(redConfirmIds, "tbillid").toArray());
        DeleteServiceHelper.delete("sim_vatinvoice", new QFilter("orderno", "in",
                Arrays.stream(redConfirmBills).map(confirm -> confirm.getString("orderno")).toArray()).toArray());
    }

    /**
     * @param userAddRedInfos 红字信息表或红字确认单
     * @param tableId 关联关系中的目标表
     * @description: 该流程处理不管是红字确认单与原始单的关联关系还是红字信息表与原始单的关联关系，都是统一处理的
     */
    public void deleteRelateAndRollbackOriginalbill(DynamicObject[] userAddRedInfos, String tableId) {
        // Only live relations whose target table is tableId, so a red info and a confirm bill that
        // share an id do not mix.
        QFilter qFilter = new QFilter("tbillid", "in", Stream.of(userAddRedInfos).map(DataEntityBase::getPkValue).toArray())
                .and("ttable", "=", tableId)
                .and("isdelete", "!=", "Y");
        DynamicObject[] billInvRelations = BusinessDataServiceHelper.load("sim_bill_inv_relation",
                PropertieUtil.getAllPropertiesSplitByComma(
                        "sim_bill_inv_relation"),
                qFilter.toArray());
        // Without relations there is no original bill to reset, so nothing is saved or deleted.
        if (billInvRelations.length == 0) {
            if (LOG.isInfoEnabled()) {
                LOG.info("回退查询到关系表数据为空，终止回退");
            }
            return;
        }
        // Every relation here resets its original bill in full, whatever its sdetailid, unlike
        // pushRollback, which also has a partial path.
        List<DynamicObject> originalBills = originalBillAllRollBack(Stream.of(billInvRelations).collect(Collectors.toList()));
        // Original bills are saved before the relation rows are deleted, so a failed save leaves
        // the links in place.
        ImcSaveServiceHelper.save(originalBills);
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_bill_inv_relation"), Stream.of(billInvRelations).map(DataEntityBase::getPkValue).toArray());
    }

    /**
     * @description: 根据表单主键，回退上游关联数据
     * <p>匹配推送生成的红字信息表只修改匹配状态；其余数据按普通推送关系回退原始单，并删除关联关系</p>
     */
    private void doRollBack(AbstractFormPlugin that, Object[] pks, String tTable) {
        // Ids rolled back as ordinary pushes; the other lists collect match-pushed red info only.
        List<Object> pushPks = new ArrayList<>(pks.length);
        // 待开回退时候使用，用于回退匹配状态表
        Set<String> invoiceCodeNoSet = new HashSet<>(pks.length);
        List<Object> redInfoMatchPk = new ArrayList<>(pks.length);
        List<Object> deleteIds = new ArrayList<>(pks.length);
        List<Object> deleteRelationNumbers = new ArrayList<>(pks.length);
        // Every pending invoice id is treated as an ordinary push.
        if ("sim_vatinvoice".equals(tTable)) {
            pushPks.addAll(Stream.of(pks).collect(Collectors.toList()));
        } else {
            DynamicObject[] redInfos = BusinessDataServiceHelper.load("sim_red_info", String.join(",",
                            "infosource", "originalinvoicecode", "originalinvoiceno", "status", "infocode"),
                    new QFilter("id", "in", pks).toArray());
            for (DynamicObject redInfo : redInfos) {
                // 只处理匹配推送的，其余的按照原流程回退
                if ("10".equals(redInfo.getString("infosource"))) {
                    redInfoMatchPk.add(redInfo.getPkValue());
                    invoiceCodeNoSet.add(redInfo.getString("originalinvoicecode") + "●◆■" + redInfo.getString("originalinvoiceno"));
                    String uploadStatus = redInfo.getString("status");
                    if ("1".equals(uploadStatus)) {
                        // 未传输的直接删除
                        deleteIds.add(redInfo.getPkValue());
                    } else {
                        deleteRelationNumbers.add(redInfo.getString("infocode"));
                    }
                } else {
                    pushPks.add(redInfo.getPkValue());
                }
            }
        }
        // 当都没有回退的时候，进入提示
        boolean noPushRollback = pushRollback(that, pushPks, tTable);
        boolean noMatchRollback = matchRollback(invoiceCodeNoSet, redInfoMatchPk, deleteIds, deleteRelationNumbers);
        if (noPushRollback && noMatchRollback) {
            that.getView().showTipNotification(
                    ResManager.loadKDString("没有关联单据数据，无法回退", "BillRollbackHelper_2", "imc-sim-common"));
            return;
        }
        that.getView().showSuccessNotification(
                ResManager.loadKDString("回退成功", "BillRollbackHelper_0", "imc-sim-common"));
    }

    /**
     * @param invoiceCodeNoSet 原发票代码号码
     * @param redInfoMatchPk 匹配推送的红字信息表id
     * @param deleteIds 需要删除的红字信息表id
     * @param deleteRelationNumbers 需要清空的红字信息表编号
     * @description: 匹配推送回退逻辑，无单据进行回退，只是作为匹配状态的修改，可以删除红字信息表
     */
    private boolean matchRollback(Set<String> invoiceCodeNoSet, List<Object> redInfoMatchPk, List<Object> deleteIds,
                                  List<Object> deleteRelationNumbers) {
        // No match-pushed red info: report that nothing was done.
        if (CollectionUtils.isEmpty(redInfoMatchPk)) {
            return true;
        }
        // Match bill statuses are changed first, because that step reads the match relation rows
        // deleted two lines later.
        changeMatchBillPushStatus(deleteRelationNumbers, invoiceCodeNoSet, redInfoMatchPk);
        DeleteServiceHelper.delete("sim_red_info", OrgHelper.getIdFilter(deleteIds).toArray());
        DeleteServiceHelper.delete("sim_match_inv_relation", OrgHelper.getIdFilter(redInfoMatchPk, "tbillid").toArray());
        return false;
    }

    /**
     * @param deleteRelationNumbers 需要清空的红字信息表编号
     * @param invoiceCodeNoSet      待开回退时候才使用
     * @param invoicePks
     * @description: 处理匹配单据的状态、推送数据行的处理状态、匹配推送结果行的推送状态
     */
    private void changeMatchBillPushStatus(List<Object> deleteRelationNumbers, Set<String> invoiceCodeNoSet, List<Object> invoicePks) {
        // Relation rows link each target id to a match bill (sbillid) and to one of its sub-lines
        // (ssubdetailid).
        DynamicObject[] matchBillInvRelation = BusinessDataServiceHelper.load("sim_match_inv_relation",
                String.join(",", "ssubdetailid", "sbillid"),
                OrgHelper.getIdFilter(invoicePks, "tbillid").toArray());
        if (matchBillInvRelation.length == 0) {
            return;
        }
        // Sub-line ids used on the path where matchtarget is not "3" to decide which lines become
        // matchable again.
        Set<Object> redConfirm2MatchBillOriItemSet = new HashSet<>(16);
        for (DynamicObject relation : matchBillInvRelation) {
            redConfirm2MatchBillOriItemSet.add(relation.get("ssubdetailid"));
        }
        // Loads full match bills so their nested line collections can be changed and saved.
        DynamicObject[] matchBills = BusinessDataServiceHelper.load(
                Arrays.stream(matchBillInvRelation).map(relation -> relation.get("sbillid")).toArray(),
                EntityMetadataCache.getDataEntityType("sim_match_bill"));
        for (DynamicObject matchBill : matchBills) {
            DynamicObjectCollection items = matchBill.getDynamicObjectCollection("sim_original_bill_item");
            for (DynamicObject item : items) {
                DynamicObjectCollection oriItems = item.getDynamicObjectCollection("subentryentity");
                for (DynamicObject oriItem : oriItems) {
                    // Info code clearing runs on every sub-line of the bill, whatever its
                    // matchtarget.
                    if (deleteRelationNumbers.contains(oriItem.getString("infocode"))) {
                        // 回退编号
                        oriItem.set("infocode", "");
                    }
                    // 匹配目标为3时按原发票代码号码关联
                    if ("3".equals(matchBill.getString("matchtarget"))) {
                        // Same code-and-number key as built by the callers; a line is reset only
                        // when its original invoice is one being rolled back.
                        String invoiceCodeNo = oriItem.getString("oriinvoicecode") + "●◆■" + oriItem.getString("oriinvoiceno");
                        if (invoiceCodeNoSet.contains(invoiceCodeNo)) {
                            oriItem.set("pushstatus", "-1");
                        }
                    } else {
                        // For other targets the sub-line primary key must appear in the relation
                        // rows loaded above.
                        if (redConfirm2MatchBillOriItemSet.contains(oriItem.getPkValue())) {
                            // 更新为可匹配状态
                            oriItem.set("pushstatus", "-1");
                        }
                    }
                }
            }
            // Called after all lines of this bill are updated, so it sees their final push status.
            NegativeBillMatchHelper.changePushStatus(matchBill);
        }
        // One save for all changed match bills, line changes included.
        ImcSaveServiceHelper.save(matchBills);
    }

    /**
     * 回退普通的推送逻辑
     * sim_bill_inv_relation 目前存在两种关系，sdetailid为0的是关联编辑行的关系，其余为普通关系
     * 编辑行关系整单重置原始单；普通关系按关联行的金额、税额、数量加回原始单
     *
     * @param that
     * @description: 回退普通的推送回关联关系
     */
    private boolean pushRollback(AbstractFormPlugin that, List<Object> redInfoMatchPk, String tTable) {
        // Despite the parameter name, this gets pushPks from doRollBack: the target ids of
        // ordinary pushes.
        QFilter qFilter = new QFilter("tbillid", "in", redInfoMatchPk).and("ttable", "=", tTable)
                .and("isdelete", "!=", "Y");
        DynamicObject[] billInvRelations = BusinessDataServiceHelper.load("sim_bill_inv_relation",
                PropertieUtil.getAllPropertiesSplitByComma(
                        "sim_bill_inv_relation"),
                qFilter.toArray());
        // No live relation means nothing was pushed, which the caller reads as nothing done.
        if (billInvRelations.length == 0) {
            return true;
        }
        List<DynamicObject> commonBillRelation = new ArrayList<>(billInvRelations.length);
        List<DynamicObject> editBillRelation = new ArrayList<>(billInvRelations.length);
        for (DynamicObject billInvRelation : billInvRelations) {
            // A relation with sdetailid 0 has no source line and resets its whole original bill;
            // any other value gives back only that line's share.
            if (billInvRelation.getLong("sdetailid") == 0) {
                editBillRelation.add(billInvRelation);
            } else {
                commonBillRelation.add(billInvRelation);
            }
        }
        // Results of both paths are saved together in saveRollBackData.
        List<DynamicObject> originalBills = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(editBillRelation)) {
            originalBills.addAll(originalBillAllRollBack(editBillRelation));
        }
        if (CollectionUtils.isNotEmpty(commonBillRelation)) {
            originalBills.addAll(commonBillRelationRollBack(commonBillRelation));
        }
        // Target ids are taken from the relations, so a pk with no relation is not deleted. For
        // example, pks [A, B] where only A has relations deletes only A.
        Object[] deleteIds = Stream.of(billInvRelations).map(relation -> relation.getLong("tbillid")).toArray();
        // Merge bills are adjusted only for pending invoices, using the relations that carry line
        // ids.
        if ("sim_vatinvoice".equals(tTable)) {
            rollbackMergeBill(deleteIds, commonBillRelation);
        }
        saveRollBackData(that, originalBills, deleteIds, tTable);
        return false;
    }

    /**
     * @param deleteIds 删除的待开发票id
     * @param invRelations
     * @description: 回退合并生成的数据
     */
    private void rollbackMergeBill(Object[] deleteIds, List<DynamicObject> invRelations) {
        // Reads type and amount for each target so only some invoices are picked for the merge
        // rollback.
        DynamicObjectCollection invoices = QueryServiceHelper.query("sim_vatinvoice",
                String.join(",", "id", "invoicetype", "invoiceamount"),
                new QFilter("id", "in", deleteIds).toArray());
        List<Long> rollbackInvoiceIdList = new ArrayList<>(deleteIds.length);
        for (DynamicObject invoice : invoices) {
            // Only non-negative all-electronic invoices can come from a merge bill; others are
            // skipped.
            if (!InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype")) || invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
                continue;
            }
            rollbackInvoiceIdList.add(invoice.getLong("id"));
        }
        if (CollectionUtils.isEmpty(rollbackInvoiceIdList)) {
            return;
        }

        // Split relations tie each invoice to a merge bill (sbillid) and one of its lines
        // (sdetailid) with the split amount, tax and number.
        DynamicObjectCollection splitRelations = QueryServiceHelper.query("sim_merge_inv_relation",
                PropertieUtil.getAllPropertiesSplitByComma("sim_merge_inv_relation"),
                new QFilter("tbillid", "in", rollbackInvoiceIdList).toArray());
        if (CollectionUtils.isEmpty(splitRelations)) {
            return;
        }
        Object[] mergeBillIds = splitRelations.stream().map(relation -> relation.getLong("sbillid")).toArray();
        DynamicObject[] mergeBills = BusinessDataServiceHelper.load("sim_merge_bill",
                PropertieUtil.getAllPropertiesSplitByComma("sim_merge_bill", true),
                new QFilter("id", "in", mergeBillIds).toArray());
        // If the merge bills no longer exist, only the split relation rows are removed.
        if (mergeBills == null || mergeBills.length == 0) {
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_merge_inv_relation"),
                    splitRelations.stream().map(relation -> relation.getLong("id")).toArray());
            return;
        }
        // Split relations grouped by merge bill line id.
        Map<Long, List<DynamicObject>> mergeItemId2SplitRelationMap = splitRelations.stream().collect(Collectors.groupingBy(k -> k.getLong("sdetailid")));
        // 合并单-单据的关联关系
        DynamicObject[] mergeRelations = BusinessDataServiceHelper.load("sim_mergebill_relation",
                PropertieUtil.getAllPropertiesSplitByComma("sim_mergebill_relation"),
                new QFilter("tbillid", "in", mergeBillIds).toArray());
        // Merge bill relations grouped by merge line (tdetailid); each one points to an original
        // bill line through sdetailid.
        Map<Long, List<DynamicObject>> mergeItemId2MergeRelationMap = Arrays.stream(mergeRelations).collect(Collectors.groupingBy(k -> k.getLong("tdetailid")));
        // Original-bill relations grouped by original line id. Entries are removed from these
        // lists as they are used, so each is subtracted only once.
        Map<Long, List<DynamicObject>> billItemId2RelationMap = invRelations.stream().collect(Collectors.groupingBy(k -> k.getLong("sdetailid")));
        Set<Long> deleteMergeBillItemIds = new HashSet<>(mergeItemId2SplitRelationMap.size());
        Set<Long> deleteMergeBillIds = new HashSet<>(mergeItemId2SplitRelationMap.size());
        Set<Long> deleteMergeRelationIdSet = new HashSet<>(mergeItemId2SplitRelationMap.size());
        Set<DynamicObject> updateMergeRelationSet = new HashSet<>(mergeItemId2SplitRelationMap.size());
        List<DynamicObject> updateMergeBill = new ArrayList<>(mergeItemId2SplitRelationMap.size());
        for (DynamicObject mergeBill : mergeBills) {
            DynamicObjectCollection items = mergeBill.getDynamicObjectCollection("sim_original_bill_item");
            Iterator<DynamicObject> iterator = items.iterator();
            while (iterator.hasNext()) {
                DynamicObject mergeBillItem = iterator.next();
                List<DynamicObject> splitRelationList = mergeItemId2SplitRelationMap.get(mergeBillItem.getLong("id"));
                if (CollectionUtils.isEmpty(splitRelationList)) {
                    continue;
                }
                // Subtracts each split share from the line. For example, line amount 100, tax 13,
                // num 2 minus a split of 40, 5.2, 1 gives 60, 7.8, 1 with taxamount 67.8.
                for (DynamicObject splitRelation : splitRelationList) {
                    BigDecimal splitAmount = splitRelation.getBigDecimal("amount");
                    BigDecimal splitTax = splitRelation.getBigDecimal("tax");
                    BigDecimal splitNum = splitRelation.getBigDecimal("num");
                    // 合并单-合并行
                    mergeBillItem.set("amount", mergeBillItem.getBigDecimal("amount").subtract(splitAmount));
                    mergeBillItem.set("tax", mergeBillItem.getBigDecimal("tax").subtract(splitTax));
                    mergeBillItem.set("num", mergeBillItem.getBigDecimal("num").subtract(splitNum));
                    mergeBillItem.set("taxamount", mergeBillItem.getBigDecimal("amount").add(mergeBillItem.getBigDecimal("tax")));
                    // Remaining valid amount follows hsbz: "1" uses taxamount, any other value
                    // uses amount.
                    mergeBillItem.set("remainvalidamount", mergeBillItem.get("1".equals(mergeBill.getString("hsbz")) ? "taxamount" : "amount"));
                    mergeBillItem.set("remainvalidtax", mergeBillItem.get("tax"));
                    mergeBillItem.set("remainvalidnum", mergeBillItem.get("num"));
                    // 合并单-单据
                    mergeBill.set("invoiceamount", mergeBill.getBigDecimal("invoiceamount").subtract(splitAmount));
                    mergeBill.set("totaltax", mergeBill.getBigDecimal("totaltax").subtract(splitTax));
                }
                mergeBill.set("totalamount", mergeBill.getBigDecimal("invoiceamount").add(mergeBill.getBigDecimal("totaltax")));
                mergeBill.set("surplusamount", mergeBill.get("invoiceamount"));
                mergeBill.set("surplustax", mergeBill.get("totaltax"));
                // 金额为0的合并行删除
                if (mergeBillItem.getBigDecimal("taxamount").compareTo(BigDecimal.ZERO) == 0 || mergeBillItem.getBigDecimal("amount").compareTo(BigDecimal.ZERO) == 0) {
                    iterator.remove();
                    deleteMergeBillItemIds.add(mergeBillItem.getLong("id"));
                    continue;
                }
                List<DynamicObject> mergeRelationList = mergeItemId2MergeRelationMap.get(mergeBillItem.getLong("id"));
                if (CollectionUtils.isEmpty(mergeRelationList)) {
                    continue;
                }
                Iterator<DynamicObject> mergeRelationIterator = mergeRelationList.iterator();
                while (mergeRelationIterator.hasNext()) {
                    DynamicObject mergeRelation = mergeRelationIterator.next();
                    // Each merge relation is reduced by the original-bill relations of the same
                    // original line.
                    List<DynamicObject> invRelationList = billItemId2RelationMap.get(mergeRelation.getLong("sdetailid"));
                    if (CollectionUtils.isEmpty(invRelationList)) {
                        continue;
                    }
                    Iterator<DynamicObject> invRelationIterator = invRelationList.iterator();
                    while (invRelationIterator.hasNext()) {
                        DynamicObject invRelation = invRelationIterator.next();
                        mergeRelation.set("amount", mergeRelation.getBigDecimal("amount").subtract(invRelation.getBigDecimal("amount")));
                        mergeRelation.set("tax", mergeRelation.getBigDecimal("tax").subtract(invRelation.getBigDecimal("tax")));
                        mergeRelation.set("num", mergeRelation.getBigDecimal("num").subtract(invRelation.getBigDecimal("num")));
                        // Removing the entry from the grouped list keeps it from being subtracted
                        // again by a second merge relation with the same sdetailid.
                        invRelationIterator.remove();
                    }
                    // The relation is deleted only when amount and amount plus tax are both zero;
                    // otherwise it is saved with the reduced values.
                    if (mergeRelation.getBigDecimal("amount").compareTo(BigDecimal.ZERO) == 0 && mergeRelation.getBigDecimal("amount").add(mergeRelation.getBigDecimal("tax")).compareTo(BigDecimal.ZERO) == 0) {
                        mergeRelationIterator.remove();
                        deleteMergeRelationIdSet.add(mergeRelation.getLong("id"));
                        continue;
                    }
                    updateMergeRelationSet.add(mergeRelation);
                }
            }
            // A merge bill whose totalamount or invoiceamount reaches zero is deleted with all its
            // relations instead of being saved.
            if (mergeBill.getBigDecimal("totalamount").compareTo(BigDecimal.ZERO) == 0 || mergeBill.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) == 0) {
                deleteMergeBillIds.add(mergeBill.getLong("id"));
                continue;
            }
            updateMergeBill.add(mergeBill);
        }
        // Deletes and saves come after all calculations, so a failure in the loop writes nothing.
        if (CollectionUtils.isNotEmpty(deleteMergeBillIds)) {
            DeleteServiceHelper.delete("sim_merge_bill", new QFilter("id", "in", deleteMergeBillIds).toArray());
            DeleteServiceHelper.delete("sim_mergebill_relation", new QFilter("tbillid", "in", deleteMergeBillIds).toArray());
        }
        if (CollectionUtils.isNotEmpty(updateMergeBill)) {
            ImcSaveServiceHelper.save(updateMergeBill);
        }
        if (CollectionUtils.isNotEmpty(deleteMergeRelationIdSet)) {
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_mergebill_relation"), deleteMergeRelationIdSet.toArray());
        }
        if (CollectionUtils.isNotEmpty(updateMergeRelationSet)) {
            ImcSaveServiceHelper.save(updateMergeRelationSet.toArray(new DynamicObject[]{}));
        }
        if (CollectionUtils.isNotEmpty(deleteMergeBillItemIds)) {
            DeleteServiceHelper.delete("sim_mergebill_relation",
                    new QFilter("tdetailid", "in", deleteMergeBillItemIds).toArray());
        }
        // Every split relation that was loaded is deleted at the end, whatever happened to its
        // merge bill.
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_merge_inv_relation"),
                splitRelations.stream().map(relation -> relation.getLong("id")).toArray());
    }

    /**
     * @param commonBillRelation 普通关联关系
     * @description: 按关联行的金额、税额、数量加回原始单的剩余可开数据
     */
    private List<DynamicObject> commonBillRelationRollBack(List<DynamicObject> commonBillRelation) {
        if (LOG.isInfoEnabled()) {
            LOG.info("开始进行手工处理编辑的回退");
        }
        // Each original bill referenced by a relation is loaded in full with its lines.
        DynamicObject[] originalBills = BusinessDataServiceHelper.load(
                commonBillRelation.stream().map(relation -> relation.getLong("sbillid")).toArray(),
                EntityMetadataCache.getDataEntityType("sim_original_bill"));
        // Relations grouped by original line id; a line with no relation keeps its current
        // remaining values.
        Map<Long, List<DynamicObject>> relationMap = commonBillRelation.stream().collect(
                Collectors.groupingBy(relation -> relation.getLong("sdetailid")));
        for (DynamicObject originalBill : originalBills) {
            boolean isTax = "1".equals(originalBill.getString("hsbz"));
            DynamicObjectCollection items = originalBill.getDynamicObjectCollection("sim_original_bill_item");
            // Red invoice data is cleared unless the bill's source type is a special one.
            if (!OriginalBillConstant.isSpecialSourcType(originalBill.getString("billsourcetype"))) {
                BillHelper.clearRedInvoiceData(originalBill);
            }
            BigDecimal amountSum = BigDecimal.ZERO;
            BigDecimal mainTaxdeviation = BigDecimal.ZERO;
            BigDecimal mainForeignTaxDiff = BigDecimal.ZERO;
            for (DynamicObject item : items) {
                List<DynamicObject> relationList = relationMap.get(item.getLong("id"));
                if (CollectionUtils.isEmpty(relationList)) {
                    continue;
                }
                // Sums amount, tax and number over all relations of this line.
                BigDecimal amounts = BigDecimal.ZERO;
                BigDecimal taxs = BigDecimal.ZERO;
                BigDecimal nums = BigDecimal.ZERO;
                for (DynamicObject relation : relationList) {
                    amounts = amounts.add(relation.getBigDecimal("amount"));
                    taxs = taxs.add(relation.getBigDecimal("tax"));
                    nums = nums.add(relation.getBigDecimal("num"));
                }
                BigDecimal taxdeviation = item.getBigDecimal("taxdeviation");
                mainTaxdeviation = mainTaxdeviation.add(taxdeviation);
                mainForeignTaxDiff = mainForeignTaxDiff.add(item.getBigDecimal("fromtaxdeviation"));
                // Adds back the pushed tax plus the line's tax deviation. For example, remaining
                // 0, pushed 13 and deviation 0.01 give 13.01.
                item.set("remainvalidtax", item.getBigDecimal("remainvalidtax").add(taxs).add(taxdeviation));
                item.set("remainvalidnum", item.getBigDecimal("remainvalidnum").add(nums).add(item.getBigDecimal("numdeviation")));
                // A tax-inclusive bill adds back amount plus tax, e.g. 100 + 13 = 113. A
                // tax-exclusive bill adds back 100 and then subtracts the tax deviation.
                BigDecimal remainValidAmount = isTax ? amounts.add(taxs) : amounts;
                amountSum = amountSum.add(remainValidAmount);
                item.set("remainvalidamount", item.getBigDecimal("remainvalidamount").add(remainValidAmount));
                if (!isTax) {
                    item.set("remainvalidamount", item.getBigDecimal("remainvalidamount").subtract(taxdeviation));
                }
                // A non-gift line whose amount is zero gets its zero-push flag reset to "0".
                if (!item.getBoolean("gift") && item.getBigDecimal("amount").compareTo(BigDecimal.ZERO) == 0) {
                    // 回到初始状态
                    item.set("zeropushflag", "0");
                }
                // Deviations are zeroed only after being added into the remaining values above, so
                // this order matters.
                item.set("taxdeviation", BigDecimal.ZERO);
                item.set("amountdeviation", BigDecimal.ZERO);
                item.set("numdeviation", BigDecimal.ZERO);
                item.set("fromtaxdeviation", BigDecimal.ZERO);
            }
            // Confirmed amount goes down by the sum added back. For example, 113 - 113 = 0 gives
            // confirm state "0", status "01" and no batch; any other result gives state "1".
            originalBill.set("confirmamount", originalBill.getBigDecimal("confirmamount").subtract(amountSum));
            originalBill.set("maintaxdeviation", originalBill.getBigDecimal("maintaxdeviation").subtract(mainTaxdeviation));
            originalBill.set("foreigntaxdifference", originalBill.getBigDecimal("foreigntaxdifference").subtract(mainForeignTaxDiff));
            if (originalBill.getBigDecimal("confirmamount").compareTo(BigDecimal.ZERO) == 0) {
                originalBill.set("confirmstate", "0");
                originalBill.set("comprehensivestatus", "01");
                originalBill.set("operatebatch", "");
            } else {
                originalBill.set("confirmstate", "1");
            }
        }
        // Returns a new mutable list so callers can add to it.
        return new ArrayList<>(Arrays.asList(originalBills));
    }


    /**
     * @param editBillRelation 编辑行的关联关系
     * @description: 整单回退关联的原始单
     */
    public List<DynamicObject> originalBillAllRollBack(List<DynamicObject> editBillRelation) {
        // Loads the bills named by sbillid and passes them to the array overload.
        DynamicObject[] originalBills = BusinessDataServiceHelper.load(
                editBillRelation.stream().map(relation -> relation.getLong("sbillid")).toArray(),
                EntityMetadataCache.getDataEntityType("sim_original_bill"));
        return originalBillAllRollBack(originalBills);
    }


    /**
     * @param originalBills 需要回退的原始单
     * @description: 回退原始单单据信息，剩余可开数据重置为整单数据
     */
    public List<DynamicObject> originalBillAllRollBack(DynamicObject[] originalBills) {
        // Resets each bill to its unpushed state, whatever was pushed before.
        for (DynamicObject originalBill : originalBills) {
            boolean isTax = "1".equals(originalBill.getString("hsbz"));
            originalBill.set("confirmamount", BigDecimal.ZERO);
            originalBill.set("maintaxdeviation", BigDecimal.ZERO);
            originalBill.set("confirmstate", "0");
            originalBill.set("validstate", "0");
            if (!OriginalBillConstant.isSpecialSourcType(originalBill.getString("billsourcetype"))) {
                BillHelper.clearRedInvoiceData(originalBill);
            }
            originalBill.set("mainissuedamount", BigDecimal.ZERO);
            originalBill.set("mainissuedtax", BigDecimal.ZERO);
            originalBill.set("foreigntaxdifference", BigDecimal.ZERO);
            // Surplus comes back to the full header totals.
            originalBill.set("surplusamount", originalBill.get("invoiceamount"));
            originalBill.set("surplustax", originalBill.get("totaltax"));
            originalBill.set("comprehensivestatus", "01");
            originalBill.set("operatebatch", "");
            DynamicObjectCollection items = originalBill.getDynamicObjectCollection("sim_original_bill_item");
            for (DynamicObject item : items) {
                item.set("remainvalidtax", item.getBigDecimal("tax"));
                item.set("remainvalidnum", item.getBigDecimal("num"));
                // Remaining amount becomes taxamount when hsbz is "1", otherwise amount.
                item.set("remainvalidamount", item.getBigDecimal(isTax ? "taxamount" : "amount"));
                item.set("taxdeviation", BigDecimal.ZERO);
                item.set("amountdeviation", BigDecimal.ZERO);
                item.set("numdeviation", BigDecimal.ZERO);
                item.set("fromtaxdeviation", BigDecimal.ZERO);
                item.set("issuedamount", BigDecimal.ZERO);
                item.set("issuedtax", BigDecimal.ZERO);
                item.set("issuedtotaltaxamount", BigDecimal.ZERO);
            }
        }
        return new ArrayList<>(Arrays.asList(originalBills));
    }

    /**
     * @param originalBills 回退后的原始单
     * @param deleteIds 需要删除的待开或红字信息表id
     * @description: 保存原始单，删除待开或红字信息表及关系表数据
     */
    private void saveRollBackData(AbstractFormPlugin that, List<DynamicObject> originalBills, Object[] deleteIds, String tTable) {
        // Logs the bill numbers of the original bills before saving them.
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("保存回退数据，开票申请单单据编号：[%s]", originalBills.stream().map(bill -> bill.getString("billno")).collect(Collectors.joining(","))));
        }
        // Original bills are saved before targets and relations are deleted.
        ImcSaveServiceHelper.save(originalBills);
        // Only sim_red_info is treated differently; any other table deletes from sim_vatinvoice.
        if ("sim_red_info".equals(tTable)) {
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_red_info"), deleteIds);
        } else {
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_vatinvoice"), deleteIds);
        }
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("删除%s数据，id：[%s]",  "sim_red_info".equals(tTable)? "红字信息表": "待开",
                    Stream.of(deleteIds).map(String::valueOf).collect(Collectors.joining(","))));
        }
        // Relation rows are found by target id and table and deleted after the targets.
        QFilter deleteFilter = new QFilter("tbillid", "in", deleteIds).and("ttable", "=", tTable)
                .and("isdelete", "!=", "Y");
        DeleteServiceHelper.delete("sim_bill_inv_relation", deleteFilter.toArray());
        // The form id is not "sim_original_bill", so each log entry uses the pending-invoice
        // wording.
        saveAppLog(that, originalBills, "sim_invoice_wait");
    }

    /**
     * Writes one log entry per original bill. Any failure is caught and only logged, so logging
     * never aborts the rollback.
     */
    public static void saveAppLog(AbstractFormPlugin that, List<DynamicObject> originalBills, String formId) {
        try {
            // An empty or null list writes no log.
            if (CollectionUtils.isEmpty(originalBills)) {
                return;
            }
            ILogService logService = ServiceFactory.getService(ILogService.class);
            // The app id comes from the calling form's show parameter.
            String appNumber = that.getView().getFormShowParameter().getAppId();
            List<AppLogInfo> appLogInfos = new ArrayList<>(originalBills.size());
            for (DynamicObject billObj : originalBills) {
                String opName;
                String msg;
                // The operation name and message depend on the form id; only "sim_original_bill"
                // gets the original-bill wording.
                if ("sim_original_bill".equals(formId)) {
                    opName = "开票申请单回撤";
                    msg = String.format("回退上游单据成功，回撤单据：%s", billObj.getString("billno"));
                } else {
                    opName = "待开回撤";
                    msg = String.format("退回开票申请单成功，回撤单据：%s", billObj.getString("billno"));
                }
                // Each entry carries the org of the current request context.
                AppLogInfo logInfo = AppLogInfoHelper.buildLogInfo(opName, msg, RequestContext.get().getOrgId(), appNumber, formId);
                appLogInfos.add(logInfo);

            }
            // All entries are sent in a single batch call.
            logService.addBatchLog(appLogInfos);
        } catch (Exception e) {
            LOG.error("待开点击退回开票申请单后，增加日志失败", e);
        }
    }
}
