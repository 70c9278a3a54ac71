/*
 * Holds the copy-and-report and clearing result for a virtual device. All values are strings
 * exactly as received.
 */
package kd.imc.sim.common.model.taxcopyandreset;

/**
 * 联云设备抄报信息
 */
public class VirtualEquipmentCopyTaxDto {

    /**
     * Status codes are strings, so success is checked by comparing with "0", not by numeric
     * parsing.
     */
    private String cbzt; // 抄报状态 0成功
    private String qlzt; // 清零状态 0成功
    private String cbyf; // 抄报月份 yyyyMM
    /**
     * Filing and invoicing deadlines are text in the received format, matching the names used in
     * TaxKeyCopyReturnDataDto.
     */
    private String bszzrq;
    private String kpzzrq;
    private String cbsj; // 抄报时间

    public String getCbzt() {
        return cbzt;
    }

    public void setCbzt(String cbzt) {
        this.cbzt = cbzt;
    }

    public String getQlzt() {
        return qlzt;
    }

    public void setQlzt(String qlzt) {
        this.qlzt = qlzt;
    }

    public String getCbyf() {
        return cbyf;
    }

    public void setCbyf(String cbyf) {
        this.cbyf = cbyf;
    }

    public String getBszzrq() {
        return bszzrq;
    }

    public void setBszzrq(String bszzrq) {
        this.bszzrq = bszzrq;
    }

    public String getKpzzrq() {
        return kpzzrq;
    }

    public void setKpzzrq(String kpzzrq) {
        this.kpzzrq = kpzzrq;
    }

    public String getCbsj() {
        return cbsj;
    }

    public void setCbsj(String cbsj) {
        this.cbsj = cbsj;
    }
}
