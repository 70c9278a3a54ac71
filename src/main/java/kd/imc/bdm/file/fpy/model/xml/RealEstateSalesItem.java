/*
 * Plain data holder for one real-estate sale entry of the xml invoice file, with seven String
 * fields, each set and read through its own getter and setter. Nothing is validated, defaulted or
 * converted, so null and any text pass through unchanged. It shares the address, certificate
 * number and cross-region fields with RealEstateLeaseItem, and adds the unit number, the land tax
 * project number and two price fields.
 */
package kd.imc.bdm.file.fpy.model.xml;

/**
 * xml 文件：不动产销售
 */
public class RealEstateSalesItem {

    private String realEstateUnitNumber; // 不动产单元代码
    private String realEstateAddress; // 不动产地址
    private String houseTitleCertificateNumber; // 产权证书号
    private String crossRegionIdentifier; // 跨地市标志
    private String landValueAddedTaxProjectNumber; // 土地增值税项目编号
    /**
     * approvedTaxPrice and actualTransactionAmountIncludingTax hold money as String, so no scale,
     * rounding or number check applies here and the text is kept exactly as set.
     */
    private String approvedTaxPrice; // 核定计税价格
    private String actualTransactionAmountIncludingTax; // 实际成交含税金额

    public String getRealEstateUnitNumber() {
        return realEstateUnitNumber;
    }

    public void setRealEstateUnitNumber(String realEstateUnitNumber) {
        this.realEstateUnitNumber = realEstateUnitNumber;
    }

    public String getRealEstateAddress() {
        return realEstateAddress;
    }

    public void setRealEstateAddress(String realEstateAddress) {
        this.realEstateAddress = realEstateAddress;
    }

    public String getHouseTitleCertificateNumber() {
        return houseTitleCertificateNumber;
    }

    public void setHouseTitleCertificateNumber(String houseTitleCertificateNumber) {
        this.houseTitleCertificateNumber = houseTitleCertificateNumber;
    }

    public String getCrossRegionIdentifier() {
        return crossRegionIdentifier;
    }

    public void setCrossRegionIdentifier(String crossRegionIdentifier) {
        this.crossRegionIdentifier = crossRegionIdentifier;
    }

    public String getLandValueAddedTaxProjectNumber() {
        return landValueAddedTaxProjectNumber;
    }

    public void setLandValueAddedTaxProjectNumber(String landValueAddedTaxProjectNumber) {
        this.landValueAddedTaxProjectNumber = landValueAddedTaxProjectNumber;
    }

    public String getApprovedTaxPrice() {
        return approvedTaxPrice;
    }

    public void setApprovedTaxPrice(String approvedTaxPrice) {
        this.approvedTaxPrice = approvedTaxPrice;
    }

    public String getActualTransactionAmountIncludingTax() {
        return actualTransactionAmountIncludingTax;
    }

    public void setActualTransactionAmountIncludingTax(String actualTransactionAmountIncludingTax) {
        this.actualTransactionAmountIncludingTax = actualTransactionAmountIncludingTax;
    }
}
