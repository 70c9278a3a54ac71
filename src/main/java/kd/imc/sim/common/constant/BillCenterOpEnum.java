/*
 * Lists the invoicing operations on a bill (cancel, none, full or partial issue, red-flush and
 * reissue). Each carries an int operation type, a result value and a localizable description.
 * getBillCenterOpValueMethod turns a raw operation type into its result value.
 */
package kd.imc.sim.common.constant;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;

public enum BillCenterOpEnum {

    CANCEL_INVOICE_OP_TYPE(-1, -1, new MultiLangEnumBridge("取消开票", "BillCenterOpEnum_0", "imc-sim-common")),

    NO_INVOICE_OP_TYPE(0, 0, new MultiLangEnumBridge("未开票", "BillCenterOpEnum_1", "imc-sim-common")),

    FULLY_INVOICED_OP_TYPE(1, 1, new MultiLangEnumBridge("全额开票", "BillCenterOpEnum_2", "imc-sim-common")),

    PARTIAL_INVOICING_OP_TYPE(2, 2, new MultiLangEnumBridge("部分开票", "BillCenterOpEnum_3", "imc-sim-common")),

    FULLY_RED_FLUSH_OP_TYPE(3, 3, new MultiLangEnumBridge("开票后全额红冲", "BillCenterOpEnum_4", "imc-sim-common")),

    PARTIAL_RED_FLUSH_OP_TYPE(4, 4, new MultiLangEnumBridge("开票后部分红冲", "BillCenterOpEnum_5", "imc-sim-common")),

    REPEAT_INVOICE_FULLY_OP_TYPE(5, 5, new MultiLangEnumBridge("红冲后全额重开", "BillCenterOpEnum_6", "imc-sim-common")),

    REPEAT_INVOICE_PARTIAL_OP_TYPE(6, 6, new MultiLangEnumBridge("红冲后部分重开", "BillCenterOpEnum_7", "imc-sim-common"));

    /**
     * In every constant, opType and opValue are equal, running from -1 to 6.
     */
    private int opType;
    private int opValue;
    private MultiLangEnumBridge bridge;


    BillCenterOpEnum(int opType, int opValue, MultiLangEnumBridge bridge) {
        this.opType = opType;
        this.opValue = opValue;
        this.bridge = bridge;
    }


    //操作类型 --> 操作结果
    public static int getBillCenterOpValueMethod(int opType) {
        for (BillCenterOpEnum enums : values()) {
            if (enums.getOpType() == opType) {
                return enums.getOpValue();
            }
        }
        return BillCenterOpEnum.NO_INVOICE_OP_TYPE.getOpValue();
    }


    public int getOpType() {
        return opType;
    }

    /**
     * The setters change the shared constants, which can break the equality between opType and
     * opValue that the lookup relies on.
     */
    public void setOpType(int opType) {
        this.opType = opType;
    }

    public int getOpValue() {
        return opValue;
    }

    public void setOpValue(int opValue) {
        this.opValue = opValue;
    }

    public String getOpDesc() {
        return bridge.loadKDString();
    }
}
