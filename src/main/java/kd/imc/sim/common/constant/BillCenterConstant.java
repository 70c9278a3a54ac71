/*
 * String constants for the bill center: form and entity identifiers, operation-type codes, keys
 * for bill data, and invoice-type codes. Everything is static and final, so callers read these
 * values directly and never create an instance. The operation-type codes are strings, while
 * BillCenterOpEnum holds the same numbers as ints.
 */
package kd.imc.sim.common.constant;

import kd.sdk.annotation.SdkDeprecated;

/**
 * The class is marked with the SDK's deprecation annotation, so it should not be used as a base
 * for new references.
 */
@SdkDeprecated
public class BillCenterConstant {
	/**
	 * 单据中心工作台动态表单标识
	 */
	public static final String WORKHOTEL_FORMID = "sim_bill_center_process";

	/**
	 * Identifier of the bill log entity. BillCenterLogEnum supplies the status and operation codes
	 * for entries in this log.
	 */
	public static final String SIM_BILL_LOG ="sim_bill_log";
	/**
	 * 单据系统对应表
	 */
	public static final String SIM_FRONT_SYSTEM_CFG ="sim_front_system_cfg";
	/**
	 * 单据系统销方对应表
	 */
	public static final String SIM_SYSTEM_SOURCE_ORG = "system_source_org";
	/**
	 * 销方购方税号对应表
	 */
	public static final String SIM_SOURCE_TARGET_ORG_REL = "sim_source_targe_org_rel";
	/**
	 * 业务类型类别维护表
	 */
	public static final String SIM_CLASS_MAPPING_CFG = "sim_class_mapping_cfg";
	/**
	 * 支付方式维护表
	 */
	public static final String SIM_PAY_TYPE_CFG = "sim_pay_type";

	/**
	 * Identifier of the form or entity used for backfilling invoices onto bills.
	 * BillCenterFillInvoiceConstant holds its control keys.
	 */
	public static final String SIM_FILL_IN_INVOICE = "sim_fill_in_invoice";
	/**
	 * 异构化-单据
	 */
	public static final String SIM_ISOMERISM_BILL_DATA ="sim_isomerism_bill_data";
	/**
	 * 异构化-明细
	 */
	public static final String SIM_ISOMERISM_ITEM_DATA ="sim_isomerism_item_data";
	
	/**
	 * 异构化-支付数据
	 */
	public static final String SIM_ISOMERISM_PAY_DATA ="sim_isomerism_pay_data";
	/**
	 * 异构化-关联的发票
	 */
	public static final String SIM_ISOMERISM_INVOICE_DATA ="invoice";


	/**
	 * The codes "-1" to "6" match the int opType values in BillCenterOpEnum, but as strings, so
	 * compare them with equals and not with ints. BillCenterOpEnum has no counterpart for "7".
	 */
	public static final String CANCEL_INVOICE_OP_TYPE = "-1";

	public static final String UN_OPEN_INVOICE_OP_TYPE = "0";

	public static final String FULLY_INVOICED_OP_TYPE = "1";

	public static final String PARTIAL_INVOICING_OP_TYPE = "2";

	public static final String FULLY_RED_FLUSH_OP_TYPE = "3";

	public static final String PARTIAL_RED_FLUSH_OP_TYPE = "4";

	public static final String REPEAT_INVOICE_FULLY_OP_TYPE = "5";

	public static final String REPEAT_INVOICE_PARTIAL_OP_TYPE = "6";

	public static final String PROCESS_OPEN_INVOICE_OP_TYPE = "7";


	/**
	 * Key names used to read fields from bill data. Lookups are case-sensitive, so "billNo" and
	 * "billno" are different keys.
	 */
	public static final String BILL_SYSTEM_CODE_KEY = "systemCode";

	public static final String BILL_TAX_RATE_KEY = "taxRate";

	public static final String BILL_PRODUCT_CODE_KEY = "productCode";

	public static final String BILL_ORG_CODE_KEY = "orgCode";

	public static final String BILL_PAY_CODE_KEY = "payCode";

	public static final String BILL_SALE_ORG_KEY = "saleOrg";

	public static final String BILL_APPROVAL_CODE_KEY = "approvalCode";

	public static final String BILL_DISABLE_CODE_KEY = "disableCode";

	public static final String BILL_EXCEPTION_DATA_KEY = "exceptionDataCode";

	public static final String BILL_ITEM_TYPE_KEY = "itemType";

	public static final String BILL_NO_TYPE_KEY = "billNo";

	public static final String BILL_DB_TYPE_KEY = "dbUser";

	public static final String BILL_PUSHED_TYPE_KEY = "billPush";

	/**
	 * Two-digit invoice type codes. They must be compared as strings, because parsing them as
	 * numbers would drop the leading zero.
	 */
	public static final String SPECIAL_INVOICE_TYPE = "01";

	public static final String NORMAL_INVOICE_TYPE = "02";
}
