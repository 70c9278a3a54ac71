/*
 * Reports an invoice stock query result: a success flag with error text and four stock counts, one
 * per invoice kind.
 */
package kd.imc.sim.common.vo.openapi;

/**
 * 发票库存
 */
public class InvoiceStockVo {

    /**
     * A Boolean wrapper, so the flag can also be null (unset), unlike the int counts.
     */
    private Boolean success;
    private String errorMsg;
    /**
     * Counts are primitive ints and default to 0 when a response leaves them unset.
     */
    private int invoiceStock; // 纸质普票
    private int specialInvoiceStock; // 纸质专票
    private int eInvoiceStock; // 电子普票
    private int eSpecialInvoiceStock; // 电子专票

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getInvoiceStock() {
        return invoiceStock;
    }

    public void setInvoiceStock(int invoiceStock) {
        this.invoiceStock = invoiceStock;
    }

    public int getSpecialInvoiceStock() {
        return specialInvoiceStock;
    }

    public void setSpecialInvoiceStock(int specialInvoiceStock) {
        this.specialInvoiceStock = specialInvoiceStock;
    }

    /**
     * Named geteInvoiceStock so that bean introspection yields the property name eInvoiceStock,
     * matching the field.
     */
    public int geteInvoiceStock() {
        return eInvoiceStock;
    }

    public void seteInvoiceStock(int eInvoiceStock) {
        this.eInvoiceStock = eInvoiceStock;
    }

    public int geteSpecialInvoiceStock() {
        return eSpecialInvoiceStock;
    }

    public void seteSpecialInvoiceStock(int eSpecialInvoiceStock) {
        this.eSpecialInvoiceStock = eSpecialInvoiceStock;
    }
}
