/*
 * Fallback issuing path, since support accepts every invoice. issue trims the remark, and dealWith
 * settles the device and terminal numbers in place. The request body is then built and posted to a
 * URL derived from the device number. The response handler turns the JSON reply into a
 * MsgResponse.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.StringUtils;
import kd.imc.bdm.common.component.ComponentResponseHandler;
import kd.imc.bdm.common.helper.ComponentServiceHelper;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.model.SaleInfo;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.EquipmentUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.sim.common.helper.issueinvoice.BuildInvoiceHelper;
import kd.imc.sim.common.service.issueinvoice.IIssueInvoice;

/**
 * 组件模式开票接口实现
 *
 */
public class ComponentIssueInvoiceImpl implements IIssueInvoice {
	/**
	 * <p>开票条件，是否通过开票方式来进行开票</p>
	 *
	 * @param invoice
	 * @return
	 */
	@Override
	public boolean support(DynamicObject invoice) {
		return true;
	}

	/**
	 * <p>根据不同的开票方式进行开票</p>
	 *
	 * @param invoice
	 * @return
	 */
	@Override
	public MsgResponse issue(DynamicObject invoice) {

		// 处理税控备注
		InvoiceUtils.cutTaxControlRemark(invoice);
		return doComponentRequest(invoice, invoice.getString("orderno"));
	}
	
	/**
	 * 执行组件请求
	 *
	 * @param invoiceDynamicObject
	 * @param orderNo
	 * @return
	 */
	private MsgResponse doComponentRequest(DynamicObject invoiceDynamicObject, String orderNo) {
		// Must run first: it may replace jqbh, which both the request body and the URL use.
		dealWith(invoiceDynamicObject);
		String requestData = BuildInvoiceHelper.buildComponentData(
				invoiceDynamicObject, orderNo);
		String issUrl = ComponentServiceHelper.getComponentRequestUrl(invoiceDynamicObject.getString("jqbh"));
		JSONObject jsonObject = ComponentServiceHelper.doPost(issUrl, requestData);
		return ComponentResponseHandler.handleComponentIssueInvoiceResponse(jsonObject);
	}

	/**
	 *
	 * 预处理提交数据
	 *
	 * @param invoiceDynamicObject
	 */
	public static void dealWith(DynamicObject invoiceDynamicObject){
		String jqbh = invoiceDynamicObject.getString("jqbh");
		String taxno = invoiceDynamicObject.getString("salertaxno");
		String terminalNo = invoiceDynamicObject.getString("terminalno");
		// The device is resolved only when no terminal is set and issuesource is 8. Otherwise jqbh
		// is kept and a null terminal becomes an empty string.
		if(StringUtils.isEmpty(terminalNo) && "8".equals(invoiceDynamicObject.get("issuesource")) ){
			DynamicObject[] equipmentArr = EquipmentUtil.getEquipmentListByDevNo(jqbh,taxno);
			// Exactly one device matching jqbh and the tax number supplies the terminal. No match
			// or several matches fall back to the organization's default device and terminal.
			if(equipmentArr==null ||  equipmentArr.length!=1){
				long orgId =  DynamicObjectUtil.getDynamicObjectLongValue(invoiceDynamicObject.get("orgid"));
				// An orgid of 0 means the invoice has none, so the current request's organization
				// is used.
				if(orgId==0){
					orgId = RequestContext.get().getOrgId();
				}
				SaleInfo saleInfo = TaxUtils.getSaleInfoByOrg(orgId);
				invoiceDynamicObject.set("jqbh",saleInfo.getDefaultDev());
				invoiceDynamicObject.set("terminalno",saleInfo.getDefaultTerminal());
			}else{
				invoiceDynamicObject.set("terminalno",equipmentArr[0].getString("terminalno"));
			}
		}else{
			invoiceDynamicObject.set("terminalno", terminalNo == null ? "" : terminalNo);
		}
	}
}
