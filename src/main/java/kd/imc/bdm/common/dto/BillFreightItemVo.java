/*
 * Holds one goods-transport row of an invoice as five plain String properties. Each property is
 * tagged with a BeanFieldAnnotation whose dynamicFiled value gives the lowercase field name it is
 * paired with. The class has no logic: values pass through the setters and getters unchanged, and
 * every property stays null until set.
 */
package kd.imc.bdm.common.dto;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 货物运输明细（发票分录 freights）
 */
public class BillFreightItemVo {

    @BeanFieldAnnotation(dynamicFiled = "transporttype")
    private String transportType; // 运输工具种类
    @BeanFieldAnnotation(dynamicFiled = "licenseplate")
    private String licensePlate; // 运输工具牌号
    /**
     * Start and end place pair with startplace and endplace; nothing ties them together, so either
     * may be set alone.
     */
    @BeanFieldAnnotation(dynamicFiled = "startplace")
    private String startPlace;
    @BeanFieldAnnotation(dynamicFiled = "endplace")
    private String endPlace;
    @BeanFieldAnnotation(dynamicFiled = "transportgoods")
    private String transportGoods; // 运输货物名称

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public String getTransportGoods() {
        return transportGoods;
    }

    public void setTransportGoods(String transportGoods) {
        this.transportGoods = transportGoods;
    }
}
