/*
 * Holds the data for one invoice-issue request: amounts, seller and buyer details, agent details,
 * references to an original invoice and a red confirmation bill for reversals, signatories, line
 * items, and optional industry-specific detail objects or lists. Many scalar fields carry a
 * BeanFieldAnnotation that names a lowercase key, such as orderno for serialNo, which ties the
 * field to an outside property name; fields without the annotation have no such key. All state is
 * plain mutable fields reached through getters and setters, with no required call order and no
 * validation. Only getItems substitutes a value, an empty list, when its field is null.
 */
package kd.imc.sim.common.dto.allele.issue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;
import kd.imc.bdm.common.dto.allele.AllEleRequestDTO;

/**
 * One mutable bean per issue request, adding invoice fields to those inherited from
 * AllEleRequestDTO. It is filled field by field through setters, so a partly filled request is an
 * ordinary state of the object, and the class enforces no required fields.
 */
public class AllEleIssueRequestDTO extends AllEleRequestDTO {

    /**
     * 卖方企业集团网络标识
     */
    private String directConnectNaturalId;

    /**
     * 企业集团网络标识
     */
    private String companyNaturalId;

    /**
     * 开票流水号
     */
    @BeanFieldAnnotation(dynamicFiled = "orderno")
    private String serialNo;

    /**
     * 发票类型  1：普票  0：专票
     */
    @BeanFieldAnnotation(dynamicFiled = "issuetype")
    private Integer type;

    /**
     * 发票金额（不含税）
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceamount", classType = BigDecimal.class)
    private BigDecimal invoiceAmount;

    /**
     * 发票税额
     */
    @BeanFieldAnnotation(dynamicFiled = "totaltax", classType = BigDecimal.class)
    private BigDecimal totalTaxAmount;

    /**
     * 发票全额（包含税额）
     */
    @BeanFieldAnnotation(dynamicFiled = "totalamount", classType = BigDecimal.class)
    private BigDecimal totalAmount;

    /**
     * 销售方信息
     */
    @BeanFieldAnnotation(dynamicFiled = "salername")
    private String salerName;

    /**
     * Seller tax number under the key salertaxno. The seller address, phone, bank name and bank
     * account fields that follow use the same pattern, each with its own key, and none of them is
     * checked for format here.
     */
    @BeanFieldAnnotation(dynamicFiled = "salertaxno")
    private String salerTaxNo;

    /**
     * Address and phone are kept as two separate Strings with their own keys, saleraddr and
     * salertelno, so each must be set on its own.
     */
    @BeanFieldAnnotation(dynamicFiled = "saleraddr")
    private String salerAddress;

    @BeanFieldAnnotation(dynamicFiled = "salertelno")
    private String salerPhone;

    /**
     * The key for this field is salerbank, and salerCardNumber uses salerbankacc, so these two
     * fields hold the seller's bank name and account pair.
     */
    @BeanFieldAnnotation(dynamicFiled = "salerbank")
    private String salerCardName;

    @BeanFieldAnnotation(dynamicFiled = "salerbankacc")
    private String salerCardNumber;

    /**
     * 购买方信息
     */
    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String buyerName;

    /**
     * Buyer tax number under buyertaxno. No default is applied, so it stays null until set.
     */
    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String buyerTaxNo;

    @BeanFieldAnnotation(dynamicFiled = "buyeraddr")
    private String buyerAddress;

    /**
     * The fixed telephone maps to buyertelno, while buyerMobilePhone below has no key at all, so
     * the two buyer phone numbers are not handled alike by anything that reads the keys.
     */
    @BeanFieldAnnotation(dynamicFiled = "buyertelno")
    private String buyerFixedTelephone;

    @BeanFieldAnnotation(dynamicFiled = "buyerbank")
    private String buyerCardName;

    @BeanFieldAnnotation(dynamicFiled = "buyerbankacc")
    private String buyerCardNumber;

