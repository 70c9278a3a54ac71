/*
 * Holds one red confirmation bill as downloaded from the tax bureau. Each field except
 * redInvoiceFlag is annotated with a lower-case property name. Several names match
 * ComponentRedInfoDTO, such as originalinvoicecode, salertaxno and totaltax, although here the
 * amounts are BigDecimal and the entry time is a Date rather than text.
 */
package kd.imc.sim.common.dto.allele.redinfo;

import java.math.BigDecimal;
import java.util.Date;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 电子税局红字确认单
 */
public class AllEleRedInfoDownLoadResponseDTO {

    /**
     * Paired with infocode, so the property name differs from the field name.
     */
    @BeanFieldAnnotation(dynamicFiled = "infocode")
    private String redConfirmBillNo; // 红字确认单编号
    /**
     * Seller and buyer names and tax numbers pair with the same words in lower case.
     */
    @BeanFieldAnnotation(dynamicFiled = "salername")
    private String salerName;
    @BeanFieldAnnotation(dynamicFiled = "salertaxno")
    private String salerTaxNo;
    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String buyerName;
    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String buyerTaxNo;
    /**
     * Code and number of the original invoice; ComponentRedInfoDTO pairs its fpdm and fphm with
     * these same two names.
     */
    @BeanFieldAnnotation(dynamicFiled = "originalinvoicecode")
    private String originalInvoiceCode;
    @BeanFieldAnnotation(dynamicFiled = "originalinvoiceno")
    private String originalInvoiceNo;
    /**
     * Amounts are BigDecimal here, while ComponentRedInfoDTO holds the same paired names as text,
     * so moving values between them needs a conversion.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceamount")
    private BigDecimal invoiceAmount;
    @BeanFieldAnnotation(dynamicFiled = "totaltax")
    private BigDecimal totalTaxAmount;
    /**
     * A Date, unlike the yyyy-MM-dd HH:mm:ss text in AllEleRedConfirmBillUploadResponseDTO;
     * submitdate is its paired name.
     */
    @BeanFieldAnnotation(dynamicFiled = "submitdate")
    private Date redConfirmEnterDate; // 录入日期
    /**
     * Unannotated; holds "Y" or "N" as text, and the setter accepts any string.
     */
    private String redInvoiceFlag; // 是否已开具红字发票 Y/N

    public String getRedConfirmBillNo() {
        return redConfirmBillNo;
    }

    public void setRedConfirmBillNo(String redConfirmBillNo) {
        this.redConfirmBillNo = redConfirmBillNo;
    }

    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public String getSalerTaxNo() {
        return salerTaxNo;
    }

    public void setSalerTaxNo(String salerTaxNo) {
        this.salerTaxNo = salerTaxNo;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerTaxNo() {
        return buyerTaxNo;
    }

    public void setBuyerTaxNo(String buyerTaxNo) {
        this.buyerTaxNo = buyerTaxNo;
    }

    public String getOriginalInvoiceCode() {
        return originalInvoiceCode;
    }

    public void setOriginalInvoiceCode(String originalInvoiceCode) {
        this.originalInvoiceCode = originalInvoiceCode;
    }

    public String getOriginalInvoiceNo() {
        return originalInvoiceNo;
    }

    public void setOriginalInvoiceNo(String originalInvoiceNo) {
        this.originalInvoiceNo = originalInvoiceNo;
    }

    public BigDecimal getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(BigDecimal invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public BigDecimal getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setTotalTaxAmount(BigDecimal totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }

    public Date getRedConfirmEnterDate() {
        return redConfirmEnterDate;
    }

    public void setRedConfirmEnterDate(Date redConfirmEnterDate) {
        this.redConfirmEnterDate = redConfirmEnterDate;
    }

    public String getRedInvoiceFlag() {
        return redInvoiceFlag;
    }

    public void setRedInvoiceFlag(String redInvoiceFlag) {
        this.redInvoiceFlag = redInvoiceFlag;
    }
}
