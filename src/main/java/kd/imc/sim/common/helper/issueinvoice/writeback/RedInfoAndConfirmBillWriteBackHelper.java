/*
 * Writes a red-letter invoice back to the original billing documents it reverses.
 * writeBack2OriginBillByRedSpecial is the entry point. Inside a required transaction it looks up a
 * red confirmation bill for all-electronic or electronic-paper invoices, or a red info record for
 * other invoices, using the invoice's infocode. Records whose source is "10" go to
 * MatchBillWriteBackHelper. Otherwise it loads the sim_bill_inv_relation rows for the record. If
 * no relation has pushtype "-1", the whole record goes through
 * IssuedInvoiceWriteBackHelper.writeBack. If one does, the confirmation path marks every linked
 * bill as fully issued, and the red info path spreads the record's amount over bill items in
 * order. Both paths save write-back logs, collect per-detail AR relation DTOs, then update bill
 * state.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.dto.ArBillRelationExtensionDTO;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.CurrencyHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.helper.ReOpenInvoiceHelper;

/**
 * 蓝字发票红字信息及红字确认回写辅助功能类
 *
 */
public class RedInfoAndConfirmBillWriteBackHelper extends AbstractIssueInvoiceWriteBackHelper {
    private static final Log LOG = LogFactory.getLog(RedInfoAndConfirmBillWriteBackHelper.class);

