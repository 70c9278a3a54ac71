/*
 * Holds one co-buyer of a property sale: a name, a card type and a card number. Each is tied by
 * BeanFieldAnnotation to a dynamicFiled name starting with cobuyer. Unlike the estate sale and
 * freight elements it has no sequence-number field, and all three values are plain strings with no
 * format checks here.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 乐企不动产销售共同购买方（发票分录 cobuyers）
 */
public class ElecInvoiceUploadEstateSaleCoPurchaser {

    @BeanFieldAnnotation(dynamicFiled = "cobuyer")
    private String gtgmf; // 共同购买方
    @BeanFieldAnnotation(dynamicFiled = "cobuyercardtype")
    private String zjlx; // 证件类型
    @BeanFieldAnnotation(dynamicFiled = "cobuyercardno")
    private String zjhm; // 证件号码

    public String getGtgmf() {
        return gtgmf;
    }

    public void setGtgmf(String gtgmf) {
        this.gtgmf = gtgmf;
    }

    public String getZjlx() {
        return zjlx;
    }

    public void setZjlx(String zjlx) {
        this.zjlx = zjlx;
    }

    public String getZjhm() {
        return zjhm;
    }

    public void setZjhm(String zjhm) {
        this.zjhm = zjhm;
    }
}
