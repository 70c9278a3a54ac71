/*
 * Carries invoice header data, item lines and special-business detail lists as a plain bean. Most
 * fields carry BeanFieldAnnotation naming their source property, and list fields also give the
 * element class through classType. arIssue and estateLeaseItems carry no annotation and name no
 * source property. Every accessor just reads or replaces its field, with no validation, copying or
 * defaulting, so unset objects and lists stay null and arIssue stays false.
 */
package kd.imc.bdm.common.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;
import kd.imc.bdm.common.dto.BillDeductionItemVo;
import kd.imc.bdm.common.dto.BillFreightItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillCoBuyerItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillEstateSaleItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillTravlerInfoVo;
import kd.imc.bdm.common.dto.allelespecial.BillVehicheVesselShipVo;

/**
 * 发票实体，由发票、红字信息表等单据按字段映射而来，用于开票校验与发票入库
 */
public class BaseInvoice {

    /**
     * The dynamicFiled value, not the Java field name, names the source property; most match
     * exactly, but several camel-case fields below map to lower-case keys.
     */
    @BeanFieldAnnotation(dynamicFiled = "orderno")
    private String orderno;
    @BeanFieldAnnotation(dynamicFiled = "billno")
    private String billno;
    /**
     * The organization id is held as text. Code that needs a number must convert it, as this
     * package's helpers do with DynamicObjectUtil on the same-named orgid property.
     */
    @BeanFieldAnnotation(dynamicFiled = "orgid")
    private String orgid;
    /**
     * Together with iselepaper, this is the pair RelationHelper.isAllEle reads on an invoice
     * object to choose between red confirmation bills and red info sheets.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoicetype")
    private String invoicetype;
    @BeanFieldAnnotation(dynamicFiled = "iselepaper")
    private String iselepaper; // 是否数电纸票
    @BeanFieldAnnotation(dynamicFiled = "issuetype")
    private String issuetype;
    /**
     * Same-named code and number properties are copied into callback logs by SendCallBackHelper.
     * InvoiceCallBackServiceImpl matches file records on the number alone.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoicecode")
    private String invoicecode;
    @BeanFieldAnnotation(dynamicFiled = "invoiceno")
    private String invoiceno;
    /**
     * Kept apart from invoiceno; nothing in this class fills one from the other.
     */
    @BeanFieldAnnotation(dynamicFiled = "alletaxinvoiceno")
    private String alletaxinvoiceno; // 数电票号码
    @BeanFieldAnnotation(dynamicFiled = "invoicestatus")
    private String invoicestatus;
    /**
     * A mutable Date handed out and taken in by reference; see getIssuetime.
     */
    @BeanFieldAnnotation(dynamicFiled = "issuetime")
    private Date issuetime;
    @BeanFieldAnnotation(dynamicFiled = "jqbh")
    private String jqbh; // 设备编号
    @BeanFieldAnnotation(dynamicFiled = "checkcode")
    private String checkcode;
    @BeanFieldAnnotation(dynamicFiled = "skm")
    private String skm; // 密文
    @BeanFieldAnnotation(dynamicFiled = "hsbz")
    private String hsbz; // 含税标志
    @BeanFieldAnnotation(dynamicFiled = "fileurl")
    private String fileurl;
    @BeanFieldAnnotation(dynamicFiled = "snapshoturl")
    private String snapshoturl;
    @BeanFieldAnnotation(dynamicFiled = "specialtype")
    private String specialtype; // 特殊票种
    @BeanFieldAnnotation(dynamicFiled = "taxedtype")
    private String taxedtype; // 征税方式
    /**
     * The Java name is camel case, but the annotation maps it to the lower-case source key
     * reductiontaxtype.
     */
    @BeanFieldAnnotation(dynamicFiled = "reductiontaxtype")
    private String reductionTaxType; // 减按征税类型
    /**
     * Header-level deduction, separate from the deductionItems list; nothing here keeps the two
     * consistent.
     */
    @BeanFieldAnnotation(dynamicFiled = "deduction")
    private BigDecimal deduction; // 扣除额
    /**
     * Header amounts are BigDecimal with whatever scale the source supplies; this class does no
     * rounding or summing, so totals need not match the item lines unless callers ensure it.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceamount")
    private BigDecimal invoiceamount;
    @BeanFieldAnnotation(dynamicFiled = "totaltax")
    private BigDecimal totaltax;
    @BeanFieldAnnotation(dynamicFiled = "totalamount")
    private BigDecimal totalamount;
    @BeanFieldAnnotation(dynamicFiled = "salername")
    private String salername;
    @BeanFieldAnnotation(dynamicFiled = "salertaxno")
    private String salertaxno;
    @BeanFieldAnnotation(dynamicFiled = "saleraddr")
    private String saleraddr;
    @BeanFieldAnnotation(dynamicFiled = "salerbank")
    private String salerbank;
    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String buyername;
    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String buyertaxno;
    @BeanFieldAnnotation(dynamicFiled = "buyeraddr")
    private String buyeraddr;
    @BeanFieldAnnotation(dynamicFiled = "buyerbank")
    private String buyerbank;
    @BeanFieldAnnotation(dynamicFiled = "buyerphone")
    private String buyerphone;
    @BeanFieldAnnotation(dynamicFiled = "buyeremail")
    private String buyeremail;
    @BeanFieldAnnotation(dynamicFiled = "buyertype")
    private String buyertype;
    /**
     * Camel-case field mapped to source key cardtype.
     */
    @BeanFieldAnnotation(dynamicFiled = "cardtype")
    private String cardType; // 证件类型
    @BeanFieldAnnotation(dynamicFiled = "nation")
    private String nation; // 国籍（地区）
    @BeanFieldAnnotation(dynamicFiled = "wxid")
    private String wxid;
    @BeanFieldAnnotation(dynamicFiled = "drawer")
    private String drawer;
    @BeanFieldAnnotation(dynamicFiled = "payee")
    private String payee;
    @BeanFieldAnnotation(dynamicFiled = "reviewer")
    private String reviewer;
    @BeanFieldAnnotation(dynamicFiled = "remark")
    private String remark;
    /**
     * On a red bill, RelationHelper treats a blank applicant, or one equal to the SALER code, as
     * seller-side and then returns no source system.
     */
    @BeanFieldAnnotation(dynamicFiled = "applicant")
    private String applicant; // 红字申请方
    /**
     * Same-named properties on a red bill let RelationHelper find the blue invoice and
     * RemarkTemplateHelper build the red remark.
     */
    @BeanFieldAnnotation(dynamicFiled = "originalinvoicecode")
    private String originalinvoicecode;
    @BeanFieldAnnotation(dynamicFiled = "originalinvoiceno")
    private String originalinvoiceno;
    /**
     * No annotation, so it names no source property; as a primitive it starts false.
     */
    private boolean arIssue; // 是否应收开票
    @BeanFieldAnnotation(dynamicFiled = "buildingname")
    private String buildingname; // 建筑项目名称
    @BeanFieldAnnotation(dynamicFiled = "landtaxno")
    private String landtaxno; // 土地增值税项目编号
    @BeanFieldAnnotation(dynamicFiled = "crosscitysign")
    private String crosscitysign; // 跨地市标志
    /**
     * Camel-case field mapped to source key crosscitytaxverifyno.
     */
    @BeanFieldAnnotation(dynamicFiled = "crosscitytaxverifyno")
    private String crossCityTaxVerifyNo; // 跨区域涉税事项报验管理编号
    @BeanFieldAnnotation(dynamicFiled = "simpleaddress")
    private String simpleaddress;
    @BeanFieldAnnotation(dynamicFiled = "detailaddress")
    private String detailaddress;
    @BeanFieldAnnotation(dynamicFiled = "areaunit")
    private String areaunit; // 面积单位
    @BeanFieldAnnotation(dynamicFiled = "estatecode")
    private String estatecode;
    @BeanFieldAnnotation(dynamicFiled = "estateid")
    private String estateid; // 产权证书号
    /**
     * Like the header amounts, these are kept unrounded as given.
     */
    @BeanFieldAnnotation(dynamicFiled = "approvedprice")
    private BigDecimal approvedprice; // 核定计税价格
    @BeanFieldAnnotation(dynamicFiled = "actualturnover")
    private BigDecimal actualturnover; // 实际成交含税金额
    /**
     * Lease start and end dates are plain strings, unlike issuetime; no format is parsed or
     * checked here.
     */
    @BeanFieldAnnotation(dynamicFiled = "startleasedate")
    private String startleasedate;
    @BeanFieldAnnotation(dynamicFiled = "endleasedate")
    private String endleasedate;
    /**
     * A text flag rather than a boolean, mapped from source key cobuyerflag.
     */
    @BeanFieldAnnotation(dynamicFiled = "cobuyerflag")
    private String coBuyerFlag; // 是否多方共同购买
    /**
     * classType names the element class, which the List's generic type does not give at run time.
     * Item lines map from entry "items".
     */
    @BeanFieldAnnotation(dynamicFiled = "items", classType = BaseInvoiceItem.class)
    private List<BaseInvoiceItem> invoiceItemList;
    /**
     * Deduction detail rows, element class BillDeductionItemVo.
     */
    @BeanFieldAnnotation(dynamicFiled = "deductions", classType = BillDeductionItemVo.class)
    private List<BillDeductionItemVo> deductionItems;
    @BeanFieldAnnotation(dynamicFiled = "cobuyers", classType = BillCoBuyerItemVo.class)
    private List<BillCoBuyerItemVo> coBuyerItems;
    /**
     * Sales rows and the unannotated lease list below share the element class
     * BillEstateSaleItemVo.
     */
    @BeanFieldAnnotation(dynamicFiled = "estatesales", classType = BillEstateSaleItemVo.class)
    private List<BillEstateSaleItemVo> estateSaleItems;
    /**
     * No annotation, so it is not tied to a source entry; it must be set through its setter.
     */
    private List<BillEstateSaleItemVo> estateLeaseItems; // 接口传入的不动产租赁明细
    /**
     * Freight, traveler and vehicle-vessel lists follow the same classType pattern, each bound to
     * its own source entry.
     */
    @BeanFieldAnnotation(dynamicFiled = "freights", classType = BillFreightItemVo.class)
    private List<BillFreightItemVo> freightItems;
    @BeanFieldAnnotation(dynamicFiled = "travelers", classType = BillTravlerInfoVo.class)
    private List<BillTravlerInfoVo> travelerList;
    @BeanFieldAnnotation(dynamicFiled = "vehichevesselships", classType = BillVehicheVesselShipVo.class)
    private List<BillVehicheVesselShipVo> vehicheVesselShipList;

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    /**
     * Returns the org id as text, or null when unset.
     */
    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getInvoicetype() {
        return invoicetype;
    }

