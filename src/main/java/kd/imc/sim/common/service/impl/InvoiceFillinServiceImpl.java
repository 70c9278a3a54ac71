/*
 * Fills issued invoices back onto application bills: each invoice's amount is spread across the
 * bill lines that still have unissued amount, in bill and line order. allocate builds the
 * per-invoice relations. fillInInvoice2Original passes them to the write-back helper, then stamps
 * the invoice codes and numbers and two state flags on each bill and saves all bills together.
 * Remaining unissued amounts are tracked per line id across all invoices, so a later invoice
 * starts where the earlier one stopped.
 */
package kd.imc.sim.common.service.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.dto.ArBillRelationExtensionDTO;
import kd.imc.bdm.common.helper.CurrencyHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.dto.FillInInvoiceDTO;
import kd.imc.sim.common.dto.FillInInvoiceRequestDTO;
import kd.imc.sim.common.dto.FillInInvoiceResponseDTO;
import kd.imc.sim.common.helper.issueinvoice.writeback.IssuedInvoiceWriteBackHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 应收发票回填：回填的发票按顺序分摊到开票申请单明细未开票的金额上，按补开回写申请单
 */
public class InvoiceFillinServiceImpl {

    /**
     * Runs the steps in a fixed order: allocate, wrap the relations in the response, write back
     * through the helper with a new batch number, then update and save the bills. Field changes
     * made after the write-back are saved by the final save.
     */
    public FillInInvoiceResponseDTO fillInInvoice2Original(FillInInvoiceRequestDTO request) {
        DynamicObject[] bills = request.getBills().toArray(new DynamicObject[0]);
        HashMap<String, List<ArBillRelationExtensionDTO>> relationMap = allocate(bills, request.getInvs());
        FillInInvoiceResponseDTO response = new FillInInvoiceResponseDTO();
        response.setRelationMap(relationMap);
        IssuedInvoiceWriteBackHelper.fillInInvoiceWriteBack2OriginalBill(bills, response, UUID.getBatchNumber(), false);
        // 申请单写入回填的发票代码、号码，取消补开时清空
        List<ArBillRelationExtensionDTO> relations = relationMap.values().stream().flatMap(List::stream).collect(Collectors.toList());
        for (DynamicObject bill : bills) {
            List<ArBillRelationExtensionDTO> billRelations = relations.stream()
                    .filter(relation -> relation.getsBillId() == bill.getLong("id")).collect(Collectors.toList());
            bill.set("invoicecode", billRelations.stream().map(ArBillRelationExtensionDTO::getInvoiceCode)
                    .filter(StringUtils::isNotBlank).distinct().collect(Collectors.joining(",")));
            bill.set("invoiceno", billRelations.stream().map(ArBillRelationExtensionDTO::getInvoiceNo)
                    .distinct().collect(Collectors.joining(",")));
            // Both flags are set to "2" on every bill in the request, whether or not any amount
            // was allocated to it.
            bill.set("confirmstate", "2");
            bill.set("validstate", "2");
        }
        // Saves all bills in one call after every field has been set.
        ImcSaveServiceHelper.save(bills);
        return response;
    }

    /**
     * 每张发票的不含税金额依次分摊到明细未开票金额（金额 - 已开票金额），税额、数量按明细占比分摊，发票的最后一笔取剩余税额；
     * key 为发票代码+号码，代码为空时为号码
     */
    private static HashMap<String, List<ArBillRelationExtensionDTO>> allocate(DynamicObject[] bills, List<FillInInvoiceDTO> invs) {
        // Starting point per line: amount minus issued amount, e.g. 100 with 40 issued leaves 60.
        // Negative lines, such as discounts, start negative.
        Map<Long, BigDecimal> remainMap = new HashMap<>();
        for (DynamicObject bill : bills) {
            for (DynamicObject item : bill.getDynamicObjectCollection("sim_original_bill_item")) {
                remainMap.put(item.getLong("id"), item.getBigDecimal("amount").subtract(item.getBigDecimal("issuedamount")));
            }
        }
        HashMap<String, List<ArBillRelationExtensionDTO>> relationMap = new HashMap<>();
        for (FillInInvoiceDTO inv : invs) {
            // Key is code followed by number, e.g. code 1100 and number 123 give 1100123. With a
            // blank code it is just the number. Invoices with the same key share one relation
            // list.
            String key = StringUtils.isBlank(inv.getInvoiceCode()) ? inv.getInvoiceNo() : inv.getInvoiceCode() + inv.getInvoiceNo();
            List<ArBillRelationExtensionDTO> relations = relationMap.computeIfAbsent(key, k -> new ArrayList<>());
            BigDecimal leftAmount = BigDecimalUtil.transDecimal(inv.getInvoiceAmount());
            BigDecimal leftTax = BigDecimalUtil.transDecimal(inv.getTotalTax());
            for (DynamicObject bill : bills) {
                for (DynamicObject item : bill.getDynamicObjectCollection("sim_original_bill_item")) {
                    BigDecimal remain = remainMap.get(item.getLong("id"));
                    // Skips a line once the invoice has nothing left to allocate or the line has
                    // no remaining amount. Zero-remain lines produce no relation.
                    if (leftAmount.signum() <= 0 || remain.signum() == 0) {
                        continue;
                    }
                    // 折扣行（负数）整行随被折扣行分摊
                    BigDecimal amount = remain.signum() < 0 ? remain : remain.min(leftAmount);
                    remainMap.put(item.getLong("id"), remain.subtract(amount));
                    leftAmount = leftAmount.subtract(amount);
                    // While amount is still left to allocate, tax is the line tax scaled by amount
                    // over line amount at 2 decimals, e.g. 13 × 30 / 100 = 3.90. The line that
                    // brings leftAmount to zero takes all the remaining invoice tax, so the
                    // invoice's tax is split without a rounding gap.
                    BigDecimal tax = leftAmount.signum() <= 0 ? leftTax : share(item.getBigDecimal("tax"), amount, item.getBigDecimal("amount"), 2);
                    leftTax = leftTax.subtract(tax);

                    ArBillRelationExtensionDTO relation = new ArBillRelationExtensionDTO();
                    relation.setAmount(amount);
                    relation.setTax(tax);
                    // Quantity is shared the same way at 8 decimals, e.g. 10 units × 30 / 100 =
                    // 3.00000000.
                    relation.setNum(share(item.getBigDecimal("num"), amount, item.getBigDecimal("amount"), 8));
                    relation.setFrom(CurrencyHelper.isFrom(bill.getDynamicObject("fromcurr")));
                    relation.setsBillId(bill.getLong("id"));
                    relation.setsBillNo(bill.getString("billno"));
                    relation.setsDetailId(item.getLong("id"));
                    relation.setInvoiceCode(inv.getInvoiceCode());
                    relation.setInvoiceNo(inv.getInvoiceNo());
                    relations.add(relation);
                }
            }
        }
        return relationMap;
    }

    /**
     * Returns value × part / total, rounded half-up at the given scale. A zero total returns 0
     * instead of dividing by zero.
     */
    private static BigDecimal share(BigDecimal value, BigDecimal part, BigDecimal total, int scale) {
        return BigDecimalUtil.compareZero(total) ? BigDecimal.ZERO : value.multiply(part).divide(total, scale, RoundingMode.HALF_UP);
    }
}
