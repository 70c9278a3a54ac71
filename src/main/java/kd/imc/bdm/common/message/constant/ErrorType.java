/*
 * Result codes for message handling. Each pairs a four-digit code string with a name resolved
 * through MultiLangEnumBridge.
 */
package kd.imc.bdm.common.message.constant;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;

/**
 * 消息处理结果码
 */
public enum ErrorType {

    /**
     * "0000" reports success.
     */
    SUCCESS("0000", new MultiLangEnumBridge("成功", "ErrorType_0", "imc-bdm-common")),
    /**
     * "0010" means submitted and still issuing, not a failure, so callers must not treat every
     * non-"0000" code as an error.
     */
    SUBMITED("0010", new MultiLangEnumBridge("已提交，开具中", "ErrorType_1", "imc-bdm-common")),
    EMPTY_PARAM("1001", new MultiLangEnumBridge("参数为空", "ErrorType_2", "imc-bdm-common")),
    QUERY_STOCK_FAIL("1002", new MultiLangEnumBridge("查询库存失败", "ErrorType_3", "imc-bdm-common")),
    /**
     * "9999" is the general failure code.
     */
    FAIL("9999", new MultiLangEnumBridge("操作失败", "ErrorType_4", "imc-bdm-common"));

    private final String code;
    private final MultiLangEnumBridge name;

    ErrorType(String code, MultiLangEnumBridge name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * The name is resolved through the bridge on every call rather than stored as fixed text.
     */
    public String getName() {
        return name.loadKDString();
    }
}
