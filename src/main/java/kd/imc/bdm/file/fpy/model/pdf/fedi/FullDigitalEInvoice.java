/*
 * Holds the data of a fully digital e-invoice for layout files: header, seller and buyer, amounts,
 * line items, and the optional transport and vehicle sections. A field that carries
 * BeanFieldAnnotation names the dynamic-object property it maps to. The annotation on itemList
 * also names FullDigitalEInvoiceItem as the element type for the items entry. Fields without the
 * annotation have no mapping name here and stay at their defaults until their setters are called.
 * FullDigitalEInvoiceXml extends this class with elements only the xml file carries.
 */
package kd.imc.bdm.file.fpy.model.pdf.fedi;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 版式文件（pdf/ofd）：数电发票
 */
public class FullDigitalEInvoice {

    /**
     * dynamicFiled values are lowercase property names; for example, invoiceNo maps to invoiceno.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceno")
    private String invoiceNo;
    @BeanFieldAnnotation(dynamicFiled = "issuetime")
    private Date issueTime;
    @BeanFieldAnnotation(dynamicFiled = "invoicetype")
    private String invoiceType;
    /**
     * Holds a raw code such as "E04"; SpecialTypeEnum.getSpecialTypeByValue maps it to a constant,
     * and null or empty means not special.
     */
    @BeanFieldAnnotation(dynamicFiled = "specialtype")
    private String specialType; // 特定业务类型
    private String taxBureauCode; // 税务机关代码
    /**
     * A primitive, so it reads false until set.
     */
    private boolean test; // 是否测试票
    @BeanFieldAnnotation(dynamicFiled = "salername")
    private String salerName;
    @BeanFieldAnnotation(dynamicFiled = "salertaxno")
    private String salerTaxNo;
    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String buyerName;
    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String buyerTaxNo;
    /**
     * invoiceAmount, totalTax and totalAmount are set independently; nothing here checks that
     * amount plus tax equals the total.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceamount")
    private BigDecimal invoiceAmount;
    @BeanFieldAnnotation(dynamicFiled = "totaltax")
    private BigDecimal totalTax;
    @BeanFieldAnnotation(dynamicFiled = "totalamount")
    private BigDecimal totalAmount;
    @BeanFieldAnnotation(dynamicFiled = "drawer")
    private String drawer;
    @BeanFieldAnnotation(dynamicFiled = "remark")
    private String remark;
    /**
     * classType names FullDigitalEInvoiceItem as the element type for the rows of the items entry.
     */
    @BeanFieldAnnotation(dynamicFiled = "items", classType = FullDigitalEInvoiceItem.class)
    private List<FullDigitalEInvoiceItem> itemList;
    /**
     * cargoTransportList, travelerList, vehicleCar and userCar have no annotation and stay null
     * unless a caller sets them.
     */
    private List<CargoTransportItem> cargoTransportList;
    private List<PassengerTransportItem> travelerList;
    /**
     * VehicleCarInfo holds motor-vehicle data and UserCarInfo holds used-car data, matching the
     * two InvoiceTypeEnum kinds.
     */
    private VehicleCarInfo vehicleCar;
    private UserCarInfo userCar;

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public Date getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(Date issueTime) {
        this.issueTime = issueTime;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getSpecialType() {
        return specialType;
    }

    public void setSpecialType(String specialType) {
        this.specialType = specialType;
    }

    public String getTaxBureauCode() {
        return taxBureauCode;
    }

    public void setTaxBureauCode(String taxBureauCode) {
        this.taxBureauCode = taxBureauCode;
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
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

    public BigDecimal getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(BigDecimal invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public BigDecimal getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(BigDecimal totalTax) {
        this.totalTax = totalTax;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<FullDigitalEInvoiceItem> getItemList() {
        return itemList;
    }

    /**
     * Stores the list reference as given, so later changes to the caller's list also show here.
     */
    public void setItemList(List<FullDigitalEInvoiceItem> itemList) {
        this.itemList = itemList;
    }

    public List<CargoTransportItem> getCargoTransportList() {
        return cargoTransportList;
    }

    public void setCargoTransportList(List<CargoTransportItem> cargoTransportList) {
        this.cargoTransportList = cargoTransportList;
    }

    public List<PassengerTransportItem> getTravelerList() {
        return travelerList;
    }

    public void setTravelerList(List<PassengerTransportItem> travelerList) {
        this.travelerList = travelerList;
    }

    public VehicleCarInfo getVehicleCar() {
        return vehicleCar;
    }

    public void setVehicleCar(VehicleCarInfo vehicleCar) {
        this.vehicleCar = vehicleCar;
    }

    public UserCarInfo getUserCar() {
        return userCar;
    }

    public void setUserCar(UserCarInfo userCar) {
        this.userCar = userCar;
    }
}
