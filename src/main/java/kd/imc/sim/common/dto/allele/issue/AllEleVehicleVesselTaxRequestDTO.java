/*
 * Holds the vehicle and vessel tax collected on an insurance policy, as shown on a fully digital
 * invoice. Every field is text, the three amounts included.
 */
package kd.imc.sim.common.dto.allele.issue;

/**
 * 代收车船税信息
 */
public class AllEleVehicleVesselTaxRequestDTO {

    private String insuranceNo; // 保险单号
    /**
     * One field holds either a plate number or a vessel registration number.
     */
    private String registerNo; // 车牌号/船舶登记号
    private String taxPeriod; // 税款所属期
    private String identifyNo; // 车架号
    /**
     * Amounts are text, so compare or add them only after parsing, e.g. to BigDecimal.
     */
    private String amount; // 代收车船税金额
    private String lateFeeAmount; // 滞纳金金额
    /**
     * Set on its own. Nothing here adds amount and lateFeeAmount, so for 300.00 plus 15.00 the
     * caller supplies 315.00 itself.
     */
    private String totalAmount; // 金额合计

    public String getInsuranceNo() {
        return insuranceNo;
    }

    public void setInsuranceNo(String insuranceNo) {
        this.insuranceNo = insuranceNo;
    }

    public String getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(String registerNo) {
        this.registerNo = registerNo;
    }

    public String getTaxPeriod() {
        return taxPeriod;
    }

    public void setTaxPeriod(String taxPeriod) {
        this.taxPeriod = taxPeriod;
    }

    public String getIdentifyNo() {
        return identifyNo;
    }

    public void setIdentifyNo(String identifyNo) {
        this.identifyNo = identifyNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getLateFeeAmount() {
        return lateFeeAmount;
    }

    public void setLateFeeAmount(String lateFeeAmount) {
        this.lateFeeAmount = lateFeeAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
