/*
 * Holds one declaration record's header values and its list of BgdItemsDTO line items as a plain
 * mutable bean with a getter and a setter for each field. Most values are Strings, often in pairs
 * of a code and a matching Name field. Weights, rates and the pack count are BigDecimal, and dates
 * are java.util.Date. Many fields carry a BeanFieldAnnotation whose dynamicFiled value attaches a
 * separate key string to that field. The outcome travels inside the bean itself through errorCode
 * and errorMsg, and errorCode starts out as the success code.
 */
package kd.imc.sim.common.dto.bgd.response;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;
import kd.imc.bdm.common.message.constant.ErrorType;

/**
 * No constructor is declared, so the implicit no-argument one builds an instance in which every
 * field is null except errorCode. All other state arrives through the setters. None of them
 * validates anything, so null, empty or malformed values are stored exactly as given.
 */
public class BgdDetailResponseDTO {
    /**
     * Set to ErrorType.SUCCESS's code when the object is built, so a response that nobody marks as
     * failed reads as a success. Only setErrorCode changes it. errorMsg, just below, has no
     * default and stays null unless it is set.
     */
    private String errorCode = ErrorType.SUCCESS.getCode();
    private String errorMsg;
    /**
     * A mutable Date held by reference. The setter stores the caller's object and the getter hands
     * back that same object. A caller who changes the Date after setting it therefore changes this
     * bean's value too. The same holds for ddate and iedate.
     */
    private Date updateTime;
    private String despPortCode;
    private String curTradeNationCode;
    private String distinatePort;
    private String copCode;
    private String id;
    private String copName;
    private String consignorCode;
    private String ownerCiqCode;
    private String declRegNo;
    private String apprNo;
    private String licenseNo;
    /**
     * Held as a String, unlike packNo, which is a BigDecimal. No numeric parsing or range check
     * happens here, so any text, including an empty string or a non-digit value, is stored
     * unchanged.
     */
    private String contaCount;
    private String attaDocuCdstr;
    private String goodsPlace;
    /**
     * From entryType down to purpOrgCodeName, each code field is followed by its own Name field.
     * Both halves are plain Strings set through separate setters, so nothing here keeps a name in
     * step with its code. Changing one leaves the other as it was.
     */
    private String entryType;
    private String entryTypeName;
    private String orgCode;
    private String orgCodeName;
    private String entQualifTypeCodeS;
    private String entQualifTypeCodeSName;
    private String vsaOrgCode;
    private String vsaOrgCodeName;
    private String inspOrgCode;
    private String inspOrgCodeName;
    private String purpOrgCode;
    private String purpOrgCodeName;
    private String correlationDeclNo;
    private String correlationReasonFlag;
    private String correlationReasonFlagName;
    private String specDeclFlagInput;
    private String appCertName;
    private String dclTrnRelFlag;
    private String promiseItems;
    private String agentCode;
    private String agentName;
    private String agentScc;
    /**
     * Plain field with no annotation. The key string "billno" appears instead on the annotation of
     * cusCiqNo just below.
     */
    private String billno;
    /**
     * The dynamicFiled key here is "billno". That is not a form of this field's own name, and it
     * matches the name of the unannotated billno field above. Any lookup by that key reaches
     * cusCiqNo, while billno is read and written only through its own accessors.
     */
    @BeanFieldAnnotation(dynamicFiled = "billno")
    private String cusCiqNo;

