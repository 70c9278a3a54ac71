/*
 * Two-field bean for the seller's default address-and-phone and bank-and-account values. Each is
 * held as one combined String with no parsing in this class, and both are null until set.
 */
package kd.imc.bdm.common.dto;

/**
 * 销方默认地址电话与开户行账号
 */
public class SaleAddrAndPayeeDTO {

    private String invoiceAddr;
    private String openUserBank;

    public String getInvoiceAddr() {
        return invoiceAddr;
    }

    public void setInvoiceAddr(String invoiceAddr) {
        this.invoiceAddr = invoiceAddr;
    }

    public String getOpenUserBank() {
        return openUserBank;
    }

    public void setOpenUserBank(String openUserBank) {
        this.openUserBank = openUserBank;
    }
}
