/*
 * Carries the addresses of a fully digital invoice's files in three formats: OFD, PDF and XML.
 */
package kd.imc.sim.common.dto.allele;

/**
 * 数电发票文件地址
 */
public class AllEleUpdateInvoiceStatusRequestDTO {

    /**
     * Each address is independent and stays null when that format is not supplied.
     */
    private String ofdUrl;
    private String pdfUrl;
    private String xmlUrl;

    public String getOfdUrl() {
        return ofdUrl;
    }

    public void setOfdUrl(String ofdUrl) {
        this.ofdUrl = ofdUrl;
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
}
