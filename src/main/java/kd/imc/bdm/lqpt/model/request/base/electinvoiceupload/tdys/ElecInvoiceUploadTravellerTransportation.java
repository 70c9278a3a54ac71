/*
 * Describes one traveller on a passenger-transport invoice: name, card type and number, start and
 * end place, seat class and vehicle type. Each is tied to a dynamicFiled name starting with
 * traveler. The subclass ElectInvoiceUploadTravellerTransportationRequest holds these entries in
 * its cxrxxList.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 乐企旅客运输明细（发票分录 travelers）
 */
public class ElecInvoiceUploadTravellerTransportation {

    /**
     * A primitive int with no annotation. Unset it stays 0 and is still serialized, so each entry
     * needs its own number, for example 1 for the first traveller.
     */
    private int cxrxh; // 出行人序号
    @BeanFieldAnnotation(dynamicFiled = "traveler")
    private String cxr; // 出行人
    /**
     * A String, not a Date like kprq on the request, and it has no annotation. Whatever text the
     * caller sets is sent unchanged.
     */
    private String chuxrq; // 出行日期
    @BeanFieldAnnotation(dynamicFiled = "travelercardtype")
    private String sfzjlx; // 身份证件类型
    @BeanFieldAnnotation(dynamicFiled = "travelercardno")
    private String sfzjhm; // 身份证件号码
    @BeanFieldAnnotation(dynamicFiled = "travelerstartplace")
    private String cfd; // 出发地
    /**
     * Has the same name as ddd in the freight element but maps to travelerendplace here, so the
     * two are not interchangeable.
     */
    @BeanFieldAnnotation(dynamicFiled = "travelerendplace")
    private String ddd; // 到达地
    @BeanFieldAnnotation(dynamicFiled = "travelerseatclass")
    private String zwdj; // 座位等级
    @BeanFieldAnnotation(dynamicFiled = "travelertransporttype")
    private String jtgjlx; // 交通工具类型

    public int getCxrxh() {
        return cxrxh;
    }

    public void setCxrxh(int cxrxh) {
        this.cxrxh = cxrxh;
    }

    public String getCxr() {
        return cxr;
    }

    public void setCxr(String cxr) {
        this.cxr = cxr;
    }

    public String getChuxrq() {
        return chuxrq;
    }

    public void setChuxrq(String chuxrq) {
        this.chuxrq = chuxrq;
    }

    public String getSfzjlx() {
        return sfzjlx;
    }

    public void setSfzjlx(String sfzjlx) {
        this.sfzjlx = sfzjlx;
    }

    public String getSfzjhm() {
        return sfzjhm;
    }

    public void setSfzjhm(String sfzjhm) {
        this.sfzjhm = sfzjhm;
    }

    public String getCfd() {
        return cfd;
    }

    public void setCfd(String cfd) {
        this.cfd = cfd;
    }

    public String getDdd() {
        return ddd;
    }

    public void setDdd(String ddd) {
        this.ddd = ddd;
    }

    public String getZwdj() {
        return zwdj;
    }

    public void setZwdj(String zwdj) {
        this.zwdj = zwdj;
    }

    public String getJtgjlx() {
        return jtgjlx;
    }

    public void setJtgjlx(String jtgjlx) {
        this.jtgjlx = jtgjlx;
    }
}