    /**
     * 委托单位海关注册编码
     */
    private String consigneeCode;
    /**
     * 委托企业名称
     */
    @BeanFieldAnnotation(dynamicFiled = "consigneeename")
    private String consigneeEname;
    /**
     * 委托企业统一社会信用号
     */
    @BeanFieldAnnotation(dynamicFiled = "cnsntradescc")
    private String cnsnTradeScc;
    /**
     * Most dynamicFiled keys, as here, are the field name written wholly in lower case, for
     * example consignorCname giving "consignorcname". The exceptions in this class are cusCiqNo
     * ("billno"), contrNo ("contractno") and the item list ("items"). Four keys keep the field's
     * camel case exactly: cutModeName, feeMark, insurMark and otherMark.
     */
    @BeanFieldAnnotation(dynamicFiled = "consignorcname")
    private String consignorCname;
    /**
     * The key "contractno" is a longer spelling than the field name. So the key and the accessor
     * names getContrNo and setContrNo do not match each other.
     */
    @BeanFieldAnnotation(dynamicFiled = "contractno")
    private String contrNo;
    /**
     * Only the Name half of this pair is annotated. curTradeNationCode, declared near the top, has
     * no key and is filled only through its setter.
     */
    @BeanFieldAnnotation(dynamicFiled = "curtradenationcodename")
    private String curTradeNationCodeName;
    /**
     * 上报通关状态
     */
    private String cusDecStatus;
    /**
     * 上报通关状态
     */
    private String cusDecStatusName;
    /**
     * 经停国 / 指运国
     */
    private String cusTradeCountry;
    /**
     * 经停国 名称
     */
    @BeanFieldAnnotation(dynamicFiled = "custradecountryname")
    private String cusTradeCountryName;
    /**
     * 运输方式名称
     */
    @BeanFieldAnnotation(dynamicFiled = "custrafmodename")
    private String cusTrafModeName;
    private String customMaster;
    private String customMasterName;
    private String cutMode;
    /**
     * The key keeps the field's exact camel-case spelling, unlike the lower-case keys on the
     * neighbouring fields. cutMode itself carries no annotation.
     */
    @BeanFieldAnnotation(dynamicFiled = "cutModeName")
    private String cutModeName;
    /**
     * An annotated Date field. Its key "ddate" equals the field name, since the name is already
     * all lower case.
     */
    @BeanFieldAnnotation(dynamicFiled = "ddate")
    private Date ddate;
    /**
     * 离境口岸
     */
    @BeanFieldAnnotation(dynamicFiled = "despportcodename")
    private String despPortCodeName;
    @BeanFieldAnnotation(dynamicFiled = "distinateportname")
    private String distinatePortName;
    @BeanFieldAnnotation(dynamicFiled = "entryid")
    private String entryId;
    private String feeCurr;
    private String feeCurrName;
    /**
     * Fee, insurance and other charges each use the same set of fields: a currency code with its
     * Name, a mark with its Name, and a BigDecimal rate. In each set the mark key keeps camel
     * case, the rate key is lower case, and the currency and Name fields are not annotated.
     */
    @BeanFieldAnnotation(dynamicFiled = "feeMark")
    private String feeMark;
    /**
     * 费标记名称
     */
    private String feeMarkName;
    /**
     * 货币代码名称
     */
    private String otherCurrName;
    /**
     * 运输方式
     */
    private String cusTrafMode;
    /**
     * trafName here and tfafName further down are two distinct fields with their own accessors.
     * Setting one leaves the other untouched.
     */
    private String trafName;
    /**
     * 航次/车次号
     */
    private String cusVoyageNo;
    /**
     * 备注信息
     */
    private String noteS;

    /**
     * Rates, weights and packNo are BigDecimal, so each value keeps the scale it arrives with.
     * Compare them with compareTo rather than equals: 1.0 and 1.00 give compareTo 0, but equals
     * returns false because the scales differ.
     */
    @BeanFieldAnnotation(dynamicFiled = "feerate")
    private BigDecimal feeRate;
    /**
     * 毛重
     */
    @BeanFieldAnnotation(dynamicFiled = "grosswt")
    private BigDecimal grossWt;
    /**
     * 进出口岸
     */
    private String iePort;
    /**
     * 进出口岸名称
     */
    @BeanFieldAnnotation(dynamicFiled = "ieportname")
    private String iePortName;

    /**
     * The second annotated Date, keyed "iedate". Like ddate and updateTime, it is stored and
     * returned as the same mutable object.
     */
    @BeanFieldAnnotation(dynamicFiled = "iedate")
    private Date iedate;
    private String insurCurr;
    private String insurCurrName;
    @BeanFieldAnnotation(dynamicFiled = "insurMark")
    private String insurMark;
    @BeanFieldAnnotation(dynamicFiled = "insurrate")
    private BigDecimal insurRate;
    private String manualno;
    /**
     * 标记唛码
     */
    private String markNo;
    /**
     * 净重
     */
    @BeanFieldAnnotation(dynamicFiled = "netwt")
    private BigDecimal netWt;
    private String otherCurr;
    @BeanFieldAnnotation(dynamicFiled = "otherMark")
    private String otherMark;
    /**
     * Belongs to the insurance set even though it is declared among the other-charge fields.
     * Declaration order has no effect on the accessors.
     */
    private String insurMarkName;

