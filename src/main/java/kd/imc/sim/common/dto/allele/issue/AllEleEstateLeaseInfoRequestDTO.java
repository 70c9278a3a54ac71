/*
 * Holds the real-estate lease details attached to a fully digital invoice. Four fields carry a
 * BeanFieldAnnotation whose dynamicFiled gives a lower-case property name, e.g. estateId paired
 * with estateid. simpleAddress, carBrandNo and the two lease dates carry none. All values are
 * text.
 */
package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 不动产经营租赁信息
 */
public class AllEleEstateLeaseInfoRequestDTO {

    @BeanFieldAnnotation(dynamicFiled = "estateid")
    private String estateId; // 产权证书/不动产权证号
    /**
     * Has no annotation, unlike detailAddress, so it has no paired property name; the
     * building-service DTO treats its own simpleAddress the same way.
     */
    private String simpleAddress; // 省市区
    @BeanFieldAnnotation(dynamicFiled = "detailaddress")
    private String detailAddress; // 详细地址
    /**
     * Only the unit is held; the area value itself has no field here.
     */
    @BeanFieldAnnotation(dynamicFiled = "areaunit")
    private String areaUnit; // 面积单位
    @BeanFieldAnnotation(dynamicFiled = "crosscitysign")
    private String crossCitySign; // 跨地市标志
    private String carBrandNo; // 车牌号
    /**
     * Both lease dates are free text with no format fixed here, and nothing checks that the start
     * comes before the end.
     */
    private String startLeaseDate; // 租赁期起
    private String endLeaseDate; // 租赁期止

    public String getEstateId() {
        return estateId;
    }

    public void setEstateId(String estateId) {
        this.estateId = estateId;
    }

    public String getSimpleAddress() {
        return simpleAddress;
    }

    public void setSimpleAddress(String simpleAddress) {
        this.simpleAddress = simpleAddress;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getAreaUnit() {
        return areaUnit;
    }

    public void setAreaUnit(String areaUnit) {
        this.areaUnit = areaUnit;
    }

    public String getCrossCitySign() {
        return crossCitySign;
    }

    public void setCrossCitySign(String crossCitySign) {
        this.crossCitySign = crossCitySign;
    }

    public String getCarBrandNo() {
        return carBrandNo;
    }

    public void setCarBrandNo(String carBrandNo) {
        this.carBrandNo = carBrandNo;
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
