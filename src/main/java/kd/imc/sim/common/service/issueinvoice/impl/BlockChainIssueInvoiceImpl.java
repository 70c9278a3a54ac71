/*
 * Handles invoices whose issuesource is 5 but cannot issue them yet: issue trims the tax-control
 * remark and then always throws a MsgException, so it never returns a response.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.sim.common.service.issueinvoice.IIssueInvoice;

/**
 * 区块链开票接口实现
 *
 */
public class BlockChainIssueInvoiceImpl implements IIssueInvoice {
	/**
	 * <p>
	 * 开票条件，是否通过开票方式来进行开票
	 * </p>
	 *
	 * @param invoice
	 * @return
	 */
	@Override
	public boolean support(DynamicObject invoice) {
		// The factory asks this before component, so such invoices reach the exception instead of
		// falling through to component.
		return "5".equals(invoice.getString("issuesource"));
	}
	/**
	 * <p>
	 * 根据不同的开票方式进行开票
	 * </p>
	 *
	 * @param invoice
	 * @return
	 */
	@Override
	public MsgResponse issue(DynamicObject invoice) {

		// 处理税控备注
		InvoiceUtils.cutTaxControlRemark(invoice);
		// 区块链开票暂不支持
		throw new MsgException(ResManager.loadKDString("暂不支持区块链开票，系统正在对接中，敬请期待",
				"BlockChainIssueInvoiceImpl_0", "imc-sim-common"));
	}
}
