/*
 * Holds one line of a fully digital e-invoice. Each field is annotated with the property of the
 * invoice's items entry it maps to, and FullDigitalEInvoice.itemList holds a list of these lines.
 */
package kd.imc.bdm.file.fpy.model.pdf.fedi;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 版式文件：发票明细（发票分录 items）
 */
public class FullDigitalEInvoiceItem {

    /**
     * A string code kept as stored; it is not interpreted here.
     */
    @BeanFieldAnnotation(dynamicFiled = "rowtype")
    private String rowType;
    @BeanFieldAnnotation(dynamicFiled = "goodsname")
    private String goodsName;
    /**
     * The field is specModel but maps to the specification property, so renaming either side
     * breaks the link.
     */
    @BeanFieldAnnotation(dynamicFiled = "specification")
    private String specModel;
    @BeanFieldAnnotation(dynamicFiled = "unit")
    private String unit;
    /**
     * num, unitPrice, amount, taxRate and tax are independent BigDecimals; nothing here checks
     * that num times unitPrice equals amount, or that amount times taxRate equals tax.
     */
    @BeanFieldAnnotation(dynamicFiled = "num")
    private BigDecimal num;
    @BeanFieldAnnotation(dynamicFiled = "unitprice")
    private BigDecimal unitPrice;
    @BeanFieldAnnotation(dynamicFiled = "amount")
    private BigDecimal amount;
    /**
     * A BigDecimal, unlike the string that TaxRateUtil.okTaxRate returns, so a converted rate
     * needs new BigDecimal(...) before it is set here.
     */
    @BeanFieldAnnotation(dynamicFiled = "taxrate")
    private BigDecimal taxRate;
    @BeanFieldAnnotation(dynamicFiled = "tax")
    private BigDecimal tax;

    public String getRowType() {
        return rowType;
    }

    public void setRowType(String rowType) {
        this.rowType = rowType;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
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

    public BigDecimal getNum() {
        return num;
    }

    public void setNum(BigDecimal num) {
        this.num = num;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }
}
