/*
 * Holds one line of a red information form for the tax-control component. Eight fields pair
 * through BeanFieldAnnotation with the same lower-case names AllEleIssueItemRequestDTO uses, such
 * as goodsname, amount, taxrate and tax. The nested taxcode carries none. Quantity, price, amount,
 * rate and tax are all text.
 */
package kd.imc.sim.common.dto.redinfo;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;
import kd.imc.sim.common.dto.ComponentTaxCodeDTO;

/**
 * 税控组件红字信息表明细
 */
public class ComponentRedInfoItemDTO {

    @BeanFieldAnnotation(dynamicFiled = "goodsname")
    private String xmmc;
    @BeanFieldAnnotation(dynamicFiled = "specification")
    private String ggxh;
    @BeanFieldAnnotation(dynamicFiled = "unit")
    private String xmdw;
    /**
     * Quantity and unit price pair with num and unitprice here, whereas the fully digital issue
     * line leaves its num and unitPrice unannotated.
     */
    @BeanFieldAnnotation(dynamicFiled = "num")
    private String xmsl;
    @BeanFieldAnnotation(dynamicFiled = "unitprice")
    private String xmdj;
    @BeanFieldAnnotation(dynamicFiled = "amount")
    private String xmje;
    @BeanFieldAnnotation(dynamicFiled = "taxrate")
    private String sl;
    @BeanFieldAnnotation(dynamicFiled = "tax")
    private String se;
    /**
     * The tax classification block is a ComponentTaxCodeDTO; it stays null until set and takes no
     * part in the pairing.
     */
    private ComponentTaxCodeDTO taxcode;

    public String getXmmc() {
        return xmmc;
    }

    public void setXmmc(String xmmc) {
        this.xmmc = xmmc;
    }

    public String getGgxh() {
        return ggxh;
    }

    public void setGgxh(String ggxh) {
        this.ggxh = ggxh;
    }

    public String getXmdw() {
        return xmdw;
    }

    public void setXmdw(String xmdw) {
        this.xmdw = xmdw;
    }

    public String getXmsl() {
        return xmsl;
    }

    public void setXmsl(String xmsl) {
        this.xmsl = xmsl;
    }

    public String getXmdj() {
        return xmdj;
    }

    public void setXmdj(String xmdj) {
        this.xmdj = xmdj;
    }

    public String getXmje() {
        return xmje;
    }

    public void setXmje(String xmje) {
        this.xmje = xmje;
    }

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getSe() {
        return se;
    }

    public void setSe(String se) {
        this.se = se;
    }

    public ComponentTaxCodeDTO getTaxcode() {
        return taxcode;
    }

    public void setTaxcode(ComponentTaxCodeDTO taxcode) {
        this.taxcode = taxcode;
    }
}
