/*
 * Bundles the invoice-request bills to be written back with the FillInInvoiceDTO invoices to write
 * into them.
 */
package kd.imc.sim.common.dto;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 应收回填请求
 */
public class FillInInvoiceRequestDTO {

    /**
     * Both lists are stored as given, without copying, and stay null until set.
     */
    private List<DynamicObject> bills; // 需要回填的开票申请单
    private List<FillInInvoiceDTO> invs; // 回填的发票

    public List<DynamicObject> getBills() {
        return bills;
    }

    public void setBills(List<DynamicObject> bills) {
        this.bills = bills;
    }

    public List<FillInInvoiceDTO> getInvs() {
        return invs;
    }

    public void setInvs(List<FillInInvoiceDTO> invs) {
        this.invs = invs;
    }
}
