/*
 * Writes invoicing results back onto source bills and their sim_original_bill_item rows when an
 * invoice is issued, voided, red-flushed or filled in. The public entry point checks the invoice's
 * write-back status and takes a distributed lock keyed on invoice code and number. Inside a
 * required transaction it either hands negative special invoices to the red-info helper or runs
 * writeBack. After the lock is released it calls the bill-center callback. writeBack loads
 * relation rows linking source details to invoice details and either rewrites whole bills
 * (writeBackSplitEdit) or applies per-item deltas (writeItem). The collected AR relation map then
 * goes to updateBillState. The fill-in methods adjust bill rows from a response's relation lists
 * and persist callback logs through saveRelation; cancelFillInInvoice resets those rows.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.dto.ArBillRelationExtensionDTO;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.CurrencyHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.InvoiceQueryUtil;
import kd.imc.sim.common.dto.FillInInvoiceResponseDTO;
import kd.imc.sim.common.helper.ItemMerge2OneHelper;
import kd.imc.sim.common.helper.ReOpenInvoiceHelper;
import kd.imc.sim.common.utils.MathUtils;

/**
 * Stateless helper whose methods are all static; the isValid (void) and redPush (full red
 * reversal) flags passed between them decide the sign of every amount written.
 */
public class IssuedInvoiceWriteBackHelper extends AbstractIssueInvoiceWriteBackHelper {
    private static final Log LOG = LogFactory.getLog(IssuedInvoiceWriteBackHelper.class);