    /**
     * 杂费标记名称
     */
    private String otherMarkName;
    @BeanFieldAnnotation(dynamicFiled = "otherrate")
    private BigDecimal otherRate;
    /**
     * 收货单位海关注册编号
     */
    private String ownerCode;
    @BeanFieldAnnotation(dynamicFiled = "ownername")
    private String ownerName;
    @BeanFieldAnnotation(dynamicFiled = "ownerscc")
    private String ownerScc;

    /**
     * The pack count is a BigDecimal, so a fractional value such as 2.5 is stored without
     * complaint. Code that needs a whole number must convert it, for example with intValueExact,
     * which throws if a fraction is present.
     */
    @BeanFieldAnnotation(dynamicFiled = "packno")
    private BigDecimal packNo;
    /**
     * 预录入号
     */
    private String preEntryId;
    private String supvModeCdde;
    @BeanFieldAnnotation(dynamicFiled = "supvmodecddename")
    private String supvModeCddeName;
    private String tfafName;
    private String transMode;
    @BeanFieldAnnotation(dynamicFiled = "transmodename")
    private String transModeName;
    /**
     * Declared apart from cnsnTradeScc. Unlike that field, it has no annotation, so it is set only
     * through setCnsnTradeCode.
     */
    private String cnsnTradeCode;
    /**
     * 包装种类
     */
    private String wrapType;

    /**
     * 包装种类名称
     */
    @BeanFieldAnnotation(dynamicFiled = "wraptypename")
    private String wrapTypeName;

    /**
     * The only annotation here with a classType. It names BgdItemsDTO as the element type next to
     * the key "items", which differs from the field name. The list starts as null, not empty.
     */
    @BeanFieldAnnotation(dynamicFiled = "items", classType = BgdItemsDTO.class)
    private List<BgdItemsDTO> taxGdDyCkbgdDetails;

    /**
     * Reads a field declared below these accessors. Java resolves instance fields wherever they
     * appear in the class body, so the position is only cosmetic. None of the three att fields
     * carries an annotation.
     */
    public String getAttEdocNo() {
        return attEdocNo;
    }

    public void setAttEdocNo(String attEdocNo) {
        this.attEdocNo = attEdocNo;
    }

    public String getAttTypeCodeName() {
        return attTypeCodeName;
    }

    public void setAttTypeCodeName(String attTypeCodeName) {
        this.attTypeCodeName = attTypeCodeName;
    }

    public String getAttTypeCode() {
        return attTypeCode;
    }

    public void setAttTypeCode(String attTypeCode) {
        this.attTypeCode = attTypeCode;
    }

    /**
     * These three fields are declared after their accessors. They are plain Strings with no
     * annotation and no default, so each is null until its setter runs.
     */
    private String attEdocNo;
    private String attTypeCodeName;
    private String attTypeCode;

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentScc() {
        return agentScc;
    }

    public void setAgentScc(String agentScc) {
        this.agentScc = agentScc;
    }

    /**
     * Reads only billno. cusCiqNo, whose annotation key is "billno", is a separate field, so the
     * two getters can return different values.
     */
    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getCnsnTradeCode() {
        return cnsnTradeCode;
    }

    public void setCnsnTradeCode(String cnsnTradeCode) {
        this.cnsnTradeCode = cnsnTradeCode;
    }

    public String getCnsnTradeScc() {
        return cnsnTradeScc;
    }

    public void setCnsnTradeScc(String cnsnTradeScc) {
        this.cnsnTradeScc = cnsnTradeScc;
    }

    public String getConsigneeCode() {
        return consigneeCode;
    }

    public void setConsigneeCode(String consigneeCode) {
        this.consigneeCode = consigneeCode;
    }

