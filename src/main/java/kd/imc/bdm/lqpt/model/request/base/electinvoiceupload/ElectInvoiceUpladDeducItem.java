/*
 * Data holder for one deduction row, read and written through plain getters and setters with no
 * validation. Seven fields carry BeanFieldAnnotation naming the dynamicFiled key they correspond
 * to; xh and kjrq carry none.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 乐企差额扣除明细（发票分录 deductions）
 */
public class ElectInvoiceUpladDeducItem {

    /**
     * Primitive int, so a row whose number is never set reads as 0 rather than null.
     */
    private int xh; // 序号
    @BeanFieldAnnotation(dynamicFiled = "evidencetype")
    private String pzlx; // 凭证类型
    @BeanFieldAnnotation(dynamicFiled = "invoicecode")
    private String fpdm; // 发票代码
    @BeanFieldAnnotation(dynamicFiled = "invoiceno")
    private String fphm; // 发票号码
    @BeanFieldAnnotation(dynamicFiled = "evidenceno")
    private String pzhm; // 凭证号码
    /**
     * kjrq is a String with no dynamicFiled key, so its date format is whatever the caller sets.
     */
    private String kjrq; // 开具日期
    /**
     * pzhjje and bckcje are BigDecimal and kept exactly as given; nothing here checks bckcje
     * against pzhjje.
     */
    @BeanFieldAnnotation(dynamicFiled = "evidenceamount")
    private BigDecimal pzhjje; // 凭证合计金额
    @BeanFieldAnnotation(dynamicFiled = "deduction")
    private BigDecimal bckcje; // 本次扣除金额
    @BeanFieldAnnotation(dynamicFiled = "remark")
    private String bz; // 备注

    public int getXh() {
        return xh;
    }

    public void setXh(int xh) {
        this.xh = xh;
    }

    public String getPzlx() {
        return pzlx;
    }

    public void setPzlx(String pzlx) {
        this.pzlx = pzlx;
    }

    public String getFpdm() {
        return fpdm;
    }

    public void setFpdm(String fpdm) {
        this.fpdm = fpdm;
    }

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    public String getPzhm() {
        return pzhm;
    }

    public void setPzhm(String pzhm) {
        this.pzhm = pzhm;
    }

    public String getKjrq() {
        return kjrq;
    }

    public void setKjrq(String kjrq) {
        this.kjrq = kjrq;
    }

    public BigDecimal getPzhjje() {
        return pzhjje;
    }

    public void setPzhjje(BigDecimal pzhjje) {
        this.pzhjje = pzhjje;
    }

    public BigDecimal getBckcje() {
        return bckcje;
    }

    public void setBckcje(BigDecimal bckcje) {
        this.bckcje = bckcje;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }
}
