/*
 * Holds used-car data for a layout file: vehicle identity fields mapped to properties, a
 * reverse-issuance flag, and two parallel blocks of party details for the used-car market and the
 * auction unit. Only vehicleType, brandModel and vehicleIdCode carry BeanFieldAnnotation. The
 * other fields have no mapping name here and stay null or false until their setters are called.
 */
package kd.imc.bdm.file.fpy.model.pdf.fedi;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 版式文件：二手车信息
 */
public class UserCarInfo {

    /**
     * vehicletype, brandmodel and vehicleidcode are the same property names that VehicleCarInfo
     * maps, so renaming one of those properties affects both classes.
     */
    @BeanFieldAnnotation(dynamicFiled = "vehicletype")
    private String vehicleType; // 车辆类型
    @BeanFieldAnnotation(dynamicFiled = "brandmodel")
    private String brandModel; // 厂牌型号
    @BeanFieldAnnotation(dynamicFiled = "vehicleidcode")
    private String vehicleIdCode; // 车架号
    /**
     * A primitive, so it reads false until set.
     */
    private boolean reverseIssuance; // 是否反向开具
    /**
     * The market fields describe the used-car market: name, taxpayer id, address, phone, bank name
     * and account number.
     */
    private String marketName; // 二手车市场
    /**
     * All twelve party fields are plain strings with no format check here.
     */
    private String marketTaxpayerId;
    private String marketAddress;
    private String marketPhoneNumber;
    private String marketBankName;
    private String marketBankAccNum;
    /**
     * The auction fields mirror the market block field for field, so a field added to one block
     * has no counterpart in the other unless it is added there too.
     */
    private String auctionName; // 经营拍卖单位
    private String auctionTaxpayerId;
    private String auctionAddress;
    private String auctionPhoneNumber;
    private String auctionBankName;
    private String auctionBankAccNum;

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getBrandModel() {
        return brandModel;
    }

    public void setBrandModel(String brandModel) {
        this.brandModel = brandModel;
    }

    public String getVehicleIdCode() {
        return vehicleIdCode;
    }

    public void setVehicleIdCode(String vehicleIdCode) {
        this.vehicleIdCode = vehicleIdCode;
    }

    /**
     * The boolean getter uses the is prefix, which bean tools treat as the reverseIssuance
     * property.
     */
    public boolean isReverseIssuance() {
        return reverseIssuance;
    }

    public void setReverseIssuance(boolean reverseIssuance) {
        this.reverseIssuance = reverseIssuance;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getMarketTaxpayerId() {
        return marketTaxpayerId;
    }

    public void setMarketTaxpayerId(String marketTaxpayerId) {
        this.marketTaxpayerId = marketTaxpayerId;
    }

    public String getMarketAddress() {
        return marketAddress;
    }

    public void setMarketAddress(String marketAddress) {
        this.marketAddress = marketAddress;
    }

    public String getMarketPhoneNumber() {
        return marketPhoneNumber;
    }

    public void setMarketPhoneNumber(String marketPhoneNumber) {
        this.marketPhoneNumber = marketPhoneNumber;
    }

    public String getMarketBankName() {
        return marketBankName;
    }

    public void setMarketBankName(String marketBankName) {
        this.marketBankName = marketBankName;
    }

    public String getMarketBankAccNum() {
        return marketBankAccNum;
    }

    public void setMarketBankAccNum(String marketBankAccNum) {
        this.marketBankAccNum = marketBankAccNum;
    }

    public String getAuctionName() {
        return auctionName;
    }

    public void setAuctionName(String auctionName) {
        this.auctionName = auctionName;
    }

    public String getAuctionTaxpayerId() {
        return auctionTaxpayerId;
    }

    public void setAuctionTaxpayerId(String auctionTaxpayerId) {
        this.auctionTaxpayerId = auctionTaxpayerId;
    }

    public String getAuctionAddress() {
        return auctionAddress;
    }

    public void setAuctionAddress(String auctionAddress) {
        this.auctionAddress = auctionAddress;
    }

    public String getAuctionPhoneNumber() {
        return auctionPhoneNumber;
    }

    public void setAuctionPhoneNumber(String auctionPhoneNumber) {
        this.auctionPhoneNumber = auctionPhoneNumber;
    }

    public String getAuctionBankName() {
        return auctionBankName;
    }

    public void setAuctionBankName(String auctionBankName) {
        this.auctionBankName = auctionBankName;
    }

    public String getAuctionBankAccNum() {
        return auctionBankAccNum;
    }

    public void setAuctionBankAccNum(String auctionBankAccNum) {
        this.auctionBankAccNum = auctionBankAccNum;
    }
}
