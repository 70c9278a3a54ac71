/*
 * Holds what the tax-control component returns for a red information form application: the form
 * number and a status code, both text.
 */
package kd.imc.sim.common.dto.redinfo;

/**
 * 税控组件红字信息表申请返回
 */
public class RedInfoApplyResponseDTO {

    private String hzxxbm; // 红字信息表编号
    private String ztm; // 状态码

    public String getHzxxbm() {
        return hzxxbm;
    }

    public void setHzxxbm(String hzxxbm) {
        this.hzxxbm = hzxxbm;
    }

    public String getZtm() {
        return ztm;
    }

    public void setZtm(String ztm) {
        this.ztm = ztm;
    }
}
