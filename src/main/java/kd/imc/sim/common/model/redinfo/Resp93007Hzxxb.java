/*
 * Holds one downloaded red-letter information table together with its item lines as a plain bean.
 * Each field's annotation names the dynamic-object field it corresponds to, so the values can be
 * copied between this bean and an entity by that name. Fields are read and written only through
 * the getters and setters. No validation or derived values live here.
 */
package kd.imc.sim.common.model.redinfo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 下载的红字信息表
 */
public class Resp93007Hzxxb {

    /**
     * The annotation pairs this field with the entity field infocode. The other fields follow the
     * same pattern, so renaming a Java field leaves the mapping unchanged, but changing a
     * dynamicFiled value changes which entity field is filled.
     */
    @BeanFieldAnnotation(dynamicFiled = "infocode")
    private String xxbbh; // 信息表编号
    @BeanFieldAnnotation(dynamicFiled = "infoserialno")
    private String sqdh; // 申请单号
    @BeanFieldAnnotation(dynamicFiled = "infostatus")
    private String xxbzt; // 信息表状态
    @BeanFieldAnnotation(dynamicFiled = "statusdescribe")
    private String ztms; // 状态描述
    /**
     * Original invoice code and number of the invoice being reversed, mapped to
     * originalinvoicecode and originalinvoiceno.
     */
    @BeanFieldAnnotation(dynamicFiled = "originalinvoicecode")
    private String fpdm;
    @BeanFieldAnnotation(dynamicFiled = "originalinvoiceno")
    private String fphm;
    @BeanFieldAnnotation(dynamicFiled = "invoicetype")
    private String invoicetype;
    /**
     * Typed as Date rather than String, so whatever fills the bean has to supply or convert to a
     * java.util.Date.
     */
    @BeanFieldAnnotation(dynamicFiled = "originalissuetime")
    private Date date; // 原发票开票日期
    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String gfmc;
    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String gfsh;
    @BeanFieldAnnotation(dynamicFiled = "salername")
    private String xfmc;
    @BeanFieldAnnotation(dynamicFiled = "salertaxno")
    private String xfsh;
    /**
     * Totals are BigDecimal so amount and tax keep their exact decimal scale and are not rounded
     * through double.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceamount")
    private BigDecimal hjje;
    @BeanFieldAnnotation(dynamicFiled = "totaltax")
    private BigDecimal hjse;
    @BeanFieldAnnotation(dynamicFiled = "applicant")
    private String sqsm; // 申请方
    /**
     * hsbz is mapped under its own name, unlike the other fields, which map to English entity
     * names.
     */
    @BeanFieldAnnotation(dynamicFiled = "hsbz")
    private String hsbz;
    /**
     * classType names the element type of the list, because Java erases the generic parameter at
     * runtime and a mapper could not otherwise learn that each element is a Resp93007Fyxm.
     */
    @BeanFieldAnnotation(dynamicFiled = "items", classType = Resp93007Fyxm.class)
    private List<Resp93007Fyxm> fyxm;

    public String getXxbbh() {
        return xxbbh;
    }

    public void setXxbbh(String xxbbh) {
        this.xxbbh = xxbbh;
    }

    public String getSqdh() {
        return sqdh;
    }

    public void setSqdh(String sqdh) {
        this.sqdh = sqdh;
    }

    public String getXxbzt() {
        return xxbzt;
    }

    public void setXxbzt(String xxbzt) {
        this.xxbzt = xxbzt;
    }

    public String getZtms() {
        return ztms;
    }

    public void setZtms(String ztms) {
        this.ztms = ztms;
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

    public String getInvoicetype() {
        return invoicetype;
    }

    public void setInvoicetype(String invoicetype) {
        this.invoicetype = invoicetype;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getGfmc() {
        return gfmc;
    }

    public void setGfmc(String gfmc) {
        this.gfmc = gfmc;
    }

    public String getGfsh() {
        return gfsh;
    }

    public void setGfsh(String gfsh) {
        this.gfsh = gfsh;
    }

    public String getXfmc() {
        return xfmc;
    }

    public void setXfmc(String xfmc) {
        this.xfmc = xfmc;
    }

    public String getXfsh() {
        return xfsh;
    }

    public void setXfsh(String xfsh) {
        this.xfsh = xfsh;
    }

    public BigDecimal getHjje() {
        return hjje;
    }

    public void setHjje(BigDecimal hjje) {
        this.hjje = hjje;
    }

    public BigDecimal getHjse() {
        return hjse;
    }

    public void setHjse(BigDecimal hjse) {
        this.hjse = hjse;
    }

    public String getSqsm() {
        return sqsm;
    }

    public void setSqsm(String sqsm) {
        this.sqsm = sqsm;
    }

    public String getHsbz() {
        return hsbz;
    }

    public void setHsbz(String hsbz) {
        this.hsbz = hsbz;
    }

    public List<Resp93007Fyxm> getFyxm() {
        return fyxm;
    }

    public void setFyxm(List<Resp93007Fyxm> fyxm) {
        this.fyxm = fyxm;
    }
}
