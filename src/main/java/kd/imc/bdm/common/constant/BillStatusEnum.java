/*
 * Bill status codes A to D, plus notApproval, a read-only list of C and D, the statuses under
 * which a bill may be invoiced. The list is built after the constants exist, so it can call
 * getCode, and adding to it throws UnsupportedOperationException.
 */
package kd.imc.bdm.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 单据状态
 */
public enum BillStatusEnum {

    TEMP_SAVE("A"),
    IN_AUDIT("B"),
    AUDIT_SUCCESS("C"),
    NO_APPROVAL_REQUIRED("D");

    /** 已审核或无需审批：可以开票的单据状态 */
    public static final List<String> notApproval = Collections.unmodifiableList(
            Arrays.asList(AUDIT_SUCCESS.getCode(), NO_APPROVAL_REQUIRED.getCode()));

    private final String code;

    BillStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
