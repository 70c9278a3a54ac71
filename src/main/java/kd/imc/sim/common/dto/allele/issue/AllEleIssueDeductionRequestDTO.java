package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.common.dto.BillDeductionItemVo;

/**
 * 差额征税扣除凭证
 */
public class AllEleIssueDeductionRequestDTO extends BillDeductionItemVo {
}