    /**
     * This field and the fields after it, through agentTaxNo, carry no BeanFieldAnnotation, so no
     * property key is attached to them and they are reached only through their getters and
     * setters.
     */
    private String buyerMobilePhone;

    private String buyerEmail;

    /**
     * The five agent fields are independent Strings. No rule here links them, so, for example, a
     * card number is accepted without a card type.
     */
    private String agentUser;

    private String agentCardType;

    private String agentCardNo;

    private String agentCountry;

    private String agentTaxNo;

    /**
     * 原发票代码
     */
    @BeanFieldAnnotation(dynamicFiled = "originalinvoicecode")
    private String originalInvoiceCode;

    /**
     * 原发票号码
     */
    @BeanFieldAnnotation(dynamicFiled = "originalinvoiceno")
    private String originalInvoiceNo;

    /**
     * 原发票类型
     */
    private String originalInvoiceType;

    /**
     * 原发票开票日期  yyyy-MM-dd
     */
    private String originalInvoiceDate;

    /**
     * 原全电发票号码
     */
    @BeanFieldAnnotation(dynamicFiled = "originalEtaxInvoiceNo")
    private String originalEtaxInvoiceNo;

    /**
     * 国家税务总局重点领域政府统一监制印制红字确认单UUID
     */
    private String govRedConfirmBillUuid;

    /**
     * 部分冲红时 的红字信息编号
     */
    @BeanFieldAnnotation(dynamicFiled = "infocode")
    private String redConfirmBillNo;

    /**
     * 红字确认单申请日期
     */
    private String redConfirmEnterDate;

    /**
     * 征收方式(0:普通征收 2:差额征收)
     */
    private Integer taxFlag;

    /**
     * 开票人
     */
    @BeanFieldAnnotation(dynamicFiled = "drawer")
    private String drawer;

    /**
     * 纸票为0  电票不需要传
     */
    private Integer paperInvoiceType;

    /**
     * 收款人
     */
    @BeanFieldAnnotation(dynamicFiled = "payee")
    private String payee;

    /**
     * 复核人
     */
    @BeanFieldAnnotation(dynamicFiled = "reviewer")
    private String reviewer;

    /**
     * 发票种类(who=1  商品销售   who=2  电信业 )
     */
    private String invoiceType;

    /**
     *  商品类别
     */
    private String inventoryProjectName;

    /**
     *  备注
     */
    @BeanFieldAnnotation(dynamicFiled = "remark")
    private String remark;

    /**
     * 清单标志(0：无  1：有)
     */
    private String inventoryFlag;

    /**
     * 购销标志(1：销方  0：购方)
     */
    private String purchaseFlag;

    /**
     * 红冲原因(1：开票有误，退货红冲  2：开票有误，服务终止   3：销货退货，服务中止 4：抵扣联退回)
     */
    @BeanFieldAnnotation(dynamicFiled = "redreason")
    private String redReason;

    /**
     * 商品/服务/项目明细
     */
    private List<AllEleIssueItemRequestDTO> items;

    /***************************收款相关每个税局自定义字段 START******************************/

    /**
     * 房地产销售详细内容
     */
    private AllEleEstateSaleInfoReqeustDTO estateSaleInfo;

    /**
     * 机动车销售详细内容
     */
    private AllEleVehicleReqeustDTO motorVehicle;

    /**
     * 不动产租赁详细信息
     */
    private AllEleEstateLeaseInfoRequestDTO estateLeaseInfo;

    /**
     * 建筑服务详细内容
     */
    private AllEleIssueBuildInfoRequestDTO buildInfo;

    /**
     * 房地产销售多个房产信息
     */
    private List<AllEleEstateSaleInfoReqeustDTO> estateSaleInfoList;

    /**
     * 共同合作方
     */
    private List<AllEleEstateSaleCoBuyerInfoReqeustDTO> estateSaleCoBuyer;

    /**
     * 共同合作方房地产类型  object   1   ""     1 土地使用权和建筑物  2 土地使用权    3 建筑物(含构筑物)
     */
    private String estateSaleCoFlag;

