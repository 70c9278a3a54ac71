/*
 * Describes one detail line of a downloaded red-letter form, with a name, code, specification,
 * unit, quantities, prices, amounts, tax rate, tax and policy flags. Every field except hsbz
 * carries a BeanFieldAnnotation naming a differently named field such as goodsname, num or
 * taxamount; the bean only stores values and does no conversion.
 */
package kd.imc.sim.common.model.redinfo;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 下载的红字信息表明细
 */
public class Resp93007Fyxm {

    /**
     * Each annotation names the target field, so spmc pairs with goodsname, spsl with num and jshj
     * with taxamount; renaming a Java field here leaves those pairings unchanged.
     */
    @BeanFieldAnnotation(dynamicFiled = "goodsname")
    private String spmc;
    @BeanFieldAnnotation(dynamicFiled = "goodscode")
    private String spbm;
    @BeanFieldAnnotation(dynamicFiled = "specification")
    private String ggxh;
    @BeanFieldAnnotation(dynamicFiled = "unit")
    private String dw;
    /**
     * Quantities, prices and amounts are BigDecimal while the rate is a String, so numeric fields
     * keep their scale as received and the rate keeps its text form.
     */
    @BeanFieldAnnotation(dynamicFiled = "num")
    private BigDecimal spsl;
    @BeanFieldAnnotation(dynamicFiled = "unitprice")
    private BigDecimal spdj;
    @BeanFieldAnnotation(dynamicFiled = "taxunitprice")
    private BigDecimal sphsdj;
    @BeanFieldAnnotation(dynamicFiled = "amount")
    private BigDecimal je;
    @BeanFieldAnnotation(dynamicFiled = "taxrate")
    private String sl;
    @BeanFieldAnnotation(dynamicFiled = "tax")
    private BigDecimal se;
    @BeanFieldAnnotation(dynamicFiled = "taxamount")
    private BigDecimal jshj;
    @BeanFieldAnnotation(dynamicFiled = "rowtype")
    private String rowtype;
    @BeanFieldAnnotation(dynamicFiled = "taxpremark")
    private String yhzcbs; // 优惠政策标识
    /**
     * The only annotated field whose target name equals its own name.
     */
    @BeanFieldAnnotation(dynamicFiled = "zzstsgl")
    private String zzstsgl;
    @BeanFieldAnnotation(dynamicFiled = "zerotaxmark")
    private String lslbs; // 零税率标识
    /**
     * The single field without an annotation, holding its value as a String.
     */
    private String hsbz;

    public String getSpmc() {
        return spmc;
    }

    public void setSpmc(String spmc) {
        this.spmc = spmc;
    }

    public String getSpbm() {
        return spbm;
    }

    public void setSpbm(String spbm) {
        this.spbm = spbm;
    }

    public String getGgxh() {
        return ggxh;
    }

    public void setGgxh(String ggxh) {
        this.ggxh = ggxh;
    }

    public String getDw() {
        return dw;
    }

    public void setDw(String dw) {
        this.dw = dw;
    }

    public BigDecimal getSpsl() {
        return spsl;
    }

    public void setSpsl(BigDecimal spsl) {
        this.spsl = spsl;
    }

    public BigDecimal getSpdj() {
        return spdj;
    }

    public void setSpdj(BigDecimal spdj) {
        this.spdj = spdj;
    }

    public BigDecimal getSphsdj() {
        return sphsdj;
    }

    public void setSphsdj(BigDecimal sphsdj) {
        this.sphsdj = sphsdj;
    }

    public BigDecimal getJe() {
        return je;
    }

    public void setJe(BigDecimal je) {
        this.je = je;
    }

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public BigDecimal getSe() {
        return se;
    }

    public void setSe(BigDecimal se) {
        this.se = se;
    }

    public BigDecimal getJshj() {
        return jshj;
    }

    public void setJshj(BigDecimal jshj) {
        this.jshj = jshj;
    }

    public String getRowtype() {
        return rowtype;
    }

    public void setRowtype(String rowtype) {
        this.rowtype = rowtype;
    }

    public String getYhzcbs() {
        return yhzcbs;
    }

    public void setYhzcbs(String yhzcbs) {
        this.yhzcbs = yhzcbs;
    }

    public String getZzstsgl() {
        return zzstsgl;
    }

    public void setZzstsgl(String zzstsgl) {
        this.zzstsgl = zzstsgl;
    }

    public String getLslbs() {
        return lslbs;
    }

    public void setLslbs(String lslbs) {
        this.lslbs = lslbs;
    }

    public String getHsbz() {
        return hsbz;
    }

    public void setHsbz(String hsbz) {
        this.hsbz = hsbz;
    }
}
