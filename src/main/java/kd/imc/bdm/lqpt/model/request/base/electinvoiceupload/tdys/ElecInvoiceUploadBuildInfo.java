/*
 * Holds three string elements for building services. None of them is annotated, so none has a
 * dynamicFiled name. kdsbz and tdzzsxmbh also appear in the estate sale element, where only
 * tdzzsxmbh is annotated.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

/**
 * 乐企建筑服务特定要素
 */
public class ElecInvoiceUploadBuildInfo {

    private String tdzzsxmbh; // 土地增值税项目编号
    private String kdsbz; // 跨地市标志
    private String kqysssxbyglbh; // 跨区域涉税事项报验管理编号

    public String getTdzzsxmbh() {
        return tdzzsxmbh;
    }

    public void setTdzzsxmbh(String tdzzsxmbh) {
        this.tdzzsxmbh = tdzzsxmbh;
    }

    public String getKdsbz() {
        return kdsbz;
    }

    public void setKdsbz(String kdsbz) {
        this.kdsbz = kdsbz;
    }

    public String getKqysssxbyglbh() {
        return kqysssxbyglbh;
    }

    public void setKqysssxbyglbh(String kqysssxbyglbh) {
        this.kqysssxbyglbh = kqysssxbyglbh;
    }
}
