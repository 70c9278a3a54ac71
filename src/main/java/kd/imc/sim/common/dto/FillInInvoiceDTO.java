/*
 * Carries one issued invoice's type, code, number and amounts back to receivable bills.
 * FillInInvoiceRequestDTO holds a list of these next to the bills to update.
 */
package kd.imc.sim.common.dto;

import java.math.BigDecimal;

/**
 * 应收回填的发票信息
 */
public class FillInInvoiceDTO {

    private String invoiceType;
    /**
     * Code and number together identify the invoice.
     */
    private String invoiceCode;
    private String invoiceNo;
    /**
     * The three amounts are set independently. Nothing here checks that totalAmount equals
     * invoiceAmount plus totalTax, e.g. 100.00 plus 13.00 giving 113.00.
     */
    private BigDecimal invoiceAmount; // 不含税金额
    private BigDecimal totalTax; // 税额
    private BigDecimal totalAmount; // 价税合计

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public BigDecimal getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(BigDecimal invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public BigDecimal getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(BigDecimal totalTax) {
        this.totalTax = totalTax;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }
}
