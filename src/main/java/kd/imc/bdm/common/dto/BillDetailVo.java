/*
 * Plain bean for one detail line of a pushed bill. Quantities, prices and rates are strings, while
 * amounts are BigDecimal. No field has an initializer, so unset strings and amounts read null and
 * the two int fields read 0.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;

/**
 * 开票申请单推送明细
 */
public class BillDetailVo {

    private String goodsId;
    private String goodsCode;
    private String goodsName;
    private String revenueCode; // 税收分类编码
    private String revenueName;
    private String taxCodeId;
    private String coalTypeCode; // 煤炭类型
    private String specification;
    private String units;
    /**
     * Quantity and price values are kept as text, so they hold exactly the digits given but must
     * be parsed before arithmetic. An empty or malformed value only fails at that point.
     */
    private String quantity;
    private String oriNum;
    private String price;
    private String oriUnitPrice;
    private String includeTaxPrice;
    /**
     * No format is enforced on the tax rate; any string is stored.
     */
    private String taxRate;
    /**
     * The amounts start null rather than zero, so code summing several lines must handle null.
     */
    private BigDecimal amount;
    private BigDecimal taxAmount;
    private BigDecimal includeTaxAmount;
    private BigDecimal deduction;
    private BigDecimal discountAmount;
    private BigDecimal discountTaxAmount;
    /**
     * The discount rate is text, while the discount amounts just above are BigDecimal.
     */
    private String discountRate;
    /**
     * With no value set, lineProperty is 0, which the inline comment gives as a normal line.
     */
    private int lineProperty; // 行性质：0 正常行，1 折扣行，2 被折扣行
    /**
     * privilegeFlag is an int and reads 0 when never set.
     */
    private int privilegeFlag; // 是否享受优惠政策
    private String privilegeContent; // 优惠政策内容
    /**
     * The remain fields split the same way: quantity as text and amounts as BigDecimal, all null
     * until set.
     */
    private String remainQuantity;
    private BigDecimal remainAmount;
    private BigDecimal remainTaxAmount;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getRevenueCode() {
        return revenueCode;
    }

    public void setRevenueCode(String revenueCode) {
        this.revenueCode = revenueCode;
    }

    public String getRevenueName() {
        return revenueName;
    }

    public void setRevenueName(String revenueName) {
        this.revenueName = revenueName;
    }

    public String getTaxCodeId() {
        return taxCodeId;
    }

    public void setTaxCodeId(String taxCodeId) {
        this.taxCodeId = taxCodeId;
    }

    public String getCoalTypeCode() {
        return coalTypeCode;
    }

    public void setCoalTypeCode(String coalTypeCode) {
        this.coalTypeCode = coalTypeCode;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getQuantity() {
        return quantity;
    }

    /**
     * The string is stored as given, with no parsing or trimming.
     */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getOriNum() {
        return oriNum;
    }

    public void setOriNum(String oriNum) {
        this.oriNum = oriNum;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriUnitPrice() {
        return oriUnitPrice;
    }

    public void setOriUnitPrice(String oriUnitPrice) {
        this.oriUnitPrice = oriUnitPrice;
    }

    public String getIncludeTaxPrice() {
        return includeTaxPrice;
    }

    public void setIncludeTaxPrice(String includeTaxPrice) {
        this.includeTaxPrice = includeTaxPrice;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Null is accepted here, and no scale or rounding is applied.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public BigDecimal getIncludeTaxAmount() {
        return includeTaxAmount;
    }

    public void setIncludeTaxAmount(BigDecimal includeTaxAmount) {
        this.includeTaxAmount = includeTaxAmount;
    }

    public BigDecimal getDeduction() {
        return deduction;
    }

    public void setDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public BigDecimal getDiscountTaxAmount() {
        return discountTaxAmount;
    }

    public void setDiscountTaxAmount(BigDecimal discountTaxAmount) {
        this.discountTaxAmount = discountTaxAmount;
    }

    public String getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(String discountRate) {
        this.discountRate = discountRate;
    }

    public int getLineProperty() {
        return lineProperty;
    }

    /**
     * No range check is made, so any int is stored, including values other than 0, 1 and 2.
     */
    public void setLineProperty(int lineProperty) {
        this.lineProperty = lineProperty;
    }

    public int getPrivilegeFlag() {
        return privilegeFlag;
    }

    public void setPrivilegeFlag(int privilegeFlag) {
        this.privilegeFlag = privilegeFlag;
    }

    public String getPrivilegeContent() {
        return privilegeContent;
    }

    public void setPrivilegeContent(String privilegeContent) {
        this.privilegeContent = privilegeContent;
    }

    public String getRemainQuantity() {
        return remainQuantity;
    }

    public void setRemainQuantity(String remainQuantity) {
        this.remainQuantity = remainQuantity;
    }

    public BigDecimal getRemainAmount() {
        return remainAmount;
    }

    public void setRemainAmount(BigDecimal remainAmount) {
        this.remainAmount = remainAmount;
    }

    public BigDecimal getRemainTaxAmount() {
        return remainTaxAmount;
    }

    public void setRemainTaxAmount(BigDecimal remainTaxAmount) {
        this.remainTaxAmount = remainTaxAmount;
    }
}
