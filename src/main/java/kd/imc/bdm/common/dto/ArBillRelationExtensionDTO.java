/*
 * Mutable carrier for how one receivable bill line relates to an invoice, holding identifiers, a
 * merge label, local and original-currency figures, and flags. Every BigDecimal field starts at
 * zero, so a sum can add to them without null checks. Object fields start null and primitive
 * fields start at 0 or false.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;

/**
 * 应收单与发票关系的扩展信息（回写应收时的金额、数量、合并标识）
 */
public class ArBillRelationExtensionDTO {

    private Long sDetailId; // 源单明细id
    private long sBillId; // 源单id
    private String sBillNo; // 源单编号
    private String invoiceCode;
    private String invoiceNo;
    private String mergeLabel; // 合并标识
    /**
     * Starting at zero means an unfilled DTO reads as zero; adding getAmount() of an empty DTO to
     * 10 gives 10.
     */
    private BigDecimal num = BigDecimal.ZERO;
    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal tax = BigDecimal.ZERO;
    private BigDecimal fromAmount = BigDecimal.ZERO; // 原币金额
    private BigDecimal fromTax = BigDecimal.ZERO; // 原币税额
    private BigDecimal fromTaxAmount = BigDecimal.ZERO; // 原币价税合计
    /**
     * The three flags start false until set.
     */
    private boolean closed;
    private boolean deducatedRow; // 是否扣减行
    private boolean from; // 是否外币

    public Long getsDetailId() {
        return sDetailId;
    }

    public void setsDetailId(Long sDetailId) {
        this.sDetailId = sDetailId;
    }

    public long getsBillId() {
        return sBillId;
    }

    /**
     * Takes a primitive, so passing a null Long throws NullPointerException when it is unboxed.
     */
    public void setsBillId(long sBillId) {
        this.sBillId = sBillId;
    }

    public String getsBillNo() {
        return sBillNo;
    }

    public void setsBillNo(String sBillNo) {
        this.sBillNo = sBillNo;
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

    public String getMergeLabel() {
        return mergeLabel;
    }

    public void setMergeLabel(String mergeLabel) {
        this.mergeLabel = mergeLabel;
    }

    public BigDecimal getNum() {
        return num;
    }

    public void setNum(BigDecimal num) {
        // The setters keep whatever they are given, including null, so the zero default is lost
        // and a null set here comes back from getNum.
        this.num = num;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getFromAmount() {
        return fromAmount;
    }

    public void setFromAmount(BigDecimal fromAmount) {
        this.fromAmount = fromAmount;
    }

    public BigDecimal getFromTax() {
        return fromTax;
    }

    public void setFromTax(BigDecimal fromTax) {
        this.fromTax = fromTax;
    }

    public BigDecimal getFromTaxAmount() {
        return fromTaxAmount;
    }

    public void setFromTaxAmount(BigDecimal fromTaxAmount) {
        this.fromTaxAmount = fromTaxAmount;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isDeducatedRow() {
        return deducatedRow;
    }

    public void setDeducatedRow(boolean deducatedRow) {
        this.deducatedRow = deducatedRow;
    }

    public boolean isFrom() {
        return from;
    }

    public void setFrom(boolean from) {
        this.from = from;
    }
}
