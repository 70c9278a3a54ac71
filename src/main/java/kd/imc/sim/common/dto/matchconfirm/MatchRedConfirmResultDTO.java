/*
 * Describes one match relation between a red-letter information form item and an item of the
 * original invoice it refers to. Most fields carry a BeanFieldAnnotation whose dynamicFiled names
 * the paired property, and changing one of those strings changes which property the field pairs
 * with. billNo and isNewMatchInfo have no annotation. The ori* fields copy the original item's
 * name, specification, unit, amount, tax, tax rate, quantity and prices. The fields after them
 * hold the information-form code, sequence and status used when writing match results back.
 */
package kd.imc.sim.common.dto.matchconfirm;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * @description 保存红字信息表进项发票明细匹配关系 的实体
 */
public class MatchRedConfirmResultDTO {// NOSONAR

    /**
     * redConfirmPk and redConfirmItemPk are boxed Longs, so an unset id stays null rather than
     * becoming 0.
     */
    @BeanFieldAnnotation(dynamicFiled = "redconfirmpk")
    private Long redConfirmPk;//红冲关联的主票ID
    @BeanFieldAnnotation(dynamicFiled = "confirmoriinvoicecode")
    private String blueInvoiceCode;//对应查验接口中的：oriinvoicecode
    @BeanFieldAnnotation(dynamicFiled = "confirmoriinvoiceno")
    private String blueInvoiceNo;//对应查验接口中的：oriinvoiceno
    @BeanFieldAnnotation(dynamicFiled = "redconfirmitempk")
    private Long redConfirmItemPk; //红字数据来源的红字信息表明细项目数据ID，目前无法作为关系实体的查重条件
    @BeanFieldAnnotation(dynamicFiled = "confirmoriitemgoodsname")
    private String oriitemGoodsName; //goodsndame
    @BeanFieldAnnotation(dynamicFiled = "conforiitemspecification")
    private String oriItemSpecification; //specification
    @BeanFieldAnnotation(dynamicFiled = "confirmoriitemunit")
    private String oriItemUnit; //unit
    /**
     * The amount, tax, quantity and price fields are BigDecimal with no scale on the annotation,
     * unlike num, unitprice and amount in MatchRedConfirmBillItemDTO, which declare scale = 13.
     */
    @BeanFieldAnnotation(dynamicFiled = "confirmoriitemamount")
    private BigDecimal oriItemAmount; //amount
    @BeanFieldAnnotation(dynamicFiled = "confirmoriitemtax")
    private BigDecimal oriItemTax; //tax
    /**
     * The tax rate is a String, as taxRate is in MatchRedConfirmBillItemDTO, so comparing the two
     * rates is a string comparison unless a caller converts them first.
     */
    @BeanFieldAnnotation(dynamicFiled = "confirmoritaxrate")
    private String oriTaxRate; //taxrate
    @BeanFieldAnnotation(dynamicFiled = "confirmoriitemnum")
    private BigDecimal oriItemNum; //num
    @BeanFieldAnnotation(dynamicFiled = "confirmoriitemunitprice")
    private BigDecimal oriItemUnitprice; //unitprice
    @BeanFieldAnnotation(dynamicFiled = "confiroriitemtaxunitprice")
    private BigDecimal oriItemTaxUnitprice; // taxunitprice



    //---------------------以下属性非红冲信息接口主要字段--------------------------- （主要是用于匹配返填信息)
    private String billNo; //单据号
    @BeanFieldAnnotation(dynamicFiled = "confirminfocode")
    private String infocode; //信息表编码
    /**
     * This is a boxed Long that may be null, whereas the item DTO's originalSeq is read through a
     * getter that turns null into 0, so comparing the two has to account for that difference.
     */
    @BeanFieldAnnotation(dynamicFiled = "confirmoriitemseq")
    private Long confirmOriItemSeq ; //红字信息表原始序号(红字信息表中的ID或者序号)
    /**
     * A primitive boolean that defaults to false and has no annotation. With the isNewMatchInfo
     * and setNewMatchInfo accessors, its bean property name is newMatchInfo.
     */
    private boolean isNewMatchInfo ; //新增的匹配关系key
    /**
     * Paired with the confirmissuestatus property; the setter stores any string without checking
     * it.
     */
    @BeanFieldAnnotation(dynamicFiled = "confirmissuestatus")
    private String confirmIssueStatus;//红字信息回退状态

