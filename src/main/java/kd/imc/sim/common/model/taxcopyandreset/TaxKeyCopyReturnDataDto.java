/*
 * Holds the copy-and-report result returned by a tax disk. Every date is kept as raw text, so
 * parsing is left to the caller.
 */
package kd.imc.sim.common.model.taxcopyandreset;

/**
 * 税控盘/金税盘抄报返回
 */
public class TaxKeyCopyReturnDataDto {

    /**
     * Date fields arrive as plain strings. Only the latest filing time has its format noted, as
     * yyyyMMddHHmmss, so the date-only fields must be parsed with their own format.
     */
    private String zxbsrq; // 最新报税日期
    private String kpzzrq; // 开票截止日期
    private String bszzrq; // 报税截止日期
    private String zxbssj; // 最新报税时间 yyyyMMddHHmmss

    public String getZxbsrq() {
        return zxbsrq;
    }

    public void setZxbsrq(String zxbsrq) {
        this.zxbsrq = zxbsrq;
    }

    public String getKpzzrq() {
        return kpzzrq;
    }

    public void setKpzzrq(String kpzzrq) {
        this.kpzzrq = kpzzrq;
    }

    public String getBszzrq() {
        return bszzrq;
    }

    public void setBszzrq(String bszzrq) {
        this.bszzrq = bszzrq;
    }

    public String getZxbssj() {
        return zxbssj;
    }

    public void setZxbssj(String zxbssj) {
        this.zxbssj = zxbssj;
    }
}
