/*
 * Holds the tax-classification data of one line sent through the tax-control component;
 * ComponentRedInfoItemDTO nests one as its taxcode field. Every value, the deduction amount
 * included, is kept as text, so callers format and parse numbers themselves.
 */
package kd.imc.sim.common.dto;

/**
 * 税控组件明细的税收分类编码信息
 */
public class ComponentTaxCodeDTO {

    private String ssflbm; // 税收分类编码
    /**
     * Kept as the text "0" or "1". The setter accepts any string, so callers keep to those two
     * codes.
     */
    private String ssyhzc; // 是否享受优惠政策 0否 1是
    private String ssyhzcnr; // 优惠政策内容
    private String bmbb; // 编码版本号
    private String kce; // 扣除额
    private String lslbs; // 零税率标识
    private String qyzbm; // 企业自编码

    public String getSsflbm() {
        return ssflbm;
    }

    public void setSsflbm(String ssflbm) {
        this.ssflbm = ssflbm;
    }

    public String getSsyhzc() {
        return ssyhzc;
    }

    public void setSsyhzc(String ssyhzc) {
        this.ssyhzc = ssyhzc;
    }

    public String getSsyhzcnr() {
        return ssyhzcnr;
    }

    public void setSsyhzcnr(String ssyhzcnr) {
        this.ssyhzcnr = ssyhzcnr;
    }

    public String getBmbb() {
        return bmbb;
    }

    public void setBmbb(String bmbb) {
        this.bmbb = bmbb;
    }

    public String getKce() {
        return kce;
    }

    public void setKce(String kce) {
        this.kce = kce;
    }

    public String getLslbs() {
        return lslbs;
    }

    public void setLslbs(String lslbs) {
        this.lslbs = lslbs;
    }

    public String getQyzbm() {
        return qyzbm;
    }

    public void setQyzbm(String qyzbm) {
        this.qyzbm = qyzbm;
    }
}
