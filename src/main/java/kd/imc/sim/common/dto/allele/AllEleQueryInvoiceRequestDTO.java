/*
 * Extends the shared AllEleRequestDTO request with the issuing serial number by which one fully
 * digital invoice is looked up.
 */
package kd.imc.sim.common.dto.allele;

import kd.imc.bdm.common.dto.allele.AllEleRequestDTO;

/**
 * 按开票流水号查询数电发票
 */
public class AllEleQueryInvoiceRequestDTO extends AllEleRequestDTO {

    private String serialNo;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
