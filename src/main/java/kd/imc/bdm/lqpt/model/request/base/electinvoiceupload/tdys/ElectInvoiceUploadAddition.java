/*
 * Holds one extra element as three strings, name, type and value, each tied to a dynamicFiled name
 * starting with extrainfo. The base request keeps these elements in fjysList, annotated with
 * dynamicFiled extra and with this class as its classType. The type is plain text, so the value is
 * not parsed here.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 乐企附加要素（发票分录 extra）
 */
public class ElectInvoiceUploadAddition {

    @BeanFieldAnnotation(dynamicFiled = "extrainfoname")
    private String fjysmc; // 附加要素名称
    @BeanFieldAnnotation(dynamicFiled = "extrainfotype")
    private String fjyslx; // 附加要素类型
    @BeanFieldAnnotation(dynamicFiled = "extrainfovalue")
    private String fjysz; // 附加要素值

    public String getFjysmc() {
        return fjysmc;
    }

    public void setFjysmc(String fjysmc) {
        this.fjysmc = fjysmc;
    }

    public String getFjyslx() {
        return fjyslx;
    }

    public void setFjyslx(String fjyslx) {
        this.fjyslx = fjyslx;
    }

    public String getFjysz() {
        return fjysz;
    }

    public void setFjysz(String fjysz) {
        this.fjysz = fjysz;
    }
}
