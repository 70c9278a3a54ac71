/*
 * Reuses the real-estate sale item of BillEstateSaleItemVo and adds only a province-city-district
 * address string, which carries no annotation.
 */
package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.common.dto.allelespecial.BillEstateSaleItemVo;

/**
 * 不动产销售信息
 */
public class AllEleEstateSaleInfoReqeustDTO extends BillEstateSaleItemVo {

    private String simpleAddress; // 省市区

    public String getSimpleAddress() {
        return simpleAddress;
    }

    public void setSimpleAddress(String simpleAddress) {
        this.simpleAddress = simpleAddress;
    }
}
