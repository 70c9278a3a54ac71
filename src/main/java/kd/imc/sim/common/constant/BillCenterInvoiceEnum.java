/*
 * Lists the ways the bill center can take in data (passive interface receipt, active interface
 * pull, scheduled job, database sync). Each way has an int code from 1 to 4 and a localizable
 * description.
 */
package kd.imc.sim.common.constant;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;
import kd.sdk.annotation.SdkDeprecated;

public enum BillCenterInvoiceEnum {

    /**
     * 接口被动接收
     */
    RECEIVE_DATA_TYPE(1, new MultiLangEnumBridge("接口被动接收", "BillCenterInvoiceEnum_0", "imc-sim-common")),
    /**
     * 接口主动获取
     */
    ACTIVE_DATA_TYPE(2, new MultiLangEnumBridge("接口主动获取", "BillCenterInvoiceEnum_1", "imc-sim-common")),
    /**
     * 定时任务获取
     */
    JOB_DATA_TYPE(3, new MultiLangEnumBridge("定时任务获取", "BillCenterInvoiceEnum_2", "imc-sim-common")),
    /**
     * 数据库同步
     */
    SYNC_DATA_TYPE(4, new MultiLangEnumBridge("数据库同步", "BillCenterInvoiceEnum_3", "imc-sim-common"));

    /**
     * This is the code passed in as the constructor's status argument. It runs from 1 to 4 in
     * declaration order, unlike ordinal(), which starts at 0.
     */
    private int value;
    private MultiLangEnumBridge bridge;

    BillCenterInvoiceEnum(int status, MultiLangEnumBridge bridge) {
        this.value = status;
        this.bridge = bridge;
    }

    /**
     * The getter carries the SDK deprecation annotation, but the setter and getDescription do not.
     */
    @SdkDeprecated
    public int getValue() {
        return this.value;
    }

    /**
     * Changing the value here rewrites the code of the shared enum constant for all callers.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public String getDescription() {
        return bridge.loadKDString();
    }
}
