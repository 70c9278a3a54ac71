/*
 * Holds one line of a fully digital invoice as returned by a query; AllEleFullInvoiceResponseDTO
 * keeps a list of these.
 */
package kd.imc.sim.common.dto.allele;

/**
 * 数电发票查询返回的明细
 */
public class AllEleFullInvoiceItemDTO {

    /**
     * Amounts, quantity and price stay as the text received, so any arithmetic needs parsing
     * first, e.g. into BigDecimal.
     */
    private String detailAmount;
    private String num;
    private String taxAmount;
    private String unitPrice;

    public String getDetailAmount() {
        return detailAmount;
    }

    public void setDetailAmount(String detailAmount) {
        this.detailAmount = detailAmount;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }
}
