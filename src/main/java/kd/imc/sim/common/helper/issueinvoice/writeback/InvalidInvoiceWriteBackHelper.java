/*
 * Writes back the voiding of an issued invoice to the records that reference it. The public entry
 * point takes a distributed lock on the invoice code and number. It skips the work if the
 * write-back is already marked done or the stored invoice already has status "6". Otherwise it
 * works inside a required transaction while holding the original-bill lock. Negative special
 * invoices go through the red-info path, which resets or deletes the red information record,
 * soft-deletes relation rows and rolls back original bills. Other invoices are handed to
 * IssuedInvoiceWriteBackHelper, and success is marked by setting abolishwritebackstatus to "1" on
 * the passed invoice object.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.helper.BillHelper;
import kd.imc.sim.common.helper.BillRollbackHelper;
import kd.imc.sim.common.helper.ReOpenInvoiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * All members are static and run only from writeBack2OriginBillByInvalid; each red-info helper
 * edits records in memory and persists them through ImcSaveServiceHelper before returning.
 */
public class InvalidInvoiceWriteBackHelper extends AbstractIssueInvoiceWriteBackHelper {
    private static final Log LOG = LogFactory.getLog(InvalidInvoiceWriteBackHelper.class);

    /**
     * 发票作废回写
     *
     * @param invoice 发票
     */
    public static void writeBack2OriginBillByInvalid(DynamicObject invoice) {

        //上锁前判断下是否需要回写，防止锁并发，这里需要加作废标识，避免重入进去进行锁的抢夺
        String key = invoice.getString("invoicecode") + "_" + invoice.getString("invoiceno") + "invalid";
        // The try-with-resources closes the lock on every exit. Failing to get the key within
        // tryLock(1) returns at once and leaves the write-back to whoever holds the key.
        try (DLock dLock = DLock.create(key)) {
            if (!dLock.tryLock(1)) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("%s未获取到锁，当前正在作废回写", key));
                }
                return;
            }
            //作废回写状态
            String abolishWritebackStatus = invoice.getString("abolishwritebackstatus");
            if ("1".equals(abolishWritebackStatus)) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("发票代码：[%s],发票号码：[%s]作废回写已成功，不需要再次回写开票申请单", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
                }
                return;
            }

            // A blank or "0" status reloads invoicestatus from the database instead of trusting
            // the passed object, so an invoice already stored as "6" is not written back a second
            // time.
            if (StringUtils.isBlank(abolishWritebackStatus) || "0".equals(abolishWritebackStatus)) {
                DynamicObject dbInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "invoicestatus", new QFilter("id", "=", invoice.getPkValue()).toArray());
                if ("6".equals(dbInvoice.getString("invoicestatus"))) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info(String.format("发票代码：[%s],发票号码：[%s]已经作废，不需要再次回写开票申请单", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
                    }
                    return;
                }
            }

            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票代码：[%s],发票号码：[%s]进行作废反写", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
            }
            //添加事务成员
            TXHandle requiresNew = TX.required();
            // The lock from the parent helper is released in the finally block, after the
            // transaction handle is closed.
            DLock originLock = lockOriginalBillWriteBack(invoice);
            try {
                //负数专票
                if (isNegativeSpecialInvoice(invoice)) {
                    //负数发票作废后，清除红字信息表数据、删除关联关系表(如果关联表只有一条数据，则先取消关联再把对应原始单据的数据同步掉)、调用回写
                    redInfoValidWriteBack(invoice);
                    // 状态给1 结束作废回写
                    invoice.set("abolishwritebackstatus", "1");
                    // Returning here still runs the finally block, so the transaction is closed
                    // and the original-bill lock is released.
                    return;
                }

                //非负数发票走正常发票处理流程，先进行原始单据回写
                String billNo = invoice.getString("billno");
                // A blank bill number returns without setting the status to "1", so the invoice
                // remains eligible for a later write-back.
                if (StringUtils.isBlank(billNo)) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info(String.format("发票代码：[%s],发票号码：[%s]单据编号为空，不进行反写", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
                    }
                    return;
                }
                IssuedInvoiceWriteBackHelper.writeBack(invoice, invoice, true);
                invoice.set("abolishwritebackstatus", "1");
            } catch (Exception e) {
                requiresNew.markRollback();
                LOG.error("作废回写失败", e);
            } finally {
                requiresNew.close();
                originLock.unlock();
            }
        }
    }

    /**
     * Finds the red information record by invoice code, number and org. If a void bill exists it
     * delegates to invalidBillWriteBack. If the configuration disables write-back or no live
     * relation exists, it only resets the red info. Otherwise the outcome depends on how many
     * distinct red-info ids the linked original bills point to.
     */
    private static void redInfoValidWriteBack(DynamicObject invoice) {
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("正在开始红字专票作废回写，发票代码%s，发票号码%s", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
        }
        //查询红字信息表信息
        QFilter infoQf = new QFilter("invoicecode", "=", invoice.getString("invoicecode"))
                .and("invoiceno", "=", invoice.getString("invoiceno"))
                .and("org", "=", DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")));
        DynamicObject redInfo = BusinessDataServiceHelper.loadSingle("sim_red_info",
                String.join(",", "status", "invoicecode", "invoiceno", "jqbh", "orderno", "infosource", "systemsource", "billno", "batchbelong", "infocode"), infoQf.toArray());
        if (redInfo == null) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("根据发票代码：[%s],发票号码：[%s]未找到对应的红字信息表， 不回写", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
            }
            return;
        }
        //查询红字信息表在关系表中的有效关联数据
        DynamicObject[] relations = BusinessDataServiceHelper.load("sim_bill_inv_relation", String.join(",", "sbillid", "tbillid", "isdelete"),
                new QFilter("tbillid", "=", redInfo.getPkValue()).and("isdelete", "!=", "Y").toArray());

        // 获取作废后发票对应的开票申请单
        DynamicObject invalidBill = getInvalidBill(invoice);
        // Once a void bill is handled, the relation and red-info branches below are skipped
        // entirely.
        if (invalidBill != null) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票代码：[%s],发票号码：[%s]进行作废单反写", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
            }

            invalidBillWriteBack(invalidBill, redInfo, invoice, relations);
            return;
        }

        // 说明需清空原始单据发票信息
        if (relations.length != 0) {
            //清空原始单据的发票信息
            writeInvoiceCodeAndNo2OriginalBill(invoice, true, false);
        }

        // With write-back disabled, the red info also loses its system source and the linked
        // original bills have their red invoice data cleared; otherwise only the invoice fields of
        // the red info are reset.
        boolean noWriteBack = isNoWriteBack(true, false, invoice);
        //根据配置不回写或关联表无数据
        if (noWriteBack || relations.length == 0) {
            //不需要查找关联表删除关联,修改红字信息表状态即可
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票代码：[%s],发票号码：[%s]根据配置不回写开票申请单或关系表为空", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
            }
            if (relations.length != 0) {
                deleteRelate(relations);
            }
            if (noWriteBack) {
                modifyRedInfo(redInfo, true);
                //清空原始单据的发票号码/代码
                List<Long> pkList = new ArrayList<>(relations.length);
                // Each relation's sbillid identifies an original bill, so the list has one id per
                // live relation.
                Arrays.stream(relations).forEach(rd -> pkList.add(rd.getLong("sbillid")));
                DynamicObject[] originalBills = loadOriginalBill(pkList, null);
                for (DynamicObject originalBill : originalBills) {
                    //清空对应的数据
                    BillHelper.clearRedInvoiceData(originalBill);
                }
                ImcSaveServiceHelper.update(originalBills);
            } else {
                modifyRedInfo(redInfo, false);
            }
            // The red info is saved once here for both sub-branches, after modifyRedInfo has
            // changed it in memory.
            ImcSaveServiceHelper.save(redInfo);

        } else {
            //存在数据
            //查询关联表的待开发票单据ID
            DynamicObject[] waitInvoiceIdRelations = BusinessDataServiceHelper.load("sim_bill_inv_relation", "tbillid",
                    new QFilter("sbillid", "in", Stream.of(relations).map(r -> r.getLong("sbillid")).toArray()).
                            and("isdelete", "!=", "Y").toArray());
            //获取在原始单据关联了多少张待开发票关联信息
            Object[] tBillIds = Stream.of(waitInvoiceIdRelations).map(e -> e.get("tbillid")).distinct().toArray();
            // For example, if relations lead to bills 101 and 102 and both link only to this red
            // info, tBillIds has one element and the red info is released outright. A second
            // red-info id leads to the check below.
            if (tBillIds.length == 1) {
                //1.直接清除红字信息表  2.删除关系表数据(包括对应的回写表)
                if ("6".equals(redInfo.getString("infosource"))) {
                    DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_red_info"), new Object[]{redInfo.getPkValue()});
                } else {
                    modifyRedInfo(redInfo, true);
                    ImcSaveServiceHelper.save(redInfo);
                }
                //3.删除关联关系
                deleteRelateAndWritebackBill(relations);

            } else {
                // An empty result means another red info sharing these bills still has an invoice
                // not in status "6". In that case only this record's invoice fields are reset and
                // the relations stay live.
                DynamicObject[] redInfos = isRedInfoAllInvalid(redInfo, tBillIds);
                if (redInfos.length != 0) {
                    for (DynamicObject info : redInfos) {
                        // The red info being voided loses its invoice data too, while the other
                        // red infos only lose their source fields.
                        if (info.getPkValue().equals(redInfo.getPkValue())) {
                            modifyRedInfo(info, true);
                        } else {
                            clearSystemSource(info);
                        }
                    }
                    ImcSaveServiceHelper.save(redInfos);
                    deleteRelateAndWritebackBill(relations);

                } else {
                    modifyRedInfo(redInfo, false);
                    ImcSaveServiceHelper.save(redInfo);
                }

            }

        }


    }

    /**
     * Resets the red info, repoints the pending invoice, clears the original bills and marks the
     * void bill. It then soft-deletes every relation except the one to the re-open bill and issues
     * the re-opened invoice.
     */
    private static void invalidBillWriteBack(DynamicObject invalidBill, DynamicObject redInfo,
                                             DynamicObject invoice, DynamicObject[] relations) {
        // 发票作废 清除出单信息
        modifyRedInfo(redInfo, false);
        ImcSaveServiceHelper.save(redInfo);

        // 查询关联的未开具发票
        QFilter qFilter = new QFilter("infocode", "=", redInfo.getString("infocode"))
                .and("issuestatus", "!=", IssueStatusEnum.ok.getCode());
        // modifyRedInfo has already given the red info a fresh orderno. Copying it here keeps a
        // pending invoice with the same infocode aligned; doing this before the reset would copy
        // the old number.
        DynamicObject waitInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "orderno", qFilter.toArray());
        if (waitInvoice != null) {
            waitInvoice.set("orderno", redInfo.getString("orderno"));
            ImcSaveServiceHelper.update(waitInvoice);
        }

        // 清除原始单据发票信息 插入作废回写记录
        writeInvoiceCodeAndNo2OriginalBill(invoice, true, false);

        // 更新作废单据
        invalidBill.set("validstate", "2");
        invalidBill.set("confirmstate", "2");
        ImcSaveServiceHelper.update(invalidBill);

        // 查询关联的重开单据
        qFilter = new QFilter("sbillid", "=", invalidBill.getPkValue()).and("relationtype", "=", "1");
        DynamicObject reOpenBill = BusinessDataServiceHelper.loadSingle("sim_bill_relation", "tbillid", qFilter.toArray());
        // With no re-open bill the id is 0. For example, with relations to bills 101 and 102 and a
        // re-open bill 102, only the relation to 101 is marked deleted.
        long reOpenBillId = reOpenBill == null ? 0 : reOpenBill.getLong("tbillid");

        // 变更关联关系
        for (DynamicObject relation : relations) {
            if (relation.getLong("sbillid") != reOpenBillId) {
                relation.set("isdelete", "Y");
            }
        }
        ImcSaveServiceHelper.update(relations);

        // 创建开具单
        HashMap<String, DynamicObject> invalidBillMap = new HashMap<>();
        // A new empty map is passed, so nothing from this call is shared with other issue runs.
        ReOpenInvoiceHelper.issueReOpenInvoice(invalidBill, invoice, invalidBillMap);
    }

    /**
     * 删除关联表和回写表
     *
     * @param relations 关联表数据
     */
    private static void deleteRelateAndWritebackBill(DynamicObject[] relations) {
        // Relations are soft-deleted before the rollback. The systemsource of the first
        // rolled-back bill decides the save route for the whole list: direct save for AR-sourced
        // bills, otherwise the writebacksave operation with a direct save as fallback on failure
        // or exception.
        deleteRelate(relations);
        List<DynamicObject> originalBills = new BillRollbackHelper().originalBillAllRollBack(Stream.of(relations).collect(Collectors.toList()));
        if (BotpHelper.isFromAr(originalBills.get(0).getString("systemsource"))) {
            ImcSaveServiceHelper.save(originalBills);
        } else {
            try {
                OperationResult operationResult = OperationServiceHelper.executeOperate("writebacksave", "sim_original_bill", originalBills.toArray(new DynamicObject[0]), null);
                if (!operationResult.isSuccess()) {
                    ImcSaveServiceHelper.save(originalBills);
                }
            } catch (Exception e) {
                LOG.error("调用苍穹保存操作异常", e);
                ImcSaveServiceHelper.save(originalBills);
            }
        }
    }

    /**
     * Rows are not removed; each is flagged isdelete "Y" and updated, which the queries in this
     * class then exclude.
     */
    private static void deleteRelate(DynamicObject[] relations) {
        for (DynamicObject relation : relations) {
            relation.set("isdelete", "Y");
        }
        ImcSaveServiceHelper.update(relations);
    }

    /**
     * 判断其他红字信息表关联的发票是否已全部作废
     *
     * @param redInfo 红字信息表
     * @return 根据出单数据id查询的红字信息表  如果存在未作废发票 返回空数组
     */
    private static DynamicObject[] isRedInfoAllInvalid(DynamicObject redInfo, Object[] tbillId) {
        DynamicObject[] redInfos = BusinessDataServiceHelper.load("sim_red_info",
                String.join(",", "infosource", "systemsource", "infocode", "status", "invoicecode", "invoiceno", "orderno", "billno", "batchbelong", "jqbh"),
                new QFilter("id", "in", tbillId).toArray());
        // Only invoices of the other red infos are checked, and the first one not in status "6"
        // stops the loop. A red info with no invoices counts as fully voided, because anyMatch on
        // an empty stream is false.
        boolean isAllInvalid = true;
        for (DynamicObject info : redInfos) {
            if (!info.getPkValue().equals(redInfo.getPkValue())) {
                DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", "invoicestatus",
                        new QFilter("infocode", "=", info.getString("infocode")).toArray());
                if (Stream.of(invoices).anyMatch(i -> !"6".equals(i.getString("invoicestatus")))) {
                    isAllInvalid = false;
                    break;
                }
            }
        }
        // The loaded red infos include the one being voided, so callers can reset it in the same
        // save.
        return isAllInvalid ? redInfos: new DynamicObject[0];
    }

    /**
     * Sets status "3", blanks the invoice code and number, and assigns a new orderno from
     * UUID.next(). Changes stay in memory until the caller saves.
     */
    private static void modifyRedInfo(DynamicObject redInfo, boolean isClearSystemSource) {
        redInfo.set("status", "3");
        redInfo.set("invoicecode", "");
        redInfo.set("invoiceno", "");
        redInfo.set("orderno", UUID.next());
        if (isClearSystemSource) {
            clearSystemSource(redInfo);
        }
    }

    /**
     * Sets infosource to "2" and blanks the system source, bill number and batch fields. Nothing
     * is persisted here.
     */
    private static void clearSystemSource(DynamicObject redInfo) {
        redInfo.set("infosource", "2");
        redInfo.set("systemsource", "");
        redInfo.set("billno", "");
        redInfo.set("batchbelong", "");
    }
}
