/*
 * Holds one line item of a red-letter confirmation bill produced by matching red-letter
 * information forms against input invoices, together with the running values a batch match needs.
 * Most fields carry a BeanFieldAnnotation whose dynamicFiled names the property they pair with.
 * matchResult nests MatchRedConfirmResultDTO rows under "confirmsubentryentity", so each item owns
 * its list of match relations. The remain* fields, dtoItemOnlyKey and itemExtJson have no such
 * annotation. getOriginalSeq is the only accessor that does more than return its field.
 */
package kd.imc.sim.common.dto.matchconfirm;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * @description 红字发票信息表と进项发票进行匹配生成的红字确认单对象
 */
public class MatchRedConfirmBillItemDTO {// NOSONAR

    @BeanFieldAnnotation(dynamicFiled = "specification")
    private String specification; // 规格型号
    @BeanFieldAnnotation(dynamicFiled = "unit")
    private String unit; // 单位
    @BeanFieldAnnotation(dynamicFiled = "tax")
    private BigDecimal tax; // 税额
    @BeanFieldAnnotation(dynamicFiled = "taxunitprice")
    private BigDecimal taxUnitPrice; // 含税单价
    /**
     * fastjson reads this field from either its own name or the alternate key "detailId", while
     * the annotation pairs it with the "id" property, so the same value can arrive under two JSON
     * keys.
     */
    @JSONField(alternateNames = "detailId")
    @BeanFieldAnnotation(dynamicFiled = "id")
    private Long matchOrMergeItemId;//匹配/合并单中明细的ID

    @BeanFieldAnnotation(dynamicFiled = "rowtype")
    private String rowtype; // 行类型

    @BeanFieldAnnotation(dynamicFiled = "goodscode")
    private String goodscode; // 自行编码

    @BeanFieldAnnotation(dynamicFiled = "taxrate")
    private String taxRate; // 税率
    @BeanFieldAnnotation(dynamicFiled = "goodsname")
    private String goodsname; // 项目名称
    @BeanFieldAnnotation(dynamicFiled = "spbm")
    private String spbm; // 商品编码
    /**
     * Only num, unitprice and amount declare scale = 13 on their annotation, while tax and
     * taxUnitPrice declare none, so a change of precision has to be made on each field's
     * annotation separately.
     */
    @BeanFieldAnnotation(dynamicFiled = "num", scale = 13)
    private BigDecimal num; // 数量
    @BeanFieldAnnotation(dynamicFiled = "unitprice", scale = 13)
    private BigDecimal unitprice; // 单价
    @BeanFieldAnnotation(dynamicFiled = "amount", scale = 13)
    private BigDecimal amount; // 金额
    /**
     * Kept as a boxed Long so it can hold null; see getOriginalSeq for how null is read back.
     */
    @BeanFieldAnnotation(dynamicFiled = "originalseq")
    private Long originalSeq;
    @BeanFieldAnnotation(dynamicFiled = "itemmatchstatus")
    private String itemMatchStatus;
    @BeanFieldAnnotation(dynamicFiled = "policycontants")
    private String policyContants ;
    /**
     * The three remain* fields are not paired with any property by the annotation, start as null,
     * and hold nothing until a caller sets them.
     */
    private BigDecimal remainAmount ; //剩余未匹配的金额
    private BigDecimal remainTax ; //剩余未匹配的税额
    private BigDecimal remainNum ; //剩余匹配的数量
    private String dtoItemOnlyKey ; //临时key，做批处理匹配时项目的唯一性key
    //根据子票项目匹配上的明细项目数据
    private JSONObject itemExtJson ;
    /**
     * classType names MatchRedConfirmResultDTO as the element type of this list, and that class's
     * fields carry their own confirm-prefixed property names.
     */
    @BeanFieldAnnotation(dynamicFiled = "confirmsubentryentity",classType = MatchRedConfirmResultDTO.class)
    private List<MatchRedConfirmResultDTO> matchResult ;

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

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getTaxUnitPrice() {
        return taxUnitPrice;
    }

    public void setTaxUnitPrice(BigDecimal taxUnitPrice) {
        this.taxUnitPrice = taxUnitPrice;
    }

    public Long getMatchOrMergeItemId() {
        return matchOrMergeItemId;
    }

    public void setMatchOrMergeItemId(Long matchOrMergeItemId) {
        this.matchOrMergeItemId = matchOrMergeItemId;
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

    public String getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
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

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }


    public String getSpbm() {
        return spbm;
    }

    public void setSpbm(String spbm) {
        this.spbm = spbm;
    }

    public JSONObject getItemExtJson() {
        return itemExtJson;
    }

    public void setItemExtJson(JSONObject itemExtJson) {
        this.itemExtJson = itemExtJson;
    }

    /**
     * Returns a primitive long and maps a null originalSeq to 0. After setOriginalSeq(null) it
     * reads 0, and after setOriginalSeq(5L) it reads 5, so an unset sequence and a sequence of 0
     * look the same to callers, while the field itself still holds null.
     */
    public long getOriginalSeq() {
        return originalSeq == null ? 0 : originalSeq.longValue();
    }

    public void setOriginalSeq(Long originalSeq) {
        this.originalSeq = originalSeq;
    }

    /**
     * Returns the stored list itself, or null if it was never set; no empty list is created here.
     */
    public List<MatchRedConfirmResultDTO> getMatchResult() {
        return matchResult;
    }

    public void setMatchResult(List<MatchRedConfirmResultDTO> matchResult) {
        this.matchResult = matchResult;
    }

    public BigDecimal getRemainAmount() {
        return remainAmount;
    }

    public void setRemainAmount(BigDecimal remainAmount) {
        this.remainAmount = remainAmount;
    }

    public BigDecimal getRemainTax() {
        return remainTax;
    }

    public void setRemainTax(BigDecimal remainTax) {
        this.remainTax = remainTax;
    }

    public BigDecimal getRemainNum() {
        return remainNum;
    }

    public void setRemainNum(BigDecimal remainNum) {
        this.remainNum = remainNum;
    }

    public String getDtoItemOnlyKey() {
        return dtoItemOnlyKey;
    }

    public void setDtoItemOnlyKey(String dtoItemOnlyKey) {
        this.dtoItemOnlyKey = dtoItemOnlyKey;
    }

    public String getItemMatchStatus() {
        return itemMatchStatus;
    }

    public void setItemMatchStatus(String itemMatchStatus) {
        this.itemMatchStatus = itemMatchStatus;
    }

    public String getPolicyContants() {
        return policyContants;
    }

    public void setPolicyContants(String policyContants) {
        this.policyContants = policyContants;
    }
}
