/*
 * Data holder for one detail line of the invoice upload request, read and written through plain
 * getters and setters. Most fields carry BeanFieldAnnotation with a dynamicFiled key naming the
 * entry field they correspond to; mxxh, spfwjc, kce, jzfwfsd and jzxmmc have none. Quantity and
 * unit price are kept as text, while amount, rate and tax are BigDecimal.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 乐企发票上传明细（发票分录 items）
 */
public class ElectInvoiceUploadItem {

    /**
     * Primitive int, so an unset line number reads as 0, unlike dylzfpmxxh below.
     */
    private int mxxh; // 明细序号
    @BeanFieldAnnotation(dynamicFiled = "originseq")
    private Integer dylzfpmxxh; // 对应蓝字发票明细序号
    @BeanFieldAnnotation(dynamicFiled = "rowtype")
    private String fphxz; // 发票行性质
    /**
     * xmmc and hwhyslwfwmc both name the goodsname key, so one source value maps to both fields.
     */
    @BeanFieldAnnotation(dynamicFiled = "goodsname")
    private String xmmc; // 项目名称
    @BeanFieldAnnotation(dynamicFiled = "goodsname")
    private String hwhyslwfwmc; // 货物或应税劳务、服务名称
    /**
     * spfwjc has no dynamicFiled key and holds only what its setter is given.
     */
    private String spfwjc; // 商品服务简称
    @BeanFieldAnnotation(dynamicFiled = "goodscode")
    private String sphfwssflhbbm; // 商品和服务税收分类合并编码
    @BeanFieldAnnotation(dynamicFiled = "specification")
    private String ggxh; // 规格型号
    @BeanFieldAnnotation(dynamicFiled = "unit")
    private String dw; // 单位
    /**
     * sl and dj are Strings although the amounts below are BigDecimal, so no numeric scale or
     * parsing applies to them here.
     */
    @BeanFieldAnnotation(dynamicFiled = "num")
    private String sl; // 数量
    @BeanFieldAnnotation(dynamicFiled = "unitprice")
    private String dj; // 单价
    /**
     * je, slv and se are BigDecimal and keep exact decimal values as set, tied to the amount,
     * taxrate and tax keys.
     */
    @BeanFieldAnnotation(dynamicFiled = "amount")
    private BigDecimal je; // 金额
    @BeanFieldAnnotation(dynamicFiled = "taxrate")
    private BigDecimal slv; // 税率
    @BeanFieldAnnotation(dynamicFiled = "tax")
    private BigDecimal se; // 税额
    /**
     * kce has no dynamicFiled key, unlike the amount, rate and tax fields above it.
     */
    private BigDecimal kce; // 扣除额
    /**
     * yhzcbs is tied to the zzstsgl key, whose name differs from the field name.
     */
    @BeanFieldAnnotation(dynamicFiled = "zzstsgl")
    private String yhzcbs; // 优惠政策标识
    /**
     * jzfwfsd and jzxmmc carry no annotation either, so they hold only what their setters are
     * given.
     */
    private String jzfwfsd; // 建筑服务发生地
    private String jzxmmc; // 建筑项目名称

    public int getMxxh() {
        return mxxh;
    }

    public void setMxxh(int mxxh) {
        this.mxxh = mxxh;
    }

    public Integer getDylzfpmxxh() {
        return dylzfpmxxh;
    }

    public void setDylzfpmxxh(Integer dylzfpmxxh) {
        this.dylzfpmxxh = dylzfpmxxh;
    }

    public String getFphxz() {
        return fphxz;
    }

    public void setFphxz(String fphxz) {
        this.fphxz = fphxz;
    }

    public String getXmmc() {
        return xmmc;
    }

    public void setXmmc(String xmmc) {
        this.xmmc = xmmc;
    }

    public String getHwhyslwfwmc() {
        return hwhyslwfwmc;
    }

    public void setHwhyslwfwmc(String hwhyslwfwmc) {
        this.hwhyslwfwmc = hwhyslwfwmc;
    }

    public String getSpfwjc() {
        return spfwjc;
    }

    public void setSpfwjc(String spfwjc) {
        this.spfwjc = spfwjc;
    }

    public String getSphfwssflhbbm() {
        return sphfwssflhbbm;
    }

    public void setSphfwssflhbbm(String sphfwssflhbbm) {
        this.sphfwssflhbbm = sphfwssflhbbm;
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

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getDj() {
        return dj;
    }

    public void setDj(String dj) {
        this.dj = dj;
    }

    public BigDecimal getJe() {
        return je;
    }

    public void setJe(BigDecimal je) {
        this.je = je;
    }

    public BigDecimal getSlv() {
        return slv;
    }

    public void setSlv(BigDecimal slv) {
        this.slv = slv;
    }

    public BigDecimal getSe() {
        return se;
    }

    public void setSe(BigDecimal se) {
        this.se = se;
    }

    public BigDecimal getKce() {
        return kce;
    }

    public void setKce(BigDecimal kce) {
        this.kce = kce;
    }

    public String getYhzcbs() {
        return yhzcbs;
    }

    public void setYhzcbs(String yhzcbs) {
        this.yhzcbs = yhzcbs;
    }

    public String getJzfwfsd() {
        return jzfwfsd;
    }

    public void setJzfwfsd(String jzfwfsd) {
        this.jzfwfsd = jzfwfsd;
    }

    public String getJzxmmc() {
        return jzxmmc;
    }

    public void setJzxmmc(String jzxmmc) {
        this.jzxmmc = jzxmmc;
    }
}