    public void setInvoicetype(String invoicetype) {
        this.invoicetype = invoicetype;
    }

    public String getIselepaper() {
        return iselepaper;
    }

    public void setIselepaper(String iselepaper) {
        this.iselepaper = iselepaper;
    }

    public String getIssuetype() {
        return issuetype;
    }

    public void setIssuetype(String issuetype) {
        this.issuetype = issuetype;
    }

    public String getInvoicecode() {
        return invoicecode;
    }

    public void setInvoicecode(String invoicecode) {
        this.invoicecode = invoicecode;
    }

    public String getInvoiceno() {
        return invoiceno;
    }

    public void setInvoiceno(String invoiceno) {
        this.invoiceno = invoiceno;
    }

    public String getAlletaxinvoiceno() {
        return alletaxinvoiceno;
    }

    public void setAlletaxinvoiceno(String alletaxinvoiceno) {
        this.alletaxinvoiceno = alletaxinvoiceno;
    }

    public String getInvoicestatus() {
        return invoicestatus;
    }

    public void setInvoicestatus(String invoicestatus) {
        this.invoicestatus = invoicestatus;
    }

    /**
     * Returns the stored Date itself, so a caller that changes it also changes this invoice's
     * issue time.
     */
    public Date getIssuetime() {
        return issuetime;
    }

