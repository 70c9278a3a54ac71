/*
 * Describes one leased property: location by province, city and detail, lease period, kdsbz,
 * certificate number, area unit, plate numbers and a sequence number. Only mjdw carries
 * BeanFieldAnnotation, with the same saleunit name the estate sale element uses.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

import java.util.List;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 乐企不动产经营租赁特定要素（发票分录 estatesales）
 */
public class ElectInvoiceUploadEstateLease {

    /**
     * A primitive int, so an unset entry is sent as 0; callers number the entries themselves.
     */
    private int xh; // 序号
    private String bdczldzS; // 不动产坐落地址（省）
    private String bdczldzS1; // 不动产坐落地址（市）
    private String bdczldzXxdz; // 不动产坐落详细地址
    /**
     * A single String for the whole period. There are no separate start or end Date fields, so no
     * format is checked here.
     */
    private String zlqqz; // 租赁期起止
    private String kdsbz; // 跨地市标志
    private String cqzsbh; // 产权证书号
    @BeanFieldAnnotation(dynamicFiled = "saleunit")
    private String mjdw; // 面积单位
    /**
     * The only list in this element. setCph keeps the caller's list reference, so later changes to
     * that list reach the upload, and a null list leaves the key out of the JSON.
     */
    private List<String> cph; // 车牌号

    public int getXh() {
        return xh;
    }

    public void setXh(int xh) {
        this.xh = xh;
    }

    public String getBdczldzS() {
        return bdczldzS;
    }

    public void setBdczldzS(String bdczldzS) {
        this.bdczldzS = bdczldzS;
    }

    public String getBdczldzS1() {
        return bdczldzS1;
    }

    public void setBdczldzS1(String bdczldzS1) {
        this.bdczldzS1 = bdczldzS1;
    }

    public String getBdczldzXxdz() {
        return bdczldzXxdz;
    }

    public void setBdczldzXxdz(String bdczldzXxdz) {
        this.bdczldzXxdz = bdczldzXxdz;
    }

    public String getZlqqz() {
        return zlqqz;
    }

    public void setZlqqz(String zlqqz) {
        this.zlqqz = zlqqz;
    }

    public String getKdsbz() {
        return kdsbz;
    }

    public void setKdsbz(String kdsbz) {
        this.kdsbz = kdsbz;
    }

    public String getCqzsbh() {
        return cqzsbh;
    }

    public void setCqzsbh(String cqzsbh) {
        this.cqzsbh = cqzsbh;
    }

    public String getMjdw() {
        return mjdw;
    }

    public void setMjdw(String mjdw) {
        this.mjdw = mjdw;
    }

    public List<String> getCph() {
        return cph;
    }

    public void setCph(List<String> cph) {
        this.cph = cph;
    }
}
