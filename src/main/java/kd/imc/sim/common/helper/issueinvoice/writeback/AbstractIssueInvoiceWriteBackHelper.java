/*
 * Writes the outcome of issuing, cancelling or red-pushing an invoice back onto its issue-request
 * bills in sim_original_bill. Bills are loaded by primary key, and any bill not found is restored
 * from archive and loaded again. updateBillState then runs the per-bill steps: info code, invoice
 * fields, valid/confirm/comprehensive states, combine data and foreign-currency amounts. It then
 * saves through the "writebacksave" operation or saves directly, calls SourceBillWriteBackHelper,
 * and records the writeback status on the invoice. The AR relation DTOs passed in are changed in
 * place and later serialised into a callback log.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.imc.bdm.common.constant.OperationConstant;
import kd.imc.bdm.common.dto.ArBillRelationExtensionDTO;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.BillArchiveHelper;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.CurrencyHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.OrgHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.helper.BillHelper;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

public abstract class AbstractIssueInvoiceWriteBackHelper {
    /**
     * Comma-joined select list of bill header fields and sim_original_bill_item fields; passed as
     * selectFields to loadOriginalBill it limits loading to these properties instead of the whole
     * entity.
     */
    protected static final String writeback_fields = String.join(",",
            "orgid",
            "validstate",
            "confirmstate",
            "invoicetype",
            "closestatus",
            "billproperties",
            "billno",
            "hsbz",
            "systemsource",
            "billstatus",
            "billsourcetype",
            "fromcurr",
            "infocode",
            "invoicecode",
            "invoiceno",
            "issuetime",
            "invoicestatus",
            "invoicedamount",
            "invoicedtax",
            "invoicedtotalamount",
            "totaltax",
            "totalamount",
            "invoiceamount",
            "confirmamount",
            "maintaxdeviation",
            "foreignissuedamount",
            "foreignissuedtax",
            "foreignissuedtotalamount",
            "mainissuedamount",
            "mainissuedtax",
            "surplusamount",
            "surplustax",
            "sim_original_bill_item.seq",
            "remainvalidamount",
            "remainvalidtax",
            "remainvalidnum",
            "goodsname",
            "taxamount",
            "amount",
            "tax",
            "num",
            "issuedamount",
            "issuedtax",
            "issuedtotaltaxamount",
            "issuednum",
            "oriissuednum",
            "orinum",
            "modelnumrate",
            "rowtype",
            "taxdeviation",
            "amountdeviation",
            "numdeviation",
            "gift",
            "zeropushflag",
            "fromissuedamount",
            "fromissuedtax",
            "fromissuedtaxamount",
            "fromamount",
            "fromtax",
            "fromtaxamount",
            "fromtaxdeviation",
            "combinelocalamount",
            "combineamount",
            "combinenum",
            "iselepaper",
            "comprehensivestatus");

    private static final Log LOG = LogFactory.getLog(AbstractIssueInvoiceWriteBackHelper.class);

    /**
     * 作废/红冲，是否不需要回写。
     *
     * @param isCancel  是否是作废。
     * @param isRedPush 是否是红冲。
     * @param invoice   发票或红字信息表。
     * @return 是否不需要回写。
     */
    static boolean isNoWriteBack(boolean isCancel, boolean isRedPush, DynamicObject invoice) {
        // True when the operation is a cancel and the invoice's systemsource is on the cancel
        // list, or a red push and it is on the red-push list; an issue (both flags false) always
        // returns false.
        return (isCancel && getNoWriteBackSourceList(true).contains(invoice.getString("systemsource")))
                || (isRedPush && getNoWriteBackSourceList(false).contains(invoice.getString("systemsource")));
    }

    /**
     * 获取作废/红冲不需要回写的来源系统。
     *
     * @param isCancel 是否是作废。
     * @return 不需要回写的来源系统。
     */
    private static List<String> getNoWriteBackSourceList(boolean isCancel) {
        // The config key is chosen by the flag, so cancel and red push keep separate
        // comma-separated source lists; the list is rebuilt on every call.
        String value = ImcConfigUtil.getValue(isCancel ?
                CacheKeyEnum.SIM_WRITEBACK_CONFIG_CANCEL : CacheKeyEnum.SIM_WRITEBACK_CONFIG_REDPUSH);
        List<String> sourceList = new ArrayList<>(10);
        // These two source codes are present whatever the configuration holds, so they are always
        // skipped for both cancel and red push.
        sourceList.add("YNZY_TOBACCO");
        sourceList.add("KINGDEE_FI");
        if (StringUtils.isNotBlank(value)) {
            // The configured value is split on commas exactly as written, so "A,B" adds the
            // entries "A" and "B" after the two built-in ones.
            sourceList.addAll(Arrays.asList(value.split(",")));
        }
        return sourceList;
    }

    /**
     * 是否是负数特殊发票。
     * 金额不大于0，且为专票、全电票或电子化纸质票。
     *
     * @param invoice 发票
     * @return true-是负数特殊发票。
     */
    static boolean isNegativeSpecialInvoice(DynamicObject invoice) {
        // Only a strictly positive amount returns false, so an invoice with invoiceamount 0 is
        // treated like a negative one and goes on to the type checks.
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) > 0) {
            return false;
        }
        String invoiceType = invoice.getString("invoicetype");
        // A non-positive invoice counts when any one of the three type checks holds: special
        // invoice, all-electronic invoice, or the iselepaper flag marks it as electronic paper.
        return InvoiceUtils.isSpecialInvoice(invoiceType)
                || InvoiceUtils.isAllEInvoice(invoiceType) || AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"));
    }

    /**
     * 按发票代码、发票号码查询来源类型为C的开票申请单。
     *
     * @param invoice 发票
     * @return 对应的开票申请单。
     */
    static DynamicObject getInvalidBill(DynamicObject invoice) {
        // Matches on both invoice code and number, and additionally requires billsourcetype "C";
        // only the four state fields are loaded on the returned bill.
        QFilter qFilter = new QFilter("invoicecode", QCP.equals, invoice.getString("invoicecode"))
                .and("invoiceno", QCP.equals, invoice.getString("invoiceno"))
                .and("billsourcetype", QCP.equals, "C");
        return BusinessDataServiceHelper.loadSingle("sim_original_bill", String.join(",",
                        "validstate",
                        "confirmstate",
                        "billstatus",
                        "billsourcetype")
                , qFilter.toArray());
    }

    /**
     * 将发票相关的开票申请单主键列表对应的开票申请单加载出来。
     *
     * @param pkList       开票申请单主键列表。
     * @param selectFields 字段。默认全量。
     * @return 开票申请单实体。
     */
    static DynamicObject[] loadOriginalBill(Object[] pkList, String selectFields) {
        // Each key may arrive as any numeric object; it is routed through BigDecimalUtil so that,
        // for example, a BigDecimal 1001 and a Long 1001 both become the long 1001 before loading.
        List<Long> list = new ArrayList<>(pkList.length);
        for (Object obj : pkList) {
            list.add(BigDecimalUtil.transDecimal(obj).longValue());
        }
        return loadOriginalBill(list,selectFields);
    }

    /**
     * 将发票相关的开票申请单主键列表对应的开票申请单加载出来。
     *
     * @param pkList       开票申请单主键列表。
     * @param selectFields 字段。默认全量。
     * @return 开票申请单实体。
     */
    public static DynamicObject[] loadOriginalBill(List<Long> pkList, String selectFields) {
        // 查询单据
        DynamicObject[] collect = loadBill(pkList, selectFields);
        // 未全部加载到时，尝试从归档中撤销后重新加载
        Set<Long> set = new HashSet<Long>(pkList);
        // Completeness is judged against the number of distinct keys, so a key repeated in pkList
        // does not by itself make the result look incomplete.
        if (collect == null || collect.length < set.size()) {
            // Archive restoring only happens when an archive entity is configured for
            // sim_original_bill; otherwise the partial result is returned as is.
            String tEntityKey = BillArchiveHelper.getArchiveEnetity("sim_original_bill");
            if (StringUtils.isNotEmpty(tEntityKey)) {
                // copyList ends up holding only the keys that were not loaded, e.g. keys [1,2,3]
                // with bill 2 loaded leaves [1,3] to be restored.
                List<Long> copyList = new ArrayList<>(pkList);
                if (collect != null) {
                    for (DynamicObject obj : collect) {
                        copyList.remove(obj.getLong("id"));
                    }
                }
                if (!copyList.isEmpty()) {
                    // Restores the missing bills from the archive entity; a count of 0 means
                    // nothing came back, and the first partial result is returned.
                    int count = BillArchiveHelper.revoke("sim_original_bill", tEntityKey, copyList);
                    if (count > 0) {
                        //撤销后重新赋值
                        DynamicObject[] collect2 = loadBill(copyList, selectFields);
                        if (collect2.length > 0) {
                            //如果原单据不存在，将撤销后的数据返回
                            if (collect == null || collect.length == 0) {
                                // Nothing was loaded the first time, so the restored bills alone
                                // are the whole result.
                                return collect2;
                            }
                            //原单据中存在复制到新数组中
                            DynamicObject[] mergedArray = new DynamicObject[collect.length + collect2.length];
                            System.arraycopy(collect, 0, mergedArray, 0, collect.length);
                            System.arraycopy(collect2, 0, mergedArray, collect.length, collect2.length);
                            return mergedArray;
                        }
                    }
                }
            }
        }
        // Reached when everything loaded, no archive is configured, or the restore yielded
        // nothing; may be a shorter array than pkList.
        return collect;
    }

    /**
     * 加载单据，增加传入的字段名称为空时的判断
     *
     * @param pkList       主键列表
     * @param selectFields 加载字段
     * @return 单据
     */
    private static DynamicObject[] loadBill(List<Long> pkList, String selectFields) {
        DynamicObject[] collect;
        // An empty select list loads full entities by key through the entity metadata; otherwise
        // only the named fields are loaded with an id filter.
        if (StringUtils.isEmpty(selectFields)) {
            collect = BusinessDataServiceHelper.load(pkList.toArray(), EntityMetadataCache.getDataEntityType("sim_original_bill"));
        } else {
            collect = BusinessDataServiceHelper.load("sim_original_bill", selectFields, OrgHelper.getIdFilter(pkList).toArray());
        }
        return collect;
    }

    /**
     * 给单据的已开票金额和已开票税额累计。
     *
     * @param bill   开票申请单。
     * @param amount 不含税金额。
     * @param tax    税额。
     */
    static void writeBillIssued(DynamicObject bill, BigDecimal amount, BigDecimal tax) {
        // Issued amounts grow and surplus amounts shrink by the same values, e.g. surplusamount
        // 100 and amount 30 gives 70; negative amounts from a red invoice reverse the effect.
        bill.set("mainissuedamount", bill.getBigDecimal("mainissuedamount").add(amount));
        bill.set("mainissuedtax", bill.getBigDecimal("mainissuedtax").add(tax));
        bill.set("surplusamount", bill.getBigDecimal("surplusamount").subtract(amount));
        bill.set("surplustax", bill.getBigDecimal("surplustax").subtract(tax));
    }

    /**
     * 单据状态变更
     *
     * @param bills
     * @param invoice
     * @param isValid
     * @param redPush
     * @param arIssuedRelationMap
     */
    static void updateBillState(DynamicObject[] bills, DynamicObject invoice, boolean isValid, boolean redPush,
                                Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap) {
        // Each bill runs the steps in this order, so states are computed after the invoice fields
        // are written and before foreign amounts are accumulated into the AR DTOs.
        for (DynamicObject bill : bills) {
            // 红字单据写入信息编码
            writeInfoCode2OriginalBill(bill, invoice);
            //发票开具时往原始单据中写入发票代码发票号信息
            if (!isValid && !redPush) {
                // Only on issue (neither cancel nor red push) are the invoice's code, number,
                // time, status and totals copied onto the bill.
                issueInvoiceWriteInvoiceCode(bill, invoice);
            }
            // 更新有效状态和确认状态
            updateValidAndConfirmState(bill, invoice, isValid, redPush);
            // Takes the whole array, so every closed bill's combine data is recomputed on each
            // pass of the loop.
            updateCombineDataIfBillClosed(bills);
            // Adds this bill's newly issued foreign amounts into the shared DTO map; saveRelation
            // in the AR branch serialises those DTOs afterwards, so it must run later.
            foreignCurrencyWriteBack(bill, arIssuedRelationMap);
        }
        // 回写发票状态
        writeInvoiceCodeAndNo2OriginalBill(invoice, isValid, redPush);
        //根据引用来源判断是否由AR引用
        if (!BotpHelper.isFromAr(bills[0].getString("systemsource"))
                && !"no".equals(ImcConfigUtil.getValue("sim_writeback_config", "use_save_operate"))) {
            // This branch is taken when bills[0] (so bills must be non-empty) is not from AR and
            // the use_save_operate config is not "no"; save goes through the "writebacksave"
            // operation.
            try {
                // 调用保存操作
                OperationResult operationResult = OperationServiceHelper.executeOperate("writebacksave",
                        "sim_original_bill", bills, null);
                // On success the invoice is marked with writeback status "1" and an empty reason
                // before the source bills are written back.
                if (operationResult.isSuccess()) {
                    updateIssueWriteBackStatus(invoice, "1", "");
                    SourceBillWriteBackHelper.writeBack(bills, invoice);
                } else {
                    // A failed operation still saves the bills directly and records the
                    // operation's error message as the writeback reason.
                    updateOriginalBill(bills, invoice, OperationConstant.getErrorMsg(operationResult));
                }
            } catch (Exception e) {
                // Any exception from the operation is logged with the invoice code and number, and
                // handled like a failed save with a fixed message.
                LOG.error(String.format("发票代码：[%s],发票号码：[%s]反写调用苍穹保存操作异常", invoice.getString("invoicecode"), invoice.getString("invoiceno")), e);
                updateOriginalBill(bills, invoice, "调用苍穹保存操作异常");
            }
        } else {
            //保存AR关联关系回调日志
            saveRelation(arIssuedRelationMap, invoice, isValid);
            // AR-sourced bills, or any bill when the save operation is switched off, are saved
            // directly with no operation; the relation log is written first, then status "1".
            updateIssueWriteBackStatus(invoice, "1", "");
            ImcSaveServiceHelper.save(bills);
            SourceBillWriteBackHelper.writeBack(bills, invoice);
        }
    }

    /**
     * 保存关联
     *
     * @param arIssuedRelationMap
     * @param invoice
     * @param isValid
     */
    private static void saveRelation(Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap, DynamicObject invoice, boolean isValid) {
        // Null or empty map means there is nothing to log.
        if (null == arIssuedRelationMap || arIssuedRelationMap.size() == 0) {
            return;
        }
        Collection<ArBillRelationExtensionDTO> relations = arIssuedRelationMap.values();
        // The log's invoiceno field holds the merge key BotpHelper derives from the invoice and
        // cancel flag, not the raw invoice number.
        String mergeKey = BotpHelper.getMergeKey(invoice, isValid);
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("invsm_botp_callback_log");
        log.set("createtime", new Date());
        log.set("business", "2");
        // All relation DTOs, already carrying the foreign amounts accumulated by
        // foreignCurrencyWriteBack, are stored as one JSON array in param_tag.
        log.set("param_tag", JSONObject.toJSONString(relations));
        log.set("invoiceno", mergeKey);
        ImcSaveServiceHelper.save(log);
    }

    /**
     * 往开票申请单写入发票代码、号码、状态及开票金额
     *
     * @param bill
     * @param invoice
     */
    private static void issueInvoiceWriteInvoiceCode(DynamicObject bill, DynamicObject invoice) {
        // The bill's invoiced totals are overwritten, not added to, with the invoice's
        // totalamount, totaltax and invoiceamount.
        bill.set("invoicecode", invoice.get("invoicecode"));
        bill.set("invoiceno", invoice.get("invoiceno"));
        bill.set("issuetime", invoice.get("issuetime"));
        bill.set("invoicestatus", invoice.get("invoicestatus"));
        bill.set("invoicedtotalamount", invoice.get("totalamount"));
        bill.set("invoicedtax", invoice.get("totaltax"));
        bill.set("invoicedamount", invoice.get("invoiceamount"));
    }

    /**
     * 红字开票申请单写入信息编码
     *
     * @param bill
     * @param invoice
     */
    static void writeInfoCode2OriginalBill(DynamicObject bill, DynamicObject invoice) {
        // Only bills that BillHelper reports as red-info bills collect info codes; others are left
        // untouched.
        if (BillHelper.isRedInfo(bill)) {
            String oriInfoCode = bill.getString("infocode");
            String currentInfoCode = invoice.getString("infocode");
            // The first info code is stored as is; later ones are appended comma-separated unless
            // the stored text already contains them, e.g. "A" then "B" gives "A,B", and "B" again
            // leaves it unchanged.
            if (StringUtils.isBlank(oriInfoCode)) {
                oriInfoCode = currentInfoCode;
            } else if (!oriInfoCode.contains(currentInfoCode)) {
                // 多个信息编码对应一个原始单据
                oriInfoCode += "," + currentInfoCode;
            }
            // Written back even when unchanged.
            bill.set("infocode", oriInfoCode);
        }
    }

    /**
     * 往开票申请单中写入发票状态
     * 作废时，按发票代码 发票号码更新为6
     * 红冲时，按原发票代码 原发票号码更新为3
     *
     * @param invoice
     * @param isValid
     * @param redPush
     */
    static void writeInvoiceCodeAndNo2OriginalBill(DynamicObject invoice, boolean isValid, boolean redPush) {
        try {
            // Cancel and red push update bills matched by invoice code and number; plain issue
            // only updates the bills of the original invoice via setOriginalInvoiceStatus.
            if (isValid || redPush) {
                QFilter qFilter;
                // A cancel looks up bills holding this invoice's own code and number.
                if (isValid) {
                    qFilter = new QFilter("invoicecode", QCP.equals, invoice.getString("invoicecode"))
                            .and("invoiceno", QCP.equals, invoice.getString("invoiceno"));
                } else {
                    // A red push looks up bills holding the blue invoice's code and number, taken
                    // from the originalinvoice fields.
                    qFilter = new QFilter("invoicecode", QCP.equals, invoice.getString("originalinvoicecode"))
                            .and("invoiceno", QCP.equals, invoice.getString("originalinvoiceno"));
                }
                DynamicObject[] originalBills = BusinessDataServiceHelper.load("sim_original_bill", "invoicestatus",
                        qFilter.toArray());
                for (DynamicObject originalBill : originalBills) {
                    if (isValid) {
                        originalBill.set("invoicestatus", "6");
                    } else {
                        originalBill.set("invoicestatus", "3");
                    }
                }
                // Saved even when no bill matched, in which case the array is empty.
                ImcSaveServiceHelper.save(originalBills);
                // 作废时恢复原蓝票对应单据的发票状态
                if (isValid) {
                    // After a cancel, bills of the original invoice get status "0" back, but
                    // setOriginalInvoiceStatus only acts when this invoice's amount is not
                    // positive.
                    setOriginalInvoiceStatus(invoice, true);
                }
            } else {
                // On issue, a non-positive invoice with an original invoice sets that invoice's
                // bills to status "3".
                setOriginalInvoiceStatus(invoice, false);
            }
        } catch (Exception e) {
            // Failures are only logged, so updateBillState continues to the save whatever happens
            // here.
            LOG.error("发票代码号码回写开票申请单失败", e);
        }
    }

    /**
     * 回写原发票对应开票申请单的发票状态
     *
     * @param invoice
     * @param isValid
     */
    static void setOriginalInvoiceStatus(DynamicObject invoice, boolean isValid) {
        //正数发票无需处理
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) > 0) {
            // A positive invoice has no original invoice to update.
            return;
        }
        String originalInvoiceCode = invoice.getString("originalinvoicecode");
        String originalInvoiceNo = invoice.getString("originalinvoiceno");
        // Skips only when both code and number are blank; if just one is blank the query still
        // runs with the other.
        if (StringUtils.isBlank(originalInvoiceCode) && StringUtils.isBlank(originalInvoiceNo)) {
            return;
        }
        QFilter qFilter = new QFilter("invoicecode", QCP.equals, originalInvoiceCode)
                .and("invoiceno", QCP.equals, originalInvoiceNo);
        DynamicObject[] originalBills = BusinessDataServiceHelper.load("sim_original_bill", "invoicestatus",
                qFilter.toArray());
        for (DynamicObject originalBill : originalBills) {
            // isValid true (cancel) restores "0"; false sets "3", the same value used for
            // red-pushed bills above.
            originalBill.set("invoicestatus", isValid ? "0" : "3");
        }
        ImcSaveServiceHelper.save(originalBills);
    }

    /**
     * 更新状态
     *
     * @param bill
     * @param invoice
     * @param isValid
     * @param redPush
     */
    private static void updateValidAndConfirmState(DynamicObject bill, DynamicObject invoice, boolean isValid, boolean redPush) {
        // Cancel or red push from a configured no-writeback source leaves validstate, confirmstate
        // and comprehensivestatus unchanged.
        if (isNoWriteBack(isValid, redPush, invoice)) {
            return;
        }
        // The bill counts as fully issued when surplusamount is zero or surplusamount plus
        // surplustax is zero, e.g. 10 and -10 sum to zero.
        BigDecimal surplusAmount = bill.getBigDecimal("surplusamount");
        // 剩余金额或剩余价税合计为零时
        if (surplusAmount.compareTo(BigDecimal.ZERO) == 0 || surplusAmount.add(bill.getBigDecimal("surplustax")).compareTo(BigDecimal.ZERO) == 0) {
            // Surplus-zero bills get validstate "2"; others get "0" in the other branch.
            changeBillStatusBySurplusAmountZero(bill);
        } else {
            changeBillStatusBySurplusAmountNotZero(bill, invoice, isValid, redPush);
        }
        // 作废或红冲时更新确认状态。
        if (isValid || redPush) {
            // Confirm state is only recalculated on cancel or red push; an issue keeps the stored
            // confirmstate.
            BigDecimal confirmAmount = bill.getBigDecimal("confirmamount");
            // Nothing confirmed gives "0" and ends the method.
            if (confirmAmount.compareTo(BigDecimal.ZERO) == 0) {
                bill.set("confirmstate", "0");
                return;
            }
            // hsbz "1" compares confirmed amount with the tax-inclusive totalamount, otherwise
            // with the tax-exclusive invoiceamount.
            boolean isTax = "1".equals(bill.getString("hsbz"));
            // E.g. hsbz "1", totalamount 113, confirmamount 113 gives "2"; confirmamount 50 gives
            // "1".
            if ((isTax && bill.getBigDecimal("totalamount").compareTo(confirmAmount) == 0) ||
                    (!isTax && bill.getBigDecimal("invoiceamount").compareTo(confirmAmount) == 0)) {
                bill.set("confirmstate", "2");
            } else {
                bill.set("confirmstate", "1");
            }
        }
    }

    /**
     * 剩余金额不为零更新
     *
     * @param bill
     * @param invoice
     * @param isValid
     * @param redPush
     */
    private static void changeBillStatusBySurplusAmountNotZero(DynamicObject bill,
                                                              DynamicObject invoice, boolean isValid, boolean redPush) {
        // A remaining surplus always sets validstate "0", whatever the operation.
        bill.set("validstate", "0");
        if (isValid || redPush) {
            // Cancel or red push sets "21", downgraded to "22" when both mainissuedamount and
            // confirmamount are zero, and returns before the invoice amount is looked at.
            bill.set("comprehensivestatus", "21");
            if (bill.getBigDecimal("mainissuedamount").compareTo(BigDecimal.ZERO) == 0
                    && bill.getBigDecimal("confirmamount").compareTo(BigDecimal.ZERO) == 0) {
                bill.set("comprehensivestatus", "22");
            }
            return;
        }
        // 负数发票
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
            // Strictly negative invoices default to "08"; an invoiceamount of 0 skips this block
            // and falls through to the reverse-invoice check below.
            bill.set("comprehensivestatus", "08");
            // 负数发票存在匹配失败的情况，单独处理
            if ("10".equals(invoice.getString("contraststatus"))) {
                // 全电票按红字确认单的匹配关系判断是否按匹配成功处理
                boolean isMatchRedConfirm = false;
                // Only an all-electronic invoice with contraststatus "10" looks up its red confirm
                // bill; other types go straight to "39".
                if (InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"))) {
                    DynamicObject redConfirm = RedInfoAndConfirmBillWriteBackHelper.getRedConfirmBillByInfoCode(invoice);
                    if (redConfirm != null) {
                        // The red confirm bill's match relation is looked up by its primary key as
                        // tbillid; matchtarget "1" or "2" counts as matched.
                        DynamicObject relation = QueryServiceHelper.queryOne("sim_match_inv_relation", "matchtarget", new QFilter("tbillid", QCP.equals, redConfirm.getPkValue()).toArray());
                        if (relation != null) {
                            isMatchRedConfirm = "2".equals(relation.getString("matchtarget")) || "1".equals(relation.getString("matchtarget"));
                        }

                    }
                }
                // A matched red confirm bill gives "42", otherwise "39".
                if (isMatchRedConfirm) {
                    bill.set("comprehensivestatus", "42");
                } else {
                    bill.set("comprehensivestatus", "39");
                }
            }
            return;
        }
        // A positive issue with any related invoice in status "2", "3" or "6" gives "21",
        // otherwise "08".
        Pair<Boolean, BigDecimal> reversePair = calcInvoiceReverseAndTotalAmount(bill);
        if (reversePair.getKey()) {
            bill.set("comprehensivestatus", "21");
        } else {
            bill.set("comprehensivestatus", "08");
        }
    }

    /**
     * 剩余金额为零更新
     *
     * @param bill
     */
    private static void changeBillStatusBySurplusAmountZero(DynamicObject bill) {
        // With nothing left to issue, the comprehensive status depends on whether related invoices
        // in status "2", "3" or "6" exist and their summed totalamount.
        Pair<Boolean, BigDecimal> reversePair = calcInvoiceReverseAndTotalAmount(bill);
        if (reversePair.getLeft()) {
            // E.g. bill totalamount 113 with such invoices totalling 113 gives "24"; totalling 50
            // gives "23"; none at all gives "09".
            bill.set("comprehensivestatus", reversePair.getValue().compareTo(bill.getBigDecimal("totalamount")) >= 0 ? "24" : "23");
        } else {
            bill.set("comprehensivestatus", "09");
        }
        bill.set("validstate", "2");
    }

    /**
     * 统计关联发票中状态为2、3、6的发票
     *
     * @return Pair<Boolean, BigDecimal> left:是否存在此类发票 right:此类发票的价税合计
     */
    private static Pair<Boolean, BigDecimal> calcInvoiceReverseAndTotalAmount(DynamicObject bill) {
        // 关联关系中会出现多条数据，因此需过滤重复tBillId数据
        DynamicObjectCollection invoices = queryRelationInvoice(bill);
        // Stays zero when no related invoice has one of the three statuses.
        BigDecimal totalAmount = BigDecimal.ZERO;
        // First pass only tests for presence; the loop below then sums totals of the same three
        // statuses.
        boolean hasReverseInv = invoices
                .stream().anyMatch(inv -> {
                    String invoiceStatus1 = inv.getString("invoicestatus");
                    return "2".equals(invoiceStatus1)
                            || "3".equals(invoiceStatus1)
                            || "6".equals(invoiceStatus1);
                });
        if (hasReverseInv) {
            for (DynamicObject invoice : invoices) {
                String invoiceStatus = invoice.getString("invoicestatus");
                if (!"2".equals(invoiceStatus)
                        && !"3".equals(invoiceStatus)
                        && !"6".equals(invoiceStatus)){
                    continue;
                }
                // Adds the invoice's totalamount as stored, signs included.
                totalAmount = totalAmount.add(invoice.getBigDecimal("totalamount"));
            }
        }
        // Left is the presence flag, right is the sum, e.g. (true, 113) or (false, 0).
        return Pair.of(hasReverseInv, totalAmount);
    }

    /**
     * 查询开票申请单关联的发票列表
     *
     * @param bill 开票申请单
     * @return 发票列表
     */
    private static DynamicObjectCollection queryRelationInvoice(DynamicObject bill) {
        // Relation rows link the bill (sbillid) to invoices (tbillid); one invoice can appear on
        // several rows.
        DynamicObjectCollection relations = QueryServiceHelper.query("sim_bill_inv_relation",
                "tbillid", new QFilter("sbillid", QCP.equals, bill.getPkValue()).toArray());
        // No relation rows gives an empty collection, which makes the presence check false.
        if (CollectionUtils.isEmpty(relations)) {
            return new DynamicObjectCollection();
        }
        // Invoice ids are deduplicated so each invoice's totalamount is summed once.
        Object[] invIds = relations.stream().map(relation ->
                relation.getLong("tbillid")).distinct().toArray();
        // Only status and the two amounts are fetched, which is all
        // calcInvoiceReverseAndTotalAmount reads.
        return QueryServiceHelper.query("sim_vatinvoice",
                String.join(",", "invoicestatus", "invoiceamount", "totalamount"),
                new QFilter("id", QCP.in, invIds).toArray());
    }

    /**
     * 开票申请单已关闭时，计算开票申请单的组合行数据。
     *
     * @param bills 开票申请单。
     */
    private static void updateCombineDataIfBillClosed(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            String closeStatus = bill.getString("closestatus");
            // closestatus "1" triggers recalculation of the bill's combine rows; other values
            // leave them as they are.
            if ("1".equals(closeStatus)) {
                BotpHelper.calBillCombineData(bill);
            }
        }
    }

    /**
     * 回写开票申请单的外币已开票数据，并累计到AR关联关系中。
     *
     * @param bill                开票申请单。
     * @param arIssuedRelationMap AR关联关系。
     */
    public static void foreignCurrencyWriteBack(DynamicObject bill, Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap) {
        // Without AR relations nothing is written, not even the bill's foreign issued totals.
        if (null == arIssuedRelationMap || arIssuedRelationMap.size() == 0) {
            return;
        }
        DynamicObject fromCurr = bill.getDynamicObject("fromcurr");
        // When fromcurr fails CurrencyHelper.isFrom, each DTO's foreign amount and tax are set to
        // its local amount and tax, and the bill itself is left unchanged.
        if (!CurrencyHelper.isFrom(fromCurr)) {
            copyForeignIssueAmount(arIssuedRelationMap);
            return;
        }
        // Each item row is matched to its DTO by the row's own id.
        DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
        BigDecimal sumFromAmount = BigDecimal.ZERO;
        BigDecimal sumFromTax = BigDecimal.ZERO;
        for (int i = 0; i < items.size(); i++) {
            DynamicObject item = items.get(i);
            long itemPk = item.getLong("id");
            String rowType = item.getString("rowtype");
            ArBillRelationExtensionDTO relation = arIssuedRelationMap.get(itemPk);
            // 行类型为1时取上一行的关联关系
            if ("1".equals(rowType)) {
                // Row type "1" reuses the previous row's DTO, so its amounts add to that row's
                // relation; at index 0 it keeps its own lookup.
                if (i != 0) {
                    DynamicObject lastRow = items.get(i - 1);
                    relation = arIssuedRelationMap.get(lastRow.getLong("id"));
                }
            }
            BigDecimal issuedFromAmount;
            BigDecimal issuedFromTax;
            BigDecimal issuedFromTaxAmount;
            BigDecimal issuedAmount = item.getBigDecimal("issuedamount");
            BigDecimal issuedTax = item.getBigDecimal("issuedtax");
            BigDecimal amount = item.getBigDecimal("amount");
            BigDecimal tax = item.getBigDecimal("tax");
            // Fully issued rows, including amount and issued both zero, take the whole foreign
            // values; the delta is what had not yet been written as foreign issued.
            if (issuedAmount.compareTo(amount) == 0) {
                // E.g. fromamount 200 with fromissuedamount 120 makes this issue's foreign amount
                // 80, and the field then becomes 200.
                issuedFromAmount = item.getBigDecimal("fromamount").subtract(item.getBigDecimal("fromissuedamount"));
                issuedFromTax = item.getBigDecimal("fromtax").subtract(item.getBigDecimal("fromissuedtax"));
                issuedFromTaxAmount = item.getBigDecimal("fromtaxamount").subtract(item.getBigDecimal("fromissuedtaxamount"));
                // 直接往开票申请单外币已开票字段上写外币字段的值。
                item.set("fromissuedamount", item.get("fromamount"));
                item.set("fromissuedtax", item.get("fromtax"));
                item.set("fromissuedtaxamount", item.get("fromtaxamount"));
            } else {
                // 开票申请单外币已开票金额 = 外币金额 * 不含税开票金额/不含税金额
                BigDecimal fromAmount = item.getBigDecimal("fromamount");
                // 按币别金额精度四舍五入。
                BigDecimal fromIssueAmount = fromAmount.multiply(issuedAmount.divide(amount, 100, RoundingMode.HALF_UP))
                        .setScale(fromCurr.getInt("amtprecision"), RoundingMode.HALF_UP);
                // 本次开票外币金额 = 外币已开票金额 - 原外币已开票金额
                issuedFromAmount = fromIssueAmount.subtract(item.getBigDecimal("fromissuedamount"));
                // Partial rows scale the foreign amount by issued/amount (divided to 100 places,
                // then rounded to the currency's amtprecision); e.g. fromamount 200, amount 100,
                // issued 50 gives 100.00, and a previous 40 makes this issue 60.
                item.set("fromissuedamount", fromIssueAmount);
                // 开票申请单外币已开票税额 = 外币税额 * 已开票税额/税额
                BigDecimal fromIssueTax;
                // Zero or null tax skips the division and treats the foreign issued tax as zero.
                if (MathUtils.isNullOrZero(tax)) {
                    fromIssueTax = BigDecimal.ZERO;
                } else {
                    BigDecimal fromTax = item.getBigDecimal("fromtax");
                    // 按币别金额精度四舍五入。
                    fromIssueTax = fromTax.multiply(issuedTax.divide(tax, 100, RoundingMode.HALF_UP))
                            .setScale(fromCurr.getInt("amtprecision"), RoundingMode.HALF_UP);
                }
                // 本次开票外币税额 = 外币已开票税额 - 原外币已开票税额
                issuedFromTax = fromIssueTax.subtract(item.getBigDecimal("fromissuedtax"));
                // The foreign tax-inclusive total is the new foreign amount plus tax, e.g. 100.00
                // + 13.00 = 113.00, rather than a scaled fromtaxamount.
                item.set("fromissuedtax", fromIssueTax);
                // 开票申请单外币价税合计已开票金额 = 开票申请单外币已开票金额 + 外币已开票税额
                BigDecimal itemIssueTaxAmount = item.getBigDecimal("fromissuedamount").add(item.getBigDecimal("fromissuedtax"));
                // 本次开票外币价税合计 = 外币价税合计已开票金额 - 原外币价税合计已开票金额
                issuedFromTaxAmount = itemIssueTaxAmount.subtract(item.getBigDecimal("fromissuedtaxamount"));
                item.set("fromissuedtaxamount", itemIssueTaxAmount);
            }
            // Sums hold cumulative issued foreign values over every row, not just this issue's
            // deltas.
            sumFromAmount = sumFromAmount.add(item.getBigDecimal("fromissuedamount"));
            sumFromTax = sumFromTax.add(item.getBigDecimal("fromissuedtax"));
            // Only AR-sourced bills add this issue's deltas to the DTO; rows without a DTO are
            // still included in the bill totals.
            if (BotpHelper.isFromAr(bill.getString("systemsource")) && null != relation) {
                relation.setFromTax(relation.getFromTax().add(issuedFromTax));
                relation.setFromAmount(relation.getFromAmount().add(issuedFromAmount));
                relation.setFromTaxAmount(relation.getFromTaxAmount().add(issuedFromTaxAmount));
            }

        }
        // The bill's foreign total is amount plus tax of the summed row values.
        bill.set("foreignissuedamount", sumFromAmount);
        bill.set("foreignissuedtax", sumFromTax);
        bill.set("foreignissuedtotalamount", sumFromAmount.add(sumFromTax));
    }

    /**
     * 非外币时，外币金额和税额取本位币金额和税额
     *
     * @param arIssuedRelationMap
     */
    private static void copyForeignIssueAmount(Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap) {
        // Each DTO's foreign amount and tax are copied from its local amount and tax.
        for (Map.Entry<Long, ArBillRelationExtensionDTO> entry : arIssuedRelationMap.entrySet()) {
            ArBillRelationExtensionDTO dto = entry.getValue();
            dto.setFromAmount(dto.getAmount());
            dto.setFromTax(dto.getTax());
        }
    }

    /**
     * 更新开票申请单回写状态
     *
     * @param invoice         发票或红字信息表。
     * @param writebackStatus 回写状态。
     * @param writebackReason 回写原因。
     */
    static void updateIssueWriteBackStatus(DynamicObject invoice, String writebackStatus, String writebackReason) {
        // Sets status and reason on the invoice or red-info object passed in and persists it with
        // an update.
        invoice.set("issuewritebackstatus", writebackStatus);
        invoice.set("issuewritebackreason", writebackReason);
        ImcSaveServiceHelper.update(invoice);
    }

    /**
     * 直接保存开票申请单，并记录回写异常信息
     */
    static void updateOriginalBill(DynamicObject[] bills, DynamicObject invoice, String errMsg) {
        // The bills are saved without the save operation, so work done by the failed operation is
        // not redone here.
        ImcSaveServiceHelper.save(bills);
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("发票代码：[%s],发票号码：[%s]进行反写，调用苍穹保存操作异常，异常信息[%s]", invoice.getString("invoicecode"),
                    invoice.getString("invoiceno"), errMsg));
        }
        // 回写源单据。
        SourceBillWriteBackHelper.writeBack(bills, invoice);
        // The writeback status is still "1"; the reason is the error message cut by GBKUtils to
        // 60.
        updateIssueWriteBackStatus(invoice, "1", GBKUtils.cutGBKString(errMsg, 60));
    }

    /**
     * 如果是部分红冲作废，则忽略该红票所生成的所有关系。
     *
     * @param red 红票
     * @return 生成的所有关系数据。
     */
    static DynamicObject[] getRedInfoRelation(DynamicObject red) {
        // The blue invoice is found from the red invoice's original code and number.
        DynamicObject blueInvoice = getBlueInvoiceByRed(red);
        if (blueInvoice == null) {
            // 蓝票未到。
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票号码：[%s]未找到对应蓝票信息，红冲操作不回写开票申请单", red.getString("invoiceno")));
            }
            // No blue invoice yet gives an empty array, so nothing is written back.
            return new DynamicObject[0];
        }
        // Compares the red amount's absolute value with the blue amount, e.g. blue 100 and red -40
        // means a partial red push and no relations; red -100 goes on.
        if (red.getBigDecimal("invoiceamount").abs().compareTo(blueInvoice.getBigDecimal("invoiceamount")) < 0) {
            // 部分作废不回写。
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票号码：[%s]部分红冲作废，不回写开票申请单", red.getString("invoiceno")));
            }
            return new DynamicObject[0];
        }
        // A full red push returns every live relation of the blue invoice.
        return getRelationsByTBillId(blueInvoice.getPkValue());
    }

    /**
     * 将蓝票根据红票的 原发票代码 原发票号码加载出来。
     *
     * @param invoiceOrRedInfo 红票或红字信息表。
     * @return 蓝票。
     */
    static DynamicObject getBlueInvoiceByRed(DynamicObject invoiceOrRedInfo) {
        // Only id and invoiceamount are loaded, which is all getRedInfoRelation needs.
        QFilter qFilter = new QFilter("invoicecode", QCP.equals, invoiceOrRedInfo.getString("originalinvoicecode"))
                .and("invoiceno", QCP.equals, invoiceOrRedInfo.getString("originalinvoiceno"));
        return BusinessDataServiceHelper.loadSingle("sim_vatinvoice", String.join(",",
                        "id",
                        "invoiceamount")
                , qFilter.toArray());
    }

    /**
     * 将关联关系加载出来。
     *
     * @param invoiceId 发票主键。
     * @return 关联关系。
     */
    static DynamicObject[] getRelationsByTBillId(Object invoiceId) {
        // Loads every property of each relation for this invoice, skipping rows with isdelete "Y".
        return BusinessDataServiceHelper.load("sim_bill_inv_relation",
                PropertieUtil.getAllPropertiesSplitByComma("sim_bill_inv_relation"),
                new QFilter("tbillid", QCP.equals, invoiceId).and("isdelete", "!=", "Y").toArray());
    }

    /**
     * 按组织加锁，防止并发反写开票申请单。
     *
     * @param invoice 发票
     * @return 锁
     */
    static DLock lockOriginalBillWriteBack(DynamicObject invoice) {
        // One lock key per organisation, so writebacks for the same orgid run one at a time while
        // different orgs proceed in parallel.
        String lockKey = "writebackOriginal_" + DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"));
        DLock lock = DLock.create(lockKey, "writebackOriginal_" + lockKey);
        // Blocks until acquired; the caller owns the returned lock and must release it.
        lock.lock();
        return lock;
    }

    /**
     * 构造反写日志。
     *
     * @param bill            开票申请单。
     * @param invoiceOrRedInfo 发票或红冲发票数据。
     * @return 回写日志。
     */
    protected static DynamicObject createWriteBackLog(DynamicObject bill, DynamicObject invoiceOrRedInfo) {
        // The log object is only built here and not saved; the caller fills and saves it.
        DynamicObject writeBackLog = BusinessDataServiceHelper.newDynamicObject("sim_bill_process_log");
        writeBackLog.set("billno", bill.getString("billno"));
        writeBackLog.set("logtype", "issuewriteback");
        // The current request's trace id ties the log to the call that produced it.
        writeBackLog.set("traceid", RequestContext.get().getTraceId());
        writeBackLog.set("invoicekey", invoiceOrRedInfo.getString("invoiceno"));
        return writeBackLog;
    }

    /**
     * 反写前记录反写之前明细信息
     *
     * @param writeJson
     * @param billItem
     */
    protected static void updateBefore(JSONObject writeJson, DynamicObject billItem) {
        // Issued amount and tax are logged rounded to 2 places and issued quantity with trailing
        // zeros stripped, e.g. 5.000 becomes 5; updateAfter writes matching after-values into the
        // same JSON.
        writeJson.put("seq", billItem.get("seq"));
        writeJson.put("goodsName", billItem.get("goodsname"));
        writeJson.put("beforeAmount", billItem.getBigDecimal("issuedamount").setScale(2, RoundingMode.HALF_UP));
        writeJson.put("beforeTax", billItem.getBigDecimal("issuedtax").setScale(2, RoundingMode.HALF_UP));
        writeJson.put("beforeNum", billItem.getBigDecimal("issuednum").stripTrailingZeros());
    }

    /**
     * 反写后记录反写之后明细信息
     *
     * @param writeJson
     * @param billItem
     */
    protected static void updateAfter(JSONObject writeJson, DynamicObject billItem) {
        // Must run on the same JSON after the item has been updated so before and after values sit
        // side by side.
        writeJson.put("afterAmount", billItem.getBigDecimal("issuedamount").setScale(2, RoundingMode.HALF_UP));
        writeJson.put("afterTax", billItem.getBigDecimal("issuedtax").setScale(2, RoundingMode.HALF_UP));
        writeJson.put("afterNum", billItem.getBigDecimal("issuednum").stripTrailingZeros());
    }

    /**
     * 更新差额
     *
     * @param bills
     * @param redConfirm
     */
    protected static void updateNegativeBillDiff(DynamicObject[] bills, DynamicObject redConfirm) {
        // Any exception is caught and logged, so an empty bills array or a bill without items ends
        // here instead of stopping the writeback.
        try {
            BigDecimal redConfirmTax = redConfirm.getBigDecimal("totaltax");
            BigDecimal redConfirmAmount = redConfirm.getBigDecimal("invoiceamount");
            BigDecimal billTotalTax = BigDecimal.ZERO;
            BigDecimal billTotalAmount = BigDecimal.ZERO;
            // Maps each bill's array index to its absolute invoiceamount, used later to pick the
            // largest bill.
            HashMap<Integer, BigDecimal> hashMap = new HashMap<>();
            ArrayList<Object> billPks = new ArrayList<>();
            for (int i = 0; i < bills.length; i++) {
                DynamicObject bill = bills[i];
                billTotalTax = billTotalTax.add(bill.getBigDecimal("totaltax"));
                billTotalAmount = billTotalAmount.add(bill.getBigDecimal("invoiceamount"));
                hashMap.put(i, bill.getBigDecimal("invoiceamount").abs());
                billPks.add(bill.getPkValue());
            }
            // Finds match relations where these bills are the source; their target ids lead to the
            // red confirm bills below.
            DynamicObjectCollection mergeRelations = QueryServiceHelper.query("sim_matchbill_relation",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_matchbill_relation"),
                    new QFilter("sbillid", QCP.in, billPks).toArray());
            // With more than one match relation and more than one red relation, the red confirm
            // totals are replaced by the sum over all linked red confirm bills.
            if (mergeRelations.size() > 1) {
                Object[] objects = mergeRelations.stream().map(obj -> obj.get("tbillid")).toArray();
                DynamicObjectCollection redRelations = QueryServiceHelper.query("sim_match_inv_relation",
                        PropertieUtil.getAllPropertiesSplitByComma("sim_match_inv_relation"),
                        new QFilter("sbillid", QCP.in, objects).toArray());
                if (redRelations.size() > 1) {
                    Object[] redPks = redRelations.stream().map(obj -> obj.get("tbillid")).toArray();
                    // Every linked red confirm bill is loaded in full and its tax and amount are
                    // summed.
                    DynamicObject[] redList = BusinessDataServiceHelper.load(redPks, EntityMetadataCache.getDataEntityType("sim_red_confirm_bill"));
                    redConfirmTax = BigDecimal.ZERO;
                    redConfirmAmount = BigDecimal.ZERO;
                    for (DynamicObject red : redList) {
                        redConfirmTax = redConfirmTax.add(red.getBigDecimal("totaltax"));
                        redConfirmAmount = redConfirmAmount.add(red.getBigDecimal("invoiceamount"));
                    }
                }
            }
            // Only a tax mismatch triggers the adjustment; an amount difference alone writes
            // nothing.
            if (redConfirmTax.compareTo(billTotalTax) != 0) {
                LOG.info("负数开票申请单存在税额容差: " + redConfirmTax.subtract(billTotalTax));
                // The deviation goes to the bill with the largest absolute invoiceamount, or the
                // first bill when there is only one.
                DynamicObject targetBill = bills[0];
                if (hashMap.size() > 1) {
                    Optional<Map.Entry<Integer, BigDecimal>> maxEntry = hashMap.entrySet().stream().max(Map.Entry.comparingByValue());
                    if (maxEntry.isPresent()) {
                        targetBill = bills[maxEntry.get().getKey()];
                    }
                }
                // 差额。
                BigDecimal taxDiff = redConfirmTax.subtract(billTotalTax);
                // E.g. red confirm tax -13.00 against bill taxes -6.00 and -6.99 gives taxDiff
                // -0.01; amountDiff is worked out in the same way.
                BigDecimal amountDiff = redConfirmAmount.subtract(billTotalAmount);

                // The header tax deviation holds the whole difference on the chosen bill.
                targetBill.set("maintaxdeviation", taxDiff);
                DynamicObjectCollection items = targetBill.getDynamicObjectCollection("sim_original_bill_item");
                HashMap<Integer, BigDecimal> itemMap = new HashMap<>();
                // Index-to-absolute-amount map of the chosen bill's items, used to pick its
                // largest item.
                for (int i = 0; i < items.size(); i++) {
                    itemMap.put(i, items.get(i).getBigDecimal("amount").abs());
                }
                // Falls back to the first item; with several items the one with the largest
                // absolute amount is chosen.
                DynamicObject billItem = items.get(0);
                if (itemMap.size() > 1) {
                    Optional<Map.Entry<Integer, BigDecimal>> maxEntry = itemMap.entrySet().stream().max(Map.Entry.comparingByValue());
                    if (maxEntry.isPresent()) {
                        billItem = items.get(maxEntry.get().getKey());
                    }
                }
                // Both deviations go on that single item, e.g. taxdeviation -0.01.
                billItem.set("taxdeviation", taxDiff);
                billItem.set("amountdeviation", amountDiff);
            }
        } catch (Exception e) {
            // 差额处理异常不中断主流程
            LOG.error("updateNegativeBillDiff", e);
        }
    }
}