    public String getConsigneeEname() {
        return consigneeEname;
    }

    public void setConsigneeEname(String consigneeEname) {
        this.consigneeEname = consigneeEname;
    }

    public String getConsignorCname() {
        return consignorCname;
    }

    public void setConsignorCname(String consignorCname) {
        this.consignorCname = consignorCname;
    }

    public String getContrNo() {
        return contrNo;
    }

    public void setContrNo(String contrNo) {
        this.contrNo = contrNo;
    }

    public String getCurTradeNationCode() {
        return curTradeNationCode;
    }

    public void setCurTradeNationCode(String curTradeNationCode) {
        this.curTradeNationCode = curTradeNationCode;
    }

    public String getCurTradeNationCodeName() {
        return curTradeNationCodeName;
    }

    public void setCurTradeNationCodeName(String curTradeNationCodeName) {
        this.curTradeNationCodeName = curTradeNationCodeName;
    }

    /**
     * Returns this field's own value, independent of getBillno. Setting one of the two never
     * changes the other.
     */
    public String getCusCiqNo() {
        return cusCiqNo;
    }

    public void setCusCiqNo(String cusCiqNo) {
        this.cusCiqNo = cusCiqNo;
    }

    public String getCusDecStatus() {
        return cusDecStatus;
    }

    public void setCusDecStatus(String cusDecStatus) {
        this.cusDecStatus = cusDecStatus;
    }

    public String getCusDecStatusName() {
        return cusDecStatusName;
    }

    public void setCusDecStatusName(String cusDecStatusName) {
        this.cusDecStatusName = cusDecStatusName;
    }

    public String getCusTradeCountry() {
        return cusTradeCountry;
    }

    public void setCusTradeCountry(String cusTradeCountry) {
        this.cusTradeCountry = cusTradeCountry;
    }

    public String getCusTradeCountryName() {
        return cusTradeCountryName;
    }

    public void setCusTradeCountryName(String cusTradeCountryName) {
        this.cusTradeCountryName = cusTradeCountryName;
    }

    public String getCusTrafMode() {
        return cusTrafMode;
    }

    public void setCusTrafMode(String cusTrafMode) {
        this.cusTrafMode = cusTrafMode;
    }

    public String getCusTrafModeName() {
        return cusTrafModeName;
    }

    public void setCusTrafModeName(String cusTrafModeName) {
        this.cusTrafModeName = cusTrafModeName;
    }

    public String getCusVoyageNo() {
        return cusVoyageNo;
    }

    public void setCusVoyageNo(String cusVoyageNo) {
        this.cusVoyageNo = cusVoyageNo;
    }

    public String getCustomMaster() {
        return customMaster;
    }

    public void setCustomMaster(String customMaster) {
        this.customMaster = customMaster;
    }

    public String getCustomMasterName() {
        return customMasterName;
    }

    public void setCustomMasterName(String customMasterName) {
        this.customMasterName = customMasterName;
    }

    public String getCutMode() {
        return cutMode;
    }

    public void setCutMode(String cutMode) {
        this.cutMode = cutMode;
    }

    public String getCutModeName() {
        return cutModeName;
    }

    public void setCutModeName(String cutModeName) {
        this.cutModeName = cutModeName;
    }

    /**
     * Returns the stored Date itself, not a copy. Calling setTime on the result changes the value
     * this bean holds. The result is null if no date was set.
     */
    public Date getDdate() {
        return ddate;
    }

    public void setDdate(Date ddate) {
        this.ddate = ddate;
    }

    public String getDespPortCode() {
        return despPortCode;
    }

    public void setDespPortCode(String despPortCode) {
        this.despPortCode = despPortCode;
    }

    public String getDespPortCodeName() {
        return despPortCodeName;
    }

    public void setDespPortCodeName(String despPortCodeName) {
        this.despPortCodeName = despPortCodeName;
    }

    public String getDistinatePort() {
        return distinatePort;
    }

    public void setDistinatePort(String distinatePort) {
        this.distinatePort = distinatePort;
    }

    public String getDistinatePortName() {
        return distinatePortName;
    }

