/*
 * Carries one red-letter information form downloaded through the tax-control component: its form
 * number, request number, a status code with its description, and the form contents as a nested
 * object. Getters return exactly what the setters stored, with no conversion or defaults.
 */
package kd.imc.sim.common.dto.redinfo;

/**
 * 税控组件下载的红字信息表
 */
public class RedInfoDownloadResponseDTO {

    private String hzxxbm; // 红字信息表编号
    private String sqdh; // 申请单号
    private String ztm; // 状态码
    private String ztms; // 状态描述
    /**
     * The form contents sit beside the status fields rather than inside them, and stay null until
     * a setter fills them.
     */
    private ComponentRedInfoDTO invoice;

    public String getHzxxbm() {
        return hzxxbm;
    }

    public void setHzxxbm(String hzxxbm) {
        this.hzxxbm = hzxxbm;
    }

    public String getSqdh() {
        return sqdh;
    }

    public void setSqdh(String sqdh) {
        this.sqdh = sqdh;
    }

    public String getZtm() {
        return ztm;
    }

    public void setZtm(String ztm) {
        this.ztm = ztm;
    }

    public String getZtms() {
        return ztms;
    }

    public void setZtms(String ztms) {
        this.ztms = ztms;
    }

    public ComponentRedInfoDTO getInvoice() {
        return invoice;
    }

    public void setInvoice(ComponentRedInfoDTO invoice) {
        this.invoice = invoice;
    }
}
