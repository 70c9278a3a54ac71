/*
 * One enum mixes two code sets for the bill log. The letters "A" to "C" are processing outcomes
 * and the digits "1" to "8" are operation types such as order fetch, result callbacks and invoice
 * backfill. Both kinds are read through getBillStatus, so a caller must know which group a
 * constant belongs to.
 */
package kd.imc.sim.common.constant;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;
import kd.sdk.annotation.SdkDeprecated;

public enum BillCenterLogEnum {

    RECEIVE_DEAL_TYPE("A", new MultiLangEnumBridge("接收处理", "BillCenterLogEnum_0", "imc-sim-common")),

    SUCCESS_DEAL_TYPE("B", new MultiLangEnumBridge("处理成功", "BillCenterLogEnum_1", "imc-sim-common")),

    FAIL_DEAL_TYPE("C", new MultiLangEnumBridge("处理失败", "BillCenterLogEnum_2", "imc-sim-common")),


    /**
     * From here on, the codes are operation types and not outcomes. Their digits do not line up
     * with BillCenterOpEnum.
     */
    GET_ORDER_OP_TYPE("1", new MultiLangEnumBridge("订单数据获取", "BillCenterLogEnum_3", "imc-sim-common")),

    BLUE_INV_RESULT_OP_TYPE("2", new MultiLangEnumBridge("蓝票结果回传", "BillCenterLogEnum_4", "imc-sim-common")),

    APPROVAL_RESULT_OP_TYPE("3", new MultiLangEnumBridge("审批驳回回传", "BillCenterLogEnum_5", "imc-sim-common")),

    RED_INV_RESULT_OP_TYPE("4", new MultiLangEnumBridge("红票状态回传", "BillCenterLogEnum_6", "imc-sim-common")),


    PROCESS_RESULT_OP_TYPE("5", new MultiLangEnumBridge("审批中回传", "BillCenterLogEnum_7", "imc-sim-common")),

    SUCCESS_RESULT_OP_TYPE("6", new MultiLangEnumBridge("审批通过回传", "BillCenterLogEnum_8", "imc-sim-common")),

    INVOICE_FILL_IN_OP_TYPE("7", new MultiLangEnumBridge("发票回填", "BillCenterLogEnum_9", "imc-sim-common")),
    INVOICE_CANCEL_IN_OP_TYPE("8", new MultiLangEnumBridge("取消回填", "BillCenterLogEnum_10", "imc-sim-common"));


    private String billStatus;
    private MultiLangEnumBridge bridge;

    /**
     * Returns either a letter outcome code or a digit operation code, depending on the constant.
     */
    @SdkDeprecated
    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public String getDescription() {
        return bridge.loadKDString();
    }

    BillCenterLogEnum(String billStatus, MultiLangEnumBridge bridge) {
        this.billStatus = billStatus;
        this.bridge = bridge;
    }
}
