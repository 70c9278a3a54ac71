/*
 * Extends ComponentRedInfoDTO, with its fields and annotations, by four application settings, all
 * text.
 */
package kd.imc.sim.common.dto.redinfo;

/**
 * 税控组件红字信息表申请
 */
public class RedInfoApplyRequestDTO extends ComponentRedInfoDTO {

    /**
     * The setters accept any string, so callers keep xxblx and zsfs to their listed codes.
     */
    private String xxblx; // 信息表类型 0正常 1逾期
    private String szlb; // 税种类别
    private String zsfs; // 征税方式 0普通 2差额
    /**
     * tkrq is unannotated text with no format fixed here.
     */
    private String tkrq; // 填开日期

    public String getXxblx() {
        return xxblx;
    }

    public void setXxblx(String xxblx) {
        this.xxblx = xxblx;
    }

    public String getSzlb() {
        return szlb;
    }

    public void setSzlb(String szlb) {
        this.szlb = szlb;
    }

    public String getZsfs() {
        return zsfs;
    }

    public void setZsfs(String zsfs) {
        this.zsfs = zsfs;
    }

    public String getTkrq() {
        return tkrq;
    }

    public void setTkrq(String tkrq) {
        this.tkrq = tkrq;
    }
}
