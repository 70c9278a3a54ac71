/*
 * Carries the two values needed to revoke a red-letter information form through the tax-control
 * component: the invoice type and the form number.
 */
package kd.imc.sim.common.dto.redinfo;

/**
 * 税控组件红字信息表撤销
 */
public class RedInfoRevokeRequestDTO {

    private String fplx; // 发票类型
    private String hzxxbm; // 红字信息表编号

    /**
     * This is the only constructor, so it replaces the implicit no-argument one and instances are
     * built with both values supplied up front.
     */
    public RedInfoRevokeRequestDTO(String fplx, String hzxxbm) {
        this.fplx = fplx;
        this.hzxxbm = hzxxbm;
    }

    public String getFplx() {
        return fplx;
    }

    public void setFplx(String fplx) {
        this.fplx = fplx;
    }

    public String getHzxxbm() {
        return hzxxbm;
    }

    public void setHzxxbm(String hzxxbm) {
        this.hzxxbm = hzxxbm;
    }
}
