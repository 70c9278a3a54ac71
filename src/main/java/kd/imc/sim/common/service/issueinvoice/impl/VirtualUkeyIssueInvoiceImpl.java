/*
 * Simulates issuing for issue source "3" without calling any tax service. It returns a successful
 * response whose data is JSON with a random invoice code, number and check code, the current time
 * and a UUID in skm.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.RandomString;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.service.issueinvoice.IIssueInvoice;

/**
 * 虚拟UKey开票：模拟设备，不调用税控服务，直接生成发票代码号码
 */
public class VirtualUkeyIssueInvoiceImpl implements IIssueInvoice {

	@Override
	public boolean support(DynamicObject invoice) {
		return "3".equals(invoice.getString("issuesource"));
	}

	@Override
	public MsgResponse issue(DynamicObject invoice) {
		// 处理税控备注
		InvoiceUtils.cutTaxControlRemark(invoice);
		JSONObject resJson = new JSONObject();
		// Lengths are fixed: 10 characters for the code, 8 for the number and 20 for the check
		// code. Values are random, so they are not unique by construction.
		resJson.put("invoicecode", RandomString.nextString(10, true, false));
		resJson.put("invoiceno", RandomString.nextString(8, true, false));
		// Issue time is the local current time formatted as yyyy-MM-dd HH:mm:ss.
		resJson.put("issuetime", DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		resJson.put("checkcode", RandomString.nextString(20, true, false));
		resJson.put("skm", UUID.next());
		MsgResponse msgResponse = new MsgResponse();
		// The response is always SUCCESS, and the invoice itself is not modified apart from the
		// remark trim.
		msgResponse.setErrorCode(ErrorType.SUCCESS.getCode());
		msgResponse.setErrorMsg(ErrorType.SUCCESS.getName());
		msgResponse.setRespData(resJson.toJSONString());
		return msgResponse;
	}
}
