/*
 * Holds one property sale or operating-lease row of an invoice. The row carries the property unit
 * code, contract filing number, province, city and detail address, a cross-city flag, a land-tax
 * number, a title certificate number, an area unit, two amounts and a lease period. Each property
 * carries a dynamicFiled name, and several differ from the Java name: estateCode pairs with
 * saleestatecode and approvedPrice with assessmenttaxamount. Renaming a Java field therefore
 * leaves its paired name unchanged. The bean has no logic, and values pass through unchanged.
 */
package kd.imc.bdm.common.dto.allelespecial;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 不动产销售/经营租赁明细（发票分录 estatesales）
 */
public class BillEstateSaleItemVo {

    @BeanFieldAnnotation(dynamicFiled = "saleestatecode")
    private String estateCode; // 不动产单元代码
    /**
     * onLineContracteNo pairs with onlinecontracteno, matching apart from case.
     */
    @BeanFieldAnnotation(dynamicFiled = "onlinecontracteno")
    private String onLineContracteNo; // 网签合同备案编号
    /**
     * provinceAdress pairs with saleprincename, so keep the annotation text as it is when renaming
     * the field.
     */
    @BeanFieldAnnotation(dynamicFiled = "saleprincename")
    private String provinceAdress;
    @BeanFieldAnnotation(dynamicFiled = "salecityname")
    private String cityAdreess;
    @BeanFieldAnnotation(dynamicFiled = "saledetailaddress")
    private String detailAddress;
    /**
     * crossCitySign is a String flag, so its allowed values are not fixed by this class.
     */
    @BeanFieldAnnotation(dynamicFiled = "salecrosscitysign")
    private String crossCitySign;
    /**
     * landTaxNo is stored as text, so leading zeros survive.
     */
    @BeanFieldAnnotation(dynamicFiled = "salelandtaxno")
    private String landTaxNo;
    /**
     * estateId pairs with saleestateid while estateCode pairs with saleestatecode; the two are
     * separate values.
     */
    @BeanFieldAnnotation(dynamicFiled = "saleestateid")
    private String estateId; // 产权证书号
    @BeanFieldAnnotation(dynamicFiled = "saleunit")
    private String areaunit;
    /**
     * Both amounts are BigDecimal and null until set; nothing relates approvedPrice to
     * actualTurnover.
     */
    @BeanFieldAnnotation(dynamicFiled = "assessmenttaxamount")
    private BigDecimal approvedPrice; // 核定计税价格
    @BeanFieldAnnotation(dynamicFiled = "actualtotalamount")
    private BigDecimal actualTurnover; // 实际成交含税金额
    /**
     * Lease start and end are Strings, not dates, so no format check or start-before-end check
     * happens here.
     */
    @BeanFieldAnnotation(dynamicFiled = "leasestartdate")
    private String startLeaseDate;
    @BeanFieldAnnotation(dynamicFiled = "leaseenddate")
    private String endLeaseDate;

    public String getEstateCode() {
        return estateCode;
    }

    public void setEstateCode(String estateCode) {
        this.estateCode = estateCode;
    }

    public String getOnLineContracteNo() {
        return onLineContracteNo;
    }

    public void setOnLineContracteNo(String onLineContracteNo) {
        this.onLineContracteNo = onLineContracteNo;
    }

    public String getProvinceAdress() {
        return provinceAdress;
    }

    public void setProvinceAdress(String provinceAdress) {
        this.provinceAdress = provinceAdress;
    }

    public String getCityAdreess() {
        return cityAdreess;
    }

    public void setCityAdreess(String cityAdreess) {
        this.cityAdreess = cityAdreess;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getCrossCitySign() {
        return crossCitySign;
    }

    public void setCrossCitySign(String crossCitySign) {
        this.crossCitySign = crossCitySign;
    }

    public String getLandTaxNo() {
        return landTaxNo;
    }

    public void setLandTaxNo(String landTaxNo) {
        this.landTaxNo = landTaxNo;
    }

    public String getEstateId() {
        return estateId;
    }

    public void setEstateId(String estateId) {
        this.estateId = estateId;
    }

    public String getAreaunit() {
        return areaunit;
    }

    public void setAreaunit(String areaunit) {
        this.areaunit = areaunit;
    }

    public BigDecimal getApprovedPrice() {
        return approvedPrice;
    }

    public void setApprovedPrice(BigDecimal approvedPrice) {
        this.approvedPrice = approvedPrice;
    }

    public BigDecimal getActualTurnover() {
        return actualTurnover;
    }

    public void setActualTurnover(BigDecimal actualTurnover) {
        this.actualTurnover = actualTurnover;
    }

    public String getStartLeaseDate() {
        return startLeaseDate;
    }

    public void setStartLeaseDate(String startLeaseDate) {
        this.startLeaseDate = startLeaseDate;
    }

    public String getEndLeaseDate() {
        return endLeaseDate;
    }

    public void setEndLeaseDate(String endLeaseDate) {
        this.endLeaseDate = endLeaseDate;
    }
}
