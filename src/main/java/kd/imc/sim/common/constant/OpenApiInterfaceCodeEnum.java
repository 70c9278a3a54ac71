/*
 * Maps each open-API interface code to the fully qualified class name of the service that
 * implements it, grouped by a package segment. Each constant is built from four values: a package
 * segment, the code, a description and a simple class name. The constructor joins the base
 * package, that segment and the class name into impl. A caller passes the incoming code string to
 * getInterfaceByCode and reads getImpl on the result to find the class. The constants expose only
 * getters and are not changed after construction.
 */
package kd.imc.sim.common.constant;

import kd.sdk.annotation.SdkDeprecated;

public enum OpenApiInterfaceCodeEnum {
    /**
     * The arguments are, in order: the package segment, the code that getInterfaceByCode matches,
     * the description and the simple class name. Here the class resolves to
     * kd.imc.sim.formplugin.openapi.service.impl.bill.BillReceiveServiceImpl. In every constant
     * listed, the description holds the same text as the code.
     */
    BILL_RECEIVE("bill", "BILL.RECEIVE", "BILL.RECEIVE", "BillReceiveServiceImpl"),
    BILL_CLEAR_CACHE("bill", "BILL.CLEAR.CACHE", "BILL.CLEAR.CACHE", "BillClearCacheServiceImpl"),
    BILL_QUERY_ITEM_ISSUE("bill", "BILL.QUERY.ITEM.ISSUE", "BILL.QUERY.ITEM.ISSUE", "BillQueryItemIssueServiceImpl"),
    BILL_CANCEL("bill", "BILL.INVOICE.CANCEL", "BILL.INVOICE.CANCEL", "BillCancelServiceImpl"),
    BILL_CREATE("bill", "BILL.INVOICE.CREATE", "BILL.INVOICE.CREATE", "BillCreateServiceImpl"),
    BILL_CHECK("bill", "BILL.INVOICE.CHECK", "BILL.INVOICE.CHECK", "BillCheckServiceImpl"),
    BILL_QUERY_REJECT("bill", "BILL.QUERY.REJECT", "BILL.QUERY.REJECT", "BillQueryRejectImpl"),
    BILL_QUICK_RED("bill", "BILL.QUICK.RED", "BILL.QUICK.RED", "BillQuickRedServiceImpl"),
    BILL_PUSH("bill", "BILL.PUSH", "BILL.PUSH", "BillPushServiceImpl"),
    BILL_PREVIEW("bill", "BILL.PREVIEW", "BILL.PREVIEW", "BillPreviewServiceImpl"),
    BILL_INVOICE_QUERY("bill", "BILL.INVOICE.QUERY", "BILL.INVOICE.QUERY", "BillInvoiceQueryImpl"),
    BILL_WITHDRAW("bill", "BILL.WITHDRAW", "BILL.WITHDRAW", "BillWithdrawImpl"),
    BILL_REVERSE_CREATE("bill", "BILL.REVERSE.CREATE", "BILL.REVERSE.CREATE", "BillReverseCreateServiceImpl"),
    BILL_REISSUE_CREATE("bill", "BILL.REISSUE.CREATE", "BILL.REISSUE.CREATE", "BillReIssueCreateServiceImpl"),
    BILL_QUERY_ONE("bill", "BILL.QUERYONE", "BILL.QUERYONE", "BillQueryOneServiceImpl"),
    BILL_STARRY_KEY_QUEYR("bill", "BILL.STARRYSKY.QUERY", "BILL.STARRYSKY.QUERY", "StarrySkyBillInvoiceQueryImpl"),
    BILL_EAS_QUEYR("bill", "BILL.EAS.QUERY", "BILL.EAS.QUERY", "EasBillInvoiceQueryImpl"),
    BILL_MATCH("bill", "BILL.MATCH", "BILL.MATCH", "BillMatchServiceImpl"),
    BILL_MATCH_RESULT("bill", "BILL.MATCH.RESULT", "BILL.MATCH.RESULT", "BillMatchResultServiceImpl"),
    BILL_PUSH_V2("bill", "BILL.PUSH.V2", "BILL.PUSH.V2", "BillPushNewServiceImpl"),
    BILL_INVOICE_QUERY_V2("bill", "BILL.INVOICE.QUERY.V2", "BILL.INVOICE.QUERY.V2", "BillInvoiceNewQueryImpl"),
    /**
     * Constants with the "invoice" segment resolve under the impl.invoice subpackage, so
     * INVOICE_OPEN yields
     * kd.imc.sim.formplugin.openapi.service.impl.invoice.InvoiceOpenServiceImpl. Changing a
     * segment moves the expected class to another package.
     */
    INVOICE_OPEN("invoice", "INVOICE.OPEN", "INVOICE.OPEN", "InvoiceOpenServiceImpl"),
    INVOICE_CREATE("invoice", "INVOICE.CREATE", "INVOICE.CREATE", "InvoiceCreateServiceImpl"),
    INVOICE_RESEND("invoice", "INVOICE.RESEND", "INVOICE.RESEND", "EmailAndMsgResendServiceImpl"),
    INVOICE_IMPORT("invoice", "INVOICE.IMPORT", "INVOICE.IMPORT", "InvoiceApiImportImpl"),
    QUICK_RED("invoice", "QUICK.RED", "QUICK.RED", "QuickRedInvoiceServiceImpl"),
    INVOICE_CANCEL("invoice", "INVOICE.CANCEL", "INVOICE.CANCEL", "InvoiceCancelServiceImpl"),
    INVOICE_QUERY("invoice", "INVOICE.QUERY", "INVOICE.QUERY", "InvoiceQueryServiceImpl"),
    INVOICE_PRINT("invoice", "INVOICE.PRINT", "INVOICE.PRINT", "InvoicePrintServiceImpl"),

