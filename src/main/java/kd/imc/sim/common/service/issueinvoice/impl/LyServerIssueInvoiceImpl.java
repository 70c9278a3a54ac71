/*
 * Issues invoices through a server-type device. It fills a missing terminal number from the
 * registered equipment, then sends the invoice through the shared openInvoice path under its own
 * device service name.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.constant.EquipmentType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.EquipmentUtil;
import kd.imc.bdm.common.util.InvoiceUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 乐影服务器开票
 */
public class LyServerIssueInvoiceImpl extends AbstractTGIssueInvoiceImpl {

	@Override
	public boolean support(DynamicObject invoice) {
		// Whether an issue source counts as this device type is decided by
		// EquipmentType.isLyServer.
		return EquipmentType.isLyServer(invoice.getString("issuesource"));
	}

	@Override
	public MsgResponse issue(DynamicObject invoice) {
		// 处理税控备注
		InvoiceUtils.cutTaxControlRemark(invoice);
		// 乐影服务器按终端开票，未指定终端时取设备登记的终端
		if (StringUtils.isBlank(invoice.getString("terminalno"))) {
			// The equipment is looked up by device number and seller tax number. If none is found,
			// terminalno stays blank and issuing proceeds anyway.
			DynamicObject equipment = EquipmentUtil.getEquipmentDynamicObjectByDevNo(invoice.getString("jqbh"),
					invoice.getString("salertaxno"));
			if (equipment != null) {
				invoice.set("terminalno", equipment.getString("terminalno"));
			}
		}
		// The terminal is filled in before rewriting and serialising the invoice, so the request
		// carries it.
		rewriteInvoice(invoice);
		return HostModeIssueInvoiceImpl.openInvoice(invoice, "LyServerOpenInvoice");
	}
}
