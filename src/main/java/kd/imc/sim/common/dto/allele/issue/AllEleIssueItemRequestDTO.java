/*
 * Describes one line of a fully digital invoice to be issued. Annotated fields pair with
 * lower-case property names, some of them different from the field name: detailAmount pairs with
 * amount, taxAmount with tax and discountType with rowtype. num, unitPrice, discountAmount and
 * deduction carry no annotation. Money and rate fields are BigDecimal, while quantity and unit
 * price stay text. The class derives nothing: the tax is not computed from amount and rate.
 */
package kd.imc.sim.common.dto.allele.issue;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 数电开票明细
 */
public class AllEleIssueItemRequestDTO {

    /**
     * The name pairs with goodsname, the same property name ComponentRedInfoItemDTO uses for xmmc.
     */
    @BeanFieldAnnotation(dynamicFiled = "goodsname")
    private String goodsName;
    @BeanFieldAnnotation(dynamicFiled = "goodscode")
    private String goodsCode; // 税收分类编码
    @BeanFieldAnnotation(dynamicFiled = "specification")
    private String specModel; // 规格型号
    @BeanFieldAnnotation(dynamicFiled = "unit")
    private String unit;
    /**
     * Quantity and unit price are text, unlike the BigDecimal amounts, and are not paired with any
     * property name.
     */
    private String num;
    private String unitPrice;
    @BeanFieldAnnotation(dynamicFiled = "amount")
    private BigDecimal detailAmount; // 不含税金额
    @BeanFieldAnnotation(dynamicFiled = "taxrate")
    private BigDecimal taxRate;
    /**
     * Nothing here multiplies detailAmount by taxRate, so the caller supplies the tax value
     * directly.
     */
    @BeanFieldAnnotation(dynamicFiled = "tax")
    private BigDecimal taxAmount; // 税额
    /**
     * Stored as the text "0", "1" or "2" for normal, discount and discounted lines; the setter
     * accepts any string.
     */
    @BeanFieldAnnotation(dynamicFiled = "rowtype")
    private String discountType; // 0 正常行 1 折扣行 2 被折扣行
    /**
     * Neither the discount amount nor the deduction is annotated, so neither pairs with a property
     * name.
     */
    private BigDecimal discountAmount; // 折扣金额
    private BigDecimal deduction; // 扣除额
    /**
     * The preference flag and the preference content travel as two separate strings, paired with
     * taxpremark and zzstsgl.
     */
    @BeanFieldAnnotation(dynamicFiled = "taxpremark")
    private String preferentialPolicy; // 是否享受优惠政策
    @BeanFieldAnnotation(dynamicFiled = "zzstsgl")
    private String vatException; // 优惠政策内容

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getSpecModel() {
        return specModel;
    }

    public void setSpecModel(String specModel) {
        this.specModel = specModel;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public BigDecimal getDetailAmount() {
        return detailAmount;
    }

    public void setDetailAmount(BigDecimal detailAmount) {
        this.detailAmount = detailAmount;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public BigDecimal getDeduction() {
        return deduction;
    }

    public void setDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }

    public String getPreferentialPolicy() {
        return preferentialPolicy;
    }

    public void setPreferentialPolicy(String preferentialPolicy) {
        this.preferentialPolicy = preferentialPolicy;
    }

    public String getVatException() {
        return vatException;
    }

    public void setVatException(String vatException) {
        this.vatException = vatException;
    }
}
