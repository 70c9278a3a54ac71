/*
 * Carries the result of an issue call back to the caller: invoice code, number and date, links to
 * the PDF, XML and OFD files and to a snapshot, serial numbers from the government side and the
 * enterprise side, volume counts, batch number and red confirmation bill status. Every field is a
 * String with a plain getter and setter, and nothing is parsed or checked.
 */
package kd.imc.sim.common.dto.allele.issue;

/**
 * Plain mutable result bean; any field the caller does not set stays null.
 */
public class AllEleIssueResponseDTO {

    private String invoiceCode;

    private String invoiceNo;

    private String invoiceDate;

    private String pdfUrl;

    private String xmlUrl;

    private String ofdUrl;

    /**
     * 政府方发票唯一标识
     */
    private String govSerialNo;

    /**
     * 企业发票唯一标识，用于发票查询
     */
    private String serialNo;

    /**
     * 返回总发票张数
     */
    private String totalVolume;

    /**
     * 返回剩余发票张数
     */
    private String availableVolume;

    /**
     * 阿拉丁返回的截图地址
     */
    private String snapshotUrl;

    /**
     * 全电票号(二维码)
     */
    private String etaxInvoiceNo;

    /**
     * 开票人
     */
    private String drawer;

    /**
     * 批次号 特殊批次号 -1 ：非纳税人所在省份直连 -2：金税盘收购抗税发票
     */
    private String batchNo;

    /**
     * 冲红信息确认单状态 系统需要记录匹配
     * A0 未申请
     * A1,A2,A3 已申请
     * A7/A6 发票状态处于核销/单张勾兑状态。
     * A9/A4 发票状态处于报税/待报税状态
     * A5 发票状态处于验证/初始化/待认证状态
     * A8 发票状态：认证状态不明
     * E1 发票状态处于失控/失控待定状态
     * E4 发票状态处于异常凭证/异常凭证待认证状态
     * W1 待添石
     */
    private String redConfirmBillStatus;

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public String getXmlUrl() {
        return xmlUrl;
    }

    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }

    public String getOfdUrl() {
        return ofdUrl;
    }

    public void setOfdUrl(String ofdUrl) {
        this.ofdUrl = ofdUrl;
    }

    public String getGovSerialNo() {
        return govSerialNo;
    }

    public void setGovSerialNo(String govSerialNo) {
        this.govSerialNo = govSerialNo;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * Total and remaining volume are Strings, so a caller doing arithmetic has to parse them, and
     * a null or non-numeric value fails at that point.
     */
    public String getTotalVolume() {
        return totalVolume;
    }

    public void setTotalVolume(String totalVolume) {
        this.totalVolume = totalVolume;
    }

    public String getAvailableVolume() {
        return availableVolume;
    }

    public void setAvailableVolume(String availableVolume) {
        this.availableVolume = availableVolume;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    public void setSnapshotUrl(String snapshotUrl) {
        this.snapshotUrl = snapshotUrl;
    }

    public String getEtaxInvoiceNo() {
        return etaxInvoiceNo;
    }

    public void setEtaxInvoiceNo(String etaxInvoiceNo) {
        this.etaxInvoiceNo = etaxInvoiceNo;
    }

    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }

    /**
     * The special batch numbers from the field note, -1 and -2, are held as the text "-1" and
     * "-2", so they are compared as Strings, not numbers.
     */
    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    /**
     * The status code is kept as raw text such as A0 or E1. No enum or mapping is applied here, so
     * any code not listed in the field note still passes through unchanged.
     */
    public String getRedConfirmBillStatus() {
        return redConfirmBillStatus;
    }

    public void setRedConfirmBillStatus(String redConfirmBillStatus) {
        this.redConfirmBillStatus = redConfirmBillStatus;
    }
}
