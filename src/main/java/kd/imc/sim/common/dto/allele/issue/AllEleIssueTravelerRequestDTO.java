/*
 * Reuses BillTravelerItemVo unchanged as the traveler entry type for issue requests.
 */
package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.common.dto.BillTravelerItemVo;

public class AllEleIssueTravelerRequestDTO extends BillTravelerItemVo {
}
