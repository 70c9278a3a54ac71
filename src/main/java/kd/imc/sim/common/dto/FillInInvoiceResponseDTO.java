/*
 * Returns the outcome of the write-back as a map from an invoice key to its related-bill entries.
 */
package kd.imc.sim.common.dto;

import java.util.List;
import java.util.Map;

import kd.imc.bdm.common.dto.ArBillRelationExtensionDTO;

/**
 * 应收回填结果
 */
public class FillInInvoiceResponseDTO {

    /**
     * A list per key lets one invoice relate to several entries.
     */
    private Map<String, List<ArBillRelationExtensionDTO>> relationMap; // 发票代码+号码 -> 关联单据参数

    public Map<String, List<ArBillRelationExtensionDTO>> getRelationMap() {
        return relationMap;
    }

    public void setRelationMap(Map<String, List<ArBillRelationExtensionDTO>> relationMap) {
        this.relationMap = relationMap;
    }
}
