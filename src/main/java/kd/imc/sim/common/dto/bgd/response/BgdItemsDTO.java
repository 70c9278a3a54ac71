/*
 * Holds one goods line as plain mutable fields, each with a getter and setter, and no logic. The
 * first eleven fields carry a BeanFieldAnnotation whose dynamicFiled key is the field name in
 * lower case, for example codeTs to codets and gQty to gqty. The remaining fields carry no
 * annotation, so a fill driven by that annotation leaves them null. Many coded values come in
 * pairs, a code field and a matching Name field, and nothing here keeps the two of a pair
 * consistent.
 */
package kd.imc.sim.common.dto.bgd.response;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * There is no constructor, validation or default value, so every field starts null and every
 * setter stores whatever it receives.
 */
public class BgdItemsDTO {

    @BeanFieldAnnotation(dynamicFiled = "codets")
    private String codeTs;

    /**
     * declPrice, declTotal, gQty, qty1 and qty2 are independent BigDecimals. declTotal is stored
     * as given and is not computed from declPrice and a quantity, so a mismatch between them
     * passes through unchanged.
     */
    @BeanFieldAnnotation(dynamicFiled = "declprice")
    private BigDecimal declPrice;

    @BeanFieldAnnotation(dynamicFiled = "decltotal")
    private BigDecimal declTotal;

    /**
     * unit2Name, unit1Name and gUnitName are annotated, but their code fields unit2, unit1 and
     * gUnit are not. A fill by key can therefore set a name while its code stays null, so a reader
     * should not assume both halves of a pair are present.
     */
    @BeanFieldAnnotation(dynamicFiled = "unit2name")
    private String unit2Name;

    @BeanFieldAnnotation(dynamicFiled = "gmodel")
    private String gModel;

    @BeanFieldAnnotation(dynamicFiled = "gname")
    private String gName;

    @BeanFieldAnnotation(dynamicFiled = "unit1name")
    private String unit1Name;

    @BeanFieldAnnotation(dynamicFiled = "gqty")
    private BigDecimal gQty;

    @BeanFieldAnnotation(dynamicFiled = "gunitname")
    private String gUnitName;

    @BeanFieldAnnotation(dynamicFiled = "qty1")
    private BigDecimal qty1;

    @BeanFieldAnnotation(dynamicFiled = "qty2")
    private BigDecimal qty2;
    /**
     * No field from here down has a BeanFieldAnnotation. Adding one would bring that field into
     * key-based mapping, and its dynamicFiled value would set the key it answers to.
     */
    private String tradeCurr;
    private String tradeCurrName;

    private String unit1;
    private String destinationCountry;
    private String destinationCountryName;
    private String districtCode;
    private String districtCodeName;
    private String dutyMode;
    private String dutyModeName;

    private String unit2;
    private String gUnit;
    private String cusOriginCountry;
    private String cusOriginCountryName;

    /**
     * contrItem, exgVersion, exgNo and gNo are plain strings with no Name companion. Any numeric
     * look in them is not parsed or checked.
     */
    private String contrItem;
    private String ciqCode;
    private String ciqName;
    private String exgVersion;
    private String exgNo;
    private String ciqDestCode;
    private String gNo;
    private String ciqDestCodeName;
    private String goodsSpec;

    private String goodsAttr;
    private String goodsAttrName;
    private String purpose;

    private String purposeName;

    public String getCodeTs() {
        return codeTs;
    }

    public void setCodeTs(String codeTs) {
        this.codeTs = codeTs;
    }

    public String getCusOriginCountry() {
        return cusOriginCountry;
    }

    public void setCusOriginCountry(String cusOriginCountry) {
        this.cusOriginCountry = cusOriginCountry;
    }

    public String getCusOriginCountryName() {
        return cusOriginCountryName;
    }

    public void setCusOriginCountryName(String cusOriginCountryName) {
        this.cusOriginCountryName = cusOriginCountryName;
    }

    public BigDecimal getDeclPrice() {
        return declPrice;
    }

    public void setDeclPrice(BigDecimal declPrice) {
        this.declPrice = declPrice;
    }

    public BigDecimal getDeclTotal() {
        return declTotal;
    }

    public void setDeclTotal(BigDecimal declTotal) {
        this.declTotal = declTotal;
    }

    public String getDestinationCountry() {
        return destinationCountry;
    }

    public void setDestinationCountry(String destinationCountry) {
        this.destinationCountry = destinationCountry;
    }

    public String getDestinationCountryName() {
        return destinationCountryName;
    }

