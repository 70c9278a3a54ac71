package kd.imc.sim.common.dto.allele.issue;

/**
 * 煤炭质量信息
 */
public class AllEleCoalQualityRequestDTO {
}