    INVOICE_OPEN_VEHICLE("vehicle", "INVOICE.OPEN.VEHICLE", "INVOICE.OPEN.VEHICLE", "VehicleInvoiceOpenServiceImpl"),

    INVOICE_RED_VEHICLE("vehicle", "INVOICE.RED.VEHICLE", "INVOICE.RED.VEHICLE", "VehicleInvoiceRedServiceImpl"),
    VEHICLE_INVOICE_CANCEL("vehicle", "INVOICE.CANCEL.VEHICLE", "INVOICE.CANCEL.VEHICLE", "VehicleInvoiceCancelServiceImpl"),
    INVOICE_QUERY_VEHICLE("vehicle", "INVOICE.QUERY.VEHICLE", "INVOICE.QUERY.VEHICLE", "VehicleInvoiceQueryServiceImpl"),
    /**
     * Lookup compares with equals, so a caller must send "QUIERY.VEHICLE.INFO" exactly as written
     * here, including case.
     */
    ALLE_VEHICLE_INFO_QUERY("vehicle", "QUIERY.VEHICLE.INFO", "QUIERY.VEHICLE.INFO", "VehicleInfoQueryServiceImpl"),
    ALLE_VEHICLE_PRINT_QUERY("vehicle", "QUIERY.VEHICLE.PRINT.PAGE", "QUIERY.VEHICLE.PRINT.PAGE", "VehicleInvoicePrintPageServiceImpl"),

    REDINFOBILL_APPLY("redinfo", "REDINFOBILL.APPLY", "REDINFOBILL.APPLY", "RedInfoBillApplyServiceImpl"),
    REDINFOBILL_DOWNLOAD("redinfo", "REDINFOBILL.DOWNLOAD", "REDINFOBILL.DOWNLOAD", "RedInfoBillDownloadServiceImpl"),

