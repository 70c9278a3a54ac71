/*
 * Tests whether a bill source type is "B" or "C"; null and any other value return false.
 */
package kd.imc.bdm.common.constant.table;

/**
 * 开票申请单（sim_original_bill）常量
 */
public class OriginalBillConstant {

    /**
     * 是否特殊来源的申请单（B 重开单据、C 作废重开单据），这类单据回退时保留红冲信息
     */
    public static boolean isSpecialSourcType(String billSourceType) {
        return "B".equals(billSourceType) || "C".equals(billSourceType);
    }
}