    /**
     * 差额征收传"1"，一般征收传"0"
     */
    @BeanFieldAnnotation(dynamicFiled = "taxedtype")
    private String differenceTaxType;

    /**
     * 扣除额
     */
    @BeanFieldAnnotation(dynamicFiled = "deduction")
    private BigDecimal totalDeduction;
    /**
     * 减按征收方式
     */
    @BeanFieldAnnotation(dynamicFiled = "reductiontaxtype")
    private String reductionTaxType;

    /**
     * 发票版式 0纵版 1横版
     */
    private String invoiceCopyType;

    /**
     * 扣除额明细信息
     */
    private List<AllEleIssueDeductionRequestDTO> deductionList;

    /**
     * 货物运输明细信息
     */
    private List<AllEleIssueFreightRequestDTO> freightList;

    /**
     * 差旅信息 对接这个字段
     */
    private List<AllEleIssueTravelerRequestDTO> travelerList;

    /***************************收款相关每个税局自定义字段 END******************************/
    /**
     * 车船税信息
     */
    private AllEleVehicleVesselTaxRequestDTO vehicleVesselTax;

    /**
     * 不动产租赁详细信息
     */
    private List<AllEleEstateLeaseInfoRequestDTO> estateLeaseList;

    /**
     * 对扩展字段的操作
     */
    private List<AllEleExtraDTO> extraList;

    /**
     * 覆盖二维码
     */
    @BeanFieldAnnotation(dynamicFiled = "cardtype")
    private String cardType;

    /**
     * Held as a single String rather than a List, so a value with several entries has to be
     * encoded in that one String; this class does not split it.
     */
    private String optionAccountList;

    /**
     * 是否展示
     */
    private String showBuyerCard;
    /**
     * The display switches are stored as Strings, not Booleans, so no set of allowed values is
     * enforced here, and an unset switch is null.
     */
    private String showSalerCard;
    private String showBuyerAddressTel;
    private String showSalerAddressTel;

    /**
     * 自然人标记
     */
    private String naturalPersonFlag;

    /**
     * 动态多账户规则
     */
    private String multAccountRuleId;

    /**
     * 销售方是否自然人
     */
    private String salerNaturalPersonFlag;

    /**
     * 二手车
     */
    private List<AllEleUsedCarRequestDTO> usedCar;

    /**
     * 煤品信息
     */
    private AllEleCoalQualityRequestDTO coalQuality;

    /**
     * 属性 1、大票行数超限  业务类型  2、进项查询
     */
    @BeanFieldAnnotation(dynamicFiled = "specialtype")
    private String businessType;

