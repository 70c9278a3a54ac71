/*
 * Small calculations for bills pushed down to invoices: quantity-rate conversion, merge keys for
 * write-back logs, filling the combine fields of closed bills, and a check whether an invoice's
 * serial number links to a bill. calBillCombineData relies on getNumBeforeNumRate and
 * CurrencyHelper.isFrom; the merge keys are plain string concatenation.
 */
package kd.imc.bdm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.util.CallbackHelperUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 开票申请单下推（BOTP）相关计算
 */
public class BotpHelper {

    /**
     * 单据是否由应收（AR）下推
     */
    public static boolean isFromAr(String systemSource) {
        return CallbackHelperUtil.isFromArIssueBill(systemSource);
    }

    /**
     * 按数量比率换算前的数量：数量 / 数量比率（modelnumrate），比率为空或 0 时不换算
     */
    public static BigDecimal getNumBeforeNumRate(BigDecimal num, DynamicObject billItem) {
        BigDecimal numRate = billItem.getBigDecimal("modelnumrate");
        // A null quantity, or a null or zero rate, returns num unchanged; otherwise, e.g., 10 / 3
        // gives 3.33333333 at scale 8, rounded half up.
        if (num == null || numRate == null || numRate.signum() == 0) {
            return num;
        }
        return num.divide(numRate, 8, RoundingMode.HALF_UP);
    }

    /**
     * 应收回写日志（invsm_botp_callback_log.invoiceno）的合并键：发票代码+发票号码（无代码时为号码），作废时加 _invalid
     */
    public static String getMergeKey(DynamicObject invoice, boolean isValid) {
        String key = invoice.getString("invoicecode") + invoice.getString("invoiceno");
        // When isValid is true the suffix _invalid is appended, so the two states get different
        // keys.
        return isValid ? key + "_invalid" : key;
    }

    /**
     * 补开回写日志的合并键：发票代码号码_补开批次号
     */
    public static String getFillInMergeKey(String invoiceCodeNo, String fillInBatchNo) {
        // For example, X with batch 7 gives X_7; a blank batch leaves the code-number alone.
        return StringUtils.isBlank(fillInBatchNo) ? invoiceCodeNo : invoiceCodeNo + "_" + fillInBatchNo;
    }

    /**
     * 关闭的开票申请单按已开票数据计算组合行数据（回写来源单据用）：
     * combinelocalamount 本位币已开金额，combineamount 原币已开金额，combinenum 换算前已开数量；含税单据取价税合计，否则取不含税金额
     */
    public static void calBillCombineData(DynamicObject bill) {
        boolean isTax = "1".equals(bill.getString("hsbz"));
        boolean isFrom = CurrencyHelper.isFrom(bill.getDynamicObject("fromcurr"));
        for (DynamicObject item : bill.getDynamicObjectCollection("sim_original_bill_item")) {
            BigDecimal localAmount = item.getBigDecimal(isTax ? "issuedtotaltaxamount" : "issuedamount");
            // For bills not in a foreign currency, the original-currency amount is the local
            // amount itself.
            BigDecimal fromAmount = isFrom ? item.getBigDecimal(isTax ? "fromissuedtaxamount" : "fromissuedamount") : localAmount;
            item.set("combinelocalamount", localAmount);
            item.set("combineamount", fromAmount);
            item.set("combinenum", getNumBeforeNumRate(item.getBigDecimal("issuednum"), item));
        }
    }

    /**
     * 发票（按流水号）是否有关联的开票申请单（未删除的单据发票关联）
     */
    public static boolean isExistBillByInvoiceOrderNo(BaseInvoice invoice) {
        if (StringUtils.isBlank(invoice.getOrderno())) {
            return false;
        }
        // Invoices sharing the serial number are found first. An empty result returns false before
        // the relation query, which also avoids an in-filter on an empty list.
        List<Object> invoiceIds = QueryServiceHelper.query("sim_vatinvoice", "id",
                new QFilter("orderno", "=", invoice.getOrderno()).toArray())
                .stream().map(row -> row.get("id")).collect(Collectors.toList());
        return !invoiceIds.isEmpty() && QueryServiceHelper.exists("sim_bill_inv_relation",
                new QFilter("tbillid", "in", invoiceIds).and("isdelete", "!=", "Y").toArray());
    }
}
