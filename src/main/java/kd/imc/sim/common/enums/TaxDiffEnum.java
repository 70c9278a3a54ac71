package kd.imc.sim.common.enums;

/**
 *
 * 税差异化枚举类
 */
public enum TaxDiffEnum {


    /**
     * 006：差值抵扣
     */
    DIFF_006,

    /**
     * DIFF_AVG_001：稀释
     */
    DIFF_AVG_001,

    /**
     * DIFF_RPA_001：代理报销
     */
    DIFF_RPA_001


}
