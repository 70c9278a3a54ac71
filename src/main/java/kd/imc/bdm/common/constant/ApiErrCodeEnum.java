/*
 * Open-API result codes, each pairing a four-character code with a message resolved through
 * MultiLangEnumBridge. By leading digit, 0000 is success, 9999 is a system error, 1xxx rejects
 * pushed bill data and 2xxx refuses an invoice cancellation.
 */
package kd.imc.bdm.common.constant;

/**
 * 开放接口返回码
 */
public enum ApiErrCodeEnum {

    OK("0000", new MultiLangEnumBridge("成功", "ApiErrCodeEnum_0", "imc-bdm-common")),
    ERROR("9999", new MultiLangEnumBridge("系统异常", "ApiErrCodeEnum_1", "imc-bdm-common")),
    BILL_PUSH_BILL_ERROR("1001", new MultiLangEnumBridge("单据数据不合法", "ApiErrCodeEnum_2", "imc-bdm-common")),
    BILL_PUSH_ITEM_ERROR("1002", new MultiLangEnumBridge("单据明细数据不合法", "ApiErrCodeEnum_3", "imc-bdm-common")),
    INVOICE_CANCEL_NO_SUPPORT_INVOICE("2001", new MultiLangEnumBridge("不支持作废的发票种类", "ApiErrCodeEnum_4", "imc-bdm-common")),
    INVOICE_CANCEL_NO_INVOICEDATE("2002", new MultiLangEnumBridge("无法获取发票开具日期", "ApiErrCodeEnum_5", "imc-bdm-common")),
    INVOICE_CANCEL_INVOICE_EXPIRE("2003", new MultiLangEnumBridge("发票已跨月，不允许作废", "ApiErrCodeEnum_6", "imc-bdm-common")),
    INVOICE_CANCEL_ERROR_STATUS("2004", new MultiLangEnumBridge("发票状态不允许作废", "ApiErrCodeEnum_7", "imc-bdm-common")),
    INVOICE_CANCEL_INVOICE_EQUIPMENT_UNSUPPORTED("2005", new MultiLangEnumBridge("该设备类型暂不支持作废", "ApiErrCodeEnum_8", "imc-bdm-common"));

    private final String code;
    private final MultiLangEnumBridge msg;

    ApiErrCodeEnum(String code, MultiLangEnumBridge msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    /**
     * The text is loaded from the resource id and the imc-bdm-common system type on every call
     * rather than being stored in the constant.
     */
    public String getMsg() {
        return msg.loadKDString();
    }
}
