/*
 * Issues invoices through the tax platform's device service for the host, hosted tax-disk and
 * local modes. issue trims the tax-control remark, lets the parent rewrite the invoice, then calls
 * openInvoice. openInvoice posts the flattened invoice JSON and parses the reply with the same
 * handler the server-based issuer uses, and it is reused by LyServerIssueInvoiceImpl with another
 * service name. Errors become error codes in the MsgResponse instead of exceptions.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.HTXXUtil;
import kd.imc.bdm.common.util.InvoiceUtils;

/**
 * 主机模式开票（国地税主机、百望金税盘托管、本地模式）
 */
public class HostModeIssueInvoiceImpl extends AbstractTGIssueInvoiceImpl {

	/** 开票返回与百望服务器为同一套报文 */
	private static final BwServerIssueInvoiceImpl BW_SERVER = new BwServerIssueInvoiceImpl();

	@Override
	public boolean support(DynamicObject invoice) {
		String issueSource = invoice.getString("issuesource");
		return "4".equals(issueSource) || "6".equals(issueSource) || "7".equals(issueSource);
	}

	@Override
	public MsgResponse issue(DynamicObject invoice) {
		// 处理税控备注
		InvoiceUtils.cutTaxControlRemark(invoice);
		rewriteInvoice(invoice);
		return openInvoice(invoice, "HostModeOpenInvoice");
	}

	/**
	 * 通过税控平台的设备服务开票
	 *
	 * @param serviceName 设备服务名
	 */
	static MsgResponse openInvoice(DynamicObject invoice, String serviceName) {
		MsgResponse msgResponse = new MsgResponse();
		try {
			JSONObject invoiceJSON = new JSONObject();
			DynamicObjectUtil.dynamicObject2JsonContainItems(invoice, invoiceJSON);
			// The info-level check avoids serialising the full invoice JSON when info logging is
			// off.
			if (log.isInfoEnabled()) {
				log.info(String.format("流水号：%s,税号：%s,%s请求开票数据:%s", invoice.getString("orderno"),
						invoice.getString("salertaxno"), serviceName, SerializationUtils.toJsonString(invoiceJSON)));
			}
			// The device service name is passed through, together with the fixed action
			// openinvoice.
			String res = HTXXUtil.callIsmcInvoice(invoiceJSON, serviceName, "openinvoice");
			if (log.isInfoEnabled()) {
				log.info(String.format("流水号：%s,税号：%s,%s开票返回数据:%s", invoice.getString("orderno"),
						invoice.getString("salertaxno"), serviceName, res));
			}
			// The reply is parsed by the server-based issuer, which fills msgResponse and the
			// invoice, because both services return the same message format.
			BW_SERVER.handleIssueResponse(res, invoice, msgResponse);
		} catch (MsgException e) {
			msgResponse.setErrorCode(e.getErrorCode());
			msgResponse.setErrorMsg(e.getErrorMsg());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			msgResponse.setErrorCode("1111");
			msgResponse.setErrorMsg(ResManager.loadKDString("操作失败", "HostModeIssueInvoiceImpl_0", "imc-sim-common"));
		}
		return msgResponse;
	}
}
