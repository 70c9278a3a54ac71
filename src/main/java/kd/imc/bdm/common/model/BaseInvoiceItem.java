/*
 * Holds the values of one invoice line as a plain bean, with one field per line property. Each
 * field's BeanFieldAnnotation names the DynamicObject property it maps to.
 * DynamicObjectUtil.bean2DynamicObject and dynamicObject2Bean read that annotation by reflection
 * on the fields themselves, so the getters and setters play no part in the mapping. No field here
 * is a List, so every field converts as a single value and none as entry rows.
 */
package kd.imc.bdm.common.model;

import java.math.BigDecimal;
import java.util.Date;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 发票明细（发票分录 items）
 */
public class BaseInvoiceItem {

    /**
     * Every dynamicFiled here equals its field name in lower case, so
     * BeanUtil.dynamicObject2SimpleBean, which lower-cases field names, reads the same properties
     * as the annotation-based conversion.
     */
    @BeanFieldAnnotation(dynamicFiled = "seq")
    private String seq;
    @BeanFieldAnnotation(dynamicFiled = "rowtype")
    private String rowtype; // 行性质：0 正常行，1 折扣行，2 被折扣行
    @BeanFieldAnnotation(dynamicFiled = "goodscode")
    private String goodscode;
    @BeanFieldAnnotation(dynamicFiled = "goodsname")
    private String goodsname;
    @BeanFieldAnnotation(dynamicFiled = "specification")
    private String specification;
    @BeanFieldAnnotation(dynamicFiled = "unit")
    private String unit;
    @BeanFieldAnnotation(dynamicFiled = "num")
    private BigDecimal num;
    @BeanFieldAnnotation(dynamicFiled = "unitprice")
    private BigDecimal unitprice;
    @BeanFieldAnnotation(dynamicFiled = "taxunitprice")
    private BigDecimal taxunitprice;
    @BeanFieldAnnotation(dynamicFiled = "amount")
    private BigDecimal amount;
    @BeanFieldAnnotation(dynamicFiled = "taxrate")
    private BigDecimal taxrate;
    @BeanFieldAnnotation(dynamicFiled = "tax")
    private BigDecimal tax;
    @BeanFieldAnnotation(dynamicFiled = "taxamount")
    private BigDecimal taxamount; // 价税合计
    @BeanFieldAnnotation(dynamicFiled = "taxflag")
    private String taxflag; // 是否含税
    @BeanFieldAnnotation(dynamicFiled = "zzstsgl")
    private String zzstsgl; // 增值税特殊管理
    @BeanFieldAnnotation(dynamicFiled = "vehplate")
    private String vehplate; // 车牌号（通行费）
    @BeanFieldAnnotation(dynamicFiled = "startdate")
    private Date startdate;
    @BeanFieldAnnotation(dynamicFiled = "enddate")
    private Date enddate;

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getRowtype() {
        return rowtype;
    }

    public void setRowtype(String rowtype) {
        this.rowtype = rowtype;
    }

    public String getGoodscode() {
        return goodscode;
    }

    public void setGoodscode(String goodscode) {
        this.goodscode = goodscode;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getNum() {
        return num;
    }

    public void setNum(BigDecimal num) {
        this.num = num;
    }

    public BigDecimal getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(BigDecimal unitprice) {
        this.unitprice = unitprice;
    }

    public BigDecimal getTaxunitprice() {
        return taxunitprice;
    }

    public void setTaxunitprice(BigDecimal taxunitprice) {
        this.taxunitprice = taxunitprice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTaxrate() {
        return taxrate;
    }

    public void setTaxrate(BigDecimal taxrate) {
        this.taxrate = taxrate;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getTaxAmount() {
        return taxamount;
    }

    public void setTaxAmount(BigDecimal taxamount) {
        this.taxamount = taxamount;
    }

    public String getTaxflag() {
        return taxflag;
    }

    public void setTaxflag(String taxflag) {
        this.taxflag = taxflag;
    }

    public String getZzstsgl() {
        return zzstsgl;
    }

    public void setZzstsgl(String zzstsgl) {
        this.zzstsgl = zzstsgl;
    }

    public String getVehplate() {
        return vehplate;
    }

    public void setVehplate(String vehplate) {
        this.vehplate = vehplate;
    }

    public Date getStartdate() {
        return startdate;
    }

    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }
}
