package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.common.dto.BillFreightItemVo;

/**
 * 货物运输明细
 */
public class AllEleIssueFreightRequestDTO extends BillFreightItemVo {
}
