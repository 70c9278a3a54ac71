/*
 * Holds one passenger-transport row of an invoice: traveller, certificate type and number, travel
 * date, start and end place, transport type and seat class. Every property is a String tagged with
 * a dynamicFiled name, and every such name starts with travel. This keeps these keys apart from
 * the freight row's startplace, endplace and transporttype.
 */
package kd.imc.bdm.common.dto.allelespecial;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 旅客运输明细（发票分录 travelers）
 */
public class BillTravlerInfoVo {

    @BeanFieldAnnotation(dynamicFiled = "traveler")
    private String traveler;
    @BeanFieldAnnotation(dynamicFiled = "travelercardtype")
    private String cardType;
    @BeanFieldAnnotation(dynamicFiled = "travelercardno")
    private String cardNo;
    /**
     * travelDate is a String, not a Date, unlike the period bounds of the vehicle-vessel row, so
     * no date parsing or check happens here.
     */
    @BeanFieldAnnotation(dynamicFiled = "traveldate")
    private String travelDate;
    @BeanFieldAnnotation(dynamicFiled = "travelerstartplace")
    private String startPlace;
    @BeanFieldAnnotation(dynamicFiled = "travelerendplace")
    private String endPlace;
    @BeanFieldAnnotation(dynamicFiled = "travelertransporttype")
    private String transportType;
    /**
     * seatClass is free text with no allowed set defined here.
     */
    @BeanFieldAnnotation(dynamicFiled = "travelerseatclass")
    private String seatClass;

    public String getTraveler() {
        return traveler;
    }

    public void setTraveler(String traveler) {
        this.traveler = traveler;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    public String getSeatClass() {
        return seatClass;
    }

    public void setSeatClass(String seatClass) {
        this.seatClass = seatClass;
    }
}