    /**
     * Exceptions are logged and mark the transaction for rollback instead of reaching the caller.
     * The early returns close the transaction without marking it, so any work done before them
     * stands.
     */
    static void writeBack2OriginBillByRedSpecial(DynamicObject invoice) {
        TXHandle tx = TX.required();
        try {
            //红字信息编号为空，不能回写
            if (StringUtils.isBlank(invoice.get("infocode"))) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("\u53d1\u7968\u4ee3\u7801\uff1a[%s],\u53d1\u7968\u53f7\u7801\uff1a[%s]\u672a\u627e\u5230\u7ea2\u5b57\u4fe1\u606f\u8868\uff0c\u65e0\u6cd5\u53cd\u5199",
                            invoice.getString("invoicecode"), invoice.getString("invoiceno")));
                }
                return;
            }

            boolean isAllEle = InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"));
            // Electronic-paper invoices take the same confirmation-bill path as all-electronic
            // ones, so isAllEle covers both.
            isAllEle = isAllEle || AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"));
            DynamicObject red;
            if (isAllEle) {
                red = getRedConfirmBillByInfoCode(invoice);
            } else {
                red = getRedInfoByInfoCodeAndWriteBackRedInfo(invoice);
            }
            if (red == null) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("\u53d1\u7968\u4ee3\u7801\uff1a[%s],\u53d1\u7968\u53f7\u7801\uff1a[%s]\u672a\u627e\u5230\u7ea2\u5b57\u4fe1\u606f\u8868\u6216\u7ea2\u5b57\u786e\u8ba4\u5355\uff0c\u65e0\u6cd5\u53cd\u5199",
                            invoice.getString("invoicecode"), invoice.getString("invoiceno")));
                }
                return;
            }
            // The origin flag lives in a different field per record type: source on the
            // confirmation bill and infosource on the red info record. A value of "10" sends the
            // invoice to the matching write-back, and nothing below runs.
            if ((isAllEle && "10".equals(red.getString("source"))) || (!isAllEle && "10".equals(red.getString("infosource")))) {
                MatchBillWriteBackHelper.issueWriteback(invoice, red);
                return;
            }

            // Relations are found by tbillid equal to the red record's primary key, leaving out
            // rows flagged as deleted with "Y".
            DynamicObject[] relations = BusinessDataServiceHelper.load("sim_bill_inv_relation",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_bill_inv_relation"),
                    new QFilter("tbillid", "=", red.getPkValue()).and("isdelete", "!=", "Y").toArray());
            if (relations.length == 0) {
                // Falls back to the inherited getRedInfoRelation lookup when no relation rows
                // point at the red record directly.
                relations = getRedInfoRelation(red);
            }
            if (relations.length == 0) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("\u53d1\u7968\u4ee3\u7801\uff1a[%s],\u53d1\u7968\u53f7\u7801\uff1a[%s]\u672a\u627e\u5230\u5173\u7cfb\u8868\u6570\u636e\uff0c\u65e0\u6cd5\u8fdb\u884c\u53cd\u5199",
                            invoice.getString("invoicecode"), invoice.getString("invoiceno")));
                }
                return;
            }

            //非全电发票红字信息编号未填写时，取红字信息表的编号
            if (!isAllEle && StringUtils.isBlank(invoice.getString("infocode"))) {
                invoice.set("infocode", red.getString("infocode"));
            }

            // 判断关联关系中是否存在下推类型为-1的记录
            if (Stream.of(relations).noneMatch(o -> "-1".equals(o.getString("pushtype")))) {
                // 不存在时按红字单据整体回写
                IssuedInvoiceWriteBackHelper.writeBack(red, invoice, false);
                return;
            }
            //全电 - 按红字确认单回写原始单
            if (isAllEle) {
                // Reached only when at least one relation has pushtype "-1". The sbillid of every
                // relation is passed, including relations with other push types.
                writeback2OriginBillByAllEle(Stream.of(relations).map(relation -> relation.getLong("sbillid")).toArray(),
                        invoice, red);
            } else {
                writeBackRelate(red, invoice, relations);
            }
        } catch (Exception e) {
            tx.markRollback();
            LOG.error("\u5f00\u7968\u56de\u5199\u5931\u8d25", e);
        } finally {
            tx.close();
        }
    }

    /**
     * Matches on number equal to the invoice's infocode. The match is narrowed by govuuid only
     * when the invoice carries one. Only the listed fields are loaded, and the caller treats a
     * null result as not found.
     */
    static DynamicObject getRedConfirmBillByInfoCode(DynamicObject invoice) {
        QFilter baseDataFilter = new QFilter("number", "=", invoice.getString("infocode"));
        if (StringUtils.isNotBlank(invoice.getString("govuuid"))) {
            baseDataFilter.and("govuuid", "=", invoice.getString("govuuid"));
        }
        return BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill",
                String.join(",", "invoiceno", "issuestatus", "originalinvoicecode", "originalinvoiceno",
                        "invoiceamount", "totaltax", "systemsource", "source", "amount", "tax", "num"),
                baseDataFilter.toArray());
    }

    /**
     * 查询红字信息表
     *
     * @param invoice 发票信息
     * @return 红字信息表
     */
    private static DynamicObject getRedInfoByInfoCodeAndWriteBackRedInfo(DynamicObject invoice) {
        // The red info record must belong to the invoice's org as well as match its infocode, so
        // equal codes under different orgs are not mixed.
        QFilter qFilter = new QFilter("org", "=", DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")))
                .and("infocode", "=", invoice.get("infocode"));
        return BusinessDataServiceHelper.loadSingle("sim_red_info",
                PropertieUtil.getAllPropertiesSplitByComma("sim_red_info", true), qFilter.toArray());
    }

    /**
     * 回写原始单 - 红字确认单关联
     *
     * @param billIds    原始单ID
     * @param invoice    发票
     * @param redConfirm 红字确认单
     */
    static void writeback2OriginBillByAllEle(Object[] billIds, DynamicObject invoice, DynamicObject redConfirm) {
        // Exactly one log is built per loaded bill, so the list is sized to the number of
        // requested ids.
        List<DynamicObject> writeBackLogList = new ArrayList<>(billIds.length);
        DynamicObject[] bills = loadOriginalBill(billIds, writeback_fields);
        // 明细维度关联关系（用于回写单据状态）
        Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap = new HashMap<>();

        for (DynamicObject bill : bills) {
            // 更新单据明细金额及税额
            setOriginalBillAllIssue(bill, arIssuedRelationMap);
            DynamicObject writeBackLog = createWriteBackLog(bill, invoice);
            // The log param is a fixed JSON text with a single desc entry. Unlike the red info
            // path, no per-detail before/after figures are recorded.
            writeBackLog.set("param", "{\"desc\": \"\u7ea2\u5b57\u786e\u8ba4\u5355\u5168\u989d\u56de\u5199\"}");
            writeBackLogList.add(writeBackLog);
        }

        // Log saving uses its own requiresNew transaction handle. A failure there is only logged,
        // and the bill updates below still run.
        try (TXHandle txHandle = TX.requiresNew()) {
            ImcSaveServiceHelper.save(writeBackLogList);
        } catch (Exception e) {
            LOG.error("\u4fdd\u5b58\u5f00\u7968\u56de\u5199\u6570\u636e\u5931\u8d25" + e.getMessage(), e);
        }

        // Bills have been modified in memory by setOriginalBillAllIssue. They are handed to
        // updateNegativeBillDiff with the confirmation bill, and then to updateBillState along
        // with the collected AR relations.
        updateNegativeBillDiff(bills, redConfirm);
        IssuedInvoiceWriteBackHelper.updateBillState(bills, invoice, false, false, arIssuedRelationMap);
    }


    /**
     * Overwrites rather than accumulates. The header issued amount and tax become the bill's
     * invoiceamount and totaltax, and the surplus fields become zero. Each item's issued amount,
     * tax, total and quantity become its own full values, whatever was issued before.
     */
    private static void setOriginalBillAllIssue(DynamicObject bill, Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap) {
        bill.set("mainissuedamount", bill.getBigDecimal("invoiceamount"));
        bill.set("mainissuedtax", bill.getBigDecimal("totaltax"));
        bill.set("surplusamount", BigDecimal.ZERO);
        bill.set("surplustax", BigDecimal.ZERO);
        DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
        String systemSource = bill.getString("systemsource");
        boolean isFromAr = BotpHelper.isFromAr(systemSource);
        for (DynamicObject item : items) {
            long billItemPk = item.getLong("id");
            item.set("issuedamount", item.getBigDecimal("amount"));
            item.set("issuedtax", item.getBigDecimal("tax"));
            item.set("issuedtotaltaxamount", item.getBigDecimal("taxamount"));
            item.set("issuednum", item.getBigDecimal("num"));

            // Only bills whose systemsource BotpHelper recognises as AR contribute entries to the
            // relation map.
            if (isFromAr) {
                addArIssuedRelationRedConfirm(bill, arIssuedRelationMap, item, billItemPk);
            }
        }
    }

    /**
     * Keys the DTO by the item id, since billItemPk and sDetailPk hold the same value. Amount and
     * tax are replaced with the item's full figures, not added. The quantity goes through
     * getNumBeforeNumRate with the item. The bill counts as closed when closestatus is "1".
     */
    private static void addArIssuedRelationRedConfirm(DynamicObject bill, Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap, DynamicObject item, long billItemPk) {
        ArBillRelationExtensionDTO relationDto;
        relationDto = arIssuedRelationMap.get(billItemPk);
        long sDetailPk = item.getLong("id");
        if (null == relationDto) {
            relationDto = new ArBillRelationExtensionDTO();
            arIssuedRelationMap.put(sDetailPk, relationDto);
        }
        //sdetailId不同  金额直接覆盖
        relationDto.setAmount(item.getBigDecimal("amount"));
        relationDto.setTax(item.getBigDecimal("tax"));
        relationDto.setsBillId(bill.getLong("id"));
        relationDto.setsDetailId(sDetailPk);
        relationDto.setFrom(CurrencyHelper.isFrom(bill.getDynamicObject("fromcurr")));
        boolean isClosed = "1".equals(bill.getString("closestatus"));
        relationDto.setClosed(isClosed);
        BigDecimal beforeRateNum = BotpHelper.getNumBeforeNumRate(item.getBigDecimal("num"), item);
        relationDto.setNum(beforeRateNum);
    }


    /**
     * 根据红字信息表回写原始开票单
     *
     * @param redInfo      红字信息表
     * @param invoice      发票
     * @param relations    红字信息关联表
     */
    private static void writeBackRelate(DynamicObject redInfo, DynamicObject invoice, DynamicObject[] relations) {

        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("\u53d1\u7968\u4ee3\u7801\uff1a[%s],\u53d1\u7968\u53f7\u7801\uff1a[%s]\u7ea2\u5b57\u4fe1\u606f\u8868\u5173\u8054\u4e0b\u63a8\u5f00\u59cb\u8fdb\u884c\u53cd\u5199", invoice.getString("invoicecode"),
                    invoice.getString("invoiceno")));
        }

        // Relations carry the source bill ids. Duplicate ids are passed on as they are.
        Object[] sBillIds = Stream.of(relations).map(relation -> relation.getLong("sbillid")).toArray();
        // 明细维度关联关系（用于回写单据状态）
        Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap = new HashMap<>();

        DynamicObject[] bills = loadOriginalBill(sBillIds, writeback_fields);
        // invoiceAmount and totalTax are running remainders. Each written item takes its share
        // from them until invoiceAmount reaches zero.
        BigDecimal invoiceAmount = redInfo.getBigDecimal("invoiceamount");
        BigDecimal totalTax = redInfo.getBigDecimal("totaltax");

        // 需要更新的重开蓝票
        HashMap<String, DynamicObject> invalidBillMap = new HashMap<>();
        //开票回写日志批量保存
        List<DynamicObject> writeBackLogList = new ArrayList<>(4);
        for (DynamicObject bill : bills) {
            DynamicObjectCollection billItems = bill.getDynamicObjectCollection("sim_original_bill_item");
            // Items are written back in ascending amount order. With negative lines, the most
            // negative line is filled first.
            billItems.sort(Comparator.comparing(o -> o.getBigDecimal("amount")));

            // 重开判断
            ReOpenInvoiceHelper.issueReOpenInvoice(bill, invoice, invalidBillMap);

            // Read once per bill and reused for every AR relation built from its items.
            boolean isClosed = "1".equals(bill.getString("closestatus"));

            for (DynamicObject billItem : billItems) {
                //发票金额已分摊完成，不继续回写
                if (invoiceAmount.compareTo(BigDecimal.ZERO) == 0) {
                    break;
                }

                BigDecimal issuedamount = billItem.getBigDecimal("issuedamount");
                BigDecimal issuedtax = billItem.getBigDecimal("issuedtax");
                //剩余待开票的金额
                BigDecimal remainIssuedAmount = billItem.getBigDecimal("amount").subtract(issuedamount);
                BigDecimal remainIssuedTax = billItem.getBigDecimal("tax").subtract(issuedtax);

                // Items already fully issued are skipped without a log entry.
                if (remainIssuedAmount.compareTo(BigDecimal.ZERO) == 0) {
                    //原始单据已开票完毕，不继续回写
                    continue;
                }
                // One log per written item. writeJson gets the detail id, a desc, and a snapshot
                // of the item taken before any change.
                DynamicObject writeBackLog = createWriteBackLog(bill, invoice);
                JSONObject writeJson = new JSONObject();
                writeJson.put("sDetailId", billItem.getLong("id"));
                writeJson.put("desc", "\u7ea2\u5b57\u4fe1\u606f\u8868\u5173\u8054\u56de\u5199");
                updateBefore(writeJson, billItem);

                //发票金额与明细待开票金额比较，不小于则明细本次全部开票
                BigDecimal defaultNum = billItem.getBigDecimal("num");
                BigDecimal amount;
                BigDecimal tax;
                // Compares magnitudes, so red (negative) figures fill items fully while enough is
                // left. Example: invoiceAmount -60 against lines with remaining amounts -50 and
                // -30. The first line takes -50 and leaves -10. The second line has |-10| < |-30|,
                // so it takes -10 plus all tax still left, and invoiceAmount becomes 0.
                if ((invoiceAmount.abs().compareTo(remainIssuedAmount.abs())) >= 0) {
                    //发票金额大于等于原始单明细剩余开票金额
                    amount = remainIssuedAmount;
                    tax = remainIssuedTax;
                    invoiceAmount = invoiceAmount.subtract(remainIssuedAmount);
                    totalTax = totalTax.subtract(remainIssuedTax);
                } else {
                    //发票金额小于原始单据剩余待开票金额 - 使用全部的开票金额
                    amount = invoiceAmount;
                    // On a partial fill, this item takes whatever tax remains. totalTax is not
                    // reduced, because the amount reaching zero ends the loop.
                    tax = totalTax;
                    invoiceAmount = BigDecimal.ZERO;
                }

                // The AR relation records only the share allocated in this pass, not the item's
                // full amount.
                if (BotpHelper.isFromAr(bill.getString("systemsource"))) {
                 addArIssuedRelationRedInfo(arIssuedRelationMap, bill, isClosed, billItem, amount, tax, defaultNum);
                }
                //保存
                billItem.set("issuedamount", issuedamount.add(amount));
                billItem.set("issuedtax", issuedtax.add(tax));
                // The total is recomputed from the updated issued amount and tax, not from this
                // pass's share alone.
                billItem.set("issuedtotaltaxamount", billItem.getBigDecimal("issuedamount").add(billItem.getBigDecimal("issuedtax")));

                //记录回写日志
                updateAfter(writeJson, billItem);
                // The after snapshot from updateAfter sits next to the before snapshot, so each
                // log shows the item's change.
                writeBackLog.set("param", writeJson.toJSONString());
                writeBackLogList.add(writeBackLog);

                //对原始开票单占比
                writeBillIssued(bill, amount, tax);
            }

            //还有金额未回写，下一张原始单继续
            if (invoiceAmount.compareTo(BigDecimal.ZERO) == 0) {
                //金额完成回写，不需要继续下一张
                break;
            }
        }

        // A failed log save is only logged. The state update after it still runs over every loaded
        // bill, including bills left untouched once the amount was used up.
        try {
            ImcSaveServiceHelper.save(writeBackLogList);
        } catch (Exception e) {
            LOG.error("\u4fdd\u5b58\u5f00\u7968\u56de\u5199\u6570\u636e\u5931\u8d25" + e.getMessage(), e);
        }

        //更新原始单开票状态
        updateBillState(bills, invoice, false, false, arIssuedRelationMap);
    }

    /**
     * Unlike the confirmation path, this adds the share onto whatever amount and tax the DTO for
     * this detail id already holds. It also marks the row as not deducted and sets merge label
     * "1". The quantity is the item's full num converted by getNumBeforeNumRate.
     */
    private static void addArIssuedRelationRedInfo(Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap, DynamicObject bill, boolean isClosed, DynamicObject billItem, BigDecimal amount, BigDecimal tax, BigDecimal defaultNum) {
        ArBillRelationExtensionDTO relationDto;
        long billPk = billItem.getLong("id");
        relationDto = arIssuedRelationMap.get(billPk);
        long sDetailPk = billItem.getLong("id");
        if (null == relationDto) {
            relationDto = new ArBillRelationExtensionDTO();
            arIssuedRelationMap.put(sDetailPk, relationDto);
        }
        relationDto.setAmount(relationDto.getAmount().add(amount));
        relationDto.setTax(relationDto.getTax().add(tax));
        relationDto.setsBillId(bill.getLong("id"));
        relationDto.setsDetailId(sDetailPk);
        relationDto.setDeducatedRow(false);
        relationDto.setClosed(isClosed);
        BigDecimal beforeRateNum = BotpHelper.getNumBeforeNumRate(defaultNum, billItem);
        relationDto.setNum(beforeRateNum);
        relationDto.setMergeLabel("1"); // 记录合并标识
        relationDto.setFrom(CurrencyHelper.isFrom(bill.getDynamicObject("fromcurr")));
    }

}
