/*
 * Describes one property in a property sale: unit code, contract filing number, location split
 * into province, city and detail, land tax project number, certificate number, area unit, and two
 * amounts. Most fields carry a dynamicFiled name through BeanFieldAnnotation; xh and kdsbz do not.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 乐企不动产销售特定要素（发票分录 estatesales）
 */
public class ElecInvoiceUploadEstateSaleNew {

    /**
     * A primitive int, so an unset value is 0 rather than null and is still written to the JSON.
     * The caller has to number the entries itself, for example 1, 2 and 3.
     */
    private int xh; // 序号
    @BeanFieldAnnotation(dynamicFiled = "saleestatecode")
    private String bdcdwdm; // 不动产单元代码
    @BeanFieldAnnotation(dynamicFiled = "onlinecontracteno")
    private String wqhtbabh; // 网签合同备案编号
    /**
     * bdczldzS and bdczldzS1 differ only by the trailing 1. Their annotations, saleprincename and
     * salecityname, tell them apart, so keep each field paired with its annotation when renaming.
     */
    @BeanFieldAnnotation(dynamicFiled = "saleprincename")
    private String bdczldzS; // 不动产坐落地址（省）
    @BeanFieldAnnotation(dynamicFiled = "salecityname")
    private String bdczldzS1; // 不动产坐落地址（市）
    @BeanFieldAnnotation(dynamicFiled = "saledetailaddress")
    private String bdczldzXxdz; // 不动产坐落详细地址
    /**
     * Has no annotation, so it has no dynamicFiled name and has to be set through setKdsbz.
     */
    private String kdsbz; // 跨地市标志
    @BeanFieldAnnotation(dynamicFiled = "salelandtaxno")
    private String tdzzsxmbh; // 土地增值税项目编号
    @BeanFieldAnnotation(dynamicFiled = "saleestateid")
    private String cqzsbh; // 产权证书号
    @BeanFieldAnnotation(dynamicFiled = "saleunit")
    private String mjdw; // 面积单位
    /**
     * Both amounts are BigDecimal, and nothing here relates them to each other or to the invoice
     * totals. With hdjsjg 1000000 and sjcjhsje 980000, each is sent exactly as given.
     */
    @BeanFieldAnnotation(dynamicFiled = "assessmenttaxamount")
    private BigDecimal hdjsjg; // 核定计税价格
    @BeanFieldAnnotation(dynamicFiled = "actualtotalamount")
    private BigDecimal sjcjhsje; // 实际成交含税金额

    public int getXh() {
        return xh;
    }

    public void setXh(int xh) {
        this.xh = xh;
    }

    public String getBdcdwdm() {
        return bdcdwdm;
    }

    public void setBdcdwdm(String bdcdwdm) {
        this.bdcdwdm = bdcdwdm;
    }

    public String getWqhtbabh() {
        return wqhtbabh;
    }

    public void setWqhtbabh(String wqhtbabh) {
        this.wqhtbabh = wqhtbabh;
    }

    public String getBdczldzS() {
        return bdczldzS;
    }

    public void setBdczldzS(String bdczldzS) {
        this.bdczldzS = bdczldzS;
    }

    public String getBdczldzS1() {
        return bdczldzS1;
    }

    public void setBdczldzS1(String bdczldzS1) {
        this.bdczldzS1 = bdczldzS1;
    }

    public String getBdczldzXxdz() {
        return bdczldzXxdz;
    }

    public void setBdczldzXxdz(String bdczldzXxdz) {
        this.bdczldzXxdz = bdczldzXxdz;
    }

    public String getKdsbz() {
        return kdsbz;
    }

    public void setKdsbz(String kdsbz) {
        this.kdsbz = kdsbz;
    }

    public String getTdzzsxmbh() {
        return tdzzsxmbh;
    }

    public void setTdzzsxmbh(String tdzzsxmbh) {
        this.tdzzsxmbh = tdzzsxmbh;
    }

    public String getCqzsbh() {
        return cqzsbh;
    }

    public void setCqzsbh(String cqzsbh) {
        this.cqzsbh = cqzsbh;
    }

    public String getMjdw() {
        return mjdw;
    }

    public void setMjdw(String mjdw) {
        this.mjdw = mjdw;
    }

    public BigDecimal getHdjsjg() {
        return hdjsjg;
    }

    public void setHdjsjg(BigDecimal hdjsjg) {
        this.hdjsjg = hdjsjg;
    }

    public BigDecimal getSjcjhsje() {
        return sjcjhsje;
    }

    public void setSjcjhsje(BigDecimal sjcjhsje) {
        this.sjcjhsje = sjcjhsje;
    }
}
