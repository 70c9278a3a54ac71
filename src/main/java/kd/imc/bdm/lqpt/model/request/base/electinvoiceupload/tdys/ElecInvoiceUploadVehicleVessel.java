/*
 * Holds the vehicle-vessel tax element that ElectInvoiceUploadVehicleVesselRequest attaches as one
 * object. It covers the policy number, plate or vessel registration, tax period, frame number and
 * three amounts. No field carries BeanFieldAnnotation.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

import java.math.BigDecimal;

/**
 * 乐企代收车船税特定要素
 */
public class ElecInvoiceUploadVehicleVessel {

    private String bxdh; // 保险单号
    private String cphcbdjh; // 车牌号/船舶登记号
    private String skssq; // 税款所属期
    private String cjh; // 车架号
    /**
     * jehj is stored, not computed, and no code here adds the two amounts above it. With dsccsje
     * 360.00 and znj 12.00, the caller has to set jehj to 372.00 itself if the sum is wanted.
     */
    private BigDecimal dsccsje; // 代收车船税金额
    private BigDecimal znj; // 滞纳金
    private BigDecimal jehj; // 金额合计

    public String getBxdh() {
        return bxdh;
    }

    public void setBxdh(String bxdh) {
        this.bxdh = bxdh;
    }

    public String getCphcbdjh() {
        return cphcbdjh;
    }

    public void setCphcbdjh(String cphcbdjh) {
        this.cphcbdjh = cphcbdjh;
    }

    public String getSkssq() {
        return skssq;
    }

    public void setSkssq(String skssq) {
        this.skssq = skssq;
    }

    public String getCjh() {
        return cjh;
    }

    public void setCjh(String cjh) {
        this.cjh = cjh;
    }

    public BigDecimal getDsccsje() {
        return dsccsje;
    }

    public void setDsccsje(BigDecimal dsccsje) {
        this.dsccsje = dsccsje;
    }

    public BigDecimal getZnj() {
        return znj;
    }

    public void setZnj(BigDecimal znj) {
        this.znj = znj;
    }

    public BigDecimal getJehj() {
        return jehj;
    }

    public void setJehj(BigDecimal jehj) {
        this.jehj = jehj;
    }
}