    EQINFO_FIND("common", "EQINFO.FIND", "EQINFO.FIND", "FindEquipmentServiceImpl"),
    INVOICETYPE_QUERY("common", "INVOICETYPE.QUERY", "INVOICETYPE.QUERY", "GetInvoiceTypeImpl"),
    INVOICE_STOCK_QUERY("common", "INVOICE.STOCK.QUERY", "INVOICE.STOCK.QUERY", "InvoiceStockQueryImpl"),
    EQUIPMENT_STOCK_QUERY("common", "EQUIPMENT.STOCK.QUERY", "EQUIPMENT.STOCK.QUERY", "QueryStockImpl"),

    QR_GET_BILL("qr", "QR.GET.BILL", "QR.GET.BILL", "QRGetBillServiceImpl"),
    QR_GET_BILL_LIST("qr", "QR.GET.BILL_LIST", "QR.GET.BILL_LIST", "QRGetBillListServiceImpl"),
    QR_INVOICE_OPEN("qr", "QR.INVOICE.OPEN", "QR.INVOICE.OPEN", "QRInvoiceOpenServiceImpl"),
    IMAC_SYNC_CARDBAG("qr", "IMAC.SYNC.CARDBAG", "IMAC.SYNC.CARDBAG", "ImacSyncCardBagStateServiceImpl"),
    QR_INVOICE_EMAIL("qr", "QR.INVOICE.EMAIL", "QR.INVOICE.EMAIL", "IMacMsgResendServiceImpl"),
    QR_SAVE_BUYER("qr", "QR.SAVE.BUYER", "QR.SAVE.BUYER", "QRSaveBuyerServiceImpl"),
    QR_GET_SCANURL("qr", "QR.GET.SCANURL", "QR.GET.SCANURL", "QRGetScanUrlServiceImpl"),
    QR_GET_FIELD_SETTING("qr", "QR.GET.FIELD.SETTING", "QR.GET.FIELD.SETTING", "QRGetFieldSettingServiceImpl"),
    QR_GET_BILL_CENTER_CONFIG("qr", "QR.GET.BILL_CENTER_CONFIG", "QR.GET.BILL_CENTER_CONFIG", "QRGetBillCenterConfigServiceImpl"),

    ALLE_INVOICE_OPEN("alle","ALLE.INVOICE.OPEN","ALLE.INVOICE.OPEN","InvoiceOpenAllEServiceImpl"),
    /**
     * The package segment and the code prefix are independent. This YYPT code uses the alle
     * segment, so its class is expected at
     * kd.imc.sim.formplugin.openapi.service.impl.alle.AllEAddOrgAndCompanyImpl.
     */
    YYPT_ADD_ORG("alle", "YYPT.ADD.ORG", "YYPT.ADD.ORG", "AllEAddOrgAndCompanyImpl"),