    /**
     * Keeps the caller's Date reference without copying it.
     */
    public void setIssuetime(Date issuetime) {
        this.issuetime = issuetime;
    }

    public String getJqbh() {
        return jqbh;
    }

    public void setJqbh(String jqbh) {
        this.jqbh = jqbh;
    }

    public String getCheckcode() {
        return checkcode;
    }

    public void setCheckcode(String checkcode) {
        this.checkcode = checkcode;
    }

    public String getSkm() {
        return skm;
    }

    public void setSkm(String skm) {
        this.skm = skm;
    }

    public String getHsbz() {
        return hsbz;
    }

    public void setHsbz(String hsbz) {
        this.hsbz = hsbz;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getSnapshoturl() {
        return snapshoturl;
    }

    public void setSnapshoturl(String snapshoturl) {
        this.snapshoturl = snapshoturl;
    }

    public String getSpecialtype() {
        return specialtype;
    }

    public void setSpecialtype(String specialtype) {
        this.specialtype = specialtype;
    }

    public String getTaxedtype() {
        return taxedtype;
    }

    public void setTaxedtype(String taxedtype) {
        this.taxedtype = taxedtype;
    }

    public String getReductionTaxType() {
        return reductionTaxType;
    }

    public void setReductionTaxType(String reductionTaxType) {
        this.reductionTaxType = reductionTaxType;
    }

    public BigDecimal getDeduction() {
        return deduction;
    }

    public void setDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }

