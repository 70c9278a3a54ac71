/*
 * Builds the query filter that finds an invoice by number and, when a code is given, also by code.
 */
package kd.imc.bdm.common.util;

import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.StringUtils;

/**
 * 发票查询条件
 */
public class InvoiceQueryUtil {

    /**
     * 按发票代码、号码查发票（数电票没有发票代码，代码为空时只按号码）
     */
    public static QFilter getInvoiceByCodeAndNo(String invoiceCode, String invoiceNo) {
        QFilter filter = new QFilter("invoiceno", "=", invoiceNo);
        // A blank code adds no condition. For example, code null and number 12345678 filter on
        // invoiceno alone.
        if (StringUtils.isNotBlank(invoiceCode)) {
            filter.and("invoicecode", "=", invoiceCode);
        }
        return filter;
    }
}
