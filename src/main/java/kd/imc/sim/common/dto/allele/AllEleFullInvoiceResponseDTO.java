/*
 * Holds the face data of a queried fully digital invoice: its remark and its lines.
 */
package kd.imc.sim.common.dto.allele;

import java.util.List;

/**
 * 数电发票查询返回的票面信息
 */
public class AllEleFullInvoiceResponseDTO {

    private String remark;
    /**
     * Null until set, so iterate only after a null check.
     */
    private List<AllEleFullInvoiceItemDTO> items;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<AllEleFullInvoiceItemDTO> getItems() {
        return items;
    }

    public void setItems(List<AllEleFullInvoiceItemDTO> items) {
        this.items = items;
    }
}
