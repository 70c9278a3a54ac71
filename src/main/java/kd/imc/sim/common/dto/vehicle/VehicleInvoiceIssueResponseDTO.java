/*
 * Carries the result of issuing a motor-vehicle invoice: an error code with its description, then
 * the identifiers, issue time and check code of the issued invoice, plus a number for the
 * all-electronic invoice. It is a plain bean with no logic or conversion.
 */
package kd.imc.sim.common.dto.vehicle;

/**
 * 机动车发票开具返回
 */
public class VehicleInvoiceIssueResponseDTO {

    /**
     * Outcome fields; the class itself does not decide which codes mean success, so callers read
     * errorCode before trusting the invoice fields below.
     */
    private String errorCode;
    private String description;
    private String fpdm;
    private String fphm;
    /**
     * Kept as text in the pattern shown, so a caller that needs a Date parses it with that same
     * pattern.
     */
    private String kprq; // yyyy-MM-dd HH:mm:ss
    private String jym; // 校验码
    /**
     * A separate field from fpdm and fphm, so a response can fill either kind of invoice number
     * without overwriting the other.
     */
    private String alletaxinvoiceno; // 数电票号码

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFpdm() {
        return fpdm;
    }

    public void setFpdm(String fpdm) {
        this.fpdm = fpdm;
    }

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    public String getKprq() {
        return kprq;
    }

    public void setKprq(String kprq) {
        this.kprq = kprq;
    }

    public String getJym() {
        return jym;
    }

    public void setJym(String jym) {
        this.jym = jym;
    }

    public String getAlletaxinvoiceno() {
        return alletaxinvoiceno;
    }

    public void setAlletaxinvoiceno(String alletaxinvoiceno) {
        this.alletaxinvoiceno = alletaxinvoiceno;
    }
}