    ALLE_INVOICE_RED("alle","ALLE.INVOICE.RED","ALLE.INVOICE.RED","AllEQuickRedInvoiceServiceImpl"),
    CREDITLINE_QUERY("alle","CREDITLINE.QUERY","CREDITLINE.QUERY","AllEQueryCreditQuotaServiceImpl"),
    ALLE_INVOICE_QUERY("alle","ALLE.INVOICE.QUERY","ALLE.INVOICE.QUERY","AllEInvoiceQueryServiceImpl"),
    ALLE_BATCH_QUERY("alle", "ALLE.BATCH.QUERY", "ALLE.BATCH.QUERY", "AllEInvoiceBatchQueryServiceImpl"),
    ALLE_LOGIN_CHECK("alle", "ALLE.LOGIN.CHECK", "ALLE.LOGIN.CHECK", "AllELoginCheckServiceImpl"),
    ALLE_ACCOUNT_CHECK("alle", "ALLE.ACCOUNT.CHECK", "ALLE.ACCOUNT.CHECK", "RpaCheckTaxAccountImpl"),
    REDCONFIRMBILL_APPLY("redconfirm", "REDCONFIRMBILL.APPLY", "REDCONFIRMBILL.APPLY", "RedConfirmBillApplyServiceImpl"),
    /**
     * The code starts with ALLE. while the class sits under the redconfirm segment, so the code
     * text alone does not show which subpackage is used.
     */
    REDCONFIRMBILL_QUERY("redconfirm", "ALLE.REDCONFIRMBILL.QUERY", "ALLE.REDCONFIRMBILL.QUERY", "RedConfirmBillQueryServiceImpl"),
    REDCONFIRMBILL_REVOKE("redconfirm", "REDCONFIRMBILL.REVOKE", "REDCONFIRMBILL.REVOKE", "RedConfirmBillRevokeServiceImpl"),
    REDCONFIRMBILL_CONFIRM("redconfirm", "REDCONFIRMBILL.CONFIRM", "REDCONFIRMBILL.CONFIRM", "RedConfirmBillConfirmServiceImpl"),
    ISMC_CALLBACK_INVOICE("ismc", "ISMC.CALLBACK.INVOICE", "ISMC.CALLBACK.INVOICE", "ISMCCallbackInvoiceServiceImpl"),
    EAS_CALLBACK_CONFIG_INIT("eas", "CALLBACK.CONFIG.INIT", "CALLBACK.CONFIG.INIT", "EasCallBackConfigInitImpl"),
    XK_CALLBACK_CONFIG_INIT("xk", "XK.CALLBACK.CONFIG.INIT", "XK.CALLBACK.CONFIG.INIT", "XkCallBackConfigInitImpl"),
    RISK_CONTROL_UNLOCK("risk", "RISK.CONTROL.UNLOCK", "RISK.CONTROL.UNLOCK", "RiskControlUnlockServiceImpl"),
    /**
     * This constant uses the invoice segment even though it is declared after other groups.
     * Position only affects getInterfaceByCode, which returns the first match in declaration
     * order.
     */
    INVOICE_ACCOUNT_QUERY("invoice", "INVOICE.ACCOUNTING.QUERY", "INVOICE.ACCOUNTING.QUERY", "InvoiceAccountingQueryServiceImpl"),
    CROSSCITY_TAXVERIFYNO_QUERY("alle", "ALLE.CROSSCITY.TAXVERIFYNO.QUERY","ALLE.CROSSCITY.TAXVERIFYNO.QUERY","AllECrossCityTaxVerifyNoQueryServiceImpl")
    ;

    /**
     * packagePrefix keeps only the bare segment, while impl stores the full joined class name.
     * Both are assigned once, in the constructor.
     */
    private String packagePrefix;
    private String code;
    private String desc;
    private String impl;

    private OpenApiInterfaceCodeEnum(String packagePrefix, String code, String desc, String impl) {
        // The base package already ends with a dot, and a '.' is added before the class name. A
        // segment with its own leading or trailing dot would therefore produce a doubled separator
        // in impl.
        String PACKAGE_NAME = "kd.imc.sim.formplugin.openapi.service.impl.";
        this.packagePrefix = packagePrefix;
        this.code = code;
        this.desc = desc;
        this.impl = PACKAGE_NAME + packagePrefix + '.' + impl;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code equals the
     * argument; for example, "INVOICE.QUERY" returns INVOICE_QUERY. An unknown code returns null,
     * and so does a null argument, because String.equals(null) is false. Callers must check for
     * null before calling getImpl. Each call copies the constants through values() and scans them
     * linearly.
     */
    public static OpenApiInterfaceCodeEnum getInterfaceByCode(String code) {
        OpenApiInterfaceCodeEnum[] values = OpenApiInterfaceCodeEnum.values();
        for (OpenApiInterfaceCodeEnum apiCode : values) {
            if (apiCode.getCode().equals(code)) {
                return apiCode;
            }
        }
        return null;
    }

    public String getPackagePrefix() {
        return packagePrefix;
    }

    /**
     * getCode carries the SDK deprecation annotation, yet getInterfaceByCode still calls it for
     * every comparison.
     */
    public
    @SdkDeprecated
    String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns the fully qualified name built in the constructor, not the simple name passed in;
     * for QR_GET_BILL it is kd.imc.sim.formplugin.openapi.service.impl.qr.QRGetBillServiceImpl.
     */
    public String getImpl() {
        return impl;
    }
}
