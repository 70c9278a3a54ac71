/*
 * Issue type with one constant, red, valued 1, matching red in kplx.
 */
package kd.imc.sim.common.model.invoice;

/**
 * 开票类型
 */
public enum IssueTypeEnum {
    red(1); // 红票

    private final int value;

    IssueTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
