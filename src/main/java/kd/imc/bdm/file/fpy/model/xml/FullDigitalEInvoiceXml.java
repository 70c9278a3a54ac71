/*
 * Extends the layout-file invoice model with elements only the xml file carries. These are the
 * platform number, and the seller and buyer contact and bank details split into separate fields.
 * They also include the buyer handler, taxpayer classifications, taxation method and
 * difference-taxation figures, red-letter references, and the construction, real estate, co-buyer
 * and extra-element sections. None of its own fields carry BeanFieldAnnotation, so they stay null
 * until set, while the inherited mapped fields keep their annotations.
 */
package kd.imc.bdm.file.fpy.model.xml;

import java.util.List;

import kd.imc.bdm.common.dto.allelespecial.BillCoBuyerItemVo;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoice;

/**
 * xml 文件：数电发票，在版式文件数据之外增加 xml 专有的要素
 */
public class FullDigitalEInvoiceXml extends FullDigitalEInvoice {

    private String ptbh; // 平台编号
    /**
     * The seller address, phone, bank name and account are separate here, while
     * TaxUtils.getDefaultAddrAndPayee returns the enterprise's addr and openingbank as combined
     * values; filling these four fields from those values needs a split step this class does not
     * perform.
     */
    private String salerAddr;
    private String salerTelNum;
    private String salerBankName;
    private String salerBankAccNum;
    /**
     * The buyer address, phone, bank name and account number mirror the four seller fields.
     */
    private String buyerAddr;
    private String buyerTelNum;
    private String buyerBankName;
    private String buyerBankAccNum;
    /**
     * A single name string; this class has no separate id or contact field for the handler.
     */
    private String buyerHandlingName; // 购方经办人
    /**
     * Holds the xml code such as "01"; TaxpayerTypeEnum.getTaxpayerTypeEnumByCode("1").getValue()
     * gives it from the enterprise code, but the lookup returns null for an unknown code, and that
     * must be checked before getValue is called.
     */
    private String taxpayerType; // 纳税人类型
    private String taxpayerCreditGrade; // 纳税信用等级
    private String businessSectorType; // 行业性质
    private String consumptionTaxpayerType; // 消费税纳税人类型
    private String exportEnterpriseClassification; // 出口企业分类
    /**
     * Holds a SpecificTaxationMethodEnum code string such as "01"; getMsg on the matching constant
     * gives its printed name.
     */
    private String specificTaxationMethod; // 特定征税方式
    /**
     * deduction and salesIncludingTax are strings here, unlike the BigDecimal amounts inherited
     * from FullDigitalEInvoice, so amounts must be formatted to text before they are set.
     */
    private String differenceTaxType; // 差额征税类型
    private String deduction; // 扣除额
    private String salesIncludingTax; // 含税销售额
    private String originalInvoiceCode; // 原发票号码
    private String creditNoteNumber; // 红字确认单编号
    /**
     * A single object allows one construction section per invoice, while the real estate sales and
     * lease sections below are lists.
     */
    private ConstructionServicesItem constructionServicesItem;
    private List<RealEstateSalesItem> realEstateSalesItems;
    private List<RealEstateLeaseItem> realEstateLeasesItems;
    /**
     * coBuyerItems reuses BillCoBuyerItemVo from the common dto package rather than an xml model
     * type.
     */
    private List<BillCoBuyerItemVo> coBuyerItems;
    /**
     * A list of name, type and value elements; like every list here, it is stored by reference and
     * stays null, not empty, until set.
     */
    private List<EtaxInvoiceExtraInfo> etaxInvoiceExtraInfos;

    public String getPtbh() {
        return ptbh;
    }

    public void setPtbh(String ptbh) {
        this.ptbh = ptbh;
    }

    public String getSalerAddr() {
        return salerAddr;
    }

    public void setSalerAddr(String salerAddr) {
        this.salerAddr = salerAddr;
    }

    public String getSalerTelNum() {
        return salerTelNum;
    }

    public void setSalerTelNum(String salerTelNum) {
        this.salerTelNum = salerTelNum;
    }

    public String getSalerBankName() {
        return salerBankName;
    }

    public void setSalerBankName(String salerBankName) {
        this.salerBankName = salerBankName;
    }

    public String getSalerBankAccNum() {
        return salerBankAccNum;
    }

    public void setSalerBankAccNum(String salerBankAccNum) {
        this.salerBankAccNum = salerBankAccNum;
    }

    public String getBuyerAddr() {
        return buyerAddr;
    }

    public void setBuyerAddr(String buyerAddr) {
        this.buyerAddr = buyerAddr;
    }

