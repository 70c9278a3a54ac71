package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.common.dto.allelespecial.BillCoBuyerItemVo;

/**
 * 不动产销售共同购买方
 */
public class AllEleEstateSaleCoBuyerInfoReqeustDTO extends BillCoBuyerItemVo {
}
