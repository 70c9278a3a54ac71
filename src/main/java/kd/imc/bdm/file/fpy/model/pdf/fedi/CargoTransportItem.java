package kd.imc.bdm.file.fpy.model.pdf.fedi;

import kd.imc.bdm.common.dto.BillFreightItemVo;

/**
 * 版式文件：货物运输明细
 */
public class CargoTransportItem extends BillFreightItemVo {
}
