/*
 * Holds the face data of a red information form exchanged with the tax-control component, with its
 * lines in ComponentRedInfoItemDTO. Most fields pair through BeanFieldAnnotation with lower-case
 * property names, some shared with AllEleRedInfoDownLoadResponseDTO; kpzl, kprq and sqsm carry
 * none. RedInfoApplyRequestDTO extends this class for applications. All values, amounts included,
 * are text.
 */
package kd.imc.sim.common.dto.redinfo;

import java.util.List;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 税控组件红字信息表票面信息
 */
public class ComponentRedInfoDTO {

    /**
     * fpdm and fphm pair with originalinvoicecode and originalinvoiceno, so they refer to the
     * original invoice.
     */
    @BeanFieldAnnotation(dynamicFiled = "originalinvoicecode")
    private String fpdm; // 原发票代码
    @BeanFieldAnnotation(dynamicFiled = "originalinvoiceno")
    private String fphm; // 原发票号码
    /**
     * kpzl, kprq and sqsm have no annotation, so they take no part in that pairing.
     */
    private String kpzl; // 开票种类
    private String kprq; // 原发票开票日期
    /**
     * The ghf_ fields pair with buyername and buyertaxno, and the xhf_ fields with salername and
     * salertaxno.
     */
    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String ghf_mc;
    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String ghf_nsrsbh;
    @BeanFieldAnnotation(dynamicFiled = "salername")
    private String xhf_mc;
    @BeanFieldAnnotation(dynamicFiled = "salertaxno")
    private String xhf_nsrsbh;
    /**
     * Amounts are text here; the downloaded form holds the same paired names as BigDecimal.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceamount")
    private String hjbhsje; // 合计不含税金额
    @BeanFieldAnnotation(dynamicFiled = "totaltax")
    private String kphjse; // 合计税额
    private String sqsm; // 申请说明
    /**
     * Paired with hsbz, identical to the field name, as items is too.
     */
    @BeanFieldAnnotation(dynamicFiled = "hsbz")
    private String hsbz; // 含税标志
    /**
     * classType names the element type, which the List's generic parameter does not carry at
     * runtime.
     */
    @BeanFieldAnnotation(dynamicFiled = "items", classType = ComponentRedInfoItemDTO.class)
    private List<ComponentRedInfoItemDTO> items;

    public String getFpdm() {
        return fpdm;
    }

    public void setFpdm(String fpdm) {
        this.fpdm = fpdm;
    }

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    public String getKpzl() {
        return kpzl;
    }

    public void setKpzl(String kpzl) {
        this.kpzl = kpzl;
    }

    public String getKprq() {
        return kprq;
    }

    public void setKprq(String kprq) {
        this.kprq = kprq;
    }

    public String getGhf_mc() {
        return ghf_mc;
    }

    public void setGhf_mc(String ghf_mc) {
        this.ghf_mc = ghf_mc;
    }

    public String getGhf_nsrsbh() {
        return ghf_nsrsbh;
    }

    public void setGhf_nsrsbh(String ghf_nsrsbh) {
        this.ghf_nsrsbh = ghf_nsrsbh;
    }

    public String getXhf_mc() {
        return xhf_mc;
    }

    public void setXhf_mc(String xhf_mc) {
        this.xhf_mc = xhf_mc;
    }

    public String getXhf_nsrsbh() {
        return xhf_nsrsbh;
    }

    public void setXhf_nsrsbh(String xhf_nsrsbh) {
        this.xhf_nsrsbh = xhf_nsrsbh;
    }

    public String getHjbhsje() {
        return hjbhsje;
    }

    public void setHjbhsje(String hjbhsje) {
        this.hjbhsje = hjbhsje;
    }

    public String getKphjse() {
        return kphjse;
    }

    public void setKphjse(String kphjse) {
        this.kphjse = kphjse;
    }

    public String getSqsm() {
        return sqsm;
    }

    public void setSqsm(String sqsm) {
        this.sqsm = sqsm;
    }

    public String getHsbz() {
        return hsbz;
    }

    public void setHsbz(String hsbz) {
        this.hsbz = hsbz;
    }

    public List<ComponentRedInfoItemDTO> getItems() {
        return items;
    }

    public void setItems(List<ComponentRedInfoItemDTO> items) {
        this.items = items;
    }
}
