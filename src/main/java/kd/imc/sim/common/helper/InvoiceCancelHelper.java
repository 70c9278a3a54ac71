/*
 * Voids paper VAT invoices and vehicle invoices in three stages: check the record, send the void
 * request through the channel that matches the invoice's device, then save the voided state and
 * run follow-up updates. cancelInvoice and cancelVehicleInvoice both clean up the reason with
 * standardAbolishReason and then call updateInvoiceAbolishStatus. That method reloads the record
 * by primary key, sets the status fields and, for sim_vatinvoice only, runs the write-backs,
 * callbacks and reconciliation updates. Both entry points set issuestatus to ok and save the
 * passed-in object in their finally block, so this happens on success and on failure. Channel
 * errors reach callers as MsgException with the generic ERROR code.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.BillStatusEnum;
import kd.imc.bdm.common.constant.EquipmentType;
import kd.imc.bdm.common.constant.InvoiceStatus;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.helper.ComponentServiceHelper;
import kd.imc.bdm.common.helper.EquipmentHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.IssuePolicyHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.helper.eim.EimInvoiceCallBackHelper;
import kd.imc.sim.common.helper.issueinvoice.writeback.InvalidInvoiceWriteBackHelper;
import kd.imc.sim.common.service.WideInvoiceSevice;

/**
 * All members are static and the class keeps no per-call state; the logger and the reason set are
 * its only shared fields.
 */
public class InvoiceCancelHelper {
    private static final Log LOG = LogFactory.getLog(InvoiceCancelHelper.class);

    //发票作废原因
    private static final Set<String> ABOLISH_REASON_SET = ABOLISH_REASON_SET();

    /**
     * Builds the six standard void reasons from localized strings. The set is built once, when the
     * field is initialized at class load, and standardAbolishReason matches against it by exact
     * string equality.
     */
    private static final Set<String> ABOLISH_REASON_SET() {
        return Sets.newHashSet(ResManager.loadKDString("填写有误", "InvoiceCancelHelper_0", "imc-sim-common", new Object[0])
                , ResManager.loadKDString("票面损毁", "InvoiceCancelHelper_1", "imc-sim-common", new Object[0])
                , ResManager.loadKDString("打印错误", "InvoiceCancelHelper_2", "imc-sim-common", new Object[0])
                , ResManager.loadKDString("销货退回", "InvoiceCancelHelper_3", "imc-sim-common", new Object[0])
                , ResManager.loadKDString("销售折让", "InvoiceCancelHelper_4", "imc-sim-common", new Object[0])
                , ResManager.loadKDString("服务终止", "InvoiceCancelHelper_5", "imc-sim-common", new Object[0]));
    }