    public String getBuyerTelNum() {
        return buyerTelNum;
    }

    public void setBuyerTelNum(String buyerTelNum) {
        this.buyerTelNum = buyerTelNum;
    }

    public String getBuyerBankName() {
        return buyerBankName;
    }

    public void setBuyerBankName(String buyerBankName) {
        this.buyerBankName = buyerBankName;
    }

    public String getBuyerBankAccNum() {
        return buyerBankAccNum;
    }

    public void setBuyerBankAccNum(String buyerBankAccNum) {
        this.buyerBankAccNum = buyerBankAccNum;
    }

    public String getBuyerHandlingName() {
        return buyerHandlingName;
    }

    public void setBuyerHandlingName(String buyerHandlingName) {
        this.buyerHandlingName = buyerHandlingName;
    }

    public String getTaxpayerType() {
        return taxpayerType;
    }

    public void setTaxpayerType(String taxpayerType) {
        this.taxpayerType = taxpayerType;
    }

    public String getTaxpayerCreditGrade() {
        return taxpayerCreditGrade;
    }

    public void setTaxpayerCreditGrade(String taxpayerCreditGrade) {
        this.taxpayerCreditGrade = taxpayerCreditGrade;
    }

    public String getBusinessSectorType() {
        return businessSectorType;
    }

    public void setBusinessSectorType(String businessSectorType) {
        this.businessSectorType = businessSectorType;
    }

    public String getConsumptionTaxpayerType() {
        return consumptionTaxpayerType;
    }

    public void setConsumptionTaxpayerType(String consumptionTaxpayerType) {
        this.consumptionTaxpayerType = consumptionTaxpayerType;
    }

    public String getExportEnterpriseClassification() {
        return exportEnterpriseClassification;
    }

    public void setExportEnterpriseClassification(String exportEnterpriseClassification) {
        this.exportEnterpriseClassification = exportEnterpriseClassification;
    }

    public String getSpecificTaxationMethod() {
        return specificTaxationMethod;
    }

    public void setSpecificTaxationMethod(String specificTaxationMethod) {
        this.specificTaxationMethod = specificTaxationMethod;
    }

    public String getDifferenceTaxType() {
        return differenceTaxType;
    }

    public void setDifferenceTaxType(String differenceTaxType) {
        this.differenceTaxType = differenceTaxType;
    }

    public String getDeduction() {
        return deduction;
    }

    public void setDeduction(String deduction) {
        this.deduction = deduction;
    }

    public String getSalesIncludingTax() {
        return salesIncludingTax;
    }

    public void setSalesIncludingTax(String salesIncludingTax) {
        this.salesIncludingTax = salesIncludingTax;
    }

    public String getOriginalInvoiceCode() {
        return originalInvoiceCode;
    }

    public void setOriginalInvoiceCode(String originalInvoiceCode) {
        this.originalInvoiceCode = originalInvoiceCode;
    }

    public String getCreditNoteNumber() {
        return creditNoteNumber;
    }

    public void setCreditNoteNumber(String creditNoteNumber) {
        this.creditNoteNumber = creditNoteNumber;
    }

    public ConstructionServicesItem getConstructionServicesItem() {
        return constructionServicesItem;
    }

    public void setConstructionServicesItem(ConstructionServicesItem constructionServicesItem) {
        this.constructionServicesItem = constructionServicesItem;
    }

    public List<RealEstateSalesItem> getRealEstateSalesItems() {
        return realEstateSalesItems;
    }

    /**
     * Stores the given list reference, so a caller that later changes that list changes this
     * object too.
     */
    public void setRealEstateSalesItems(List<RealEstateSalesItem> realEstateSalesItems) {
        this.realEstateSalesItems = realEstateSalesItems;
    }

    public List<RealEstateLeaseItem> getRealEstateLeasesItems() {
        return realEstateLeasesItems;
    }

    public void setRealEstateLeasesItems(List<RealEstateLeaseItem> realEstateLeasesItems) {
        this.realEstateLeasesItems = realEstateLeasesItems;
    }

    public List<BillCoBuyerItemVo> getCoBuyerItems() {
        return coBuyerItems;
    }

    public void setCoBuyerItems(List<BillCoBuyerItemVo> coBuyerItems) {
        this.coBuyerItems = coBuyerItems;
    }

    public List<EtaxInvoiceExtraInfo> getEtaxInvoiceExtraInfos() {
        return etaxInvoiceExtraInfos;
    }

    public void setEtaxInvoiceExtraInfos(List<EtaxInvoiceExtraInfo> etaxInvoiceExtraInfos) {
        this.etaxInvoiceExtraInfos = etaxInvoiceExtraInfos;
    }
}
