/*
 * Maps each bill processing state to a one-letter code ("A" to "D") and a localizable description.
 * The code comes from getBillStatus and the text from getDescription.
 */
package kd.imc.sim.common.constant;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;

public enum BillCenterDataEnum {

	RECEIVE_DEAL_TYPE("A", new MultiLangEnumBridge("已接收", "BillCenterDataEnum_0", "imc-sim-common")),
	PROCESS_DEAL_TYPE("B", new MultiLangEnumBridge("处理中", "BillCenterDataEnum_1", "imc-sim-common")),
	SUCCESS_DEAL_TYPE("C", new MultiLangEnumBridge("处理成功", "BillCenterDataEnum_2", "imc-sim-common")),
	FAIL_DEAL_TYPE("D", new MultiLangEnumBridge("处理失败", "BillCenterDataEnum_3", "imc-sim-common"));

	/**
	 * These letters are not the same scale as BillCenterLogEnum, where "B" means success rather
	 * than processing.
	 */
	private String billStatus;
	private MultiLangEnumBridge bridge;

	/**
	 * @return the status
	 */
	public String getBillStatus() {
		return this.billStatus;
	}

	/**
	 * @param billStatus
	 *            the status to set
	 */
	public void setBillStatus(String billStatus) {
		// The enum constants are singletons, so this setter changes the code for every user of the
		// constant, for the rest of the JVM's life.
		this.billStatus = billStatus;
	}

	public String getDescription() {
		// The bridge is asked for the text on each call; nothing is cached in the enum.
		return bridge.loadKDString();
	}

	BillCenterDataEnum(String billStatus, MultiLangEnumBridge bridge) {
		this.billStatus = billStatus;
		this.bridge = bridge;
	}
}