    public void setDistinatePortName(String distinatePortName) {
        this.distinatePortName = distinatePortName;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public String getFeeCurr() {
        return feeCurr;
    }

    public void setFeeCurr(String feeCurr) {
        this.feeCurr = feeCurr;
    }

    public String getFeeCurrName() {
        return feeCurrName;
    }

    public void setFeeCurrName(String feeCurrName) {
        this.feeCurrName = feeCurrName;
    }

    public String getFeeMark() {
        return feeMark;
    }

    public void setFeeMark(String feeMark) {
        this.feeMark = feeMark;
    }

    public String getFeeMarkName() {
        return feeMarkName;
    }

    public void setFeeMarkName(String feeMarkName) {
        this.feeMarkName = feeMarkName;
    }

    /**
     * May return null, since no default is set. Arithmetic on the result, such as multiply, needs
     * a null check first.
     */
    public BigDecimal getFeeRate() {
        return feeRate;
    }

    public void setFeeRate(BigDecimal feeRate) {
        this.feeRate = feeRate;
    }

    public BigDecimal getGrossWt() {
        return grossWt;
    }

    public void setGrossWt(BigDecimal grossWt) {
        this.grossWt = grossWt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIePort() {
        return iePort;
    }

    public void setIePort(String iePort) {
        this.iePort = iePort;
    }

    public String getIePortName() {
        return iePortName;
    }

    public void setIePortName(String iePortName) {
        this.iePortName = iePortName;
    }

    /**
     * Same reference behaviour as getDdate. The caller receives the very Date object held in
     * iedate.
     */
    public Date getIedate() {
        return iedate;
    }

    public void setIedate(Date iedate) {
        this.iedate = iedate;
    }

    public String getInsurCurr() {
        return insurCurr;
    }

    public void setInsurCurr(String insurCurr) {
        this.insurCurr = insurCurr;
    }

    public String getInsurCurrName() {
        return insurCurrName;
    }

    public void setInsurCurrName(String insurCurrName) {
        this.insurCurrName = insurCurrName;
    }

    public String getInsurMark() {
        return insurMark;
    }

    public void setInsurMark(String insurMark) {
        this.insurMark = insurMark;
    }

    public String getInsurMarkName() {
        return insurMarkName;
    }

    public void setInsurMarkName(String insurMarkName) {
        this.insurMarkName = insurMarkName;
    }

    public BigDecimal getInsurRate() {
        return insurRate;
    }

    public void setInsurRate(BigDecimal insurRate) {
        this.insurRate = insurRate;
    }

    public String getManualno() {
        return manualno;
    }

    public void setManualno(String manualno) {
        this.manualno = manualno;
    }

    public String getMarkNo() {
        return markNo;
    }

    public void setMarkNo(String markNo) {
        this.markNo = markNo;
    }

    public BigDecimal getNetWt() {
        return netWt;
    }

    public void setNetWt(BigDecimal netWt) {
        this.netWt = netWt;
    }

    public String getNoteS() {
        return noteS;
    }

    public void setNoteS(String noteS) {
        this.noteS = noteS;
    }

    public String getOtherCurr() {
        return otherCurr;
    }

    public void setOtherCurr(String otherCurr) {
        this.otherCurr = otherCurr;
    }

    public String getOtherCurrName() {
        return otherCurrName;
    }

    public void setOtherCurrName(String otherCurrName) {
        this.otherCurrName = otherCurrName;
    }

    public String getOtherMark() {
        return otherMark;
    }

    public void setOtherMark(String otherMark) {
        this.otherMark = otherMark;
    }

    public String getOtherMarkName() {
        return otherMarkName;
    }

    public void setOtherMarkName(String otherMarkName) {
        this.otherMarkName = otherMarkName;
    }

    public BigDecimal getOtherRate() {
        return otherRate;
    }

    public void setOtherRate(BigDecimal otherRate) {
        this.otherRate = otherRate;
    }

    public String getOwnerCode() {
        return ownerCode;
    }

    public void setOwnerCode(String ownerCode) {
        this.ownerCode = ownerCode;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerScc() {
        return ownerScc;
    }

    public void setOwnerScc(String ownerScc) {
        this.ownerScc = ownerScc;
    }

    /**
     * Returns the BigDecimal as stored, with its original scale. For example, 10 and 10.00 print
     * differently even though compareTo treats them as equal.
     */
    public BigDecimal getPackNo() {
        return packNo;
    }

    public void setPackNo(BigDecimal packNo) {
        this.packNo = packNo;
    }

    public String getPreEntryId() {
        return preEntryId;
    }

    public void setPreEntryId(String preEntryId) {
        this.preEntryId = preEntryId;
    }

    public String getSupvModeCdde() {
        return supvModeCdde;
    }

    public void setSupvModeCdde(String supvModeCdde) {
        this.supvModeCdde = supvModeCdde;
    }

    public String getSupvModeCddeName() {
        return supvModeCddeName;
    }

    public void setSupvModeCddeName(String supvModeCddeName) {
        this.supvModeCddeName = supvModeCddeName;
    }

    public String getTfafName() {
        return tfafName;
    }

    public void setTfafName(String tfafName) {
        this.tfafName = tfafName;
    }

    public String getTransMode() {
        return transMode;
    }

    public void setTransMode(String transMode) {
        this.transMode = transMode;
    }

    public String getTransModeName() {
        return transModeName;
    }

    public void setTransModeName(String transModeName) {
        this.transModeName = transModeName;
    }

    public String getWrapType() {
        return wrapType;
    }

    public void setWrapType(String wrapType) {
        this.wrapType = wrapType;
    }

    public String getWrapTypeName() {
        return wrapTypeName;
    }

    public void setWrapTypeName(String wrapTypeName) {
        this.wrapTypeName = wrapTypeName;
    }

    /**
     * Returns the same Date object that setUpdateTime received. Changes made through either
     * reference are visible through both.
     */
    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getCopCode() {
        return copCode;
    }

    public void setCopCode(String copCode) {
        this.copCode = copCode;
    }

    public String getCopName() {
        return copName;
    }

    public void setCopName(String copName) {
        this.copName = copName;
    }

    public String getConsignorCode() {
        return consignorCode;
    }

    public void setConsignorCode(String consignorCode) {
        this.consignorCode = consignorCode;
    }

    public String getOwnerCiqCode() {
        return ownerCiqCode;
    }

    public void setOwnerCiqCode(String ownerCiqCode) {
        this.ownerCiqCode = ownerCiqCode;
    }

    public String getDeclRegNo() {
        return declRegNo;
    }

    public void setDeclRegNo(String declRegNo) {
        this.declRegNo = declRegNo;
    }

    public String getApprNo() {
        return apprNo;
    }

    public void setApprNo(String apprNo) {
        this.apprNo = apprNo;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    /**
     * Returns the raw String. Turning it into a number, for example with Integer.parseInt, fails
     * on null, empty or non-digit text, so callers must handle those cases.
     */
    public String getContaCount() {
        return contaCount;
    }

    public void setContaCount(String contaCount) {
        this.contaCount = contaCount;
    }

    public String getAttaDocuCdstr() {
        return attaDocuCdstr;
    }

    public void setAttaDocuCdstr(String attaDocuCdstr) {
        this.attaDocuCdstr = attaDocuCdstr;
    }

    public String getGoodsPlace() {
        return goodsPlace;
    }

    public void setGoodsPlace(String goodsPlace) {
        this.goodsPlace = goodsPlace;
    }

    public String getEntryType() {
        return entryType;
    }

    public void setEntryType(String entryType) {
        this.entryType = entryType;
    }

    public String getEntryTypeName() {
        return entryTypeName;
    }

    public void setEntryTypeName(String entryTypeName) {
        this.entryTypeName = entryTypeName;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgCodeName() {
        return orgCodeName;
    }

    public void setOrgCodeName(String orgCodeName) {
        this.orgCodeName = orgCodeName;
    }

    public String getEntQualifTypeCodeS() {
        return entQualifTypeCodeS;
    }

    public void setEntQualifTypeCodeS(String entQualifTypeCodeS) {
        this.entQualifTypeCodeS = entQualifTypeCodeS;
    }

    public String getEntQualifTypeCodeSName() {
        return entQualifTypeCodeSName;
    }

    public void setEntQualifTypeCodeSName(String entQualifTypeCodeSName) {
        this.entQualifTypeCodeSName = entQualifTypeCodeSName;
    }

    public String getVsaOrgCode() {
        return vsaOrgCode;
    }

    public void setVsaOrgCode(String vsaOrgCode) {
        this.vsaOrgCode = vsaOrgCode;
    }

    public String getVsaOrgCodeName() {
        return vsaOrgCodeName;
    }

    public void setVsaOrgCodeName(String vsaOrgCodeName) {
        this.vsaOrgCodeName = vsaOrgCodeName;
    }

    public String getInspOrgCode() {
        return inspOrgCode;
    }

    public void setInspOrgCode(String inspOrgCode) {
        this.inspOrgCode = inspOrgCode;
    }

    public String getInspOrgCodeName() {
        return inspOrgCodeName;
    }

    public void setInspOrgCodeName(String inspOrgCodeName) {
        this.inspOrgCodeName = inspOrgCodeName;
    }

    public String getPurpOrgCode() {
        return purpOrgCode;
    }

    public void setPurpOrgCode(String purpOrgCode) {
        this.purpOrgCode = purpOrgCode;
    }

    public String getPurpOrgCodeName() {
        return purpOrgCodeName;
    }

    public void setPurpOrgCodeName(String purpOrgCodeName) {
        this.purpOrgCodeName = purpOrgCodeName;
    }

    public String getCorrelationDeclNo() {
        return correlationDeclNo;
    }

    public void setCorrelationDeclNo(String correlationDeclNo) {
        this.correlationDeclNo = correlationDeclNo;
    }

    public String getCorrelationReasonFlag() {
        return correlationReasonFlag;
    }

    public void setCorrelationReasonFlag(String correlationReasonFlag) {
        this.correlationReasonFlag = correlationReasonFlag;
    }

    public String getCorrelationReasonFlagName() {
        return correlationReasonFlagName;
    }

    public void setCorrelationReasonFlagName(String correlationReasonFlagName) {
        this.correlationReasonFlagName = correlationReasonFlagName;
    }

    public String getSpecDeclFlagInput() {
        return specDeclFlagInput;
    }

    public void setSpecDeclFlagInput(String specDeclFlagInput) {
        this.specDeclFlagInput = specDeclFlagInput;
    }

    public String getAppCertName() {
        return appCertName;
    }

    public void setAppCertName(String appCertName) {
        this.appCertName = appCertName;
    }

    public String getDclTrnRelFlag() {
        return dclTrnRelFlag;
    }

    public void setDclTrnRelFlag(String dclTrnRelFlag) {
        this.dclTrnRelFlag = dclTrnRelFlag;
    }

    public String getPromiseItems() {
        return promiseItems;
    }

    public void setPromiseItems(String promiseItems) {
        this.promiseItems = promiseItems;
    }

    /**
     * Returns the stored list itself, not a copy, and null until a list has been set. Check for
     * null before iterating. Adding or removing items through the returned list changes this
     * response directly.
     */
    public List<BgdItemsDTO> getTaxGdDyCkbgdDetails() {
        return taxGdDyCkbgdDetails;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to that list show up
     * here. Passing null clears the items, and an empty list is stored as empty.
     */
    public void setTaxGdDyCkbgdDetails(List<BgdItemsDTO> taxGdDyCkbgdDetails) {
        this.taxGdDyCkbgdDetails = taxGdDyCkbgdDetails;
    }

    public String getTrafName() {
        return trafName;
    }

    public void setTrafName(String trafName) {
        this.trafName = trafName;
    }

    /**
     * Returns the success code from ErrorType unless setErrorCode has replaced it. Comparing the
     * result with ErrorType.SUCCESS.getCode() tells a success from any other outcome.
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Accepts any string, including null, with no check that it matches an ErrorType code. It does
     * not touch errorMsg, so recording a failure code and its message takes two separate calls.
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Stores the message without changing errorCode. A bean can therefore carry a message while
     * its code still reads as success.
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

}
