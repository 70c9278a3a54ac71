package kd.imc.sim.common.service.issueinvoice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.message.model.MsgResponse;

/**
 * @ClassName: IIssueInvoice 
 * @Description: 开票接口
 */
public interface IIssueInvoice {
	/**
	 * Fields in an interface are implicitly public static final, so every implementation shares
	 * this one logger as `log`.
	 */
	static final Log log = LogFactory.getLog(IIssueInvoice.class);
	/**
	 * 开票条件，是否通过开票方式来进行开票
	 * @param invoice
	 * @return
	 */
	boolean support(DynamicObject invoice);
	/**
	 * 根据不同的开票方式进行开票
	 * @param invoice
	 * @return
	 */
	MsgResponse issue(DynamicObject invoice);
}