    /**
     * Boxed Boolean with three states: true, false, and null when never set.
     */
    private Boolean justQuery;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * Returns the boxed invoice kind, 1 for plain and 0 for special per the field note. It is null
     * when unset, so comparing it to an int literal unboxes it and throws NullPointerException.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Amount excluding tax, stored independently of totalTaxAmount and totalAmount. Setting 100.00
     * here and 13.00 as tax does not put 113.00 into totalAmount, and no sum check ties the three
     * together.
     */
    public BigDecimal getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(BigDecimal invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public BigDecimal getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setTotalTaxAmount(BigDecimal totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }

    /**
     * Tax-inclusive total under the key totalamount; it holds only what the caller sets and is
     * never derived from the other two amounts.
     */
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public String getSalerTaxNo() {
        return salerTaxNo;
    }

    public void setSalerTaxNo(String salerTaxNo) {
        this.salerTaxNo = salerTaxNo;
    }

    public String getSalerAddress() {
        return salerAddress;
    }

    public void setSalerAddress(String salerAddress) {
        this.salerAddress = salerAddress;
    }

    public String getSalerPhone() {
        return salerPhone;
    }

    public void setSalerPhone(String salerPhone) {
        this.salerPhone = salerPhone;
    }

    public String getSalerCardName() {
        return salerCardName;
    }

    public void setSalerCardName(String salerCardName) {
        this.salerCardName = salerCardName;
    }

    public String getSalerCardNumber() {
        return salerCardNumber;
    }

    public void setSalerCardNumber(String salerCardNumber) {
        this.salerCardNumber = salerCardNumber;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerTaxNo() {
        return buyerTaxNo;
    }

    public void setBuyerTaxNo(String buyerTaxNo) {
        this.buyerTaxNo = buyerTaxNo;
    }

    public String getBuyerAddress() {
        return buyerAddress;
    }

    public void setBuyerAddress(String buyerAddress) {
        this.buyerAddress = buyerAddress;
    }

    public String getBuyerFixedTelephone() {
        return buyerFixedTelephone;
    }

    public void setBuyerFixedTelephone(String buyerFixedTelephone) {
        this.buyerFixedTelephone = buyerFixedTelephone;
    }

    public String getBuyerCardName() {
        return buyerCardName;
    }

    public void setBuyerCardName(String buyerCardName) {
        this.buyerCardName = buyerCardName;
    }

    public String getBuyerCardNumber() {
        return buyerCardNumber;
    }

    public void setBuyerCardNumber(String buyerCardNumber) {
        this.buyerCardNumber = buyerCardNumber;
    }

    /**
     * The mobile phone has no annotation key, unlike the fixed telephone, so it is passed on only
     * through this getter.
     */
    public String getBuyerMobilePhone() {
        return buyerMobilePhone;
    }

    public void setBuyerMobilePhone(String buyerMobilePhone) {
        this.buyerMobilePhone = buyerMobilePhone;
    }

    public String getBuyerEmail() {
        return buyerEmail;
    }

    public void setBuyerEmail(String buyerEmail) {
        this.buyerEmail = buyerEmail;
    }

    public String getAgentUser() {
        return agentUser;
    }

    public void setAgentUser(String agentUser) {
        this.agentUser = agentUser;
    }

    public String getAgentCardType() {
        return agentCardType;
    }

    public void setAgentCardType(String agentCardType) {
        this.agentCardType = agentCardType;
    }

    public String getAgentCardNo() {
        return agentCardNo;
    }

    public void setAgentCardNo(String agentCardNo) {
        this.agentCardNo = agentCardNo;
    }

    public String getAgentCountry() {
        return agentCountry;
    }

    public void setAgentCountry(String agentCountry) {
        this.agentCountry = agentCountry;
    }

    public String getAgentTaxNo() {
        return agentTaxNo;
    }

    public void setAgentTaxNo(String agentTaxNo) {
        this.agentTaxNo = agentTaxNo;
    }

    /**
     * Original invoice code under originalinvoicecode. It is used alongside the original number,
     * and for electronic originals alongside originalEtaxInvoiceNo, when this request refers back
     * to an earlier invoice.
     */
    public String getOriginalInvoiceCode() {
        return originalInvoiceCode;
    }

    public void setOriginalInvoiceCode(String originalInvoiceCode) {
        this.originalInvoiceCode = originalInvoiceCode;
    }

    public String getOriginalInvoiceNo() {
        return originalInvoiceNo;
    }

    public void setOriginalInvoiceNo(String originalInvoiceNo) {
        this.originalInvoiceNo = originalInvoiceNo;
    }

    /**
     * The original invoice type and date carry no annotation key. Only the original code, the
     * number and the e-invoice number are keyed, and the e-invoice key is written in camel case as
     * originalEtaxInvoiceNo.
     */
    public String getOriginalInvoiceType() {
        return originalInvoiceType;
    }

    public void setOriginalInvoiceType(String originalInvoiceType) {
        this.originalInvoiceType = originalInvoiceType;
    }

    /**
     * Date kept as a String; the field note gives the pattern yyyy-MM-dd. Nothing here parses or
     * checks it, so a value in another format is stored as given.
     */
    public String getOriginalInvoiceDate() {
        return originalInvoiceDate;
    }

    public void setOriginalInvoiceDate(String originalInvoiceDate) {
        this.originalInvoiceDate = originalInvoiceDate;
    }

    public String getGovRedConfirmBillUuid() {
        return govRedConfirmBillUuid;
    }

    public void setGovRedConfirmBillUuid(String govRedConfirmBillUuid) {
        this.govRedConfirmBillUuid = govRedConfirmBillUuid;
    }

    /**
     * Red information number under the key infocode. It sits beside govRedConfirmBillUuid and
     * redConfirmEnterDate, neither of which has a key.
     */
    public String getRedConfirmBillNo() {
        return redConfirmBillNo;
    }

    public void setRedConfirmBillNo(String redConfirmBillNo) {
        this.redConfirmBillNo = redConfirmBillNo;
    }

    public String getRedConfirmEnterDate() {
        return redConfirmEnterDate;
    }

    public void setRedConfirmEnterDate(String redConfirmEnterDate) {
        this.redConfirmEnterDate = redConfirmEnterDate;
    }

    /**
     * Integer collection mode, 0 or 2 per the field note. differenceTaxType is a separate String
     * with the values "0" or "1" under taxedtype, and nothing here keeps the two fields consistent
     * with each other.
     */
    public Integer getTaxFlag() {
        return taxFlag;
    }

    public void setTaxFlag(Integer taxFlag) {
        this.taxFlag = taxFlag;
    }

    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInventoryProjectName() {
        return inventoryProjectName;
    }

    public void setInventoryProjectName(String inventoryProjectName) {
        this.inventoryProjectName = inventoryProjectName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getInventoryFlag() {
        return inventoryFlag;
    }

    public void setInventoryFlag(String inventoryFlag) {
        this.inventoryFlag = inventoryFlag;
    }

    public String getPurchaseFlag() {
        return purchaseFlag;
    }

    public void setPurchaseFlag(String purchaseFlag) {
        this.purchaseFlag = purchaseFlag;
    }

    /**
     * Reversal reason under redreason, stored as a String code from 1 to 4 per the field note. No
     * range check is made.
     */
    public String getRedReason() {
        return redReason;
    }

    public void setRedReason(String redReason) {
        this.redReason = redReason;
    }

    public String getNaturalPersonFlag() {
        return naturalPersonFlag;
    }

    public void setNaturalPersonFlag(String naturalPersonFlag) {
        this.naturalPersonFlag = naturalPersonFlag;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public AllEleIssueBuildInfoRequestDTO getBuildInfo() {
        return buildInfo;
    }

    public void setBuildInfo(AllEleIssueBuildInfoRequestDTO buildInfo) {
        this.buildInfo = buildInfo;
    }

    public AllEleEstateLeaseInfoRequestDTO getEstateLeaseInfo() {
        return estateLeaseInfo;
    }

    public void setEstateLeaseInfo(AllEleEstateLeaseInfoRequestDTO estateLeaseInfo) {
        this.estateLeaseInfo = estateLeaseInfo;
    }

    public AllEleEstateSaleInfoReqeustDTO getEstateSaleInfo() {
        return estateSaleInfo;
    }

    public void setEstateSaleInfo(AllEleEstateSaleInfoReqeustDTO estateSaleInfo) {
        this.estateSaleInfo = estateSaleInfo;
    }

    /**
     * Returns the stored list, or a new empty ArrayList when the field is null. In the null case,
     * items added to the returned list are not kept, because the new list is never assigned back
     * to the field.
     */
    public List<AllEleIssueItemRequestDTO> getItems() {
        return items == null ? new ArrayList<>() : items;
    }

    /**
     * Stores the reference as given, including null; getItems then hides a null by returning an
     * empty list.
     */
    public void setItems(List<AllEleIssueItemRequestDTO> items) {
        this.items = items;
    }

    public String getDifferenceTaxType() {
        return differenceTaxType;
    }

    public void setDifferenceTaxType(String differenceTaxType) {
        this.differenceTaxType = differenceTaxType;
    }

    /**
     * Deduction amount under the key deduction. Unlike the three invoice amount fields, its
     * annotation does not set classType.
     */
    public BigDecimal getTotalDeduction() {
        return totalDeduction;
    }

    public void setTotalDeduction(BigDecimal totalDeduction) {
        this.totalDeduction = totalDeduction;
    }

    /**
     * Returns the list reference itself, or null when unset. Unlike getItems there is no
     * empty-list fallback, and the same holds for every other list getter in this class.
     */
    public List<AllEleIssueDeductionRequestDTO> getDeductionList() {
        return deductionList;
    }

    public void setDeductionList(List<AllEleIssueDeductionRequestDTO> deductionList) {
        this.deductionList = deductionList;
    }

    public List<AllEleIssueFreightRequestDTO> getFreightList() {
        return freightList;
    }

    public void setFreightList(List<AllEleIssueFreightRequestDTO> freightList) {
        this.freightList = freightList;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getReviewer() {
        return reviewer;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

    /**
     * Per the field note, 0 marks a paper invoice and electronic requests leave this unset, so
     * null and 0 mean different things here.
     */
    public Integer getPaperInvoiceType() {
        return paperInvoiceType;
    }

    public void setPaperInvoiceType(Integer paperInvoiceType) {
        this.paperInvoiceType = paperInvoiceType;
    }

    public String getOriginalEtaxInvoiceNo() {
        return originalEtaxInvoiceNo;
    }

    public void setOriginalEtaxInvoiceNo(String originalEtaxInvoiceNo) {
        this.originalEtaxInvoiceNo = originalEtaxInvoiceNo;
    }

    /**
     * Key cardtype; the field note describes it as covering the QR code. Stored as a plain String.
     */
    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getOptionAccountList() {
        return optionAccountList;
    }

    public void setOptionAccountList(String optionAccountList) {
        this.optionAccountList = optionAccountList;
    }

    /**
     * Identifier of a dynamic multi-account rule, kept as a String with no key, next to
     * optionAccountList.
     */
    public String getMultAccountRuleId() {
        return multAccountRuleId;
    }

    public void setMultAccountRuleId(String multAccountRuleId) {
        this.multAccountRuleId = multAccountRuleId;
    }

    public String getShowBuyerCard() {
        return showBuyerCard;
    }

    public void setShowBuyerCard(String showBuyerCard) {
        this.showBuyerCard = showBuyerCard;
    }

    public String getShowBuyerAddressTel() {
        return showBuyerAddressTel;
    }

    public void setShowBuyerAddressTel(String showBuyerAddressTel) {
        this.showBuyerAddressTel = showBuyerAddressTel;
    }

    public String getShowSalerAddressTel() {
        return showSalerAddressTel;
    }

    public void setShowSalerAddressTel(String showSalerAddressTel) {
        this.showSalerAddressTel = showSalerAddressTel;
    }

    public String getShowSalerCard() {
        return showSalerCard;
    }

    public void setShowSalerCard(String showSalerCard) {
        this.showSalerCard = showSalerCard;
    }

    public List<AllEleIssueTravelerRequestDTO> getTravelerList() {
        return travelerList;
    }

    public void setTravelerList(List<AllEleIssueTravelerRequestDTO> travelerList) {
        this.travelerList = travelerList;
    }

    public AllEleVehicleVesselTaxRequestDTO getVehicleVesselTax() {
        return vehicleVesselTax;
    }

    public void setVehicleVesselTax(AllEleVehicleVesselTaxRequestDTO vehicleVesselTax) {
        this.vehicleVesselTax = vehicleVesselTax;
    }

    /**
     * Reduced-collection mode under the key reductiontaxtype, stored as a String with no value
     * check.
     */
    public String getReductionTaxType() {
        return reductionTaxType;
    }

    public void setReductionTaxType(String reductionTaxType) {
        this.reductionTaxType = reductionTaxType;
    }

    public List<AllEleEstateSaleInfoReqeustDTO> getEstateSaleInfoList() {
        return estateSaleInfoList;
    }

    public void setEstateSaleInfoList(List<AllEleEstateSaleInfoReqeustDTO> estateSaleInfoList) {
        this.estateSaleInfoList = estateSaleInfoList;
    }

    public List<AllEleEstateSaleCoBuyerInfoReqeustDTO> getEstateSaleCoBuyer() {
        return estateSaleCoBuyer;
    }

    public void setEstateSaleCoBuyer(List<AllEleEstateSaleCoBuyerInfoReqeustDTO> estateSaleCoBuyer) {
        this.estateSaleCoBuyer = estateSaleCoBuyer;
    }

    /**
     * Property-type code for co-parties, per the field note 1, 2 or 3. It is a String, so numeric
     * codes must be set as text.
     */
    public String getEstateSaleCoFlag() {
        return estateSaleCoFlag;
    }

    public void setEstateSaleCoFlag(String estateSaleCoFlag) {
        this.estateSaleCoFlag = estateSaleCoFlag;
    }

    public AllEleVehicleReqeustDTO getMotorVehicle() {
        return motorVehicle;
    }

    public void setMotorVehicle(AllEleVehicleReqeustDTO motorVehicle) {
        this.motorVehicle = motorVehicle;
    }

    /**
     * A list form of the lease details, kept beside the single estateLeaseInfo object; the two are
     * stored independently, and setting one does not affect the other.
     */
    public List<AllEleEstateLeaseInfoRequestDTO> getEstateLeaseList() {
        return estateLeaseList;
    }

    public void setEstateLeaseList(List<AllEleEstateLeaseInfoRequestDTO> estateLeaseList) {
        this.estateLeaseList = estateLeaseList;
    }

    public List<AllEleExtraDTO> getExtraList() {
        return extraList;
    }

    public void setExtraList(List<AllEleExtraDTO> extraList) {
        this.extraList = extraList;
    }

    public String getInvoiceCopyType() {
        return invoiceCopyType;
    }

    public void setInvoiceCopyType(String invoiceCopyType) {
        this.invoiceCopyType = invoiceCopyType;
    }

    /**
     * Seller-side network identifier, with no annotation key; companyNaturalId below is a separate
     * field and is not filled from this one.
     */
    public String getDirectConnectNaturalId() {
        return directConnectNaturalId;
    }

    public void setDirectConnectNaturalId(String directConnectNaturalId) {
        this.directConnectNaturalId = directConnectNaturalId;
    }

    public String getCompanyNaturalId() {
        return companyNaturalId;
    }

    public void setCompanyNaturalId(String companyNaturalId) {
        this.companyNaturalId = companyNaturalId;
    }

    public AllEleCoalQualityRequestDTO getCoalQuality() {
        return coalQuality;
    }

    public void setCoalQuality(AllEleCoalQualityRequestDTO coalQuality) {
        this.coalQuality = coalQuality;
    }

    public List<AllEleUsedCarRequestDTO> getUsedCar() {
        return usedCar;
    }

    public void setUsedCar(List<AllEleUsedCarRequestDTO> usedCar) {
        this.usedCar = usedCar;
    }

    /**
     * Returns the boxed flag, which may be null. Assigning it to a boolean, or testing it directly
     * in an if condition, throws NullPointerException when it was never set.
     */
    public Boolean getJustQuery() {
        return justQuery;
    }

    public void setJustQuery(Boolean justQuery) {
        this.justQuery = justQuery;
    }

    /**
     * Seller-side natural-person flag, kept apart from naturalPersonFlag; both are Strings and are
     * set independently.
     */
    public String getSalerNaturalPersonFlag() {
        return salerNaturalPersonFlag;
    }

    public void setSalerNaturalPersonFlag(String salerNaturalPersonFlag) {
        this.salerNaturalPersonFlag = salerNaturalPersonFlag;
    }
}
