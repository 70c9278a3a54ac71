/*
 * Shared preparation and result handling for implementations that send an invoice to a remote
 * issuing service. Before sending, rewriteInvoice normalizes amounts, quantities and defaults in
 * place. After a reply, warpResponseData handles two cases: on success it copies the issued
 * invoice's fields onto the record and removes its pending async work order, and on a submitted
 * reply it records one async work order keyed by orderno. copyBlueExtraItems replaces the
 * invoice's extra rows with copies of the given rows.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.sim.common.service.InvoiceIsmcSyncToImcService;
import kd.imc.sim.common.service.issueinvoice.IIssueInvoice;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractTGIssueInvoiceImpl implements IIssueInvoice {

	/**
	 * 开票前整理发票数据：流水号写入第三方流水号，金额、数量、单价按精度处理
	 * 
	 * @param invoice
	 */
	protected void rewriteInvoice(DynamicObject invoice) {
		// The order number doubles as the third-party serial number sent to the service.
		invoice.set("thirdserialno", invoice.getString("orderno"));
		// 开票金额精度规范
		invoice.set("invoiceamount", invoice.getBigDecimal("invoiceamount").setScale(2, BigDecimal.ROUND_HALF_UP));
		invoice.set("totaltax", invoice.getBigDecimal("totaltax").setScale(2, BigDecimal.ROUND_HALF_UP));
		invoice.set("totalamount", invoice.getBigDecimal("totalamount").setScale(2, BigDecimal.ROUND_HALF_UP));
		// 防止为null
		String qdbz = invoice.getString("inventorymark");
		// A blank inventory mark defaults to 0.
		if (StringUtils.isBlank(qdbz)) {
			invoice.set("inventorymark", "0");
		}
		// 扣除额为空或为零时置空
		if (MathUtils.isNullOrZero(invoice.getBigDecimal("deduction"))) {
			invoice.set("deduction", null);
		}
		DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
		// Line amounts and tax get two decimals, while quantity and unit price get eight.
		for (DynamicObject item : items) {
			item.set("amount", item.getBigDecimal("amount").setScale(2, BigDecimal.ROUND_HALF_UP));
			item.set("tax", item.getBigDecimal("tax").setScale(2, BigDecimal.ROUND_HALF_UP));
			BigDecimal num = item.getBigDecimal("num");
			// Without a quantity, both quantity and unit price are cleared so neither is sent.
			// Otherwise a quantity of 1.234567895, for example, becomes 1.23456790.
			if (MathUtils.isNullOrZero(num)) {
				item.set("unitprice", null);
				item.set("num", null);
			} else {
				item.set("num", item.getBigDecimal("num").setScale(8, BigDecimal.ROUND_HALF_UP));
				item.set("unitprice", item.getBigDecimal("unitprice").setScale(8, BigDecimal.ROUND_HALF_UP));
			}
		}
	}

	/**
	 * Only the SUCCESS and SUBMITED codes change anything; any other code leaves the invoice and
	 * response as they are. On SUCCESS, respData must hold the result JSON.
	 */
	protected void warpResponseData(DynamicObject invoice, MsgResponse msgResponse, String issueChannel) {
		// 成功
		if (ErrorType.SUCCESS.getCode().equalsIgnoreCase(msgResponse.getErrorCode())) {
			warpIssueSuccess(invoice, JSONObject.parseObject(msgResponse.getRespData()));
		} else if (ErrorType.SUBMITED.getCode().equalsIgnoreCase(msgResponse.getErrorCode())) {
			// 已提交异步发票查询工单，继续执行
			msgResponse.setErrorMsg(ErrorType.SUBMITED.getName());
			saveAsyncIssueInvoice(invoice, issueChannel);

		}
	}

	/**
	 * 异步发票处理
	 *
	 * @param invoice
	 * @param issueChannel
	 */
	protected void saveAsyncIssueInvoice(DynamicObject invoice, String issueChannel) {
		// Checks by orderno, so repeated submitted replies for one order leave a single work
		// order.
		if (!QueryServiceHelper.exists("sim_async_issue_invoice",
				new QFilter("orderno", "=", invoice.getString("orderno")).toArray())) {
			DynamicObject syncIssue = addAsyncInvoice(invoice, issueChannel);
			ImcSaveServiceHelper.save(syncIssue);
		}

	}

	/**
	 * 添加异步发票处理工单
	 *
	 * @param invoice
	 * @param issueChannel
	 * @return
	 */
	public DynamicObject addAsyncInvoice(DynamicObject invoice, String issueChannel) {
		// Used-car invoices are filed under the issuer's tax number instead of the seller's.
		String taxNo = invoice.getString("salertaxno");
		if (InvoiceUtils.isUsedCarInvoice(invoice.getString("invoicetype"))) {
			taxNo = invoice.getString("issuetaxno");
		}
		DynamicObject syncIssue = BusinessDataServiceHelper.newDynamicObject("sim_async_issue_invoice");
		syncIssue.set("orderno", invoice.get("orderno"));
		syncIssue.set("issuechannel", issueChannel);
		syncIssue.set("createdate", new Date());
		syncIssue.set("govorderno", invoice.get("govorderno"));
		syncIssue.set("salertaxno", taxNo);
		// A new work order starts with zero queries.
		syncIssue.set("querycount", 0);
		syncIssue.set("invoiceno", invoice.get("invoiceno"));
		syncIssue.set("issuetime", invoice.get("issuetime"));
		syncIssue.set("invoicetype", invoice.get("invoicetype"));
		return syncIssue;
	}

	/**
	 * 解析开票成功返回数据
	 *
	 * @param invoice
	 */
	public static void warpIssueSuccess(DynamicObject invoice, JSONObject resJson) {
		// Copies the invoice code, number, check code, file links and status from the result. Any
		// of these the result lacks are overwritten with null.
		invoice.set("invoicecode", resJson.getString("invoicecode"));
		invoice.set("invoiceno", resJson.getString("invoiceno"));
		// A missing issue time falls back to the current time.
		Date date = null == resJson.get("issuetime") ? new Date() : resJson.getDate("issuetime");
		invoice.set("issuetime", date);
		invoice.set("checkcode", resJson.getString("checkcode"));
		invoice.set("skm", resJson.getString("skm"));
		invoice.set("fileurl", resJson.getString("fileurl"));
		String fileUrl = resJson.getString("fileurl");
		// Only invoices that are not all-electronic and that isEtcInvoice accepts also get the PDF
		// URL filled from fileurl.
		if (!InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"))) {
			if (InvoiceUtils.isEtcInvoice(invoice.getString("invoicetype"))) {
				InvoiceIsmcSyncToImcService.fillPdfUrl(invoice, fileUrl);
			}
		}
		invoice.set("snapshoturl", resJson.getString("snapshoturl"));
		invoice.set("ofdstatus", resJson.getString("ofdstatus"));
		String terminalNo = resJson.getString("terminalno");
		// A blank terminal number keeps the one already on the invoice.
		if (StringUtils.isNotBlank(terminalNo)) {
			invoice.set("terminalno", terminalNo);
		}
		// Success ends any pending async work order for this orderno.
		DeleteServiceHelper.delete("sim_async_issue_invoice",
				new QFilter("orderno", "=", invoice.getString("orderno")).toArray());
	}

	/**
	 * 拷贝数据到蓝字特殊字段
	 *
	 * @param invoice
	 * @param extraItems
	 */
	protected static void copyBlueExtraItems(DynamicObject invoice, DynamicObjectCollection extraItems) {
		// Clears first so the result mirrors extraItems exactly; an empty source leaves extra
		// empty.
		DynamicObjectCollection invExtraItems = invoice.getDynamicObjectCollection("extra");
		invExtraItems.clear();
		for (DynamicObject extraItem : extraItems) {
			DynamicObject invExtraItem = invExtraItems.addNew();
			DynamicObjectUtil.copyDynamicObject(extraItem, invExtraItem);
		}
	}
}
