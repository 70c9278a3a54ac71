package kd.imc.bdm.common.dto;

import kd.imc.bdm.common.dto.allelespecial.BillTravlerInfoVo;

/**
 * 旅客运输明细（发票分录 travelers），出行日期按 yyyy-MM-dd 传递
 */
public class BillTravelerItemVo extends BillTravlerInfoVo {
}