    public Long getRedConfirmPk() {
        return redConfirmPk;
    }

    public void setRedConfirmPk(Long redConfirmPk) {
        this.redConfirmPk = redConfirmPk;
    }

    public String getBlueInvoiceCode() {
        return blueInvoiceCode;
    }

    public void setBlueInvoiceCode(String blueInvoiceCode) {
        this.blueInvoiceCode = blueInvoiceCode;
    }

    public String getBlueInvoiceNo() {
        return blueInvoiceNo;
    }

    public void setBlueInvoiceNo(String blueInvoiceNo) {
        this.blueInvoiceNo = blueInvoiceNo;
    }

    public Long getRedConfirmItemPk() {
        return redConfirmItemPk;
    }

    public void setRedConfirmItemPk(Long redConfirmItemPk) {
        this.redConfirmItemPk = redConfirmItemPk;
    }

    public String getOriitemGoodsName() {
        return oriitemGoodsName;
    }

    public void setOriitemGoodsName(String oriitemGoodsName) {
        this.oriitemGoodsName = oriitemGoodsName;
    }

    public String getOriItemSpecification() {
        return oriItemSpecification;
    }

    public void setOriItemSpecification(String oriItemSpecification) {
        this.oriItemSpecification = oriItemSpecification;
    }

    public String getOriItemUnit() {
        return oriItemUnit;
    }

    public void setOriItemUnit(String oriItemUnit) {
        this.oriItemUnit = oriItemUnit;
    }

    public BigDecimal getOriItemAmount() {
        return oriItemAmount;
    }

    public void setOriItemAmount(BigDecimal oriItemAmount) {
        this.oriItemAmount = oriItemAmount;
    }

    public BigDecimal getOriItemTax() {
        return oriItemTax;
    }

    public void setOriItemTax(BigDecimal oriItemTax) {
        this.oriItemTax = oriItemTax;
    }

    public String getOriTaxRate() {
        return oriTaxRate;
    }

    public void setOriTaxRate(String oriTaxRate) {
        this.oriTaxRate = oriTaxRate;
    }

    public BigDecimal getOriItemNum() {
        return oriItemNum;
    }

    public void setOriItemNum(BigDecimal oriItemNum) {
        this.oriItemNum = oriItemNum;
    }

    public BigDecimal getOriItemUnitprice() {
        return oriItemUnitprice;
    }

    public void setOriItemUnitprice(BigDecimal oriItemUnitprice) {
        this.oriItemUnitprice = oriItemUnitprice;
    }

    public BigDecimal getOriItemTaxUnitprice() {
        return oriItemTaxUnitprice;
    }

    public void setOriItemTaxUnitprice(BigDecimal oriItemTaxUnitprice) {
        this.oriItemTaxUnitprice = oriItemTaxUnitprice;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getInfocode() {
        return infocode;
    }

    public void setInfocode(String infocode) {
        this.infocode = infocode;
    }

    public Long getConfirmOriItemSeq() {
        return confirmOriItemSeq;
    }

    public void setConfirmOriItemSeq(Long confirmOriItemSeq) {
        this.confirmOriItemSeq = confirmOriItemSeq;
    }

    public boolean isNewMatchInfo() {
        return isNewMatchInfo;
    }

    public void setNewMatchInfo(boolean newMatchInfo) {
        isNewMatchInfo = newMatchInfo;
    }

    public String getConfirmIssueStatus() {
        return confirmIssueStatus;
    }

    public void setConfirmIssueStatus(String confirmIssueStatus) {
        this.confirmIssueStatus = confirmIssueStatus;
    }
}
