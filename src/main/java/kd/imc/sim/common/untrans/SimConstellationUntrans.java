/*
 * Holds a flat set of public Chinese-language string constants: labels, messages, format
 * templates, regular expressions and sample JSON payloads. Each group shares a name prefix that
 * reads like a class name and is numbered within the group. There is no behaviour and no mutable
 * state. Every field is a compile-time constant, so the Java compiler copies each value into any
 * class that refers to it, and a changed value reaches callers only after they are recompiled.
 * Several groups carry equal text under different names, but each field is an independent literal,
 * so editing one never updates its twins.
 */
package kd.imc.sim.common.untrans;

import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class SimConstellationUntrans {
    public static final String InvoiceCoreService_0 = "金额累计超限开票";
    public static final String InvoiceCoreService_1 = "最后一行开票";
    public static final String InvoiceCoreService_2 = "超过最大行数开票";
    /**
     * Some texts here reappear elsewhere as separate literals: 113 has the same value as
     * InvoiceSyncControl_100 and TaxInvoiceImportUtil_106, and 109 equals
     * AllESpecialTypeControl_102, so a change to one of them does not carry over to the others.
     */
    public static final String BillSpecialGoodsRemarkCheckHelper_100 = "起运地";
    public static final String BillSpecialGoodsRemarkCheckHelper_101 = "到达地";
    public static final String BillSpecialGoodsRemarkCheckHelper_102 = "货物";
    public static final String BillSpecialGoodsRemarkCheckHelper_103 = "车种";
    public static final String BillSpecialGoodsRemarkCheckHelper_104 = "车号";
    public static final String BillSpecialGoodsRemarkCheckHelper_105 = "项目名称";
    public static final String BillSpecialGoodsRemarkCheckHelper_106 = "项目地址";
    public static final String BillSpecialGoodsRemarkCheckHelper_107 = "项目发生地";
    public static final String BillSpecialGoodsRemarkCheckHelper_108 = "房屋坐落地";
    public static final String BillSpecialGoodsRemarkCheckHelper_109 = "不动产地址";
    public static final String BillSpecialGoodsRemarkCheckHelper_110 = "车船税";
    public static final String BillSpecialGoodsRemarkCheckHelper_111 = "滞纳金";
    public static final String BillSpecialGoodsRemarkCheckHelper_112 = "税款所属期";
    public static final String BillSpecialGoodsRemarkCheckHelper_113 = "合计";
    public static final String BillSpecialGoodsRemarkCheckHelper_114 = "保单号";
    public static final String BillSpecialGoodsRemarkCheckHelper_115 = "保险单号";
    public static final String BillSpecialGoodsRemarkCheckHelper_116 = "收到预付卡结算款";

    /**
     * These four texts also appear as OriginalBillItemsImportPlugin 109, 115, 116 and 117, but
     * with different suffixes: the non-taxable label is ZeroTaxMarkUtil_101 yet
     * OriginalBillItemsImportPlugin_116, and the ordinary zero-rate label is 102 here but 115
     * there. Map between the two groups by value, not by number.
     */
    public static final String ZeroTaxMarkUtil_100 = "免税";
    public static final String ZeroTaxMarkUtil_101 = "不征税";
    public static final String ZeroTaxMarkUtil_102 = "普通零税率";
    public static final String ZeroTaxMarkUtil_103 = "出口退税";

    /**
     * 102 is 103 with a leading negation character, and 104 is 105 with the same prefix. A
     * contains or endsWith test on the shorter text is therefore true for the longer one as well,
     * so test the negated form first.
     */
    public static final String OriginalBillItemsImportPlugin_102 = "不享受";
    public static final String OriginalBillItemsImportPlugin_103 = "享受";
    public static final String OriginalBillItemsImportPlugin_104 = "不含税";
    public static final String OriginalBillItemsImportPlugin_105 = "含税";
    public static final String OriginalBillItemsImportPlugin_109 = "免税";
    public static final String OriginalBillItemsImportPlugin_115 = "普通零税率";
    public static final String OriginalBillItemsImportPlugin_116 = "不征税";
    public static final String OriginalBillItemsImportPlugin_117 = "出口退税";

    public static final String SimBillCenterFillInFormPlugin_100 = "发票代码";
    /**
     * Holds a one-character vehicle measure word, the same text as ViewBuildInvoiceHelper_100 and
     * InvoiceAllESpecialCheckService_18.
     */
    public static final String CheckInvoiceOpenService_100 = "辆";
    public static final String CheckInvoiceOpenService_101 = "免税";
    public static final String CheckInvoiceOpenService_102 = "单价";
    /**
     * 103 ends with the text of 102, and UnitPriceHelper_01 and _02 end with it too, so contains
     * on 102 is true for all of them; 103 is also equal to UnitPriceHelper_02.
     */
    public static final String CheckInvoiceOpenService_103 = "含税单价";
    public static final String CheckInvoiceOpenService_104 = "数量";
    /**
     * All four source labels begin with the text of AllEAddOrgAndCompanyImpl_100 and differ only
     * in the channel name that follows, so a startsWith test on that prefix is true for each of
     * them.
     */
    public static final String AllESystemSource_100 = "发票云api自营渠道";
    public static final String AllESystemSource_101 = "发票云api星辰";
    public static final String AllESystemSource_102 = "发票云api精斗云";
    public static final String AllESystemSource_103 = "发票云api深圳航信";
    public static final String OpenApiController_100 = "开票管理api v2版本";
    public static final String OpenApiController_101 = "返回参数";
    public static final String OpenApiController_102 = "传入信息";
    public static final String AllEAddOrgAndCompanyImpl_100 = "发票云api";
    public static final String AllEQuickRedInvoiceServiceImpl_100 = "购买方";
    public static final String AllEQuickRedInvoiceServiceImpl_101 = "收票";
    /**
     * The value takes the form "*category*name". A regular expression built from it must quote the
     * asterisks, because unquoted they act as quantifiers.
     */
    public static final String ApiRedService_100 = "*运输服务*客运服务费";
    public static final String PartRedService_100 = "有误";
    public static final String InvoiceOpenServiceImpl_100 = "对应正数发票代码";
    public static final String VehicleInvoiceCancelServiceImpl_100 = "开票有误";
    public static final String VehicleInvoiceCancelServiceImpl_101 = "服务终止";
    public static final String VehicleInvoiceCancelServiceImpl_102 = "销货退回";
    public static final String VehicleInvoiceCancelServiceImpl_103 = "其他";
    public static final String VehicleInvoiceOpenServiceImpl_100 = "一车一票";
    /**
     * These overlap as prefixes and suffixes: 101 starts with 100, 103 starts with 102, and 101,
     * 103 and 104 all end with 104. For example, "红冲重开".startsWith("红冲") is true, so test the
     * longer labels first.
     */
    public static final String OriginSelectInvoiceControl_100 = "红冲";
    public static final String OriginSelectInvoiceControl_101 = "红冲重开";
    public static final String OriginSelectInvoiceControl_102 = "作废";
    public static final String OriginSelectInvoiceControl_103 = "作废重开";
    public static final String OriginSelectInvoiceControl_104 = "重开";
    /**
     * 101 and 103 extend 100 and 102 with extra detail wording. 102 has the same text as
     * BillSpecialGoodsRemarkCheckHelper_109.
     */
    public static final String AllESpecialTypeControl_100 = "建筑服务发生地";
    public static final String AllESpecialTypeControl_101 = "发生地详细地址";
    public static final String AllESpecialTypeControl_102 = "不动产地址";
    public static final String AllESpecialTypeControl_103 = "不动产详细地址";


    /**
     * Suffix 115 is declared between 103 and 104; declaration order has no effect because fields
     * are looked up by name. Values 101 to 103 and 105 to 114 contain percent signs. Passed to
     * String.format as the format string, "3%简" would be read as an unknown conversion and throw
     * UnknownFormatConversionException, so pass these values as arguments instead.
     */
    public static final String OriginalBillPluginControl_100 = "简易征收";
    public static final String OriginalBillPluginControl_101 = "按3%简易征收";
    public static final String OriginalBillPluginControl_102 = "按5%简易征收";
    /**
     * This label embeds the reduced-rate text that BillPreviewData_03 holds on its own;
     * AllEleInvoiceFileHelper_02 holds only its first two characters.
     */
    public static final String OriginalBillPluginControl_103 = "按5%简易征收减按1.5%计征";
    public static final String OriginalBillPluginControl_115 = "稀土产品";
    public static final String OriginalBillPluginControl_104 = "先征后退";
    public static final String OriginalBillPluginControl_105 = "50%先征后退";
    public static final String OriginalBillPluginControl_106 = "100%先征后退";
    public static final String OriginalBillPluginControl_107 = "即征即退30%";
    public static final String OriginalBillPluginControl_108 = "即征即退50%";
    public static final String OriginalBillPluginControl_109 = "即征即退70%";
    public static final String OriginalBillPluginControl_110 = "即征即退100%";
    public static final String OriginalBillPluginControl_111 = "超税负3%即征即退";
    public static final String OriginalBillPluginControl_112 = "超税负6%即征即退";
    public static final String OriginalBillPluginControl_113 = "超税负8%即征即退";
    public static final String OriginalBillPluginControl_114 = "超税负12%即征即退";


    /**
     * These three fields, plus InvoiceOpenServiceImpl_100 and BuildInvoiceHelper_01, hold
     * identical text with no colon, while InvoiceSyncControl_102 adds a half-width colon. Equal
     * string literals are interned, so these fields even compare equal with ==.
     */
    public static final String BillProcessTabCustomEvent_100 = "对应正数发票代码";
    public static final String BillProcessTabCustomEvent_101 = "选择蓝票";
    public static final String BillCommonCustomEvent_100 = "对应正数发票代码";

    public static final String BillMatchHelper_100 = "换行";
    public static final String InvoiceQueryControl_100 = "电子";
    public static final String InvoiceQueryControl_101 = "纸质";
    /**
     * 104 and 105 use full-width parentheses, as do ELE_ and DELE_ below. Matching code must use
     * those characters and not ASCII ones, or the comparison fails.
     */
    public static final String CreateInvoiceControl_100 = "增值税电子专用发票";
    public static final String CreateInvoiceControl_101 = "增值税电子普通发票";
    public static final String CreateInvoiceControl_102 = "增值税普通发票";
    public static final String CreateInvoiceControl_103 = "增值税专用发票";
    public static final String CreateInvoiceControl_104 = "数电发票（普通发票）";
    public static final String CreateInvoiceControl_105 = "数电发票（增值税专用发票）";
    public static final String CreateInvoiceControl_106 = "正数发票";
    public static final String CreateInvoiceControl_107 = "差额征税";

    /**
     * 102 and 103 are the colon-terminated forms of the original-code label and of 101; the colon
     * is the half-width one that BillProcessTabUtil_100 also requires.
     */
    public static final String InvoiceSyncControl_100 = "合计";
    public static final String InvoiceSyncControl_101 = "号码";
    public static final String InvoiceSyncControl_102 = "对应正数发票代码:";
    public static final String InvoiceSyncControl_103 = "号码:";

    public static final String CreateInvoiceScanControl_100 = "出口零税";

    public static final String ViewBuildInvoiceHelper_100 = "辆";
    /**
     * 101 and 102, and 103 and 104, are two-way choices. 104 is 103 with a negating prefix, so
     * contains on 103 matches both; compare whole values.
     */
    public static final String VehicleImportHelper_100 = "机动车发票";
    public static final String VehicleImportHelper_101 = "旧版";
    public static final String VehicleImportHelper_102 = "新版";
    public static final String VehicleImportHelper_103 = "使用";
    public static final String VehicleImportHelper_104 = "不使用";
    public static final String RedInvoiceUtil_100 = "出口";

    /**
     * Holds a JSON array literal of 19 quoted labels, not a single label, so splitting it needs a
     * JSON parser; the spaces after some commas are legal JSON whitespace. It repeats 15 of the 16
     * OriginalBillPluginControl labels, leaving out the 6% over-burden refund one, adds four
     * exemption and non-taxable labels, and uses a different order. Any new label needs escaped
     * quotes and a separating comma for the array to stay parseable.
     */
    public static final String InvoiceImportDialogUtil_100 = "[\"出口免税和其它免税优惠政策\",\"不征增值税\",\"即征即退50%\", \"即征即退30%\", \"按5%简易征收减按1.5%计征\", \"稀土产品\", \"超税负12%即征即退\", \"不征税\", \"即征即退70%\", \"简易征收\", \"按3%简易征收\", \"即征即退100%\", \"50%先征后退\", \"免税\", \"先征后退\", \"按5%简易征收\", \"超税负8%即征即退\", \"100%先征后退\", \"超税负3%即征即退\"]";
    public static final String InvoiceImportDialogUtil_101 = "红票";
    public static final String InvoiceImportDialogUtil_102 = "红冲";
    public static final String InvoiceImportDialogUtil_103 = "正常";
    public static final String InvoiceImportDialogUtil_104 = "电子普通发票";
    public static final String InvoiceImportDialogUtil_105 = "电子专用发票";
    public static final String InvoiceImportDialogUtil_106 = "纸质普通发票";
    public static final String InvoiceImportDialogUtil_107 = "普通征税";
    public static final String InvoiceImportDialogUtil_108 = "无";

    /**
     * Most values here are one or two characters, so contains tests can overlap. For example, 105
     * is a single character that also occurs inside 103, so a check for 105 is true for any text
     * holding 103.
     */
    public static final String TaxInvoiceImportUtil_100 = "废";
    public static final String TaxInvoiceImportUtil_101 = "红";
    public static final String TaxInvoiceImportUtil_102 = "部";
    public static final String TaxInvoiceImportUtil_103 = "数电";
    public static final String TaxInvoiceImportUtil_104 = "专用";
    public static final String TaxInvoiceImportUtil_105 = "电";
    public static final String TaxInvoiceImportUtil_106 = "合计";
    public static final String TaxInvoiceImportUtil_107 = "详见销货清单";
    public static final String TaxInvoiceImportUtil_108 = "建筑服务";
    public static final String TaxInvoiceImportUtil_109 = "货物";
    public static final String TaxInvoiceImportUtil_110 = "旅客";
    public static final String TaxInvoiceImportUtil_111 = "农";
    public static final String TaxInvoiceImportUtil_112 = "汇总";
    public static final String TaxInvoiceImportUtil_113 = "基础";

    /**
     * 100 ends with the text of 101, so contains on 101 is true for both; check 100 first. 101
     * also equals InvoiceConstant_05.
     */
    public static final String InvoiceBatchFileImportUtil_100 = "被折扣行";
    public static final String InvoiceBatchFileImportUtil_101 = "折扣行";

    /**
     * The escaped backslashes give the runtime value \(个人\), a regular expression for that word
     * inside ASCII parentheses. Compared as plain text it never equals the parenthesised word. It
     * also does not match AllEleInvoiceFileHelper_01, which uses full-width parentheses.
     */
    public static final String RedConfirmBillHelper_100 = "\\(个人\\)";
    public static final String FuJiSysDataImpl_100 = "执行成功";
    public static final String OperaCommonLogicService_100 = "定时任务拉取订单号列表数据";

    public static final String HttpRequestUtil_100 = "服务器异常";

    public static final String LqAsyncIssueHandlerImpl_100 = "数据库中已存在";

    /**
     * Holds a complete JSON response with Result, ResultMsg, a ResultJson object holding an Items
     * array, and a Sign field. Its single item has Amount equal to Price times Qty, 245.0 × 1.0 =
     * 245.0, and a TaxRate given as a fraction, 0.06, not a percentage. SellerName is JSON null,
     * so a parser yields null for it, not an empty string.
     */
    public static final String GalaSysDataImpl_100 = "{\"Result\":\"0\",\"ResultMsg\":\"成功\",\"ResultJson\":{\"DealID\":\"QYCY00202404111017\",\"SellDate\":\"2024/04/11 14:15:56\",\"Items\":[{\"Name\":\"门票\",\"Type\":\"件\",\"Price\":245.0,\"Qty\":1.0,\"Amount\":245.0,\"TaxRate\":0.06,\"HasTax\":1,\"TaxCode\":\"3070101\",\"SellerTaxId\":\"915100002063581985\",\"SellerName\":null}]},\"Sign\":\"66745B6564620B6630E28BC1F92DFC57\"}";
    public static final String GalaSysDataImpl_101 = "已开电子发票";
    public static final String GalaSysDataImpl_102 = "成功";
    /**
     * The outer object's data member is a string that holds escaped JSON, so it must be parsed
     * twice: first for code and data, then data again for the inner code, data array and msg. The
     * one inner record has members rhl1 to rhl31; rhl1 to rhl22 are 100 and the remaining nine are
     * 0.
     */
    public static final String BgdHelper_100 = "{\"code\":\"0\",\"data\":\"{\\\"code\\\":\\\"1000\\\",\\\"data\\\":[{\\\"nf\\\":\\\"2022\\\",\\\"yf\\\":\\\"07\\\",\\\"bzdm\\\":\\\"142\\\",\\\"yhl\\\":100,\\\"rhl1\\\":100,\\\"rhl2\\\":100,\\\"rhl3\\\":100,\\\"rhl4\\\":100,\\\"rhl5\\\":100,\\\"rhl6\\\":100,\\\"rhl7\\\":100,\\\"rhl8\\\":100,\\\"rhl9\\\":100,\\\"rhl10\\\":100,\\\"rhl11\\\":100,\\\"rhl12\\\":100,\\\"rhl13\\\":100,\\\"rhl14\\\":100,\\\"rhl15\\\":100,\\\"rhl16\\\":100,\\\"rhl17\\\":100,\\\"rhl18\\\":100,\\\"rhl19\\\":100,\\\"rhl20\\\":100,\\\"rhl21\\\":100,\\\"rhl22\\\":100,\\\"rhl23\\\":0,\\\"rhl24\\\":0,\\\"rhl25\\\":0,\\\"rhl26\\\":0,\\\"rhl27\\\":0,\\\"rhl28\\\":0,\\\"rhl29\\\":0,\\\"rhl30\\\":0,\\\"rhl31\\\":0,\\\"workday\\\":\\\"2022-07-01\\\"}],\\\"msg\\\":\\\"操作成功\\\"}\"}";
    /**
     * This uses the same double encoding as BgdHelper_100. The inner data array holds three
     * records with identical keys, and several codes pair with a matching Name member, such as
     * supvModeCdde with supvModeCddeName.
     */
    public static final String BgdHelper_101 = "{\"code\":\"0\",\"data\":\"{\\\"code\\\":\\\"1000\\\",\\\"data\\\":[{\\\"id\\\":\\\"803c6868-4e9a-46d7-bbb8-17a632094024\\\",\\\"cusCiqNo\\\":\\\"E20210000583512765\\\",\\\"preEntryId\\\":\\\"530120210010156142\\\",\\\"entryId\\\":\\\"530120210010156142\\\",\\\"iedate\\\":\\\"2021-02-23\\\",\\\"ddate\\\":\\\"2021-02-23\\\",\\\"supvModeCdde\\\":\\\"0110\\\",\\\"supvModeCddeName\\\":\\\"一般贸易\\\",\\\"cusDecStatus\\\":\\\"10\\\",\\\"cusDecStatusName\\\":\\\"结关\\\",\\\"customMaster\\\":\\\"5301\\\",\\\"customMasterName\\\":\\\"皇岗海关\\\",\\\"updateTime\\\":\\\"2021-02-23\\\"},{\\\"id\\\":\\\"7ae80a6e-d594-4b62-9778-36fad5867b4e\\\",\\\"cusCiqNo\\\":\\\"E20210000583508735\\\",\\\"preEntryId\\\":\\\"530120210010156542\\\",\\\"entryId\\\":\\\"530120210010156542\\\",\\\"iedate\\\":\\\"2021-02-24\\\",\\\"ddate\\\":\\\"2021-02-23\\\",\\\"supvModeCdde\\\":\\\"0110\\\",\\\"supvModeCddeName\\\":\\\"一般贸易\\\",\\\"cusDecStatus\\\":\\\"10\\\",\\\"cusDecStatusName\\\":\\\"结关\\\",\\\"customMaster\\\":\\\"5301\\\",\\\"customMasterName\\\":\\\"皇岗海关\\\",\\\"updateTime\\\":\\\"2021-02-23\\\"},{\\\"id\\\":\\\"d53c14d4-3f69-4d28-b61c-ebb6055ec8ab\\\",\\\"cusCiqNo\\\":\\\"E20210000583827621\\\",\\\"preEntryId\\\":\\\"530120210010159072\\\",\\\"entryId\\\":\\\"530120210010159072\\\",\\\"iedate\\\":\\\"2021-02-24\\\",\\\"ddate\\\":\\\"2021-02-24\\\",\\\"supvModeCdde\\\":\\\"0110\\\",\\\"supvModeCddeName\\\":\\\"一般贸易\\\",\\\"cusDecStatus\\\":\\\"10\\\",\\\"cusDecStatusName\\\":\\\"结关\\\",\\\"customMaster\\\":\\\"5301\\\",\\\"customMasterName\\\":\\\"皇岗海关\\\",\\\"updateTime\\\":\\\"2021-02-24\\\"}],\\\"msg\\\":\\\"操作成功\\\"}\"}";

    /**
     * As a regex this needs half-width colons, a code of exactly 10 or 12 digits, exactly one
     * space, then exactly 8 digits. "对应正数发票代码:1234567890 号码:12345678" matches, but an 11-digit
     * code or a comma before the second label does not. With no anchors, Matcher.find locates it
     * inside longer remark text, while String.matches needs the whole input to be only this.
     */
    public static final String BillProcessTabUtil_100 = "对应正数发票代码:(\\d{10}|\\d{12}) 号码:\\d{8}";
    /**
     * The ELE_ and DELE_ pairs end in the same full-width bracketed tail and differ only in the
     * words before it, so compare whole values, not the tail.
     */
    public static final String ELE_VATSI = "电子发票（增值税专用发票）";
    public static final String ELE_OI = "电子发票（普通发票）";
    public static final String DELE_VATSI = "数电票（增值税专用发票）";
    public static final String DELE_OI = "数电票（普通发票）";
    public static final String PAPER_VATSI = "增值税纸质专用发票";
    public static final String PAPER_OI = "增值税纸质普通发票";
    public static final String ROLL_VATSI = "增值税普通发票（卷票）";





    //BillPreviewData 选项
    public static final String BillPreviewData_01 = "是";
    public static final String BillPreviewData_02 = "否";
    public static final String BillPreviewData_03 = "减按1.5%";
    /**
     * The template has four %s slots, filled in order: form number, original code, original
     * number, then a trailing value after a space. String.format with fewer than four arguments
     * throws MissingFormatArgumentException, and extra arguments are ignored. For example,
     * arguments "A1", "B2", "C3", "" produce text ending in "C3 " with a trailing space.
     */
    public static final String BillPreviewData_04 = "开具红字发票信息表编号:%s。对应正数发票代码:%s,号码:%s %s";

    //BillIssueStatus 常量
    public static final String BillIssueStatus_01 = "已开票";
    public static final String BillIssueStatus_02 = "开票失败";
    public static final String BillIssueStatus_03 = "未开票";
    public static final String BillIssueStatus_04 = "已作废";
    public static final String BillIssueStatus_05 = "已红冲";

    //ErrorType 常量
    public static final String ErrorType_01 = "成功";
    public static final String ErrorType_02 = "失败";
    public static final String ErrorType_03 = "系统类型未定义";
    public static final String ErrorType_04 = "参数为空";

    //InvoiceConstant 常量集合
    public static final String InvoiceConstant_01 = "个人";
    /**
     * 07 and 08 both start with CreateInvoiceControl_107's text followed by a hyphen, so splitting
     * on the hyphen gives that shared part and the issuing mode.
     */
    public static final String InvoiceConstant_02 = "企业";
    public static final String InvoiceConstant_03 = "非企业单位";
    public static final String InvoiceConstant_04 = "整单折扣";
    public static final String InvoiceConstant_05 = "折扣行";
    public static final String InvoiceConstant_06 = "普通商品行";
    public static final String InvoiceConstant_07 = "差额征税-差额开票";
    public static final String InvoiceConstant_08 = "差额征税-全额开票";
    public static final String InvoiceConstant_09 = "数电发票";
    public static final String InvoiceConstant_10 = "营业税发票";
    public static final String InvoiceConstant_11 = "财政票据";
    public static final String InvoiceConstant_12 = "法院裁决书";
    public static final String InvoiceConstant_13 = "契税完税凭证";
    public static final String InvoiceConstant_14 = "其他发票类";
    public static final String InvoiceConstant_15 = "其他扣除凭证";


    //InvoiceSource系统发票来源
    public static final String InvoiceSource_01 = "红字信息表";
    public static final String InvoiceSource_02 = "发票列表";
    public static final String InvoiceSource_03 = "红字确认单";


    //RiskControlRecordConstant 风控记录描述语
    public static final String RiskControlRecordConstant_01 = "单据【%s】与已开票单据【%s】数据完全一致";
    /**
     * 01 and 02 each take two %s slots: first the bill, then the matched issued bill or the case
     * type. The full-width brackets around the slots are literal text, not format syntax.
     */
    public static final String RiskControlRecordConstant_02 = "单据【%s】购买方为自定义黑名单企业，案件类型为%s";
    public static final String RiskControlRecordConstant_03 = "开票";
    public static final String RiskControlRecordConstant_04 = "红冲";
    public static final String RiskControlRecordConstant_05 = "作废";
    public static final String RiskControlRecordConstant_06 = "申请";
    public static final String RiskControlRecordConstant_07 = "录入";
    public static final String RiskControlRecordConstant_08 = "确认";


    //AllEleInvoiceFileHelper 常量
    public static final String AllEleInvoiceFileHelper_01 = "（个人）";
    /**
     * From 05 on, most labels in this group end with a half-width colon, but 01 to 04 and 23 have
     * none. Code that strips a label to read the value after it must know which form the label
     * takes.
     */
    public static final String AllEleInvoiceFileHelper_02 = "减按";
    public static final String AllEleInvoiceFileHelper_03 = "销方";
    public static final String AllEleInvoiceFileHelper_04 = "购方";
    public static final String AllEleInvoiceFileHelper_05 = "收款人:";
    public static final String AllEleInvoiceFileHelper_06 = "复核人:";
    public static final String AllEleInvoiceFileHelper_07 = "被红冲蓝字发票号码:";
    public static final String AllEleInvoiceFileHelper_08 = "被红冲蓝字发票代码:";
    public static final String AllEleInvoiceFileHelper_09 = "红字发票信息确认单编号:";
    public static final String AllEleInvoiceFileHelper_10 = "开户银行:";
    public static final String AllEleInvoiceFileHelper_11 = "银行账号:";
    public static final String AllEleInvoiceFileHelper_12 = "保险单号:";
    /**
     * This label starts with the plate wording but continues with a slash, so startsWith with
     * AllEleInvoiceFileHelper_33, which has a colon right after that wording, is false for it.
     */
    public static final String AllEleInvoiceFileHelper_13 = "车牌号/船舶登记号:";
    public static final String AllEleInvoiceFileHelper_14 = "税款所属期:";
    public static final String AllEleInvoiceFileHelper_15 = "车架号:";
    public static final String AllEleInvoiceFileHelper_16 = "代收车船税金额:";
    public static final String AllEleInvoiceFileHelper_17 = "滞纳金金额:";
    public static final String AllEleInvoiceFileHelper_18 = "金额合计:";
    public static final String AllEleInvoiceFileHelper_19 = "土地增值税项目编号:";
    /**
     * This label mixes full-width parentheses with a half-width colon; matching must keep both
     * exactly.
     */
    public static final String AllEleInvoiceFileHelper_20 = "跨地（市）标志:";
    public static final String AllEleInvoiceFileHelper_21 = "不动产地址:";
    public static final String AllEleInvoiceFileHelper_22 = "租赁期起止:";
    public static final String AllEleInvoiceFileHelper_23 = "不动产信息";
    public static final String AllEleInvoiceFileHelper_24 = "不动产单元代码:";
    public static final String AllEleInvoiceFileHelper_25 = "网签合同备案编号:";
    public static final String AllEleInvoiceFileHelper_26 = "核定计税价格:";
    public static final String AllEleInvoiceFileHelper_27 = "实际成交含税金额:";
    public static final String AllEleInvoiceFileHelper_28 = "共同购买方:";
    public static final String AllEleInvoiceFileHelper_29 = "证件类型:";
    public static final String AllEleInvoiceFileHelper_30 = "证件号码:";
    public static final String AllEleInvoiceFileHelper_31 = "地址:";
    public static final String AllEleInvoiceFileHelper_32 = "电话:";


    //AbstractIssueInvoiceWriteBackHelper 常量
    public static final String AbstractIssueInvoiceWriteBackHelper_01 = "调用苍穹保存操作异常";


    //IssuedInvoiceWriteBackHelper 常量
    public static final String IssuedInvoiceWriteBackHelper_01 = "未找到对应蓝票信息，红冲操作不回写开票申请单";
    public static final String IssuedInvoiceWriteBackHelper_02 = "部分红冲，红冲操作不回写开票申请单";
    public static final String IssuedInvoiceWriteBackHelper_03 = "未找到关系表关联关系，不回写开票申请单";
    /**
     * The value is a one-key JSON object with a desc member, not plain text;
     * RedInfoAndConfirmBillWriteBackHelper_01 has the same shape. Read the member with a JSON
     * parser, or compare the whole string including its spacing.
     */
    public static final String IssuedInvoiceWriteBackHelper_04 = "{\"desc\": \"开票申请单手工处理增删行全额回写\"}";

    //MatchBillWriteBackHelper 常量
    public static final String MatchBillWriteBackHelper_01 = "负数匹蓝票回写";


    //RedInfoAndConfirmBillWriteBackHelper  常量
    public static final String RedInfoAndConfirmBillWriteBackHelper_01 = "{\"desc\": \"红字确认单全额回写\"}";
    public static final String RedInfoAndConfirmBillWriteBackHelper_02 = "红字信息表关联回写";


    //BuildInvoiceHelper 常量
    public static final String BuildInvoiceHelper_01 = "对应正数发票代码";

    //UnitPriceHelper 常量
    public static final String UnitPriceHelper_01 = "不含税单价";
    /**
     * 02 equals CheckInvoiceOpenService_103, and 01 is 02 with a negating prefix, so contains on
     * 02 is true for both; test 01 first.
     */
    public static final String UnitPriceHelper_02 = "含税单价";

    //BillRollbackHelper 常量
    public static final String BillRollbackHelper_01 = "开票申请单回撤";
    /**
     * 02 and 04 each take one %s, the rolled-back bill. For example,
     * String.format(BillRollbackHelper_02, "X1") ends with "X1", and calling it with no argument
     * throws MissingFormatArgumentException.
     */
    public static final String BillRollbackHelper_02 = "回退上游单据成功，回撤单据：%s";
    public static final String BillRollbackHelper_03 = "待开回撤";
    public static final String BillRollbackHelper_04 = "退回开票申请单成功，回撤单据：%s";


    //FiArFinArBillHelper 常量
    public static final String FiArFinArBillHelper_01 = "发票代码：%1$s，发票号码：%2$s存在应付关联信息，无法红冲/作废。";

    //InvoiceCancelHelper 常量
    public static final String InvoiceCancelHelper_01 = "已经作废";


    //RedInfoHelper 常量
    public static final String RedInfoHelper_01 = "重复上传";
    public static final String RedInfoHelper_02 = "审核通过";
    public static final String RedInfoHelper_03 = "开票申请单";


    //AllEleLqIssueInvoiceImp 常量
    public static final String AllEleLqIssueInvoiceImp_01 = "无";


    //InvoiceAddServiceImpl 常量
    public static final String InvoiceAddServiceImpl_01 = "销货清单";


    //InvoiceAllESpecialCheckService 常量
    public static final String InvoiceAllESpecialCheckService_01 = "铁路运输";
    public static final String InvoiceAllESpecialCheckService_02 = "公路运输";
    public static final String InvoiceAllESpecialCheckService_03 = "水路运输";
    public static final String InvoiceAllESpecialCheckService_04 = "航空运输";
    public static final String InvoiceAllESpecialCheckService_05 = "管道运输";
    public static final String InvoiceAllESpecialCheckService_06 = "其它运输工具";
    /**
     * Each of 07 to 14 holds one character; together they are the same eight characters listed in
     * the class of InvoiceAllESpecialCheckService_17.
     */
    public static final String InvoiceAllESpecialCheckService_07 = "街";
    public static final String InvoiceAllESpecialCheckService_08 = "路";
    public static final String InvoiceAllESpecialCheckService_09 = "村";
    public static final String InvoiceAllESpecialCheckService_10 = "乡";
    public static final String InvoiceAllESpecialCheckService_11 = "镇";
    public static final String InvoiceAllESpecialCheckService_12 = "道";
    public static final String InvoiceAllESpecialCheckService_13 = "巷";
    public static final String InvoiceAllESpecialCheckService_14 = "号";
    /**
     * The alternatives are tried left to right, and each uses a lazy .*? that stops at the first
     * occurrence of its suffix. The four municipalities are matched only by their exact names.
     */
    public static final String InvoiceAllESpecialCheckService_15 = ".*?省|.*?自治区|.*?特别行政区|北京市|天津市|上海市|重庆市";
    /**
     * The trailing empty alternative lets this pattern match the empty string, so inside a larger
     * pattern the city part can be absent.
     */
    public static final String InvoiceAllESpecialCheckService_16 = ".*?市区|.*?市|.*?盟|.*?自治州|.*?区|";
    /**
     * With a leading and trailing .*, String.matches succeeds for single-line text containing at
     * least one of the eight characters, so "某大街1号" matches. Without DOTALL, . does not cross a
     * line break, so text that has a newline before or after the character fails.
     */
    public static final String InvoiceAllESpecialCheckService_17 = "(?i).*(?:街|路|村|乡|镇|道|巷|号).*";
    public static final String InvoiceAllESpecialCheckService_18 = "辆";


    //InvoiceCheckService 常量
    public static final String InvoiceCheckService_01 = "平方米";
    /**
     * Units 03, 06 and 07 use the single square-metre symbol, so h㎡ and k㎡ are two characters
     * long. A check on unit text must list both the word forms and the symbol forms.
     */
    public static final String InvoiceCheckService_02 = "亩";
    public static final String InvoiceCheckService_03 = "㎡";
    public static final String InvoiceCheckService_04 = "平方千米";
    public static final String InvoiceCheckService_05 = "公顷";
    public static final String InvoiceCheckService_06 = "h㎡";
    public static final String InvoiceCheckService_07 = "k㎡";
    public static final String InvoiceCheckService_08 = "购买方邮箱";
    /**
     * 09 and 14 are whole validation messages. 09 contains a percent sign followed by a full-width
     * comma, so used as a format string it would throw UnknownFormatConversionException; pass it
     * as an argument instead.
     */
    public static final String InvoiceCheckService_09 = "征税方式为减按征税时，税率必须是1.5%";
    public static final String InvoiceCheckService_10 = "规格型号";
    public static final String InvoiceCheckService_11 = "单位";
    public static final String InvoiceCheckService_12 = "商品名称";
    public static final String InvoiceCheckService_13 = "纸质专用发票";
    public static final String InvoiceCheckService_14 = "征税方式为减按征税时，减按征税类型不能为空";
    public static final String InvoiceCheckService_15 = "备注";
    public static final String InvoiceCheckService_16 = "收款人";
    public static final String InvoiceCheckService_17 = "复核人";
    public static final String InvoiceCheckService_18 = "购买方名称";
    public static final String InvoiceCheckService_19 = "地址、电话";
    public static final String InvoiceCheckService_20 = "开户行及账号";


    //IssueInvoiceService 常量
    public static final String IssueInvoiceService_01 = "应收开票单";
    public static final String IssueInvoiceService_02 = "星空旗舰版";
    public static final String IssueInvoiceService_03 = "EAS推单";


    //AllEleLqAddressSplitUtil 常量
    public static final String AllEleLqAddressSplitUtil_01 = "(?<province>.*?省|.*?自治区|.*?特别行政区|北京市|天津市|上海市|重庆市)(?<city>.*?市区|.*?市|.*?盟|.*?自治州|.*?区|)(?<area>.*?市|.*?区|.*?地区|.*?县|.*?旗|)(?<detail>.*)";

    //InvoiceSpecialTypeEnum 常量
    public static final String InvoiceSpecialTypeEnum_01 = "建筑服务";
    /**
     * Each even entry is its odd neighbour followed by a full-width bracketed suffix, except 04,
     * whose wording differs from 03. startsWith on an odd value is therefore true for its even
     * partner, apart from that pair. 01 also equals TaxInvoiceImportUtil_108.
     */
    public static final String InvoiceSpecialTypeEnum_02 = "建筑服务（数电票）";
    public static final String InvoiceSpecialTypeEnum_03 = "不动产租赁";
    public static final String InvoiceSpecialTypeEnum_04 = "不动产经营租赁（数电票）";
    public static final String InvoiceSpecialTypeEnum_05 = "不动产销售";
    public static final String InvoiceSpecialTypeEnum_06 = "不动产销售（数电票）";
    public static final String InvoiceSpecialTypeEnum_07 = "货物运输";
    public static final String InvoiceSpecialTypeEnum_08 = "货物运输（数电票）";
    public static final String InvoiceSpecialTypeEnum_09 = "成品油";
    public static final String InvoiceSpecialTypeEnum_10 = "成品油（数电票）";
    public static final String InvoiceSpecialTypeEnum_11 = "农产品收购";
    public static final String InvoiceSpecialTypeEnum_12 = "农产品收购（数电票）";
    public static final String InvoiceSpecialTypeEnum_13 = "自产农产品销售";
    public static final String InvoiceSpecialTypeEnum_14 = "自产农产品销售（数电票）";
    public static final String InvoiceSpecialTypeEnum_15 = "卷烟";
    public static final String InvoiceSpecialTypeEnum_16 = "卷烟（数电票）";
    public static final String InvoiceSpecialTypeEnum_17 = "旅客运输";
    public static final String InvoiceSpecialTypeEnum_18 = "旅客运输（数电票）";
    public static final String InvoiceSpecialTypeEnum_19 = "机动车";
    public static final String InvoiceSpecialTypeEnum_20 = "机动车（数电票）";
    public static final String InvoiceSpecialTypeEnum_21 = "代收车船税";
    public static final String InvoiceSpecialTypeEnum_22 = "代收车船税（数电票）";
    public static final String InvoiceSpecialTypeEnum_23 = "稀土";
    public static final String InvoiceSpecialTypeEnum_24 = "稀土（数电票）";


    //AllEleInvoiceFileHelper 车牌号
    public static final String AllEleInvoiceFileHelper_33 = "车牌号:";

    //AllEleLqAddressSplitUtil 地址切分
    public static final String AllEleLqAddressSplitUtil_02 = "(?<province>.*?省|.*?自治区|.*?特别行政区|北京市|天津市|上海市|重庆市)(?<city>.*?市区|.*?市|.*?盟|.*?自治州|.*?区|.*?县|)(?<area>.*?市|.*?区|.*?地区|.*?县|.*?旗|)(?<detail>.*)";
    /**
     * 03 and 04 are single region names. 04 is also one of the four municipalities that the
     * province group of each address pattern matches by exact name.
     */
    public static final String AllEleLqAddressSplitUtil_03 = "海南省";
    public static final String AllEleLqAddressSplitUtil_04 = "重庆市";

    /**
     * This is an alternation of three whole region names with no wildcard. String.matches accepts
     * only one of them exactly, while Matcher.find also locates them inside longer text. The first
     * two are also caught by the special-administrative-region alternative of
     * InvoiceAllESpecialCheckService_15.
     */
    public static final String InvoiceAllESpecialCheckService_21 = "香港特别行政区|澳门特别行政区|台湾省";
    /**
     * This has the same alternatives as _16 plus a county suffix before the empty one, matching
     * the city group of AllEleLqAddressSplitUtil_02. Tracing "甲省乙县丙路5号": _02 puts the county in
     * city, leaves area empty and puts the street in detail. _01 leaves city empty through its
     * empty alternative and puts the county in area.
     */
    public static final String InvoiceAllESpecialCheckService_22 = ".*?市区|.*?市|.*?盟|.*?自治州|.*?区|.*?县|";

    //CoalTypeCodeEnum 常量
    public static final String CoalTypeCodeEnum_0 = "政府保供煤";
    /**
     * The group is numbered from 0. Entries 1 to 4 share the same text before the hyphen and
     * differ only in the agreement-period range after it, so compare whole values.
     */
    public static final String CoalTypeCodeEnum_1 = "长协煤-协议期不足半年";
    public static final String CoalTypeCodeEnum_2 = "长协煤-协议期在半年至一年之间";
    public static final String CoalTypeCodeEnum_3 = "长协煤-协议期在一年至两年之间";
    public static final String CoalTypeCodeEnum_4 = "长协煤-协议期在两年以上";
    public static final String CoalTypeCodeEnum_5 = "市场煤";
}
