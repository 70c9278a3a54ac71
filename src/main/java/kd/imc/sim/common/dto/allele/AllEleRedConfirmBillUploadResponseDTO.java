/*
 * Holds what comes back after a red confirmation bill is uploaded: its number and its entry time.
 */
package kd.imc.sim.common.dto.allele;

/**
 * 红字确认单上传返回
 */
public class AllEleRedConfirmBillUploadResponseDTO {

    private String redConfirmBillNo; // 红字确认单编号
    /**
     * Kept as text, unlike the Date in AllEleRedInfoDownLoadResponseDTO, so parse it with the
     * stated pattern before use.
     */
    private String redConfirmEnterDate; // 录入日期 yyyy-MM-dd HH:mm:ss

    public String getRedConfirmBillNo() {
        return redConfirmBillNo;
    }

    public void setRedConfirmBillNo(String redConfirmBillNo) {
        this.redConfirmBillNo = redConfirmBillNo;
    }

    public String getRedConfirmEnterDate() {
        return redConfirmEnterDate;
    }

    public void setRedConfirmEnterDate(String redConfirmEnterDate) {
        this.redConfirmEnterDate = redConfirmEnterDate;
    }
}
