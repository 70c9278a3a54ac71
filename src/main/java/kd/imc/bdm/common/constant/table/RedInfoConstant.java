/*
 * Constants for red information forms: a test for the audited status code, and the applicant codes
 * with their localized labels.
 */
package kd.imc.bdm.common.constant.table;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;

/**
 * 红字信息表（sim_red_info）常量
 */
public class RedInfoConstant {

    /** 税局审核通过的信息表状态码 */
    private static final String AUDIT_SUCCESS = "TZD0000";

    /**
     * Only the exact code TZD0000 passes; null returns false because the constant is the receiver.
     */
    public static boolean isAuditSuccess(String infoStatus) {
        return AUDIT_SUCCESS.equals(infoStatus);
    }

    /**
     * 申请方（applicant 字段）
     */
    public enum ApplicantEnum {

        SALER("0", new MultiLangEnumBridge("销售方申请", "RedInfoConstant_0", "imc-bdm-common")),
        BUYERDEDUCTED("1", new MultiLangEnumBridge("购买方申请（已抵扣）", "RedInfoConstant_1", "imc-bdm-common")),
        BUYERNODEDUCTED("2", new MultiLangEnumBridge("购买方申请（未抵扣）", "RedInfoConstant_2", "imc-bdm-common"));

        private final String code;
        private final MultiLangEnumBridge describe;

        ApplicantEnum(String code, MultiLangEnumBridge describe) {
            this.code = code;
            this.describe = describe;
        }

        public String getCode() {
            return code;
        }

        /**
         * Scans the three applicants for a matching code and loads its label. An unknown or null
         * code returns the empty string, since each constant's code is the receiver of equals.
         */
        public static String getDescribeByCode(String code) {
            for (ApplicantEnum applicant : values()) {
                if (applicant.code.equals(code)) {
                    return applicant.describe.loadKDString();
                }
            }
            return "";
        }
    }
}