    /**
     * BigDecimal is immutable, so the shared reference cannot change this amount through the
     * caller.
     */
    public BigDecimal getInvoiceamount() {
        return invoiceamount;
    }

    public void setInvoiceamount(BigDecimal invoiceamount) {
        this.invoiceamount = invoiceamount;
    }

    public BigDecimal getTotaltax() {
        return totaltax;
    }

    public void setTotaltax(BigDecimal totaltax) {
        this.totaltax = totaltax;
    }

    public BigDecimal getTotalamount() {
        return totalamount;
    }

    public void setTotalamount(BigDecimal totalamount) {
        this.totalamount = totalamount;
    }

    public String getSalername() {
        return salername;
    }

    public void setSalername(String salername) {
        this.salername = salername;
    }

    public String getSalertaxno() {
        return salertaxno;
    }

    public void setSalertaxno(String salertaxno) {
        this.salertaxno = salertaxno;
    }

    public String getSaleraddr() {
        return saleraddr;
    }

    public void setSaleraddr(String saleraddr) {
        this.saleraddr = saleraddr;
    }

    public String getSalerbank() {
        return salerbank;
    }

    public void setSalerbank(String salerbank) {
        this.salerbank = salerbank;
    }

    public String getBuyername() {
        return buyername;
    }

    public void setBuyername(String buyername) {
        this.buyername = buyername;
    }

    public String getBuyertaxno() {
        return buyertaxno;
    }

    public void setBuyertaxno(String buyertaxno) {
        this.buyertaxno = buyertaxno;
    }

    public String getBuyeraddr() {
        return buyeraddr;
    }

    public void setBuyeraddr(String buyeraddr) {
        this.buyeraddr = buyeraddr;
    }

    public String getBuyerbank() {
        return buyerbank;
    }

    public void setBuyerbank(String buyerbank) {
        this.buyerbank = buyerbank;
    }

    public String getBuyerphone() {
        return buyerphone;
    }

    public void setBuyerphone(String buyerphone) {
        this.buyerphone = buyerphone;
    }

    public String getBuyeremail() {
        return buyeremail;
    }

    public void setBuyeremail(String buyeremail) {
        this.buyeremail = buyeremail;
    }

    public String getBuyertype() {
        return buyertype;
    }

