/*
 * Holds motor-vehicle data for a layout file, with each field annotated with the property it maps
 * to: identity, origin and certificate numbers, capacity, and the issuing tax authority. Every
 * field is a String, including the numeric ones.
 */
package kd.imc.bdm.file.fpy.model.pdf.fedi;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 版式文件：机动车信息
 */
public class VehicleCarInfo {

    /**
     * vehicletype, brandmodel and vehicleidcode are shared with the mapped fields of UserCarInfo.
     */
    @BeanFieldAnnotation(dynamicFiled = "vehicletype")
    private String vehicleType; // 车辆类型
    @BeanFieldAnnotation(dynamicFiled = "brandmodel")
    private String brandModel; // 厂牌型号
    /**
     * producingArea, certificateNum, importCertificate and commodityInspectionNum are stored as
     * given; this class does not decide which of them a vehicle needs.
     */
    @BeanFieldAnnotation(dynamicFiled = "producingarea")
    private String producingArea; // 产地
    @BeanFieldAnnotation(dynamicFiled = "certificatenum")
    private String certificateNum; // 合格证号
    @BeanFieldAnnotation(dynamicFiled = "importcertificate")
    private String importCertificate; // 进口证明书号
    @BeanFieldAnnotation(dynamicFiled = "commodityinspectionnum")
    private String commodityInspectionNum; // 商检单号
    @BeanFieldAnnotation(dynamicFiled = "enginenum")
    private String engineNum; // 发动机号码
    @BeanFieldAnnotation(dynamicFiled = "vehicleidcode")
    private String vehicleIdCode; // 车辆识别代号
    /**
     * limitePeople and totalTon are strings, so values such as "5" or "1.5" are kept as text and
     * never parsed here.
     */
    @BeanFieldAnnotation(dynamicFiled = "limitepeople")
    private String limitePeople; // 限乘人数
    @BeanFieldAnnotation(dynamicFiled = "totalton")
    private String totalTon; // 吨位
    /**
     * taxAuthorityCode and taxAuthorityName map to their own properties; the base invoice keeps a
     * separate, unmapped taxBureauCode.
     */
    @BeanFieldAnnotation(dynamicFiled = "taxauthoritycode")
    private String taxAuthorityCode;
    @BeanFieldAnnotation(dynamicFiled = "taxauthorityname")
    private String taxAuthorityName;

    public String getVehicleType() {
        return vehicleType;
    }

    /**
     * The setters store values with no trimming or validation.
     */
    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getBrandModel() {
        return brandModel;
    }

    public void setBrandModel(String brandModel) {
        this.brandModel = brandModel;
    }

    public String getProducingArea() {
        return producingArea;
    }

    public void setProducingArea(String producingArea) {
        this.producingArea = producingArea;
    }

    public String getCertificateNum() {
        return certificateNum;
    }

    public void setCertificateNum(String certificateNum) {
        this.certificateNum = certificateNum;
    }

    public String getImportCertificate() {
        return importCertificate;
    }

    public void setImportCertificate(String importCertificate) {
        this.importCertificate = importCertificate;
    }

    public String getCommodityInspectionNum() {
        return commodityInspectionNum;
    }

    public void setCommodityInspectionNum(String commodityInspectionNum) {
        this.commodityInspectionNum = commodityInspectionNum;
    }

    public String getEngineNum() {
        return engineNum;
    }

    public void setEngineNum(String engineNum) {
        this.engineNum = engineNum;
    }

    public String getVehicleIdCode() {
        return vehicleIdCode;
    }

    public void setVehicleIdCode(String vehicleIdCode) {
        this.vehicleIdCode = vehicleIdCode;
    }

    /**
     * The getter keeps the field's spelling, so the bean property name is limitePeople.
     */
    public String getLimitePeople() {
        return limitePeople;
    }

    public void setLimitePeople(String limitePeople) {
        this.limitePeople = limitePeople;
    }

    public String getTotalTon() {
        return totalTon;
    }

    public void setTotalTon(String totalTon) {
        this.totalTon = totalTon;
    }

    public String getTaxAuthorityCode() {
        return taxAuthorityCode;
    }

    public void setTaxAuthorityCode(String taxAuthorityCode) {
        this.taxAuthorityCode = taxAuthorityCode;
    }

    public String getTaxAuthorityName() {
        return taxAuthorityName;
    }

    public void setTaxAuthorityName(String taxAuthorityName) {
        this.taxAuthorityName = taxAuthorityName;
    }
}
