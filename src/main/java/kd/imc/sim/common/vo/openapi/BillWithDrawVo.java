/*
 * Carries one bill withdrawal notice: who withdrew and when, the source system, and the bill
 * numbers with seller tax ids.
 */
package kd.imc.sim.common.vo.openapi;

import java.util.List;

/**
 * 单据回撤通知
 */
public class BillWithDrawVo {

    private String backPerson;
    /**
     * The withdrawal time is free text, so any parsing is up to the receiver.
     */
    private String backTime;
    private String businessSystemCode;
    /**
     * Lists of bill numbers and seller tax ids. Their pairing by index is not enforced here.
     */
    private List<String> billNo;
    private List<String> sellerTaxpayerId;

    public String getBackPerson() {
        return backPerson;
    }

    public void setBackPerson(String backPerson) {
        this.backPerson = backPerson;
    }

    public String getBackTime() {
        return backTime;
    }

    public void setBackTime(String backTime) {
        this.backTime = backTime;
    }

    public String getBusinessSystemCode() {
        return businessSystemCode;
    }

    public void setBusinessSystemCode(String businessSystemCode) {
        this.businessSystemCode = businessSystemCode;
    }

    public List<String> getBillNo() {
        return billNo;
    }

    public void setBillNo(List<String> billNo) {
        this.billNo = billNo;
    }

    public List<String> getSellerTaxpayerId() {
        return sellerTaxpayerId;
    }

    public void setSellerTaxpayerId(List<String> sellerTaxpayerId) {
        this.sellerTaxpayerId = sellerTaxpayerId;
    }
}
