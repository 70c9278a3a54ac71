package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.file.fpy.model.pdf.fedi.VehicleCarInfo;

/**
 * 机动车信息
 */
public class AllEleVehicleReqeustDTO extends VehicleCarInfo {
}