    /**
     * 传入的动态对象必须是sim_vatinvoice类型
     */
    public static void cancelInvoice(DynamicObject invoice, String canceler, String abolishReason) {

        // Only sim_vatinvoice records are accepted, because the status update below reloads and
        // saves the record under that form id.
        if (!"sim_vatinvoice".equals(invoice.getDataEntityType().getName())) {
            throw new MsgException(ApiErrCodeEnum.ERROR.getCode(), ResManager.loadKDString("传入数据错误", "InvoiceCancelHelper_6", "imc-sim-common", new Object[0]));
        }

        if (!InvoiceUtils.isPaperInvoice(invoice.getString("invoicetype"))) {
            throw new MsgException(ApiErrCodeEnum.INVOICE_CANCEL_NO_SUPPORT_INVOICE.getCode(), ResManager.loadKDString("不支持的发票种类[接口只支持增值税纸质专用发票、增值税纸质普通发票]", "InvoiceCancelHelper_7", "imc-sim-common", new Object[0]));
        }

        //获取组织
        String orgId = null == invoice.getDynamicObject("orgid") ? "" : String.valueOf(invoice.getDynamicObject("orgid").getPkValue());
        //票据审核状态
        String billStatus = invoice.getString("billstatus");

        String invCode = invoice.getString("invoicecode");
        String invNo = invoice.getString("invoiceno");
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("发票作废代码%s,作废号码%s,组织ID是%s", invCode, invNo, orgId));
        }


        //判断发票状态是否为已作废，已作废直接返回
        if ("6".equals(invoice.getString("invoicestatus"))) {
            // This return happens before the try block, so an already-voided invoice is neither
            // reset to issuestatus ok nor saved again.
            return;
        }

        // issuetime must be present because the month comparison below dereferences the date.
        if (null == invoice.get("issuetime")) {
            throw new MsgException(ApiErrCodeEnum.INVOICE_CANCEL_NO_INVOICEDATE.getCode(), ResManager.loadKDString("无法获取发票开具日期，请稍后重试!", "InvoiceCancelHelper_8", "imc-sim-common", new Object[0]));
        }

        Date date = invoice.getDate("issuetime");
        Date now = new Date();

        // A volume invoice that creates a PDF skips both the cross-month check and the bill-status
        // check below.
        boolean isVolumeInv = InvoiceUtils.isVolumeInvCreatePdf(invoice);
        //卷票生成pdf时不校验作废跨月
        if (!isVolumeInv && (now.getYear() != date.getYear() || now.getMonth() != date.getMonth())) {
            // Year and month are compared with the Date getters in the JVM's default time zone.
            // For example, an invoice issued on 31 January and voided on 1 February is rejected,
            // while one issued on 1 January and voided on 31 January passes.
            throw new MsgException(ApiErrCodeEnum.INVOICE_CANCEL_INVOICE_EXPIRE.getCode(), ResManager.loadKDString("发票已跨月，不允许作废。", "InvoiceCancelHelper_9", "imc-sim-common", new Object[0]));
        }

        //校验发票状态
        if (!InvoiceStatus.isAbsoluteNormal(invoice.getString("invoicestatus"))) {
            // Status "6" never reaches this check because the early return above already handled
            // it.
            throw new MsgException(ApiErrCodeEnum.INVOICE_CANCEL_ERROR_STATUS.getCode(), ResManager.loadKDString("发票状态不允许作废。", "InvoiceCancelHelper_10", "imc-sim-common", new Object[0]));
        }

        //校验单据状态
        if (!isVolumeInv && !BillStatusEnum.NO_APPROVAL_REQUIRED.getCode().equals(billStatus) && !BillStatusEnum.AUDIT_SUCCESS.getCode().equals(billStatus)) {
            // Unless the invoice is a volume invoice, voiding is allowed only when the bill status
            // is no-approval-required or audit-success.
            String msg = String.format(ResManager.loadKDString("发票代码%1$s，发票号码%2$s的作废审核状态不允许进行作废。", "InvoiceCancelHelper_11", "imc-sim-common", new Object[0]), invCode, invNo);
            throw new MsgException(ApiErrCodeEnum.ERROR.getCode(), msg);
        }


        // Every void channel runs inside this try. A MsgException from any channel is rethrown
        // with the generic ERROR code and only its message, so the channel's own error code does
        // not reach the caller.
        try {
            //是否为电子化票面的票。如果是的话，调用对应的服务作废
            String equipmentType = EquipmentHelper.getEquipmentTypeByNo(invoice.getString("jqbh"));
            if (AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"))) {
                MsgResponse msgResponse = AllEleServiceHelper.elePaperInvoiceAbolish(invoice, abolishReason);
                if (!ErrorType.SUCCESS.getCode().equals(msgResponse.getErrorCode())) {
                    throw new MsgException(msgResponse.getErrorCode(), String.format(ResManager.loadKDString("作废失败:%s", "InvoiceCancelHelper_12", "imc-sim-common", new Object[0]), msgResponse.getErrorMsg()));
                }
            } else if (EquipmentHelper.isBlockChainOrHostModeDevice(equipmentType)) {
                //区块链或者主机模式设备作废
                MsgResponse msgResponse = new MsgResponse();

                // This channel returns the response, and the returned value replaces the empty one
                // created above.
                msgResponse = HostModeInvoiceHelper.invoiceAbolish(invoice, msgResponse);

                if (!ErrorType.SUCCESS.getCode().equals(msgResponse.getErrorCode())) {
                    throw new MsgException(msgResponse.getErrorCode(), String.format(ResManager.loadKDString("作废失败:%s", "InvoiceCancelHelper_12", "imc-sim-common", new Object[0]), msgResponse.getErrorMsg()));
                }

            } else if ("8".equals(equipmentType)) {
                MsgResponse msgResponse = new MsgResponse();
                // The result is read from the same msgResponse object passed into the call, not
                // from a return value.
                BwServerInvoiceHelper.invoiceAbolish(invoice, msgResponse);
                if (!ErrorType.SUCCESS.getCode().equals(msgResponse.getErrorCode())) {
                    throw new MsgException(msgResponse.getErrorCode(), String.format(ResManager.loadKDString("作废失败:%s", "InvoiceCancelHelper_12", "imc-sim-common", new Object[0]), msgResponse.getErrorMsg()));
                }
            } else if (EquipmentType.isLyServer(equipmentType)) {
                MsgResponse msgResponse = new MsgResponse();
                LyServerInvoiceHelper.invoiceAbolish(invoice, canceler, msgResponse);
                if (!ErrorType.SUCCESS.getCode().equals(msgResponse.getErrorCode())) {
                    throw new MsgException(msgResponse.getErrorCode(), String.format(ResManager.loadKDString("作废失败:%s", "InvoiceCancelHelper_12", "imc-sim-common", new Object[0]), msgResponse.getErrorMsg()));
                }
            } else if ("3".equals(equipmentType)) {
                // For type "3", which the log text calls a virtual UKEY, no device is contacted.
                // The branch only pauses and logs when info logging is on, then falls through to
                // the status update.
                if (LOG.isInfoEnabled()) {
                    Thread.sleep(2000);
                    LOG.info(String.format("虚拟UKEY直接作废，发票代码%s，发票号码%s", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
                }
            } else {
                // Any other device type goes to the component service at the URL registered for
                // the device number. The reply is judged by dealVehicleInvoiceCancleResult, which
                // also treats an already-voided reply as success.
                String url = ComponentServiceHelper.getComponentRequestUrl(invoice.getString("jqbh"));
                String reqParam = PaperPrintHelper.makeInvAbolishComponentParams(invoice, canceler).toJSONString();
                JSONObject jsonObject = ComponentServiceHelper.doPost(url, reqParam);
                dealVehicleInvoiceCancleResult(jsonObject);
            }
            //处理作废原因
            abolishReason = standardAbolishReason(abolishReason);
            // This line is reached only when the chosen channel threw nothing. The local variable,
            // not the passed-in record, is what updateInvoiceAbolishStatus reloads and saves.
            updateInvoiceAbolishStatus(invoice, canceler, abolishReason, "sim_vatinvoice");
        } catch (MsgException e) {
            throw new MsgException(ApiErrCodeEnum.ERROR.getCode(), e.getErrorMsg());
        } catch (Exception e) {
            // Exceptions that are not MsgException are logged with their stack trace, and callers
            // receive only the exception's toString text.
            LOG.error("发票作废失败", e);
            throw new MsgException(ApiErrCodeEnum.ERROR.getCode(), e.toString());
        } finally {
            // Runs after both success and failure and saves the caller's object, so the
            // issuestatus flag is cleared even when the void was rejected by the device.
            invoice.set("issuestatus", IssueStatusEnum.ok.getCode());
            ImcSaveServiceHelper.update(invoice);
        }
    }

    /**
     * Empty or null reasons are returned unchanged, and reasons found in the standard set are kept
     * as they are. Any other reason is wrapped in the localized "other" template; for example,
     * "客户要求" becomes "其他：客户要求".
     */
    private static String standardAbolishReason(String abolishReason) {
        if (StringUtils.isNotEmpty(abolishReason)) {
            if (!ABOLISH_REASON_SET.contains(abolishReason)) {
                abolishReason = String.format(ResManager.loadKDString("其他：%s", "InvoiceCancelHelper_13", "imc-sim-common", new Object[0]), abolishReason);
            }
        }
        return abolishReason;
    }

    /**
     * 同步发票作废状态
     */
    public static void updateInvoiceAbolishStatus(DynamicObject invoiceDynamicObject, String canceler, Object abolishReason, String formId) {
        //同步发票作废状态
        invoiceDynamicObject = BusinessDataServiceHelper.loadSingle(invoiceDynamicObject.getPkValue(), formId);

        // The record is reloaded by primary key first, so unsaved changes on the passed-in object
        // are not carried over. The VAT form gets status "6" and the other form gets "2".
        if ("sim_vatinvoice".equals(formId)){
            invoiceDynamicObject.set("invoicestatus", "6");
        }else{
            invoiceDynamicObject.set("invoicestatus", "2");
        }


        invoiceDynamicObject.set("issuestatus", IssueStatusEnum.ok.getCode());
        invoiceDynamicObject.set("invalider", canceler);
        //默认发票作废
        invoiceDynamicObject.set("abolishtype", "0");
        invoiceDynamicObject.set("abolishreason", abolishReason);
        // The void date is the server's current time when this runs, not the time the device
        // confirmed the void.
        invoiceDynamicObject.set("invaliddate", new Date());

        // The origin bill is written back before the save below, so the write-back sees the voided
        // fields already set on the reloaded object.
        if ("sim_vatinvoice".equals(formId)){
            //回写源单关闭业务状态
            InvalidInvoiceWriteBackHelper.writeBack2OriginBillByInvalid(invoiceDynamicObject);
        }

        // The follow-up steps below run only after this save.
        ImcSaveServiceHelper.update(invoiceDynamicObject);

        // The steps in this branch run only for the VAT form; the vehicle form only restores its
        // original invoice.
        if ("sim_vatinvoice".equals(formId)){
            //添加作废发票到宽表的
            WideInvoiceSevice.addInvoiceToWide(invoiceDynamicObject);

            //执行作废后再处理
            try {
                // A failure in the aftercancel operation is logged and swallowed, so the
                // callbacks, reconciliation and amount-log steps still run.
                OperationServiceHelper.executeOperate("aftercancel", "sim_vatinvoice", new DynamicObject[]{invoiceDynamicObject}, null);
            } catch (Exception e) {
                LOG.error(String.format("执行作废后操作失败，流水号%s", invoiceDynamicObject.getString("orderno")), e);
            }

            //更新蓝票的为开具状态
            if ("1".equals(invoiceDynamicObject.getString("issuetype"))
                    && !StringUtils.isBlank(invoiceDynamicObject.getString("originalinvoicecode"))
                    && !StringUtils.isBlank(invoiceDynamicObject.getString("originalinvoiceno"))) {
                // When issuetype is "1" and both the original invoice code and number are filled,
                // the original VAT invoice is looked up and restored.
                updateBlueInvoice(invoiceDynamicObject);
            }
            //卷票重新生成pdf并回调
            reCreateFileAndCallBack(invoiceDynamicObject);

            //回写对账汇总
            updateCountCheckAbolish(invoiceDynamicObject);
            //回写单据中心的回调数据
            if ("BILL_CENTER".equals(invoiceDynamicObject.getString("systemsource"))) {
                LOG.info(String.format("作废开始回调账单中心，发票流水号是%s", invoiceDynamicObject.getString("orderno")));
                // Bill-center invoices get their callback through the dispatched service, keyed by
                // primary key. All other sources go through the EIM cancel callback instead.
                DispatchServiceHelper.invokeBizService("imc", "sim", "BillCenterCallBackServiceImpl", "callback", new Object[]{invoiceDynamicObject.getPkValue()});
            }else{
                //作废回调EIM
                EimInvoiceCallBackHelper.cancelCallBack(invoiceDynamicObject);
            }

            //作废发票时，删除发票使用的额度日志
            IssuePolicyHelper.deleteUseAmountLog(invoiceDynamicObject);
        }else{
            // Blank original code or number is checked inside updateVehicleBlueInvoice, which does
            // nothing in that case.
            if ("1".equals(invoiceDynamicObject.getString("issuetype"))) {
                updateVehicleBlueInvoice(invoiceDynamicObject, formId);
            }
        }

    }

    /**
     * 重新生成pdf，以及回写给调用系统
     *
     * @param invoiceDynamicObject
     */
    private static void reCreateFileAndCallBack(DynamicObject invoiceDynamicObject) {
        //卷票重新生成pdf
        boolean isReCreate = InvoiceUtils.reCreateVolumeInvoicePdf(invoiceDynamicObject);
        // If the volume-invoice PDF was regenerated, the callback runs later on a pooled thread
        // that carries the request context, and this method returns without waiting. Otherwise the
        // callback is sent right away on the calling thread.
        if ( isReCreate) {
            //生成后回调慢一些
            ThreadPools.executeOnceIncludeRequestContext("invoice:reCreate:callback", () -> {
                LOG.info("async call back");
                try {
                    // 延迟90秒回调
                    Thread.sleep(90000);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged; the callback check below still runs.
                    LOG.error(e.getMessage(), e);
                }
                // isNeedCallBack decides whether a callback is sent at all; the delayed path and
                // the direct path use the same check and message.
                if (CallbackHelperUtil.isNeedCallBack(invoiceDynamicObject)) {
                    //作废成功回调接入系统
                    CallbackHelperUtil.sendCallbackMessage(invoiceDynamicObject,invoiceDynamicObject.getString("systemsource"),
                            OpenApiCallbackInterfaceCodeEnum.INVOICE_CANCEL.getCode());
                }
            });
        }else{
            if (CallbackHelperUtil.isNeedCallBack(invoiceDynamicObject)) {
                //作废成功回调接入系统
                CallbackHelperUtil.sendCallbackMessage(invoiceDynamicObject,invoiceDynamicObject.getString("systemsource"),
                        OpenApiCallbackInterfaceCodeEnum.INVOICE_CANCEL.getCode());
            }
        }
    }

    /**
     * The original invoice is searched in the same vehicle form by original code, original number
     * and org, so orgid must be set on the voided record. Only the id is loaded at first; the full
     * record is then reloaded by primary key, its status is set to "0" and it is saved.
     */
    private static void updateVehicleBlueInvoice(DynamicObject invoiceDynamicObject, String formId) {
        if (!StringUtils.isBlank(invoiceDynamicObject.getString("originalinvoicecode"))
                && !StringUtils.isBlank(invoiceDynamicObject.getString("originalinvoiceno"))) {
            QFilter fCode = new QFilter("invoicecode", "=", invoiceDynamicObject.getString("originalinvoicecode"))
                    .and("invoiceno", "=", invoiceDynamicObject.getString("originalinvoiceno"))
                    .and("orgid", "=", invoiceDynamicObject.getDynamicObject("orgid").get("id"));
            DynamicObject originalInv = BusinessDataServiceHelper.loadSingle(formId, "id", fCode.toArray());
            // If no original invoice matches, nothing changes and no error is raised.
            if (originalInv == null) {
                return;
            }

            DynamicObject inv = BusinessDataServiceHelper.loadSingle(originalInv.getPkValue(), formId);

            inv.set("invoicestatus", "0");
            ImcSaveServiceHelper.update(inv);
        }
    }

    /**
     * 更新蓝票的剩余额度和可用于红冲的可用金额
     *
     * @param invoiceDynamicObject
     */
    private static void updateBlueInvoice(DynamicObject invoiceDynamicObject) {
        // Restores the original VAT invoice to status "0" and gives back the voided invoice's
        // amount and tax to its red-credit balances. Absolute values are added, so the sign on the
        // voided invoice does not matter. For example, amount -100 and tax -13 raise
        // remainredamount by 100 and canredtaxamount by 13.
        QFilter fCode = new QFilter("invoicecode", "=", invoiceDynamicObject.getString("originalinvoicecode"))
                .and("invoiceno", "=", invoiceDynamicObject.getString("originalinvoiceno"))
                .and("orgid", "=", invoiceDynamicObject.getDynamicObject("orgid").get("id"));
        DynamicObject originalInv = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "id", fCode.toArray());
        // If the original invoice cannot be found, its balances stay unchanged.
        if (originalInv == null) {
            return;
        }

        BigDecimal invoiceAmount = invoiceDynamicObject.getBigDecimal("invoiceamount");
        BigDecimal totalTax = invoiceDynamicObject.getBigDecimal("totaltax");


        // The first load fetched only the id; the full record is reloaded here so the balance
        // fields can be read and written.
        DynamicObject inv = BusinessDataServiceHelper.loadSingle(originalInv.getPkValue(), "sim_vatinvoice");

        inv.set("invoicestatus", "0");
        inv.set("remainredamount", inv.getBigDecimal("remainredamount").add(invoiceAmount.abs()));
        inv.set("canredtaxamount", inv.getBigDecimal("canredtaxamount").add(totalTax.abs()));

        // Saved through SaveServiceHelper.update directly, not through ImcSaveServiceHelper like
        // the other saves in this class.
        SaveServiceHelper.update(new DynamicObject[]{inv});
    }

    /**
     * 作废同步对账汇总
     */
    private static void updateCountCheckAbolish(DynamicObject invoice) {
        // Runs once on a pooled thread without the request context, and the caller does not wait.
        // Any exception is logged and swallowed, and processing stops at the first failing summary
        // group.
        ThreadPools.executeOnce("sim_abolish_check_count", () -> {
            try {
                LOG.info("开始回写对账汇总表：invoiceBillNo：" + invoice.getString("billno"));
                //1.查找汇总关联记录
                QFilter relFilter = new QFilter("tbillid", "=", invoice.getPkValue());
                // Loads every relation row that links this invoice to a reconciliation summary,
                // and groups them by the summary id held in sbillid.
                DynamicObject[] relDynamic = BusinessDataServiceHelper.load("sim_bill_inv_relation"
                        , PropertieUtil.getAllPropertiesSplitByComma("sim_bill_inv_relation", false), relFilter.toArray());
                //根据汇总单id分组
                Map<String, List<DynamicObject>> relationgMaps = Arrays.stream(relDynamic).collect(Collectors.groupingBy(o -> o.getString("sbillid")));
                //2.获取对账汇总单 ->sim_reconciliation_sum 对账汇总表
                //3.更新对账汇总表 以及比对对账汇总表数据 两者相等 则删除
                //对账汇总更新金额等信息
                for (Map.Entry<String, List<DynamicObject>> sbillidMap : relationgMaps.entrySet()) {
                    String sbillid = sbillidMap.getKey();
                    // sbillid is parsed as a long; a non-numeric value throws, and the outer catch
                    // ends the run for all remaining groups.
                    QFilter reconciFilter = new QFilter("originalid", "=", Long.valueOf(sbillid));
                    DynamicObject reconciDy = BusinessDataServiceHelper.loadSingle("sim_reconciliation_sum"
                            , PropertieUtil.getAllPropertiesSplitByComma("sim_reconciliation_sum", false), reconciFilter.toArray());
                    if (reconciDy != null) {
                        //对账汇总关联数据求和
                        List<DynamicObject> dynamicObjects = relationgMaps.get(sbillid);
                        // Adds up amount and tax over the relation rows of this summary group.
                        // These two sums are what gets removed from the summary.
                        BigDecimal relamount = dynamicObjects.stream().map(e -> e.getBigDecimal("amount")).reduce(BigDecimal.ZERO, BigDecimal::add);
                        BigDecimal reltax = dynamicObjects.stream().map(e -> e.getBigDecimal("tax")).reduce(BigDecimal.ZERO, BigDecimal::add);

                        BigDecimal reconciAmount = reconciDy.getBigDecimal("invoiceamount");
                        BigDecimal reconciTax = reconciDy.getBigDecimal("totaltax");
                        BigDecimal reconciTotal = reconciDy.getBigDecimal("totalamount");
                        //对账汇总更新金额等字段
                        //如果 金额相等 删除汇总
                        if (reconciAmount.subtract(relamount).compareTo(BigDecimal.ZERO) == 0 &&
                                reconciTax.subtract(reltax).compareTo(BigDecimal.ZERO) == 0) {
                            QFilter deletFilter = new QFilter("originalid", "=", Long.valueOf(sbillid));
                            DeleteServiceHelper.delete("sim_reconciliation_sum", deletFilter.toArray());
                        } else {
                            //否则扣减金额
                            reconciDy.set("invoiceamount", reconciAmount.subtract(relamount));
                            // With relation sums of 100 and 13 against 300 and 39, the summary
                            // becomes amount 200 and tax 26, and totalamount drops by 113.
                            reconciDy.set("totalamount", reconciTotal.subtract(relamount).subtract(reltax));
                            reconciDy.set("totaltax", reconciTax.subtract(reltax));

                            //差异金额更新
                            reconciDy.set("invoiceamountdiffer", reconciDy.getBigDecimal("invoiceamountdiffer").add(relamount));
                            // The difference fields grow by the same values that were removed:
                            // invoiceamountdiffer by the amount, totaltaxdiffer by the tax, and
                            // totalamountdiffer by both.
                            reconciDy.set("totalamountdiffer", reconciDy.getBigDecimal("totalamountdiffer").add(relamount).add(reltax));
                            reconciDy.set("totaltaxdiffer", reconciDy.getBigDecimal("totaltaxdiffer").add(reltax));

                            //明细中删除当前作废的发票
                            DynamicObjectCollection reconciItems = reconciDy.getDynamicObjectCollection("sim_reconciliation_item");

                            // Only the first detail row whose invoiceid matches this invoice is
                            // removed. The loop stops there because removing a row shifts the
                            // indices of the rows after it.
                            for (int i = 0; i < reconciItems.size(); i++) {
                                if (reconciItems.get(i).getString("invoiceid").equals(String.valueOf(invoice.getPkValue()))) {
                                    reconciItems.remove(i);
                                    break;
                                }
                            }
                            // Saves the reduced summary and its trimmed detail rows in one save;
                            // the delete branch above saves nothing.
                            SaveServiceHelper.save(new DynamicObject[]{reconciDy});
                        }
                    }
                }

            } catch (Exception e) {
                LOG.error("作废同步对账汇总失败：", e.getMessage());
            }
        });
    }

    /**
     * Unlike cancelInvoice, this path skips the invoice-type, month, status and bill-status
     * checks. It rejects blockchain or host-mode devices, type "8" and Ly server devices outright.
     * The other types void through the virtual-UKEY branch or the component service.
     */
    public static void cancelVehicleInvoice(DynamicObject vehicleInvoice, String hxbzdh, String canceler, String abolishReason) {
        try {
            String equipmentType = EquipmentHelper.getEquipmentTypeByNo(vehicleInvoice.getString("jqbh"));
            if (EquipmentHelper.isBlockChainOrHostModeDevice(equipmentType) || "8".equals(equipmentType) || EquipmentType.isLyServer(equipmentType)) {
                throw new MsgException(ApiErrCodeEnum.INVOICE_CANCEL_INVOICE_EQUIPMENT_UNSUPPORTED.getCode(), ApiErrCodeEnum.INVOICE_CANCEL_INVOICE_EQUIPMENT_UNSUPPORTED.getMsg());
            } else if ("3".equals(equipmentType)) {
                //虚拟UKEY直接作废
                if (LOG.isInfoEnabled()) {
                    Thread.sleep(2000);
                    LOG.info(String.format("虚拟UKEY直接作废，发票代码%s，发票号码%s", vehicleInvoice.getString("invoicecode"), vehicleInvoice.getString("invoiceno")));
                }
            } else {
                String url = ComponentServiceHelper.getComponentRequestUrl(vehicleInvoice.getString("jqbh"));

                // A transient sim_vatinvoice object is built only to reuse the component parameter
                // builder. It carries hxbzdh as terminalno along with the vehicle invoice's code
                // and number, and it is never saved.
                DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
                invoice.set("terminalno", hxbzdh);
                invoice.set("invoicetype", InvoiceType.PAPER_VEHICLE_INVOICE.getTypeCode());
                invoice.set("invoicecode", vehicleInvoice.getString("invoicecode"));
                invoice.set("invoiceno", vehicleInvoice.getString("invoiceno"));

                String reqParam = PaperPrintHelper.makeInvAbolishComponentParams(invoice, canceler).toJSONString();
                JSONObject jsonObject = ComponentServiceHelper.doPost(url, reqParam);
                dealVehicleInvoiceCancleResult(jsonObject);
            }

            //处理作废原因
            abolishReason = standardAbolishReason(abolishReason);
            // The vehicle form id sends the status update to status "2" and skips every VAT-only
            // follow-up step.
            updateInvoiceAbolishStatus(vehicleInvoice, canceler, abolishReason, "sim_vatinvoice_vehicles");
        } catch (MsgException e) {
            throw new MsgException(ApiErrCodeEnum.ERROR.getCode(), e.getErrorMsg());
        } catch (Exception e) {
            LOG.error("发票作废失败", e);
            throw new MsgException(ApiErrCodeEnum.ERROR.getCode(), e.toString());
        } finally {
            vehicleInvoice.set("issuestatus", IssueStatusEnum.ok.getCode());
            ImcSaveServiceHelper.update(vehicleInvoice);
        }
    }

    /**
     * Both void paths use this to judge the component service's reply. The reply counts as success
     * when errcode is the success code or "6011", or when the JSON text contains "已经作废". Any other
     * reply throws with the component's errcode and the full JSON in the message, and the caller
     * then rewraps it with the generic ERROR code.
     */
    private static void dealVehicleInvoiceCancleResult(JSONObject jsonObject) {
        //处理作废发票结果
        if (LOG.isInfoEnabled()) {
            LOG.info("发票作废结果:" + jsonObject.toJSONString());
        }

        //6011代表发票已经作废
        if (ErrorType.SUCCESS.getCode().equals(jsonObject.getString("errcode"))
                || "6011".equals(jsonObject.getString("errcode")) || jsonObject.toJSONString().contains("已经作废")) {
            //无需处理
        } else {
            throw new MsgException(jsonObject.getString("errcode"), String.format(ResManager.loadKDString("作废失败:%s", "InvoiceCancelHelper_12", "imc-sim-common", new Object[0]), jsonObject.toJSONString()));
        }
    }

}
