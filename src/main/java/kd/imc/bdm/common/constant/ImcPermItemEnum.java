package kd.imc.bdm.common.constant;

/**
 * 发票云权限项
 */
public enum ImcPermItemEnum {
    /** 查询 */
    IMC_PRE_QUERY
}
