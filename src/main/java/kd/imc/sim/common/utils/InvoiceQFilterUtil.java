/*
 * Builds ORM query filters for looking up invoices: one by invoice code and number and one for
 * successful issue status.
 */
package kd.imc.sim.common.utils;

import kd.bos.orm.query.QFilter;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.util.InvoiceQueryUtil;

/**
 * 发票查询条件
 */
public class InvoiceQFilterUtil {

    /**
     * 按发票代码、号码查发票（数电票没有发票代码，只按号码）
     */
    public static QFilter getInvoiceByCodeAndNo(String invoiceCode, String invoiceNo) {
        // Delegates to the shared query utility, so the matching rules live there.
        return InvoiceQueryUtil.getInvoiceByCodeAndNo(invoiceCode, invoiceNo);
    }

    /**
     * 已开具成功的发票
     */
    public static QFilter getInvoiceStatusQFilter() {
        // Matches issuestatus equal to the code of IssueStatusEnum.ok.
        return new QFilter("issuestatus", "=", IssueStatusEnum.ok.getCode());
    }
}