    /**
     * Returns early, with no lock and no bill-center callback, when the status is blank, when it
     * is "1", or when the lock cannot be taken. Exceptions during write-back are caught, rolled
     * back and logged, so the callback at the end still runs after a failed write-back.
     */
    public static void writeBackIssueAmount2OriginBill(DynamicObject invoice) {
        // 如果开票反写状态为空 说明是旧数据 或 非单据拆合开票，不进入开票回写逻辑
        if (StringUtils.isBlank(invoice.getString("issuewritebackstatus"))) {
            LOG.info(String.format("发票代码：[%s],发票号码：[%s]开票反写状态为空, 是旧数据或非单据拆合开票，此次不反写", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
            return;
        }
        // The suffix is appended straight after the number, so code "A" and number "B" give the
        // key "A_Bissuewriteback"; concurrent calls for the same invoice contend on this key.
        String lockKey = invoice.getString("invoicecode") + "_" + invoice.getString("invoiceno") + "issuewriteback";
        // Try-with-resources releases this lock on every exit path, including the early returns
        // inside it.
        try (DLock lock = DLock.create(lockKey)) {
            // A caller that fails to obtain the lock gives up immediately instead of queueing
            // behind the current holder.
            if (lock.tryLock(1)) {
                // The status is read again after locking; "1" marks a write-back that already
                // completed, and returning here also skips the bill-center callback.
                if ("1".equals(invoice.getString("issuewritebackstatus"))) {
                    LOG.info(String.format("发票代码：[%s],发票号码：[%s]开票反写成功，此次不反写", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
                    return;
                }
                // The transaction is closed in the finally block and rolled back only when the
                // write-back throws.
                TXHandle tx = TX.required();
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("发票代码：[%s],发票号码：[%s]准备开票反写", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
                }
                // 锁定原始单据的反写
                DLock lockOriginBill = lockOriginalBillWriteBack(invoice);
                try {
                    if (LOG.isInfoEnabled()) {
                        LOG.info(String.format("发票代码：[%s],发票号码：[%s]获取到锁，开始开票反写", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
                    }
                    // Negative special invoices follow the red-info route; every other invoice is
                    // passed as both the relation source and the status target, with isValid
                    // false.
                    if (isNegativeSpecialInvoice(invoice)) {
                        RedInfoAndConfirmBillWriteBackHelper.writeBack2OriginBillByRedSpecial(invoice);
                    } else {
                        // 其余发票按关系表反写
                        writeBack(invoice, invoice, false);
                    }
                } catch (Exception e) {
                    // The exception is not rethrown, so callers cannot tell success from rollback
                    // except through the log and the stored status.
                    tx.markRollback();
                    LOG.error("开票回写失败", e);
                } finally {
                    tx.close();
                    lockOriginBill.unlock();
                }
            } else {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("%s未获取到锁，当前正在开票回写回写", lockKey));
                }
                return;
            }
        }
        // Reached only when the locked write-back ran, whether it succeeded or was rolled back.
        invokeBillCenter(invoice);
    }


    /**
     * 回调账单中心
     *
     * @param invoice：发票实体
     */
    private static void invokeBillCenter(DynamicObject invoice) {
        try {
            String issueType = invoice.getString("issuetype");
            // 红票沿用对应蓝票的系统来源
            if (IssueType.RED_INVOICE.getTypeCode().equals(issueType)) {
                QFilter qFilter = InvoiceQueryUtil.getInvoiceByCodeAndNo(invoice.getString("originalinvoicecode"), invoice.getString("originalinvoiceno"));
                DynamicObject blueInvoice = QueryServiceHelper.queryOne("sim_vatinvoice", "systemsource", qFilter.toArray());
                if (blueInvoice != null) {
                    String systemSource = blueInvoice.getString("systemsource");
                    if ("BILL_CENTER".equals(systemSource)) {
                        // The source is changed only on the in-memory invoice; this method does
                        // not save it.
                        invoice.set("systemsource", "BILL_CENTER");
                    } else if ("billcenter".equals(systemSource)) {
                        invoice.set("systemsource", "BILL_CENTER");
                    }
                }
            }
            String systemSource = invoice.getString("systemsource");
            // Uses a "{}" placeholder, unlike the String.format calls around it.
            LOG.info("invokeBillCenter, systemSource:{}", systemSource);
            if ("BILL_CENTER".equals(systemSource)) {
                LOG.info(String.format("开始回调账单中心，发票流水号是%s", invoice.getString("orderno")));
                // Passes only the primary key, so the callback service works from the stored
                // invoice rather than from this in-memory object.
                DispatchServiceHelper.invokeBizService("imc", "sim", "BillCenterCallBackServiceImpl", "callback", new Object[]{invoice.getPkValue()});
            }
        } catch (Exception e) {
            LOG.error(String.format("回调账单中心失败，发票流水号是%s",invoice.getString("orderno")), e);
        }
    }

    /**
     * invoiceOrRedInfo supplies the relation rows and amounts, while invoice receives the status
     * updates and the reopen and merge handling. Decision order: match-status short-cut, red
     * fallback to the blue invoice's relations, void handling of an invalid bill, empty-relation
     * exit, then whole-bill or per-item write-back, then updateBillState and the merge-to-one
     * step.
     */
    static void writeBack(DynamicObject invoiceOrRedInfo, DynamicObject invoice, boolean isValid) {
        if(LOG.isInfoEnabled()){
            LOG.info(String.format("发票代码：[%s],发票号码：[%s]根据关系表开始进行反写", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
        }
        // 非作废且匹配状态为10的发票走确认单匹配反写
        if (!isValid && "10".equals(invoice.getString("contraststatus"))) {
            MatchBillWriteBackHelper.issueWriteback(invoice, invoice);
            return;
        }
        // 是否红冲推送
        boolean redPush = false;
        // Relations are looked up by the target bill's primary key.
        DynamicObject[] billInvRelations = getRelationsByTBillId(invoiceOrRedInfo.getPkValue());
        // 如果是红票并且关系表为空，则获取蓝票的关系表
        if (billInvRelations.length == 0 && invoiceOrRedInfo.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
            DynamicObject blueInvoice = getBlueInvoiceByRed(invoiceOrRedInfo);
            //蓝票空则不处理
            if (blueInvoice == null) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("发票号码：[%s]未找到对应蓝票信息，红冲操作不回写开票申请单", invoiceOrRedInfo.getString("invoiceno")));
                }
                updateIssueWriteBackStatus(invoice, "-1", "未找到对应蓝票信息，红冲操作不回写开票申请单");
                return;
            }
            //按照蓝票找到关系表，进行红冲推送冲减操作
            billInvRelations = getRelationsByTBillId(blueInvoice.getPkValue());
            //部分红冲不回写开票申请单
            if (invoiceOrRedInfo.getBigDecimal("invoiceamount").abs().compareTo(blueInvoice.getBigDecimal("invoiceamount")) < 0) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("发票号码：[%s]部分红冲，不回写开票申请单", invoiceOrRedInfo.getString("invoiceno")));
                }
                updateIssueWriteBackStatus(invoice, "-1", "部分红冲，红冲操作不回写开票申请单");
                return;
            }
            // This is the only place where redPush becomes true.
            redPush = true;
        }
        // In the void path, a matching invalid bill takes precedence. It is marked validstate and
        // confirmstate "2", saved, run through reopen handling, and the method returns without
        // relation write-back or updateBillState.
        if (isValid) {
            DynamicObject invalidBill = getInvalidBill(invoice);
            if (invalidBill != null) {
                writeInvoiceCodeAndNo2OriginalBill(invoice, true, redPush);
                invalidBill.set("validstate", "2");
                invalidBill.set("confirmstate", "2");
                ImcSaveServiceHelper.update(invalidBill);
                // 作废单据的重开发票处理
                HashMap<String, DynamicObject> invalidBillMap = new HashMap<>();
                ReOpenInvoiceHelper.issueReOpenInvoice(invalidBill, invoice, invalidBillMap);
                // 作废单据处理后终止本次反写
                return;
            }
        }

        // 关系表为空则不回写
        if (billInvRelations.length == 0) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票号码：[%s]未找到关系表关联关系，不回写开票申请单", invoiceOrRedInfo.getString("invoiceno")));
            }
            updateIssueWriteBackStatus(invoice, "-1", "未找到关系表关联关系，不回写开票申请单");
            return;
        }
        // 查询出所有有关联关系的单据
        Object[] billIds = Stream.of(billInvRelations).map(relation->relation.get("sbillid")).toArray();
        Map<Long, DynamicObject> billMap = getBillMapByBillIds(billIds);

        HashMap<String, DynamicObject> invalidBillMap = new HashMap<>();
        // Filled per source detail id during write-back and consumed by updateBillState below.
        Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap = new HashMap<>(billIds.length);
        // 如果任意一条关系的来源明细ID为0，则按手工处理编辑后的数据整单回写
        if (Stream.of(billInvRelations).anyMatch(relation->relation.getLong("sdetailid") == 0)) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票代码：[%s],发票号码：[%s]通过手工处理编辑后的数据进行回写", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
            }

            writeBackSplitEdit(billMap, isValid, redPush, invoiceOrRedInfo, arIssuedRelationMap);
        } else {
            List<DynamicObject> writeBackLogList = new ArrayList<>(billIds.length);

            // Grouping by target detail only orders the traversal; each relation is still
            // processed once.
            Map<Long, List<DynamicObject>> relationMap = Stream.of(billInvRelations)
                    .collect(Collectors.groupingBy(k -> k.getLong("tdetailid")));

            Set<Map.Entry<Long, List<DynamicObject>>> entries = relationMap.entrySet();
            for (Map.Entry<Long, List<DynamicObject>> entry : entries) {
                List<DynamicObject> relations = entry.getValue();
                for (DynamicObject relation : relations) {
                    DynamicObject bill = billMap.get(relation.getLong("sbillid"));
                    // 重开发票处理
                    ReOpenInvoiceHelper.issueReOpenInvoice(bill, invoice, invalidBillMap);
                    DynamicObjectCollection billItems = bill.getDynamicObjectCollection("sim_original_bill_item");
                    // Linear search for the item whose id equals the relation's source detail id;
                    // a relation with no matching item produces no log and no update.
                    for (int i = 0; i < billItems.size(); i++) {
                        // 上一行用于折扣行关联被折扣的明细行
                        DynamicObject billItem = billItems.get(i);
                        // lastRow is the previous item in collection order; it lets a discount row
                        // be attributed to the row it discounts.
                        DynamicObject lastRow = null;
                        if (i != 0) {
                            lastRow = billItems.get(i - 1);
                        }

                        if (relation.getLong("sdetailid") == billItem.getLong("id")) {
                            DynamicObject writeBackLog = createWriteBackLog(bill, invoiceOrRedInfo);
                            writeBackLog.set("param", writeItem(bill, billItem, relation, isValid, redPush, invoiceOrRedInfo, arIssuedRelationMap, lastRow));
                            writeBackLogList.add(writeBackLog);
                            break;
                        }
                    }
                }
            }
            // Logs are saved in a separate new transaction, and a save failure is only logged, so
            // it never aborts the write-back itself.
            try {
                try (TXHandle txHandle = TX.requiresNew()) {
                    ImcSaveServiceHelper.save(writeBackLogList);
                }
            } catch (Exception exception) {
                LOG.error("保存开票回写数据失败" + exception.getMessage(), exception);
            }
        }
        // Runs for both whole-bill and per-item modes over every loaded bill.
        updateBillState(billMap.values().toArray(new DynamicObject[0]), invoice, isValid, redPush, arIssuedRelationMap);
        // Voids undo the merge-to-one quantities; issues apply them only when normal write-back is
        // not in use.
        if (isValid) {
            ItemMerge2OneHelper.writeBackCancelInvoiceItemNumMerge2One(invoice);
        } else if (!ItemMerge2OneHelper.isUseNormalWriteBack(invoice)) {
            ItemMerge2OneHelper.issueWriteBack(invoice);
        }
    }

    /**
     * 来源单据经过手工处理后，关系表中记录的来源单据明细ID为0
     * 这类数据说明明细行可能经过了合并或者拆分操作，需要直接修改单据的金额信息
     *
     * @param billMap：来源单据
     * @param isValid：作废
     * @param redPush：红冲
     */
    private static void writeBackSplitEdit(Map<Long, DynamicObject> billMap, boolean isValid, boolean redPush,
                                           DynamicObject invoiceOrRedInfo, Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap) {

        Collection<DynamicObject> bills = billMap.values();
        List<DynamicObject> writeBackLogList = new ArrayList<>(bills.size());

        // 作废与红冲同为真或同为假时，已开票等于票面金额
        boolean positive = isValid == redPush;
        for (DynamicObject bill : bills) {
            DynamicObject writeBackLog = createWriteBackLog(bill, invoiceOrRedInfo);
            writeBackLog.set("param", "{\"desc\": \"开票申请单手工处理增删行全额回写\"}");
            writeBackLogList.add(writeBackLog);

            // hsbz "1" picks the tax-inclusive amounts for confirm and remain-valid values.
            boolean isTax = "1".equals(bill.getString("hsbz"));

            bill.set("mainissuedamount", positive ? bill.get("invoiceamount") : BigDecimal.ZERO);
            bill.set("mainissuedtax", positive ? bill.get("totaltax") : BigDecimal.ZERO);

            bill.set("surplusamount", positive ? BigDecimal.ZERO : bill.get("invoiceamount"));
            bill.set("surplustax", positive ? BigDecimal.ZERO : bill.get("totaltax"));

            // 不反写的单据依然会进入到这里，但是不回写可校验金额
            boolean noWriteBack = isNoWriteBack(isValid, redPush, invoiceOrRedInfo);
            if (!noWriteBack) {
                // 含税取价税合计，不含税取不含税金额
                BigDecimal confirmAmount = bill.getBigDecimal(isTax ? "totalamount" : "invoiceamount");
                bill.set("confirmamount", positive ? confirmAmount : BigDecimal.ZERO);
            } else {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("发票号码：[%s]数据来源系统是[%s]，红冲操作不回写开票申请单",
                            invoiceOrRedInfo.getString("invoiceno"), invoiceOrRedInfo.getString("systemsource")));
                }
            }

            // 回写明细的可校验与已开票信息
            DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
            DynamicObject lastRow = null;
            for (DynamicObject item : items) {

                if (!noWriteBack) {
                    // Remain-valid values are the mirror of issued values: zero when fully issued,
                    // the full item amount otherwise.
                    item.set("remainvalidamount", positive ? BigDecimal.ZERO : item.get(isTax ? "taxamount" : "amount"));
                    item.set("remainvalidtax", positive ? BigDecimal.ZERO : item.get("tax"));
                    item.set("remainvalidnum", positive ? BigDecimal.ZERO : item.get("num"));
                }

                // The old issued values are kept so that AR deltas can be derived: issued 30 on an
                // amount of 100 becomes 100 when positive, giving a delta of 70.
                BigDecimal oriIssuedAmount = item.getBigDecimal("issuedamount");
                BigDecimal oriIssuedAmountTax = item.getBigDecimal("issuedtax");
                BigDecimal oriIssuedNum = item.getBigDecimal("issuednum");

                // 依次放到已开票中
                item.set("issuedamount", positive ? item.get("amount") : BigDecimal.ZERO);
                item.set("issuedtax", positive ? item.get("tax") : BigDecimal.ZERO);
                item.set("issuedtotaltaxamount", positive ? item.get("taxamount") : BigDecimal.ZERO);
                item.set("issuednum", positive ? item.get("num") : BigDecimal.ZERO);
                // 根据数量比率回写原始已开票数量
                if (!BigDecimalUtil.compareZero(item.getBigDecimal("modelnumrate"))) {
                    item.set("oriissuednum", positive ? item.getBigDecimal("orinum"): BigDecimal.ZERO);
                }
                BigDecimal amount = item.getBigDecimal("issuedamount").subtract(oriIssuedAmount);
                BigDecimal tax = item.getBigDecimal("issuedtax").subtract(oriIssuedAmountTax);
                BigDecimal num = item.getBigDecimal("issuednum").subtract(oriIssuedNum);
                // lastRow advances only for AR bills, because only addArIssuedRelation uses it.
                if (BotpHelper.isFromAr(bill.getString("systemsource"))) {
                    addArIssuedRelation(bill, item, arIssuedRelationMap, lastRow, amount, tax, num);
                    lastRow = item;
                }
            }
        }

        // Same separate-transaction log save as in per-item mode.
        try {
            try (TXHandle txHandle = TX.requiresNew()) {
                ImcSaveServiceHelper.save(writeBackLogList);
            }
        } catch (Exception exception) {
            LOG.error("保存开票回写数据失败" + exception.getMessage(), exception);
        }
    }

    /**
     * 根据对应的来源单据明细、关系表写入已开票及相关金额信息并记录日志
     *
     * @param bill：          来源单据
     * @param billItem：      来源单据明细
     * @param relation：      关系表
     * @param isValid：       是否作废发票
     * @param redPush：       是否红冲发票
     * @param invoiceOrRedInfo：发票信息
     * @return 反写日志参数
     */
    private static String writeItem(DynamicObject bill, DynamicObject billItem,
                                    DynamicObject relation, boolean isValid, boolean redPush,
                                    DynamicObject invoiceOrRedInfo, Map<Long, ArBillRelationExtensionDTO> map, DynamicObject lastRow) {
        BigDecimal amount = relation.getBigDecimal("amount");
        BigDecimal tax = relation.getBigDecimal("tax");
        BigDecimal num = relation.getBigDecimal("num");

        // 作废与红冲只有其一成立时，金额、税额、数量取反
        if (isValid != redPush) {
            amount = amount.negate();
            tax = tax.negate();
            num = num.negate();
        }
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("开始反写开票申请单明细，开票申请单单据编号为[%s], 明细行号是[%s], 明细商品名称是[%s], 金额是[%s], 税额是[%s], 数量是[%s]",
                    bill.getString("billno"), billItem.get("seq"), billItem.get("goodsname"), amount, tax, num));
        }

        // 记录元数据信息
        JSONObject writeJson = new JSONObject();
        writeJson.put("sDetailId", relation.getLong("sdetailid"));
        writeJson.put("tDetailId", relation.getLong("tdetailid"));

        // 记录反写前信息
        updateBefore(writeJson, billItem);

        // Receives the already signed deltas, so the AR totals move in the same direction as the
        // item.
        if (BotpHelper.isFromAr(bill.getString("systemsource"))) {
            addArIssuedRelation(bill ,billItem, map, lastRow, amount, tax, num);
        }

        // 本次回写到明细的开票信息
        billItem.set("issuedamount", billItem.getBigDecimal("issuedamount").add(amount));
        billItem.set("issuedtax", billItem.getBigDecimal("issuedtax").add(tax));
        //合计数。不含税金额+税额
        billItem.set("issuedtotaltaxamount", billItem.getBigDecimal("issuedamount").add(billItem.getBigDecimal("issuedtax")));
        billItem.set("issuednum", billItem.getBigDecimal("issuednum").add(num));

        // 记录反写后信息
        updateAfter(writeJson, billItem);

        // 数量比率不为空或零时回写原始已开票数量
        if (!MathUtils.isNullOrZero(billItem.getBigDecimal("modelnumrate"))) {
            BigDecimal oriissuednum = billItem.getBigDecimal("oriissuednum");
            // 已开价税合计等于价税合计时，"原始已开票数量" = "原始数量"，否则"原始已开票数量" = "原始已开票数量" + "数量"/"数量比率"
            BigDecimal issuedTotalTaxAmount = billItem.getBigDecimal("issuedtotaltaxamount");
            BigDecimal taxAmount = billItem.getBigDecimal("taxamount");
            if (issuedTotalTaxAmount.compareTo(taxAmount) == 0) {
                oriissuednum = billItem.getBigDecimal("orinum");
            } else {
                oriissuednum = oriissuednum.add(num.divide(billItem.getBigDecimal("modelnumrate"),8, 4));
            }
            billItem.set("oriissuednum", oriissuednum);
        }
        // 本次开票信息累加到单据
        writeBillIssued(bill, amount, tax);

        // 写入与发票相关的本次调整信息
        writeItemRemainValidAmount(bill, billItem, relation, isValid, redPush, invoiceOrRedInfo, writeJson);

        return writeJson.toJSONString();
    }

    /**
     * 记录应收来源单据明细的开票关系
     */
    private static void addArIssuedRelation(DynamicObject bill, DynamicObject billItem,
                                            Map<Long, ArBillRelationExtensionDTO> map, DynamicObject lastRow, BigDecimal amount, BigDecimal tax, BigDecimal num) {
        // 记录来源单据对应的关系，方便进行确认单匹配关联表变更
        // 先获取单据关闭状态
        String closeStatus = bill.getString("closestatus");
        boolean isClosed = "1".equals(closeStatus);

        String rowType = billItem.getString("rowtype");
        Long sDetailPk = billItem.getLong("id");
        // The first row has no lastRow, so a discount in first position keeps its own id.
        if ("1".equals(rowType) && null != lastRow) {
            sDetailPk = lastRow.getLong("id");
        }
        // 找到单据明细的所有关系的数据
        ArBillRelationExtensionDTO arBillRelation = map.get(sDetailPk);
        if (null == arBillRelation) {
            arBillRelation = new ArBillRelationExtensionDTO();
            map.put(sDetailPk, arBillRelation);
            // 折扣行归到上一行的单据明细
            if ("1".equals(rowType) && null != lastRow) {
                // The discount marker is set only when the discount row creates the DTO; if the
                // discounted row created it first, the marker stays unset.
                arBillRelation.setDeducatedRow(true);
            }
            arBillRelation.setsDetailId(sDetailPk);
        }
        arBillRelation.setsBillId(bill.getLong("id"));

        arBillRelation.setAmount(arBillRelation.getAmount().add(amount));
        arBillRelation.setTax(arBillRelation.getTax().add(tax));

        // 按数量比率换算前的数量
        BigDecimal beforeRateNum = BotpHelper.getNumBeforeNumRate(num, billItem);
        arBillRelation.setNum(arBillRelation.getNum().add(beforeRateNum));
        // 反写需要更新确认单匹配中单据是否关闭的状态
        arBillRelation.setClosed(isClosed);
        arBillRelation.setFrom(CurrencyHelper.isFrom(bill.getDynamicObject("fromcurr")));
    }

    /**
     * 写入与发票相关的本次调整信息
     *
     * @param bill                     来源单据
     * @param billItem                 来源单据明细
     */
    private static void writeItemRemainValidAmount(DynamicObject bill, DynamicObject billItem,
                                                   DynamicObject relation, boolean isValid, boolean redPush,
                                                   DynamicObject invoiceOrRedInfo, JSONObject writeJson) {
        // 只有作废或红冲时才回写可校验信息
        if (!isValid && !redPush) {
            return;
        }

        BigDecimal amount = relation.getBigDecimal("amount");
        BigDecimal tax = relation.getBigDecimal("tax");
        BigDecimal num = relation.getBigDecimal("num");

        // "1" when void and red reversal are both true, "0" when only one holds.
        String zeroPushFlag = "1";

        if (isValid != redPush) {
            amount = amount.negate();
            tax = tax.negate();
            num = num.negate();

            zeroPushFlag = "0";
        }

        // In the no-write-back case none of the remain-valid, zero-push or snapshot fields are
        // touched.
        if (isNoWriteBack(isValid, redPush, invoiceOrRedInfo)) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票号码：[%s]数据来源系统是[%s]，红冲操作不回写开票申请单",
                        invoiceOrRedInfo.getString("invoiceno"), invoiceOrRedInfo.getString("systemsource")));
            }
            return;
        }

        // 非赠品且金额为0的明细行设置零票推送标记
        if (!billItem.getBoolean("gift") && billItem.getBigDecimal("amount").compareTo(BigDecimal.ZERO) == 0) {
            billItem.set("zeropushflag", zeroPushFlag);
        }

        // 记录反写前信息
        writeJson.put("beforeRemainValidAmount", billItem.getBigDecimal("remainvalidamount").setScale(2, RoundingMode.HALF_UP));
        writeJson.put("beforeRemainValidTax", billItem.getBigDecimal("remainvalidtax").setScale(2, RoundingMode.HALF_UP));
        writeJson.put("beforeRemainValidNum", billItem.getBigDecimal("remainvalidnum").stripTrailingZeros());

        billItem.set("remainvalidtax", billItem.getBigDecimal("remainvalidtax").subtract(tax));
        billItem.set("remainvalidnum", billItem.getBigDecimal("remainvalidnum").subtract(num));

        // 明细行和单据的已开票和可校验由含税标志共同决定
        BigDecimal remainValidAmount = billItem.getBigDecimal("remainvalidamount").subtract(amount);
        BigDecimal confirmAmount = bill.getBigDecimal("confirmamount").add(amount);
        if ("1".equals(bill.getString("hsbz"))) {
            remainValidAmount = remainValidAmount.subtract(tax);
            confirmAmount = confirmAmount.add(tax);
        }

        billItem.set("remainvalidamount", remainValidAmount);
        bill.set("confirmamount", confirmAmount);

        // 税额偏差计入可校验税额
        BigDecimal taxDeviation = billItem.getBigDecimal("taxdeviation");

        billItem.set("remainvalidtax", billItem.getBigDecimal("remainvalidtax").add(taxDeviation));
        // 不含税时可校验金额扣减税额偏差
        if (!"1".equals(bill.getString("hsbz"))) {
            billItem.set("remainvalidamount", billItem.getBigDecimal("remainvalidamount").subtract(taxDeviation));
        }

        // 清空明细偏差
        billItem.set("taxdeviation", BigDecimal.ZERO);
        billItem.set("numdeviation", BigDecimal.ZERO);
        billItem.set("amountdeviation", BigDecimal.ZERO);

        bill.set("maintaxdeviation", bill.getBigDecimal("maintaxdeviation").subtract(taxDeviation));

        // 记录反写后信息
        writeJson.put("afterRemainValidAmount", billItem.getBigDecimal("remainvalidamount").setScale(2, RoundingMode.HALF_UP));
        writeJson.put("afterRemainValidTax", billItem.getBigDecimal("remainvalidtax").setScale(2, RoundingMode.HALF_UP));
        writeJson.put("afterRemainValidNum", billItem.getBigDecimal("remainvalidnum").stripTrailingZeros());
    }


    /**
     * Collectors.toMap throws IllegalStateException if two loaded bills share an id.
     */
    private static Map<Long, DynamicObject> getBillMapByBillIds(Object[] billIds) {
        DynamicObject[] bills = loadOriginalBill(billIds, writeback_fields);
        // 将单据使用来源单据ID将DynamicObject存储，方便使用
        return Stream.of(bills).collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
    }

    /**
     * 补开对原始单据的反写
     * @param bills
     * @param response
     * @param fillInBatchNo
     */
    public static void fillInInvoiceWriteBack2OriginalBill(DynamicObject[] bills, FillInInvoiceResponseDTO response, String fillInBatchNo,boolean isCancelRelateInv) {

        // Indexes every item of every given bill by id so relations can reach their rows directly.
        HashMap<Long, DynamicObject> itemPkMap = new HashMap<>();
        for (DynamicObject bill : bills) {
            DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
            for (DynamicObject item : items) {
                itemPkMap.put(item.getLong("id"), item);
            }
        }

        Map<String, List<ArBillRelationExtensionDTO>> relationMap= response.getRelationMap();

        Map<String, Map<Long, ArBillRelationExtensionDTO>> invoiceNoRelationMap = new HashMap<>(bills.length);

        for (Map.Entry<String, List<ArBillRelationExtensionDTO>> entry : relationMap.entrySet()) {
            List<ArBillRelationExtensionDTO> relations = entry.getValue();
            String key = entry.getKey();
            Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap = new HashMap<>(relationMap.size());
            for (ArBillRelationExtensionDTO relation : relations) {
                Long sDetailId = relation.getsDetailId();
                // Precondition: each relation's source detail id must belong to an item of the
                // given bills, otherwise this lookup yields null.
                DynamicObject item = itemPkMap.get(sDetailId);

                item.set("issuedtax", item.getBigDecimal("issuedtax").add(relation.getTax()));
                item.set("issuedamount", item.getBigDecimal("issuedamount").add(relation.getAmount()));
                // The tax-inclusive issued total grows by tax plus amount of the relation.
                BigDecimal issuedTaxAmount = relation.getTax().add(relation.getAmount());
                item.set("issuedtotaltaxamount", item.getBigDecimal("issuedtotaltaxamount").add(issuedTaxAmount));
                /**
                 * 对于补开申请单，已开票数量直接反写成申请数量
                 */
                item.set("issuednum", item.get("num"));

                relation.setMergeLabel("1");
                arIssuedRelationMap.put(relation.getsDetailId(), relation);
            }
            // Every bill receives every invoice key's map, so the number of calls is bills times
            // invoice keys.
            for (DynamicObject bill : bills) {
                /**
                 * 回写外币信息，金额和税额逻辑后一步进行统一计算
                 */
                foreignCurrencyWriteBack(bill, arIssuedRelationMap);
            }
            invoiceNoRelationMap.put(key, arIssuedRelationMap);
        }

        // The cancel-relate path stops after the item accumulation: no header totals, no
        // deviations and no logs.
        if (isCancelRelateInv) {
            return;
        }

        for (DynamicObject bill : bills) {
            BigDecimal countItemTaxAmount = BigDecimal.ZERO;
            BigDecimal countItemTax = BigDecimal.ZERO;
            BigDecimal countItemAmount = BigDecimal.ZERO;

            BigDecimal countItemFromTaxAmount = BigDecimal.ZERO;
            BigDecimal countItemFromTax = BigDecimal.ZERO;
            DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
            BigDecimal remainAmount = BigDecimal.ZERO;
            boolean isFrom = CurrencyHelper.isFrom(bill.getDynamicObject("fromcurr"));
            for (DynamicObject item : items) {
                BigDecimal issuedTaxAmount = item.getBigDecimal("issuedtotaltaxamount");
                BigDecimal issuedAmount = item.getBigDecimal("issuedamount");
                BigDecimal issuedTax = item.getBigDecimal("issuedtax");

                /**
                 * 可校验数量、金额、税额清零
                 */
                item.set("remainvalidnum", 0);
                item.set("remainvalidamount", 0);
                item.set("remainvalidtax", 0);

                remainAmount = remainAmount.add(item.getBigDecimal("remainvalidamount"));

                BigDecimal issuedFromTax = item.getBigDecimal("fromissuedtax");
                BigDecimal issuedFromTaxAmount = item.getBigDecimal("fromissuedtaxamount");
                BigDecimal itemTax = item.getBigDecimal("tax");
                BigDecimal itemAmount = item.getBigDecimal("amount");
                BigDecimal itemFromTax = item.getBigDecimal("fromtax");

                /**
                 * 明细金额和已开票金额差异
                 */
                item.set("taxdeviation", itemTax.subtract(issuedTax));
                item.set("amountdeviation", itemAmount.subtract(issuedAmount));
                // 外币字段做外币有关操作
                item.set("fromtaxdeviation", itemFromTax.subtract(issuedFromTax));

                countItemTaxAmount = countItemTaxAmount.add(issuedTaxAmount);
                countItemTax = countItemTax.add(issuedTax);
                countItemAmount = countItemAmount.add(issuedAmount);

                countItemFromTaxAmount = countItemFromTaxAmount.add(issuedFromTaxAmount);
                countItemFromTax = countItemFromTax.add(issuedFromTax);
            }

            String hsbz = bill.getString("hsbz");
            BigDecimal totalAmount = bill.getBigDecimal("totalamount");
            // Header deviation is the bill total minus the summed tax-inclusive issued totals of
            // its items.
            BigDecimal totalDeviation = totalAmount.subtract(countItemTaxAmount);
            BigDecimal invoiceAmount = bill.getBigDecimal("invoiceamount");
            /**
             * 含税，确认金额取价税合计
             * 不含税，确认金额取不含税金额
             */
            if ("1".equals(hsbz)) {
                bill.set("confirmamount", totalAmount);
            } else {
                bill.set("confirmamount", invoiceAmount);
            }

            BigDecimal totalTax = bill.getBigDecimal("totaltax");

            BigDecimal totalFromTaxAmount = bill.getBigDecimal("foreigntotalamount");
            BigDecimal totalFromTax = bill.getBigDecimal("foreigntax");

            // Foreign-currency differences are written only for bills that use a foreign currency.
            if (isFrom) {
                /**
                 * 外币合计金额与已开明细合计金额的差异
                 */
                bill.set("foreigntotaldifference", totalFromTaxAmount.subtract(countItemFromTaxAmount));
                bill.set("foreigntaxdifference", totalFromTax.subtract(countItemFromTax));
            }

            BigDecimal totalTaxDeviation = totalTax.subtract(countItemTax);

            bill.set("totalamountdeviation", totalDeviation);
            bill.set("maintaxdeviation", totalTaxDeviation);
            bill.set("mainissuedamount", countItemAmount);
            bill.set("mainissuedtax", countItemTax);
            // Surplus is zeroed because fill-in marks the whole bill as issued.
            bill.set("surplusamount", BigDecimal.ZERO);
            bill.set("surplustax", BigDecimal.ZERO);
        }
        saveRelation(invoiceNoRelationMap, fillInBatchNo, "3");
    }

    /**
     * Default overload that tags the logs with business "2".
     */
    public static void saveRelation(Map<String, Map<Long, ArBillRelationExtensionDTO>> invoiceNoRelationMap, String fillInBatchNo) {
        saveRelation(invoiceNoRelationMap, fillInBatchNo, "2");
    }
    /**
     * 保存回写内容 invsm_botp_callback_log表
     *
     * @param invoiceNoRelationMap
     * @param fillInBatchNo
     */
    public static void saveRelation(Map<String, Map<Long, ArBillRelationExtensionDTO>> invoiceNoRelationMap, String fillInBatchNo,String business) {
        ArrayList<DynamicObject> logs = new ArrayList<>();
        for (Map.Entry<String, Map<Long, ArBillRelationExtensionDTO>> entry : invoiceNoRelationMap.entrySet()) {
            // 该发票的回写内容
            String invoiceCodeNo = entry.getKey();
            Map<Long, ArBillRelationExtensionDTO> relationMap = entry.getValue();
            Collection<ArBillRelationExtensionDTO> values = relationMap.values();
            String mergeKey = BotpHelper.getFillInMergeKey(invoiceCodeNo, fillInBatchNo);
            DynamicObject log = BusinessDataServiceHelper.newDynamicObject("invsm_botp_callback_log");
            log.set("createtime", new Date());
            log.set("business", business);
            log.set("param_tag", JSONObject.toJSONString(values));
            log.set("invoiceno", mergeKey);
            logs.add(log);
        }
        ImcSaveServiceHelper.save(logs);
    }

    /**
     * 取消补开，变更补开影响的信息
     *
     * @param bills
     */
    public static void cancelFillInInvoice(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
            String hsbz = bill.getString("hsbz");
            boolean isIncludeTax = "1".equals(hsbz);
            for (DynamicObject item : items) {
                item.set("issuedtax", BigDecimal.ZERO);
                item.set("issuedamount", BigDecimal.ZERO);
                item.set("issuedtotaltaxamount", BigDecimal.ZERO);
                item.set("issuednum", BigDecimal.ZERO);
                item.set("fromissuedamount",BigDecimal.ZERO);
                item.set("fromissuedtax",BigDecimal.ZERO);
                item.set("fromissuedtaxamount",BigDecimal.ZERO);
                item.set("taxdeviation", BigDecimal.ZERO);
                item.set("amountdeviation", BigDecimal.ZERO);
                item.set("fromtaxdeviation", BigDecimal.ZERO);

                // Only the remain-valid amount depends on hsbz; tax and quantity are restored the
                // same way in both cases.
                item.set("remainvalidtax", item.get("tax"));
                if (isIncludeTax) {
                    item.set("remainvalidamount", item.get("taxamount"));
                    item.set("remainvalidnum", item.get("num"));
                } else {
                    item.set("remainvalidamount", item.get("amount"));
                    item.set("remainvalidnum", item.get("num"));
                }
            }
            bill.set("foreigntotaldifference",BigDecimal.ZERO);
            bill.set("foreigntaxdifference",BigDecimal.ZERO);
            bill.set("totalamountdeviation", BigDecimal.ZERO);
            bill.set("maintaxdeviation", BigDecimal.ZERO);
            bill.set("mainissuedamount", BigDecimal.ZERO);
            bill.set("mainissuedtax", BigDecimal.ZERO);
            bill.set("foreignissuedamount", BigDecimal.ZERO);
            bill.set("foreignissuedtotalamount",BigDecimal.ZERO);
            bill.set("foreignissuedtax",BigDecimal.ZERO);
            bill.set("confirmamount", BigDecimal.ZERO);
            bill.set("surplusamount", bill.get("invoiceamount"));
            bill.set("surplustax", bill.get("totaltax"));
            bill.set("confirmstate", "0");
            bill.set("validstate", "0");
            bill.set("issuetime", null);
            bill.set("invoiceno", null);
            bill.set("invoicecode", null);
        }
    }

    /**
     * Groups the response's relations by invoice key and then by source detail id, negating their
     * amounts, foreign amounts and quantity in place. The response's DTOs are therefore changed,
     * and a second call flips the signs back. A duplicate detail id replaces the earlier map
     * entry, though both DTOs are negated.
     */
    public static Map<String, Map<Long, ArBillRelationExtensionDTO>> getInvoiceNoRelationMap(DynamicObject[] bills,
                                                                                              FillInInvoiceResponseDTO response) {
        Map<String, Map<Long, ArBillRelationExtensionDTO>> invoiceNoRelationMap = new HashMap<>(bills.length);
        Map<String, List<ArBillRelationExtensionDTO>> relationMap= response.getRelationMap();
        for (Map.Entry<String, List<ArBillRelationExtensionDTO>> entry : relationMap.entrySet()) {
            List<ArBillRelationExtensionDTO> relations = entry.getValue();
            String key = entry.getKey();
            Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap = new HashMap<>(relationMap.size());
            for (ArBillRelationExtensionDTO relation : relations) {
                arIssuedRelationMap.put(relation.getsDetailId(), relation);

                /**
                 * 对关联关系的金额、税额和数量取反
                 */
                relation.setTax(relation.getTax().negate());
                relation.setAmount(relation.getAmount().negate());

                relation.setFromTaxAmount(relation.getFromTaxAmount().negate());
                relation.setFromTax(relation.getFromTax().negate());
                relation.setFromAmount(relation.getFromAmount().negate());

                relation.setNum(relation.getNum().negate());

                relation.setMergeLabel("1");
            }
            invoiceNoRelationMap.put(key, arIssuedRelationMap);
        }
        return invoiceNoRelationMap;

    }
}
