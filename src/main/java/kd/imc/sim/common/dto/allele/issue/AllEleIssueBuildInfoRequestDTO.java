/*
 * Holds the construction-service details attached to a fully digital invoice. Five of its six text
 * fields are annotated with a lower-case dynamicFiled name, e.g. landTaxNo with landtaxno.
 * simpleAddress alone has none.
 */
package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 建筑服务信息
 */
public class AllEleIssueBuildInfoRequestDTO {

    @BeanFieldAnnotation(dynamicFiled = "buildingname")
    private String buildingName; // 建筑项目名称
    /**
     * Unannotated, matching simpleAddress in the estate lease and sale DTOs. detailAddress maps to
     * detailaddress here and in the lease DTO.
     */
    private String simpleAddress; // 建筑服务发生地
    @BeanFieldAnnotation(dynamicFiled = "detailaddress")
    private String detailAddress; // 详细地址
    /**
     * Held as text; no set of allowed values is enforced here.
     */
    @BeanFieldAnnotation(dynamicFiled = "crosscitysign")
    private String crossCitySign; // 跨地市标志
    @BeanFieldAnnotation(dynamicFiled = "landtaxno")
    private String landTaxNo; // 土地增值税项目编号
    /**
     * The cross-city verification number sits beside crossCitySign, but nothing here ties one to
     * the other.
     */
    @BeanFieldAnnotation(dynamicFiled = "crosscitytaxverifyno")
    private String crossCityTaxVerifyNo; // 跨区域涉税事项报验管理编号

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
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

    public String getCrossCityTaxVerifyNo() {
        return crossCityTaxVerifyNo;
    }

    public void setCrossCityTaxVerifyNo(String crossCityTaxVerifyNo) {
        this.crossCityTaxVerifyNo = crossCityTaxVerifyNo;
    }
}
