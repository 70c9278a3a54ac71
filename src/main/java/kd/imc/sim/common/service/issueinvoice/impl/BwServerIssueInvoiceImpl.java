/*
 * Issues invoices whose issuesource is 8 through a remote call. issue trims the remark, then
 * createInvoice normalizes the record with rewriteInvoice, turns it and its items into JSON and
 * sends it. handleIssueResponse then fills a MsgResponse. Every failure becomes an error code on
 * the response instead of an exception.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.login.actions.SerializationUtils;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.HTXXUtil;
import kd.imc.bdm.common.util.InvoiceUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 百望接口
 *
 *
 */
public class BwServerIssueInvoiceImpl extends AbstractTGIssueInvoiceImpl {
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
		return "8".equals(invoice.getString("issuesource"));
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
		MsgResponse msgResponse = new MsgResponse();
		return createInvoice(invoice, msgResponse);
	}

	/**
	 * 百望开票
	 * 
	 * @return
	 */
	private MsgResponse createInvoice(DynamicObject invoice, MsgResponse msgResponse) {
		String res;
		try {
			// 百望云服务开票
			rewriteInvoice(invoice);
			// The JSON includes the item rows along with the header fields.
			JSONObject invoiceJSON = new JSONObject();
			DynamicObjectUtil.dynamicObject2JsonContainItems(invoice, invoiceJSON);
			try {
				// The isInfoEnabled check avoids serializing the whole request when info logging
				// is off.
				if(log.isInfoEnabled()) {
					log.info(String.format("流水号：%s,税号：%s,百望服务器请求开票数据:%s", invoice.getString("orderno"),
							invoice.getString("salertaxno"), SerializationUtils.toJsonString(invoiceJSON)));
				}
				res = HTXXUtil.callIsmcInvoice(invoiceJSON, "BwServerOpenInvoice", "openinvoice");
				if(log.isInfoEnabled()) {
					log.info(String.format("流水号：%s,税号：%s,百望服务器开票返回数据:%s", invoice.getString("orderno"),
							invoice.getString("salertaxno"), res));
				}
			} catch (MsgException e) {
				// A MsgException from the call passes its code and message through and skips
				// response handling.
				msgResponse.setErrorCode(e.getErrorCode());
				msgResponse.setErrorMsg(e.getErrorMsg());
				return msgResponse;
			}
			// 处理开票响应
			handleIssueResponse(res, invoice, msgResponse);
		} catch (Exception e) {
			// Any other failure, including one in rewriteInvoice, maps to code 1111 with a generic
			// message.
			log.error(e.getMessage(), e);
			msgResponse.setErrorCode("1111");
			msgResponse
					.setErrorMsg(ResManager.loadKDString("操作失败", "BwServerIssueInvoiceImpl_0", "imc-sim-common"));
		}
		return msgResponse;
	}

	/**
	 * 处理开票结果
	 * 
	 * @param res
	 * @param invoice
	 */
	public void handleIssueResponse(String res, DynamicObject invoice, MsgResponse msgResponse) {
		// A blank reply is a failure with code 1111. Any other reply is taken as success without
		// checking its content.
		if (StringUtils.isNotBlank(res)) {
			// 返回结果不为空时说明正常调用百望云开票服务，获取返回发票相关数据
			JSONObject resJson = JSONObject.parseObject(res);
			String jqbh = resJson.getString("jqbh");
			// The device number is copied only for electronic normal invoices, and only when the
			// reply has one.
			if (InvoiceType.ELECTRICAL_NORMAL_INVOICE.getTypeCode().equals(invoice.getString("invoicetype"))
					&& StringUtils.isNotBlank(jqbh)) {
				invoice.set("jqbh", jqbh);
			}
			String issueType = invoice.getString("issuetype");
			// Issue type 1 clears the remark.
			if ("1".equals(issueType)) {
				invoice.set("remark", "");
			}
			invoice.set("fileurl", resJson.getString("fileurl"));
			// The raw reply is kept as respData, the JSON that warpResponseData parses on SUCCESS.
			msgResponse.setRespData(res);
			msgResponse.setErrorCode(ErrorType.SUCCESS.getCode());
			msgResponse.setErrorMsg(ErrorType.SUCCESS.getName());
		} else {
			// 其它异常情况
			msgResponse.setErrorCode("1111");
			msgResponse
					.setErrorMsg(ResManager.loadKDString("操作失败", "BwServerIssueInvoiceImpl_0", "imc-sim-common"));
		}
	}

}
