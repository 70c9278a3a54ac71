/*
 * Describes one goods-transport line: start place, end place, vehicle type, plate number and goods
 * name, each annotated with a dynamicFiled name, plus a sequence number that carries no
 * annotation.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 乐企货物运输明细（发票分录 freights）
 */
public class ElecInvoiceUploadFreight {

    /**
     * A primitive int without annotation. Left unset it is 0 and is still written to the JSON, so
     * callers number the lines themselves, for example 1 and 2 for two lines.
     */
    private int ysmxxh; // 运输明细序号
    @BeanFieldAnnotation(dynamicFiled = "startplace")
    private String qyd; // 起运地
    @BeanFieldAnnotation(dynamicFiled = "endplace")
    private String ddd; // 到达地
    @BeanFieldAnnotation(dynamicFiled = "transporttype")
    private String ysgjzl; // 运输工具种类
    @BeanFieldAnnotation(dynamicFiled = "licenseplate")
    private String ysgjph; // 运输工具牌号
    @BeanFieldAnnotation(dynamicFiled = "transportgoods")
    private String yshwmc; // 运输货物名称

    public int getYsmxxh() {
        return ysmxxh;
    }

    public void setYsmxxh(int ysmxxh) {
        this.ysmxxh = ysmxxh;
    }

    public String getQyd() {
        return qyd;
    }

    public void setQyd(String qyd) {
        this.qyd = qyd;
    }

    public String getDdd() {
        return ddd;
    }

    public void setDdd(String ddd) {
        this.ddd = ddd;
    }

    public String getYsgjzl() {
        return ysgjzl;
    }

    public void setYsgjzl(String ysgjzl) {
        this.ysgjzl = ysgjzl;
    }

    public String getYsgjph() {
        return ysgjph;
    }

    public void setYsgjph(String ysgjph) {
        this.ysgjph = ysgjph;
    }

    public String getYshwmc() {
        return yshwmc;
    }

    public void setYshwmc(String yshwmc) {
        this.yshwmc = yshwmc;
    }
}
