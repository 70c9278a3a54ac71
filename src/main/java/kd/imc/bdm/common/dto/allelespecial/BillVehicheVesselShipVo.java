/*
 * Holds one vehicle and vessel tax collection row of an invoice: policy number, plate or
 * registration number, tax period, vehicle code and three amounts. Each property carries a
 * dynamicFiled name. The period bounds are java.util.Date and the amounts are BigDecimal, and the
 * bean itself does no conversion or checking.
 */
package kd.imc.bdm.common.dto.allelespecial;

import java.math.BigDecimal;
import java.util.Date;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 代收车船税明细（发票分录 vehichevesselships）
 */
public class BillVehicheVesselShipVo {

    @BeanFieldAnnotation(dynamicFiled = "policyno")
    private String policyNo; // 保险单号
    @BeanFieldAnnotation(dynamicFiled = "shipsno")
    private String shipsNo; // 车牌号/船舶登记号
    /**
     * Date objects are mutable and the setters and getters pass the same instance through, so
     * changing a returned Date changes this row's period.
     */
    @BeanFieldAnnotation(dynamicFiled = "periodstartdate")
    private Date periodStartDate; // 税款所属期起
    @BeanFieldAnnotation(dynamicFiled = "periodenddate")
    private Date periodEndDate; // 税款所属期止
    @BeanFieldAnnotation(dynamicFiled = "vehiclecode")
    private String vehicleCode; // 车架号
    /**
     * vehicleTotalAmount is stored separately, not computed from vehicleVesselAmount and
     * vehicleLateAmount, and nothing here checks it against their sum. For example, 300.00 and
     * 15.00 stored beside a total of 320.00 are accepted as they are.
     */
    @BeanFieldAnnotation(dynamicFiled = "vehiclevesselamount")
    private BigDecimal vehicleVesselAmount;
    @BeanFieldAnnotation(dynamicFiled = "vehiclelateamount")
    private BigDecimal vehicleLateAmount;
    @BeanFieldAnnotation(dynamicFiled = "vehicletotalamount")
    private BigDecimal vehicleTotalAmount;

    public String getPolicyNo() {
        return policyNo;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    public String getShipsNo() {
        return shipsNo;
    }

    public void setShipsNo(String shipsNo) {
        this.shipsNo = shipsNo;
    }

    public Date getPeriodStartDate() {
        return periodStartDate;
    }

    public void setPeriodStartDate(Date periodStartDate) {
        this.periodStartDate = periodStartDate;
    }

    public Date getPeriodEndDate() {
        return periodEndDate;
    }

    public void setPeriodEndDate(Date periodEndDate) {
        this.periodEndDate = periodEndDate;
    }

    public String getVehicleCode() {
        return vehicleCode;
    }

    public void setVehicleCode(String vehicleCode) {
        this.vehicleCode = vehicleCode;
    }

    public BigDecimal getVehicleVesselAmount() {
        return vehicleVesselAmount;
    }

    public void setVehicleVesselAmount(BigDecimal vehicleVesselAmount) {
        this.vehicleVesselAmount = vehicleVesselAmount;
    }

    public BigDecimal getVehicleLateAmount() {
        return vehicleLateAmount;
    }

    public void setVehicleLateAmount(BigDecimal vehicleLateAmount) {
        this.vehicleLateAmount = vehicleLateAmount;
    }

    public BigDecimal getVehicleTotalAmount() {
        return vehicleTotalAmount;
    }

    public void setVehicleTotalAmount(BigDecimal vehicleTotalAmount) {
        this.vehicleTotalAmount = vehicleTotalAmount;
    }
}