    public void setDestinationCountryName(String destinationCountryName) {
        this.destinationCountryName = destinationCountryName;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getDistrictCodeName() {
        return districtCodeName;
    }

    public void setDistrictCodeName(String districtCodeName) {
        this.districtCodeName = districtCodeName;
    }

    public String getDutyMode() {
        return dutyMode;
    }

    public void setDutyMode(String dutyMode) {
        this.dutyMode = dutyMode;
    }

    public String getDutyModeName() {
        return dutyModeName;
    }

    public void setDutyModeName(String dutyModeName) {
        this.dutyModeName = dutyModeName;
    }

    /**
     * Accessors for the g-prefixed fields keep the lowercase g right after get or set, as in
     * getgModel and setgQty. Each method name is therefore get or set followed by the unchanged
     * field name, and renaming such a field means renaming both of its accessors the same way.
     */
    public String getgModel() {
        return gModel;
    }

    public void setgModel(String gModel) {
        this.gModel = gModel;
    }

    public String getgName() {
        return gName;
    }

    public void setgName(String gName) {
        this.gName = gName;
    }

    public String getgNo() {
        return gNo;
    }

    public void setgNo(String gNo) {
        this.gNo = gNo;
    }

    public BigDecimal getgQty() {
        return gQty;
    }

    public void setgQty(BigDecimal gQty) {
        this.gQty = gQty;
    }

    public String getgUnit() {
        return gUnit;
    }

    public void setgUnit(String gUnit) {
        this.gUnit = gUnit;
    }

    public String getgUnitName() {
        return gUnitName;
    }

    public void setgUnitName(String gUnitName) {
        this.gUnitName = gUnitName;
    }

    public BigDecimal getQty1() {
        return qty1;
    }

    public void setQty1(BigDecimal qty1) {
        this.qty1 = qty1;
    }

    public BigDecimal getQty2() {
        return qty2;
    }

    public void setQty2(BigDecimal qty2) {
        this.qty2 = qty2;
    }

    public String getTradeCurr() {
        return tradeCurr;
    }

    public void setTradeCurr(String tradeCurr) {
        this.tradeCurr = tradeCurr;
    }

    public String getTradeCurrName() {
        return tradeCurrName;
    }

    public void setTradeCurrName(String tradeCurrName) {
        this.tradeCurrName = tradeCurrName;
    }

    public String getUnit1() {
        return unit1;
    }

    public void setUnit1(String unit1) {
        this.unit1 = unit1;
    }

    public String getUnit1Name() {
        return unit1Name;
    }

    public void setUnit1Name(String unit1Name) {
        this.unit1Name = unit1Name;
    }

    public String getUnit2() {
        return unit2;
    }

    public void setUnit2(String unit2) {
        this.unit2 = unit2;
    }

    public String getUnit2Name() {
        return unit2Name;
    }

    public void setUnit2Name(String unit2Name) {
        this.unit2Name = unit2Name;
    }

    public String getContrItem() {
        return contrItem;
    }

    public void setContrItem(String contrItem) {
        this.contrItem = contrItem;
    }

    public String getCiqCode() {
        return ciqCode;
    }

    public void setCiqCode(String ciqCode) {
        this.ciqCode = ciqCode;
    }

    public String getCiqName() {
        return ciqName;
    }

    public void setCiqName(String ciqName) {
        this.ciqName = ciqName;
    }

    public String getExgVersion() {
        return exgVersion;
    }

    public void setExgVersion(String exgVersion) {
        this.exgVersion = exgVersion;
    }

    public String getExgNo() {
        return exgNo;
    }

    public void setExgNo(String exgNo) {
        this.exgNo = exgNo;
    }

    public String getCiqDestCode() {
        return ciqDestCode;
    }

    public void setCiqDestCode(String ciqDestCode) {
        this.ciqDestCode = ciqDestCode;
    }

    public String getCiqDestCodeName() {
        return ciqDestCodeName;
    }

    public void setCiqDestCodeName(String ciqDestCodeName) {
        this.ciqDestCodeName = ciqDestCodeName;
    }

    public String getGoodsSpec() {
        return goodsSpec;
    }

    public void setGoodsSpec(String goodsSpec) {
        this.goodsSpec = goodsSpec;
    }

    public String getGoodsAttr() {
        return goodsAttr;
    }

    public void setGoodsAttr(String goodsAttr) {
        this.goodsAttr = goodsAttr;
    }

    public String getGoodsAttrName() {
        return goodsAttrName;
    }

    public void setGoodsAttrName(String goodsAttrName) {
        this.goodsAttrName = goodsAttrName;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getPurposeName() {
        return purposeName;
    }

    public void setPurposeName(String purposeName) {
        this.purposeName = purposeName;
    }
}
