package kd.imc.bdm.file.fpy.model.pdf.fedi;

import kd.imc.bdm.common.dto.allelespecial.BillTravlerInfoVo;

/**
 * 版式文件：旅客运输明细
 */
public class PassengerTransportItem extends BillTravlerInfoVo {
}
