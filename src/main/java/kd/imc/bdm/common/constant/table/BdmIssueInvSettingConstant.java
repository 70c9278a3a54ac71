/*
 * Values of the pricetolong setting; only TO_LONG_SPLIT ("1") is defined, meaning overlong fields
 * are cut automatically.
 */
package kd.imc.bdm.common.constant.table;

/**
 * 开票参数设置（bdm_issue_inv_setting）常量
 */
public class BdmIssueInvSettingConstant {

    /**
     * 字段超长处理方式（pricetolong）
     */
    public enum FieldToLongValueEnum {
        /** 超长自动截取 */
        TO_LONG_SPLIT("1");

        private final String value;

        FieldToLongValueEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
