/*
 * Bean for one differential-taxation deduction row. Every field carries a BeanFieldAnnotation
 * naming its property in the deductions entry. The annotations are kept at runtime, so reflection
 * can read these names. No classType or scale is given, so those stay at Object.class and 0.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 差额征税扣除明细（发票分录 deductions）
 */
public class BillDeductionItemVo {

    /**
     * Each property name is the lowercase form of the field name, e.g. etaxInvoiceNo maps to
     * etaxinvoiceno. Renaming a Java field does not change the mapped name, since only
     * dynamicFiled carries it.
     */
    @BeanFieldAnnotation(dynamicFiled = "evidencetype")
    private String evidenceType; // 凭证类型
    @BeanFieldAnnotation(dynamicFiled = "etaxinvoiceno")
    private String etaxInvoiceNo; // 数电票号码
    @BeanFieldAnnotation(dynamicFiled = "invoicecode")
    private String invoiceCode;
    @BeanFieldAnnotation(dynamicFiled = "invoiceno")
    private String invoiceNo;
    @BeanFieldAnnotation(dynamicFiled = "evidenceno")
    private String evidenceNo; // 凭证号码
    /**
     * The date is held as a String, so its format is whatever the source supplies.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoicedate")
    private String invoiceDate;
    /**
     * The three amounts start null, not zero, unlike ArBillRelationExtensionDTO. With no scale in
     * the annotation, scale reads as its default of 0.
     */
    @BeanFieldAnnotation(dynamicFiled = "evidenceamount")
    private BigDecimal evidenceAmount; // 凭证合计金额
    @BeanFieldAnnotation(dynamicFiled = "orievidenceamount")
    private BigDecimal oriEvidenceAmount; // 原凭证金额
    @BeanFieldAnnotation(dynamicFiled = "deduction")
    private BigDecimal deduction; // 本次扣除金额
    @BeanFieldAnnotation(dynamicFiled = "remark")
    private String remark;

    public String getEvidenceType() {
        return evidenceType;
    }

    public void setEvidenceType(String evidenceType) {
        this.evidenceType = evidenceType;
    }

    public String getEtaxInvoiceNo() {
        return etaxInvoiceNo;
    }

    public void setEtaxInvoiceNo(String etaxInvoiceNo) {
        this.etaxInvoiceNo = etaxInvoiceNo;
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

    public String getEvidenceNo() {
        return evidenceNo;
    }

    public void setEvidenceNo(String evidenceNo) {
        this.evidenceNo = evidenceNo;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public BigDecimal getEvidenceAmount() {
        return evidenceAmount;
    }

    public void setEvidenceAmount(BigDecimal evidenceAmount) {
        this.evidenceAmount = evidenceAmount;
    }

    public BigDecimal getOriEvidenceAmount() {
        return oriEvidenceAmount;
    }

    public void setOriEvidenceAmount(BigDecimal oriEvidenceAmount) {
        this.oriEvidenceAmount = oriEvidenceAmount;
    }

    public BigDecimal getDeduction() {
        return deduction;
    }

    public void setDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
