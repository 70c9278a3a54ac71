/*
 * Carries one invoice-application bill being pushed in: header fields, buyer and seller identity,
 * totals, red-invoice references and a list of BillDetailVo rows. It is a plain mutable bean. Each
 * setter stores its argument as given and each getter returns it, with no validation or
 * derivation. Totals are not recomputed from the detail rows, so any consistency between them is
 * left to the code that fills or reads the bean.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;
import java.util.List;

/**
 * 开票申请单推送数据
 */
public class BillVo {

    /**
     * Boxed Long, so an unset organisation stays null rather than 0.
     */
    private Long orgId;
    private String billNo;
    /**
     * Invoice type is a raw String code; no enum or check in this class constrains it.
     */
    private String invoiceType;
    private String isElePaper; // 是否数电纸票：1 是
    private String taxationStyle; // 征税方式
    /**
     * Primitive int, so an unset value reads as 0, not the value 1 that marks automatic issue.
     */
    private int autoInvoice; // 是否自动开票：1 是
    /**
     * Primitive boolean, so it defaults to false when never set.
     */
    private boolean normalRowCheck;
    /**
     * Buyer and seller names and taxpayer IDs are free strings with no format check.
     */
    private String buyerName;
    private String buyerTaxpayerId;
    private String sellerName;
    private String sellerTaxpayerId;
    /**
     * The three amounts are BigDecimal and stay null until set; callers doing arithmetic on them
     * must handle null.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalTaxAmount;
    private BigDecimal deduction;
    private String infoCode; // 红字信息表/确认单编号
    private String applicant;
    /**
     * blueinvoiceCode and blueinvoiceNo are independent strings; nothing here requires them to be
     * set together.
     */
    private String blueinvoiceCode;
    private String blueinvoiceNo;
    /**
     * The setter keeps the caller's list object itself, so later changes to that list show through
     * getBillDetail; it may also be null.
     */
    private List<BillDetailVo> billDetail;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getIsElePaper() {
        return isElePaper;
    }

    public void setIsElePaper(String isElePaper) {
        this.isElePaper = isElePaper;
    }

    public String getTaxationStyle() {
        return taxationStyle;
    }

    public void setTaxationStyle(String taxationStyle) {
        this.taxationStyle = taxationStyle;
    }

    public int getAutoInvoice() {
        return autoInvoice;
    }

    public void setAutoInvoice(int autoInvoice) {
        this.autoInvoice = autoInvoice;
    }

    public boolean isNormalRowCheck() {
        return normalRowCheck;
    }

    public void setNormalRowCheck(boolean normalRowCheck) {
        this.normalRowCheck = normalRowCheck;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerTaxpayerId() {
        return buyerTaxpayerId;
    }

    public void setBuyerTaxpayerId(String buyerTaxpayerId) {
        this.buyerTaxpayerId = buyerTaxpayerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getSellerTaxpayerId() {
        return sellerTaxpayerId;
    }

    public void setSellerTaxpayerId(String sellerTaxpayerId) {
        this.sellerTaxpayerId = sellerTaxpayerId;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setTotalTaxAmount(BigDecimal totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }

    public BigDecimal getDeduction() {
        return deduction;
    }

    public void setDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }

    public String getInfoCode() {
        return infoCode;
    }

    public void setInfoCode(String infoCode) {
        this.infoCode = infoCode;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public String getBlueinvoiceCode() {
        return blueinvoiceCode;
    }

    public void setBlueinvoiceCode(String blueinvoiceCode) {
        this.blueinvoiceCode = blueinvoiceCode;
    }

    public String getBlueinvoiceNo() {
        return blueinvoiceNo;
    }

    public void setBlueinvoiceNo(String blueinvoiceNo) {
        this.blueinvoiceNo = blueinvoiceNo;
    }

    public List<BillDetailVo> getBillDetail() {
        return billDetail;
    }

    public void setBillDetail(List<BillDetailVo> billDetail) {
        this.billDetail = billDetail;
    }
}
