/*
 * Lists the match states of a negative-bill match record, each tied to a stored string code.
 */
package kd.imc.sim.common.constant.table;

/**
 * 负数单据匹配单
 */
public class MatchBillConstant {

    /**
     * 匹配状态
     */
    public enum MatchStatusEnum {
        UN_PROCESS("0"), // 未匹配
        MATCH_SUCCESS("1"), // 匹配成功
        MATCH_PART_SUCCESS("2"); // 部分匹配成功

        private final String code;

        MatchStatusEnum(String code) {
            this.code = code;
        }

        /**
         * For example, MATCH_PART_SUCCESS yields "2".
         */
        public String getCode() {
            return code;
        }
    }
}
