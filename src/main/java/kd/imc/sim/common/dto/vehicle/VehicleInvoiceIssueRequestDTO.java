/*
 * Holds the request for issuing a motor-vehicle invoice through the tax-control component: buyer
 * and seller tax identities, the vehicle code, amounts, a remark, the rate and a nested tax
 * classification code. Seven of its fields carry a BeanFieldAnnotation naming a field of the same
 * name; taxrate, total and taxcode carry none. The class only stores values: nothing here derives
 * the total from the amount and tax or checks that they agree.
 */
package kd.imc.sim.common.dto.vehicle;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 税控组件机动车发票开具
 */
public class VehicleInvoiceIssueRequestDTO {

    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String buyername;
    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String buyertaxno;
    @BeanFieldAnnotation(dynamicFiled = "salertaxno")
    private String salertaxno;
    @BeanFieldAnnotation(dynamicFiled = "vehicleidcode")
    private String vehicleidcode; // 车辆识别代号
    /**
     * Amounts are strings rather than BigDecimal, so scale and formatting are whatever the caller
     * puts in; no rounding happens in this bean.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceamount")
    private String invoiceamount; // 不含税金额
    @BeanFieldAnnotation(dynamicFiled = "totaltax")
    private String totaltax; // 税额
    @BeanFieldAnnotation(dynamicFiled = "remark")
    private String remark;
    /**
     * The rate is a whole-number percentage, so 13% is held as 13 and a fractional rate such as
     * 1.5 cannot be stored; an unset rate reads as 0, not null.
     */
    private int taxrate; // 税率(百分数)
    /**
     * Not computed from invoiceamount and totaltax; if 100.00 and 13.00 are set, total stays null
     * until its own setter is called with a value.
     */
    private String total; // 价税合计
    /**
     * The tax classification code is nested as its own object, so an unset taxcode leaves the
     * request without any code value.
     */
    private VehicleInvoiceTaxCodeDTO taxcode;

    public String getBuyername() {
        return buyername;
    }

    public void setBuyername(String buyername) {
        this.buyername = buyername;
    }

    public String getBuyertaxno() {
        return buyertaxno;
    }

    public void setBuyertaxno(String buyertaxno) {
        this.buyertaxno = buyertaxno;
    }

    public String getSalertaxno() {
        return salertaxno;
    }

    public void setSalertaxno(String salertaxno) {
        this.salertaxno = salertaxno;
    }

    public String getVehicleidcode() {
        return vehicleidcode;
    }

    public void setVehicleidcode(String vehicleidcode) {
        this.vehicleidcode = vehicleidcode;
    }

    public String getInvoiceamount() {
        return invoiceamount;
    }

    public void setInvoiceamount(String invoiceamount) {
        this.invoiceamount = invoiceamount;
    }

    public String getTotaltax() {
        return totaltax;
    }

    public void setTotaltax(String totaltax) {
        this.totaltax = totaltax;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getTaxrate() {
        return taxrate;
    }

    public void setTaxrate(int taxrate) {
        this.taxrate = taxrate;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public VehicleInvoiceTaxCodeDTO getTaxcode() {
        return taxcode;
    }

    public void setTaxcode(VehicleInvoiceTaxCodeDTO taxcode) {
        this.taxcode = taxcode;
    }
}
