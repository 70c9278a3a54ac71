/*
 * getCode gives the String code 0 to 3 for each of the four issue states; the codes are text, not
 * ints.
 */
package kd.imc.bdm.common.enums;

/**
 * 开具状态（issuestatus 字段）
 */
public enum IssueStatusEnum {

    /** 开具成功 */
    ok("0"),
    /** 开具失败 */
    failed("1"),
    /** 已提交待开具 */
    submit("2"),
    /** 开具中 */
    underway("3");

    private final String code;

    IssueStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
