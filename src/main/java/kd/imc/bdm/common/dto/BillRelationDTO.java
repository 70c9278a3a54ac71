package kd.imc.bdm.common.dto;

/**
 * 明细项目匹配关系
 */
public class BillRelationDTO {
}