    public void setBuyertype(String buyertype) {
        this.buyertype = buyertype;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getWxid() {
        return wxid;
    }

    public void setWxid(String wxid) {
        this.wxid = wxid;
    }

    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public String getOriginalinvoicecode() {
        return originalinvoicecode;
    }

    public void setOriginalinvoicecode(String originalinvoicecode) {
        this.originalinvoicecode = originalinvoicecode;
    }

    public String getOriginalinvoiceno() {
        return originalinvoiceno;
    }

    public void setOriginalinvoiceno(String originalinvoiceno) {
        this.originalinvoiceno = originalinvoiceno;
    }

    /**
     * Returns false until setArIssue(true) is called.
     */
    public boolean getArIssue() {
        return arIssue;
    }

    public void setArIssue(boolean arIssue) {
        this.arIssue = arIssue;
    }

    public String getBuildingname() {
        return buildingname;
    }

    public void setBuildingname(String buildingname) {
        this.buildingname = buildingname;
    }

    public String getLandtaxno() {
        return landtaxno;
    }

    public void setLandtaxno(String landtaxno) {
        this.landtaxno = landtaxno;
    }

    public String getCrosscitysign() {
        return crosscitysign;
    }

    public void setCrosscitysign(String crosscitysign) {
        this.crosscitysign = crosscitysign;
    }

    public String getCrossCityTaxVerifyNo() {
        return crossCityTaxVerifyNo;
    }

    public void setCrossCityTaxVerifyNo(String crossCityTaxVerifyNo) {
        this.crossCityTaxVerifyNo = crossCityTaxVerifyNo;
    }

    public String getSimpleaddress() {
        return simpleaddress;
    }

    public void setSimpleaddress(String simpleaddress) {
        this.simpleaddress = simpleaddress;
    }

    public String getDetailaddress() {
        return detailaddress;
    }

    public void setDetailaddress(String detailaddress) {
        this.detailaddress = detailaddress;
    }

    public String getAreaunit() {
        return areaunit;
    }

    public void setAreaunit(String areaunit) {
        this.areaunit = areaunit;
    }

    public String getEstatecode() {
        return estatecode;
    }

    public void setEstatecode(String estatecode) {
        this.estatecode = estatecode;
    }

    public String getEstateid() {
        return estateid;
    }

    public void setEstateid(String estateid) {
        this.estateid = estateid;
    }

    public BigDecimal getApprovedprice() {
        return approvedprice;
    }

    public void setApprovedprice(BigDecimal approvedprice) {
        this.approvedprice = approvedprice;
    }

    public BigDecimal getActualturnover() {
        return actualturnover;
    }

    public void setActualturnover(BigDecimal actualturnover) {
        this.actualturnover = actualturnover;
    }

    public String getStartleasedate() {
        return startleasedate;
    }

    public void setStartleasedate(String startleasedate) {
        this.startleasedate = startleasedate;
    }

    public String getEndleasedate() {
        return endleasedate;
    }

    public void setEndleasedate(String endleasedate) {
        this.endleasedate = endleasedate;
    }

    public String getCoBuyerFlag() {
        return coBuyerFlag;
    }

    public void setCoBuyerFlag(String coBuyerFlag) {
        this.coBuyerFlag = coBuyerFlag;
    }

    /**
     * Returns the stored list or null; adding or removing through it changes this invoice's items.
     */
    public List<BaseInvoiceItem> getInvoiceItemList() {
        return invoiceItemList;
    }

    /**
     * Stores the given list reference without copying, so later changes by the caller show up
     * here.
     */
    public void setInvoiceItemList(List<BaseInvoiceItem> invoiceItemList) {
        this.invoiceItemList = invoiceItemList;
    }

    public List<BillDeductionItemVo> getDeductionItems() {
        return deductionItems;
    }

    public void setDeductionItems(List<BillDeductionItemVo> deductionItems) {
        this.deductionItems = deductionItems;
    }

    public List<BillCoBuyerItemVo> getCoBuyerItems() {
        return coBuyerItems;
    }

    public void setCoBuyerItems(List<BillCoBuyerItemVo> coBuyerItems) {
        this.coBuyerItems = coBuyerItems;
    }

    public List<BillEstateSaleItemVo> getEstateSaleItems() {
        return estateSaleItems;
    }

    public void setEstateSaleItems(List<BillEstateSaleItemVo> estateSaleItems) {
        this.estateSaleItems = estateSaleItems;
    }

    /**
     * Lease rows exist only when set explicitly; no annotation ties them to a source entry.
     */
    public List<BillEstateSaleItemVo> getEstateLeaseItems() {
        return estateLeaseItems;
    }

    /**
     * Keeps the reference as given, null included.
     */
    public void setEstateLeaseItems(List<BillEstateSaleItemVo> estateLeaseItems) {
        this.estateLeaseItems = estateLeaseItems;
    }

    public List<BillFreightItemVo> getFreightItems() {
        return freightItems;
    }

    public void setFreightItems(List<BillFreightItemVo> freightItems) {
        this.freightItems = freightItems;
    }

    public List<BillTravlerInfoVo> getTravelerList() {
        return travelerList;
    }

    public void setTravelerList(List<BillTravlerInfoVo> travelerList) {
        this.travelerList = travelerList;
    }

    /**
     * Returns the stored list or null, like the other detail lists.
     */
    public List<BillVehicheVesselShipVo> getVehicheVesselShipList() {
        return vehicheVesselShipList;
    }

    public void setVehicheVesselShipList(List<BillVehicheVesselShipVo> vehicheVesselShipList) {
        this.vehicheVesselShipList = vehicheVesselShipList;
    }
}
