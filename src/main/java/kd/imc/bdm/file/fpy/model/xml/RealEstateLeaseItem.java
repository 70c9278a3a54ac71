/*
 * Plain data holder for one real-estate lease entry of the xml invoice file: five String fields,
 * each set and read through its own getter and setter, with no validation, defaults or conversion,
 * so null and any text pass through unchanged.
 */
package kd.imc.bdm.file.fpy.model.xml;

/**
 * xml 文件：不动产经营租赁
 */
public class RealEstateLeaseItem {

    private String realEstateAddress; // 不动产地址
    private String houseTitleCertificateNumber; // 产权证书号
    /**
     * The lease period is one String rather than two dates, so its begin and end are neither
     * parsed nor checked against each other here.
     */
    private String theLeaseTermBeginsAndEnds; // 租赁期起止
    private String crossRegionIdentifier; // 跨地市标志
    private String carBrandNo; // 车牌号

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

    public String getTheLeaseTermBeginsAndEnds() {
        return theLeaseTermBeginsAndEnds;
    }

    public void setTheLeaseTermBeginsAndEnds(String theLeaseTermBeginsAndEnds) {
        this.theLeaseTermBeginsAndEnds = theLeaseTermBeginsAndEnds;
    }

    public String getCrossRegionIdentifier() {
        return crossRegionIdentifier;
    }

    public void setCrossRegionIdentifier(String crossRegionIdentifier) {
        this.crossRegionIdentifier = crossRegionIdentifier;
    }

    public String getCarBrandNo() {
        return carBrandNo;
    }

    public void setCarBrandNo(String carBrandNo) {
        this.carBrandNo = carBrandNo;
    }
}
