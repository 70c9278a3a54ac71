/*
 * Runs the whole issuing of one invoice. doIssueInvoice takes a distributed lock per order number,
 * checks and enriches the invoice, asks IssueInvoiceFactory for an issuer and passes the response
 * to handleIssueResponse. On success it fills the file URL, works out the remaining red-offset and
 * discount balances for the invoice and its original blue invoice, and saves inside a new
 * transaction. It then hands pushing, write-back, rim sync and callbacks to thread pools, and each
 * pooled task copies the caller's RequestContext. A submitted response is saved as underway and
 * polled through a dispatched query service. Vehicle and used-car invoices have their own issue,
 * red-offset and response methods, which reuse the push-status and OFD-status rules.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.BillStatusEnum;
import kd.imc.bdm.common.constant.ComponentInterfaceTypeEnum;
import kd.imc.bdm.common.constant.InvoiceFormsEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.dto.CallBackProcessVo;
import kd.imc.bdm.common.dto.ComponentRequest;
import kd.imc.bdm.common.dto.ComponentResponse;
import kd.imc.bdm.common.dto.InvoiceMatchVo;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.enums.PushStatusEnum;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.BatchPushMailSettingHelper;
import kd.imc.bdm.common.helper.ComponentServiceHelper;
import kd.imc.bdm.common.helper.ConfigCacheHelper;
import kd.imc.bdm.common.helper.DeviceHelper;
import kd.imc.bdm.common.helper.ImcBaseDataHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.InvTitleSettingHelper;
import kd.imc.bdm.common.helper.IssuePolicyHelper;
import kd.imc.bdm.common.helper.MsgSendAuthHelper;
import kd.imc.bdm.common.helper.RedConfirmHelper;
import kd.imc.bdm.common.helper.RelationHelper;
import kd.imc.bdm.common.helper.ThreadPoolsHelper;
import kd.imc.bdm.common.helper.callback.CallBackLogHelper;
import kd.imc.bdm.common.helper.callback.SendCallBackHelper;
import kd.imc.bdm.common.invoicecallback.impl.InvoiceCallBackServiceImpl;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.EquipmentUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceQueryUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.RandomString;
import kd.imc.bdm.common.util.RequestUtils;
import kd.imc.bdm.common.util.UUID;
import kd.imc.bdm.common.util.ViewUtil;
import kd.imc.sim.common.constant.RedConfirmStatusEnum;
import kd.imc.sim.common.dto.allele.AllEleFullInvoiceItemDTO;
import kd.imc.sim.common.dto.allele.AllEleFullInvoiceResponseDTO;
import kd.imc.sim.common.dto.vehicle.VehicleInvoiceIssueRequestDTO;
import kd.imc.sim.common.dto.vehicle.VehicleInvoiceIssueResponseDTO;
import kd.imc.sim.common.dto.vehicle.VehicleInvoiceTaxCodeDTO;
import kd.imc.sim.common.helper.AccountCheckHelper;
import kd.imc.sim.common.helper.BillHelper;
import kd.imc.sim.common.helper.InvoiceMailTimingHelper;
import kd.imc.sim.common.helper.IssueInvoiceFailHelper;
import kd.imc.sim.common.helper.allele.RpaInvoiceFileHelper;
import kd.imc.sim.common.helper.eim.EimInvoiceCallBackHelper;
import kd.imc.sim.common.helper.goodsinfo.GoodsInfoEditHelp;
import kd.imc.sim.common.helper.issueinvoice.PriceHelper;
import kd.imc.sim.common.helper.issueinvoice.writeback.IssuedInvoiceWriteBackHelper;
import kd.imc.sim.common.model.invoice.IssueTypeEnum;
import kd.imc.sim.common.service.issueinvoice.IIssueInvoice;
import kd.imc.sim.common.service.issueinvoice.IssueInvoiceFactory;
import kd.imc.sim.common.service.issueinvoice.impl.AllEleIssueInvoiceImpl;
import kd.imc.sim.common.utils.DeviceUtil;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;
import kd.imc.sim.common.utils.MathUtils;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 发票业务
 * 开具发票包含处理逻辑
 * 开票前--校验及准备
 * 开票中--发起调用
 * 开票后--写库及后续（回写、推送、回调）
 */
@SdkDeprecated
public class IssueInvoiceService {
    private static final Log LOG = LogFactory.getLog(IssueInvoiceService.class);


    /**
     * @param invoice 发票单
     * @description 开票
     */
    public static MsgResponse doIssueInvoice(DynamicObject invoice) {
        // Passes alleQuickQuery as true and no lock. The three-argument form then creates, tries
        // and releases its own lock keyed on the invoice's orderno.
        return doIssueInvoice(invoice, true, null);
    }

    /**
     * 开票
     *
     * @param invoice
     * @param alleQuickQuery 提交成功后是否立即查询全电开票结果
     * @return
     */
    public static MsgResponse doIssueInvoice(DynamicObject invoice, boolean alleQuickQuery) {
        // Passes no lock. The three-argument form then owns the lock, and the quick result query
        // after a submitted response runs only when alleQuickQuery is true.
        return doIssueInvoice(invoice, alleQuickQuery, null);
    }


    /**
     * @param invoice 发票单
     * @description 开票
     */
    public static MsgResponse doIssueInvoice(DynamicObject invoice, boolean alleQuickQuery, DLock mqIssueLock) {
        // Starts as an empty response so the catch blocks have an object to fill with error code
        // 9999, even when the issuer was never reached.
        MsgResponse response = new MsgResponse();
        // The key holds only the order number. Two concurrent issues of the same orderno compete
        // for one lock, while different orders never block each other.
        String key = "imc_doIssueInvoice_" + invoice.getString("orderno");
        // A lock passed in by the caller is used as it is. It is never tried or unlocked in this
        // method, so the caller owns its whole life cycle.
        DLock lock = mqIssueLock == null ? DLock.create(key) : mqIssueLock;
        try {
            LOG.info(String.format("开始开票,设备编号%s,流水号%s", invoice.get("jqbh"), invoice.get("orderno")));
            // tryLock does not wait. A second request for an order that is already being issued
            // fails at once with a MsgException, and the catch below turns that into error 9999
            // plus an error callback.
            if (mqIssueLock == null && !lock.tryLock()) {
                throw new MsgException(ResManager.loadKDString("该发票正在开票中，请稍后再试", "IssueInvoiceService_0", "imc-sim-common", new Object[]{}));
            }
            //全电红票不调用校验
            boolean isAllE = InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype")) || AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"));
            // The parameter check runs for every invoice that is neither fully electronic nor
            // electronic paper. For those two kinds it runs only when invoiceamount is zero or
            // positive. Example: a fully electronic invoice with amount -100 skips
            // InvoiceCheckService.checkParams, while one with amount 0 is checked.
            if (!isAllE || invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) >= 0) {
                String msgException = InvoiceCheckService.checkParams(invoice, true);
                if (!StringUtils.isEmpty(msgException)) {
                    // A failed check returns error 9999 with the checker's text. No callback is
                    // sent and the quick query below is skipped, and the finally block still
                    // releases a lock created here.
                    return MsgResponse.valueOfError("9999", msgException);
                }
            }
            // Runs before IssuePolicyHelper and the factory, so both see the filled issuesource
            // and bizcontroltype. A device that cannot be found throws a MsgException from inside
            // this call.
            warpInvoiceDynamicObject(invoice);
            //配置开票策略
            IssuePolicyHelper.makeIssuePolicy(invoice);
            IIssueInvoice issueInvoice = IssueInvoiceFactory.getIssueInvoice(invoice);
            // The issuer's error code alone picks the branch in handleIssueResponse: success,
            // submitted, or any other code as a failure.
            response = issueInvoice.issue(invoice);
            handleIssueResponse(invoice, response);
        } catch (MsgException e) {
            // Covers MsgException thrown anywhere in the try, including inside
            // handleIssueResponse. The exception's own message becomes the response message and is
            // also sent as an invoice-open error callback.
            LOG.error("IssueInvoiceServiceissueFailed_" + e.getErrorMsg(), e);
            response.setErrorMsg(e.getErrorMsg());
            response.setErrorCode("9999");
            CallbackHelperUtil.sendErrorCallbackMessage(e.getErrorMsg(), invoice, OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
        } catch (Exception e) {
            LOG.error("IssueInvoiceServiceissueFailed_" + e.getMessage(), e);
            // Any other exception gets a localized prefix. Its message is shortened through
            // GBKUtils.cutGBKString with limit 200 before it is placed in the response, while the
            // callback receives the full message.
            response.setErrorMsg(String.format(ResManager.loadKDString("开票异常! %s", "IssueInvoiceService_1", "imc-sim-common", new Object[]{}), GBKUtils.cutGBKString(e.getMessage(), 200)));
            response.setErrorCode("9999");
            CallbackHelperUtil.sendErrorCallbackMessage(e.getMessage(), invoice, OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
        } finally {
            // Only a lock created in this method is released here. A caller's lock is left
            // untouched, whether the issue succeeded or failed.
            if (mqIssueLock == null) {
                lock.unlock();
            }
        }
        // Runs after the lock has been released. It needs both alleQuickQuery and a SUBMITED code.
        // It first moves the linked red confirmation bill to underway, then, only for fully
        // electronic types, asks the async query service for the result.
        if (alleQuickQuery && ErrorType.SUBMITED.getCode().equals(response.getErrorCode())) {
            //红字确认单更新
            updateRedConfirmStatus(invoice);
            if (InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"))) {
                //查询全电开票结果
                try {
                    // The result query is best effort. Any exception is swallowed, so the
                    // submitted response is returned unchanged whatever the query does.
                    DispatchServiceHelper.invokeBizService("imc", "sim", "AsyncIssueInvoiceQueryImpl", "queryAsyncIssueResult", new Object[]{invoice.getString("orderno")});
                } catch (Exception ignore) {
                }
            }
        }
        return response;
    }


    /**
     * warp 发票单
     * 1.补充发票单 开票设备类型 issuesource
     * 2.补充发票单 bizcontroltype
     * 3.非全电票清空发票代码、号码
     */
    public static void warpInvoiceDynamicObject(DynamicObject invoiceDynamicObject) {
        //1.补充发票单 开票设备类型 issuesource
        if (StringUtils.isEmpty(invoiceDynamicObject.getString("issuesource")) &&
                !InvoiceUtils.isAllEInvoice(invoiceDynamicObject.getString("invoicetype")) && !AllEleAuthHelper.isElePaper(invoiceDynamicObject.getString("iselepaper"))) {
            // The device is looked up by machine number jqbh together with the seller tax number,
            // and its equipmenttype becomes issuesource. This happens only when issuesource is
            // empty and the invoice is neither fully electronic nor electronic paper.
            DynamicObject equipmentDynamicObject = EquipmentUtil.getEquipmentDynamicObjectByDevNo(invoiceDynamicObject.getString("jqbh"), invoiceDynamicObject.getString("salertaxno"));
            if (equipmentDynamicObject == null) {
                // A jqbh that is not registered under the seller's tax number stops the issue
                // here. doIssueInvoice reports the message as error 9999.
                throw new MsgException(String.format(ResManager.loadKDString("销方税号不存在设备编号%s", "IssueInvoiceService_2", "imc-sim-common", new Object[]{}), invoiceDynamicObject.getString("jqbh")));
            }
            invoiceDynamicObject.set("issuesource", equipmentDynamicObject.get("equipmenttype"));
        }
        //2.补充发票单 bizcontroltype
        if (IssueType.RED_INVOICE.getTypeCode().equals(invoiceDynamicObject.getString("issuetype"))) {
            // For red invoices, the original blue invoice is found in sim_vatinvoice by original
            // code and number. Its bizcontroltype is copied only when both the blue invoice and
            // that reference exist; otherwise the red invoice keeps its own value.
            QFilter qFilter = new QFilter("invoicecode", "=", invoiceDynamicObject.getString("originalinvoicecode"));
            qFilter.and("invoiceno", "=", invoiceDynamicObject.getString("originalinvoiceno"));
            DynamicObject blueObj = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "id,bizcontroltype", qFilter.toArray());
            if (blueObj != null && blueObj.getDynamicObject("bizcontroltype") != null) {
                invoiceDynamicObject.set("bizcontroltype", blueObj.getDynamicObject("bizcontroltype"));
            }
        }

        // Fully electronic invoices keep any code and number they carry. All other types have them
        // blanked before issuing, and updateInvoiceDB fills them from the issue response on
        // success.
        if (!InvoiceUtils.isAllEInvoice(invoiceDynamicObject.getString("invoicetype"))) {
            invoiceDynamicObject.set("invoicecode", "");
            invoiceDynamicObject.set("invoiceno", "");
        }

        // Every issue attempt resets uploadismcstatus to 0 on the in-memory invoice, whatever
        // value it held before.
        invoiceDynamicObject.set("uploadismcstatus", "0");
    }


    /**
     * 发票开具结果处理
     * 1. 成功
     * 2. 已提交
     * 3. 失败
     *
     * @param invoice     发票单
     * @param msgResponse 返回结果
     */
    public static void handleIssueResponse(DynamicObject invoice, MsgResponse msgResponse) {
        String errorCode = msgResponse.getErrorCode();
        LOG.info(String.format("handleIssueResponse errorCode: %s", errorCode));
        // The success code is compared ignoring case, while the submitted code below must match
        // exactly.
        if (ErrorType.SUCCESS.getCode().equalsIgnoreCase(errorCode)) {
            //开票成功
            handlerIssueSuccess(invoice, msgResponse);
        } else if (ErrorType.SUBMITED.getCode().equals(errorCode)) {
            //异步开具全电票
            invoice.set("issuestatus", IssueStatusEnum.underway.getCode());
            // The issuer's message is kept in result while the invoice waits for the asynchronous
            // outcome, and issuestatus is set to underway before the save.
            invoice.set("result", msgResponse.getErrorMsg());
            try {
                // A failed save is rethrown unless issuesource is 13 and an invoice number was
                // already assigned. In that case the error is only logged, so the assigned number
                // is kept and the cleanup of sim_fail_auto_issue below still runs.
                ImcSaveServiceHelper.save(invoice);
            } catch (Exception e) {
                LOG.error(String.format("发票入库失败，发票流水号为[%s]，发票号码为[%s]", invoice.getString("orderno"), invoice.getString("invoiceno")), e);
                //特殊处理乐企开票入库失败不影响同步jq表操作
                if (!"13".equals(invoice.getString("issuesource"))) {
                    throw e;
                } else {
                    if (StringUtils.isBlank(invoice.getString("invoiceno"))) {
                        throw e;
                    } else {
                        LOG.info(String.format("发票号码[%s]乐企开票入库失败，赋码保留", invoice.getString("invoiceno")));
                    }
                }
            }
            //提交成功删除失败自动开票列表冗余数据
            DeleteServiceHelper.delete("sim_fail_auto_issue", new QFilter("orderno", "=", invoice.getString("orderno")).toArray());
        } else {
            //开票失败
            CallbackHelperUtil.sendErrorCallbackMessage(msgResponse.getErrorMsg(), invoice, OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
            // Every code other than success or submitted counts as a failure. An error callback is
            // sent, and a sim_fail_auto_issue record is created with the message and code. The
            // success and submitted paths later delete that record again by orderno.
            IssueInvoiceFailHelper.createFailAutoIssueRecord(invoice, msgResponse.getErrorMsg(), errorCode);
        }
    }


    //更新红字确认单状态
    private static void updateRedConfirmStatus(DynamicObject invoiceDynamicObject) {
        // Called only after a submitted response with quick query on. Invoices that
        // InvoiceUtils.isRedConfirmInvoice does not accept for their issue type and invoice type
        // return at once.
        String issueType = invoiceDynamicObject.getString("issuetype");
        String invoiceType = invoiceDynamicObject.getString("invoicetype");
        if (!InvoiceUtils.isRedConfirmInvoice(issueType, invoiceType)) {
            return;
        }
        String infoCode = invoiceDynamicObject.getString("infocode");
        // With no infocode there is no bill to look up. Otherwise the bill is searched by number
        // inside the org's red-confirm filter, and only the first match is set to underway and
        // saved.
        if (StringUtils.isNotEmpty(infoCode)) {
            long orgPk = DynamicObjectUtil.getDynamicObjectLongValue(invoiceDynamicObject.get("orgid"));
            QFilter filter = ImcBaseDataHelper.getRedConfirmFilter(orgPk).and("number", "=", infoCode);
            DynamicObject[] array = BusinessDataServiceHelper.load("sim_red_confirm_bill", "issuestatus", filter.toArray());
            if (array.length > 0) {
                array[0].set("issuestatus", IssueStatusEnum.underway.getCode());
                ImcSaveServiceHelper.save(array[0]);
            }
        }
    }

    /**
     * Follow-up work for vehicle and used-car invoices after handleVehicleInvoiceIssueResponse has
     * written their status. Every other invoice type returns at once, and the branches below
     * depend only on issuestatus.
     */
    private static void handlerVehicleIssueResult(DynamicObject invoice) {
        if (!InvoiceUtils.isAllEVehicleInv(invoice.getString("invoicetype"))
                && !InvoiceUtils.isUsedCarInvoice(invoice.getString("invoicetype"))) {
            return;
        }
        // Success path. For red invoices, the original vehicle invoice found by original code and
        // number is set to invoicestatus 3 and saved.
        if (IssueStatusEnum.ok.getCode().equals(invoice.getString("issuestatus"))) {
            //红字发票
            if (IssueType.RED_INVOICE.getTypeCode().equals(invoice.getString("issuetype"))) {
                //更新蓝票
                QFilter qFilter = new QFilter("invoicecode", "=", invoice.getString("originalinvoicecode"));
                qFilter.and("invoiceno", "=", invoice.getString("originalinvoiceno"));
                DynamicObject blueVehicle = BusinessDataServiceHelper.loadSingle("sim_vatinvoice_vehicles", "id,invoicestatus", qFilter.toArray());
                blueVehicle.set("invoicestatus", "3");
                ImcSaveServiceHelper.save(blueVehicle);

                //更新红字确认单
                qFilter = new QFilter("originalinvoicecode", "=", invoice.getString("originalinvoicecode"));
                qFilter.and("originalinvoiceno", "=", invoice.getString("originalinvoiceno"));
                // The red confirmation bill is matched by the same original code and number. If
                // one exists it gets the new number and issue time, issuestatus 0 and an empty
                // failure reason; if none exists this step is skipped.
                DynamicObject redConfirm = BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill", "id,issuestatus,invoiceno,failreason,issuetime", qFilter.toArray());
                if (redConfirm != null) {
                    redConfirm.set("issuestatus", "0");
                    redConfirm.set("invoiceno", invoice.get("invoiceno"));
                    redConfirm.set("failreason", "");
                    redConfirm.set("issuetime", invoice.get("issuetime"));
                    ImcSaveServiceHelper.save(redConfirm);
                }
            }

            LOG.info("pushStatus:" + invoice.get("pushstatus"));
            // 全电机动车/二手车票按推送策略发送
            if (InvoiceUtils.isAllEVehicleOrAllEUsedCar(invoice.getString("invoicetype"))
                    && PushStatusEnum.underway.getCode().equals(invoice.get("pushstatus"))) {
                // Only fully electronic vehicle or used-car invoices whose pushstatus is underway
                // are sent, using the batch push mail setting that matches the invoice.
                DynamicObject pushMailStrategy = BatchPushMailSettingHelper.matchBatchPushMailSetting(invoice);
                InvoiceMailTimingHelper.sendSmsOrEmail(invoice, pushMailStrategy);
            }
            //发送开票回调
            if ("1".equals(invoice.getString("ofdstatus"))
                    || InvoiceType.ALL_E_VEHICLE_NORMAL.getTypeCode().equals(invoice.getString("invoicetype"))
                    || InvoiceType.ALL_E_PAPER_USED_CAR.getTypeCode().equals(invoice.getString("invoicetype"))) {
                // The success callback is sent when ofdstatus is 1. It is also sent, whatever the
                // ofdstatus, for the fully electronic normal vehicle type and the electronic-paper
                // used-car type.
                CallbackHelperUtil.sendVehicleCallbackMessage(invoice, invoice.getString("systemsource"), OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
            }
        }

        // A failure sends a callback only for invoices that have a systemsource, and never when
        // SIM_ERROR_CALLBACK is configured as 0. The callback is logged with the invoiceError
        // type.
        if (IssueStatusEnum.failed.getCode().equals(invoice.getString("issuestatus"))) {
            if (StringUtils.isNotEmpty(invoice.getString("systemsource"))) {
                //是否关闭开具异常回调
                if ("0".equals(ImcConfigUtil.getValue(CacheKeyEnum.SIM_ERROR_CALLBACK))) {
                    return;
                }

                CallbackHelperUtil.sendVehicleCallbackMessage(invoice, invoice.getString("systemsource"), OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode(), CallBackLogTypeEnum.invoiceError.getValue());
            }
        }
    }


    /**
     * 成功1.补充发票pdf文件url 2.成功更新发票主表信息(金蝶开票) 3.发票入库
     */
    public static MsgResponse handlerIssueSuccess(DynamicObject invoiceDynamicObject, MsgResponse msgResponse) {
        // respData must parse as a JSON object, because invoicecode, invoiceno, fileurl and the
        // other results are read from it. fillPreFileUrl runs first so that every later read of
        // fileurl sees a URL it may have added.
        JSONObject responseJson = JSON.parseObject(msgResponse.getRespData());
        //补充url
        fillPreFileUrl(invoiceDynamicObject, responseJson, msgResponse);
        String invoiceCode = responseJson.getString("invoicecode");
        String invoiceNo = responseJson.getString("invoiceno");
        //删除已下载入库的同号发票
        deleteIncomeDownloadInvoice(invoiceCode, invoiceNo);
        // Downloaded rows with the same code and number are deleted before checkInvoiceExists
        // runs. A copy removed that way is already gone when the existence check is made.
        boolean invoiceExists = InvoiceCheckService.checkInvoiceExists(invoiceCode, invoiceNo);
        // When the number already exists, only the status fields and fileurl are updated and
        // saved. The balance recalculation, wide table, callback logs and after-save tasks of the
        // normal path do not run.
        if (invoiceExists) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("流水号：[%s]发票代码：[%s],发票号码：[%s]在系统中已存在，更新发票状态", invoiceDynamicObject.getString("orderno"), responseJson.getString("invoicecode"), responseJson.getString("invoiceno")));
            }
            //更新发票状态为开票成功
            msgResponse.setErrorCode(ErrorType.SUCCESS.getCode());
            invoiceDynamicObject.set("invoicecode", responseJson.getString("invoicecode"));
            invoiceDynamicObject.set("invoiceno", responseJson.getString("invoiceno"));
            invoiceDynamicObject.set("alletaxinvoiceno", responseJson.getString("alletaxinvoiceno"));
            invoiceDynamicObject.set("invoicestatus", "0");
            invoiceDynamicObject.set("result", "");
            invoiceDynamicObject.set("issuestatus", IssueStatusEnum.ok.getCode());
            //file url set
            String fileUrl = responseJson.getString("fileurl");
            // A fileurl already on the invoice wins. The URL from the response is used only when
            // the invoice has none.
            if (StringUtils.isBlank(invoiceDynamicObject.getString("fileurl")) && StringUtils.isNotEmpty(fileUrl)) {
                invoiceDynamicObject.set("fileurl", fileUrl);
            }

            //开票成功删除失败自动开票列表冗余数据
            DeleteServiceHelper.delete("sim_fail_auto_issue", new QFilter("orderno", "=", invoiceDynamicObject.getString("orderno")).toArray());

            //rim保存发票结果
            RequestContext context = RequestContext.get();
            // The context captured just before is copied into the pool thread, so the rim call
            // runs with the caller's RequestContext. That call is not ordered against the save
            // below and may run before or after it.
            ThreadPoolsHelper.invokeRimSaveInvoiceThreadPool.execute(() -> {
                RequestContext.copyAndSet(context);
                invokeRimSaveInvoice(invoiceDynamicObject);
            });
            // Saves the updated existing invoice on the calling thread and returns the success
            // response; nothing after this point runs for a duplicate.
            ImcSaveServiceHelper.save(invoiceDynamicObject);
            return msgResponse;
        }

        // Normal path order: fields from the response first, then the balances and save in a new
        // transaction, then the follow-up work that reads the saved values.
        beforeSaveInvoiceOperation(invoiceDynamicObject, responseJson);
        saveInvoice(invoiceDynamicObject);
        afterSaveInvoiceOperation(invoiceDynamicObject);
        return msgResponse;
    }

    /**
     * 删除同步的进销项包含的发票来源数据
     *
     * @param invoiceCode
     * @param invoiceNo
     */
    public static void deleteIncomeDownloadInvoice(String invoiceCode, String invoiceNo) {
        // Matches only rows whose buyertype is 9, 2, 10 or 8. An invoice with the same code and
        // number but any other buyertype is never deleted here.
        QFilter invoiceFilter = InvoiceQFilterUtil.getInvoiceByCodeAndNo(invoiceCode, invoiceNo)
                .and("buyertype", "in", new String[]{"9", "2", "10", "8"});
        // queryOne is used only to learn whether a match exists and to log its buyertype. The
        // delete then reuses the same filter and removes every matching row, not just the one that
        // was read.
        DynamicObject invoice = QueryServiceHelper.queryOne("sim_vatinvoice", "buyertype", invoiceFilter.toArray());
        if (invoice != null) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("数据库已存在来源为[%s]，发票代码[%s]，发票号码为[%s]的发票，执行删除", invoice.getString("buyertype"), invoiceCode, invoiceNo));
            }
            DeleteServiceHelper.delete("sim_vatinvoice", invoiceFilter.toArray());
        }
    }

    /**
     * 调用RIM保存发票结果接口
     */
    public static void invokeRimSaveInvoice(DynamicObject invoice) {
        // Best effort. The whole body is wrapped, so any failure is only logged and never reaches
        // the issuing flow or the pool thread that calls it.
        try {
            String buyerTaxNo = invoice.getString("buyertaxno");
            // Nothing is sent when the buyer tax number is empty, or when no bdm_org has that
            // enterprise number with enterprisemainorg set to 1.
            if (StringUtils.isEmpty(buyerTaxNo)) {
                return;
            }
            QFilter qFilter = new QFilter("epinfo.number", "=", buyerTaxNo).and("enterprisemainorg", "=", "1");
            DynamicObject org = BusinessDataServiceHelper.loadSingle("bdm_org", "", qFilter.toArray());
            if (org == null) {
                return;
            }
            Map<String, Object> param = new HashMap<>();
            // Only the buyer org id and the order number are passed to FpzsService.syncSimInvoice.
            // The returned map is only logged and never checked.
            param.put("buyerOrgId", org.getPkValue());
            param.put("serialNo", invoice.getString("orderno"));
            if (LOG.isInfoEnabled()) {
                LOG.info("调用rim保存发票传参：" + SerializationUtils.toJsonString(param));
            }
            Map<String, Object> response = (Map<String, Object>) DispatchServiceHelper.invokeBizService("imc", "rim", "FpzsService", "syncSimInvoice", new Object[]{param});
            if (LOG.isInfoEnabled()) {
                LOG.info("调用rim保存发票返回：" + SerializationUtils.toJsonString(response));
            }
        } catch (Exception e) {
            LOG.error("调用rim保存发票报错", e);
        }
    }


    /**
     * 开票返回无文件地址时，补充税控平台预生成的文件地址
     */
    public static void fillPreFileUrl(DynamicObject invoice, JSONObject responseJson, MsgResponse response) {
        // Returns when the response already has a fileurl or the invoice's ofdstatus is 1.
        // Otherwise it may add a pre-generated URL for electronic types, or refresh the
        // paperNeedPdf cache for paper types.
        String fileUrl = responseJson.getString("fileurl");
        if (StringUtils.isNotEmpty(fileUrl) || "1".equals(invoice.getString("ofdstatus"))) {
            return;
        }
        String invoiceType = invoice.getString("invoicetype");
        // Applies to types that are electronic but not fully electronic. It asks the tax platform
        // for the sign type, and fetches a pre-generated URL only when that type is not 1,
        // issuesource is not 3 and the device is not an OFD device.
        if (InvoiceUtils.isEtcInvoice(invoiceType) && !InvoiceUtils.isAllEInvoice(invoiceType)) {
            String signType = IssueInvoiceService.fetchPdfNeedCreateFromISMC();
            String issueSource = invoice.getString("issuesource");
            //非OFD设备且未配置签章类型1时获取预生成文件地址
            if (!"3".equals(issueSource) && !DeviceHelper.isOfdDevice(invoice.getString("issuesource")) && !"1".equals(signType)) {
                // When a URL is found it is written to the invoice, to the response JSON and to
                // the serialized respData. That way handlerIssueSuccess and any later reader of
                // the response see the same value.
                JSONObject prePdfJSONObject = IssueInvoiceService.fetchPreFileUrlFromISMC(invoice);
                if (prePdfJSONObject != null) {
                    invoice.set("fileurl", prePdfJSONObject.getString("fileurl"));
                    invoice.set("snapshoturl", prePdfJSONObject.getString("snapshoturl"));
                    responseJson.put("fileurl", prePdfJSONObject.getString("fileurl"));
                    response.setRespData(SerializationUtils.toJsonString(responseJson));
                }
            }
        } else if (StringUtils.isBlank(CacheHelper.get("paperNeedPdf")) && InvoiceUtils.isPaperInvoice(invoiceType)) {
            // For paper types, paperNeedPdf is fetched only when the cache has no value for it,
            // and stored with a timeout of 3600. Errors are only logged, which leaves the cache
            // empty so the next paper invoice tries again.
            try {
                Map<String, Object> reqMap = new HashMap<>();
                MsgResponse msgResponse = RequestUtils.doRequest(UUID.next(), "FetchSignType", reqMap);
                if (ErrorType.SUCCESS.getCode().equalsIgnoreCase(msgResponse.getErrorCode())) {
                    String respData = msgResponse.getRespData();
                    JSONObject jsonObject = JSONObject.parseObject(respData);
                    CacheHelper.put("paperNeedPdf", jsonObject.getString("paperNeedPdf"), 3600);
                }
            } catch (Exception e) {
                LOG.info(String.format("fetchPaperCreateFail:%s", e.getMessage()), e);
            }
        }
    }

    /**
     * 调用税控平台预先获取文件地址FetchPrePdfUrl
     */
    public static JSONObject fetchPreFileUrlFromISMC(DynamicObject invoiceDynamicObject) {
        Map<String, String> reqMap = new HashMap<>();
        try {
            // The environment type comes from the dim_imc_pdfurl_env configuration and defaults to
            // 1 when it is not set.
            String envType = ImcConfigUtil.getValue("dim_imc_pdfurl_env", "dim_imc_pdfurl_env_pro");
            if (StringUtils.isEmpty(envType)) {
                envType = "1";
            }
            reqMap.put("orderno", invoiceDynamicObject.getString("orderno"));
            reqMap.put("salertaxno", invoiceDynamicObject.getString("salertaxno"));
            // The issue time is sent as yyyyMMdd, so only the date part reaches the platform.
            reqMap.put("issuetime",
                    DateUtils.format(invoiceDynamicObject.getDate("issuetime"), "yyyyMMdd"));
            reqMap.put("issuesource", invoiceDynamicObject.getString("issuesource"));
            reqMap.put("envtype", envType);
            // Returns null on any non-success code or any exception. fillPreFileUrl treats null as
            // no pre-generated URL and leaves fileurl as it is.
            MsgResponse msgResponse = RequestUtils.doRequest(UUID.next(), "FetchPrePdfUrl", reqMap);
            if (!ErrorType.SUCCESS.getCode().equalsIgnoreCase(msgResponse.getErrorCode())) {
                return null;
            }
            return JSONObject.parseObject(msgResponse.getRespData());
        } catch (Exception e) {
            LOG.error("获取税控系统云预生成pdf地址失败", e);
            return null;
        }
    }


    /**
     * Updates run in this order: response fields, including push and OFD status and the purchase
     * swap; invalid-invoice approval status; paper copy count; then base invoice type, which also
     * sets the tax org from the seller tax number as it stands after the swap.
     */
    private static void beforeSaveInvoiceOperation(DynamicObject invoiceDynamicObject, JSONObject responseJson) {
        // 更新发票字段
        updateInvoiceDB(invoiceDynamicObject, responseJson);
        // 更新发票作废审批字段
        updateInvoiceInvalidApproval(invoiceDynamicObject);
        //纸票联次
        setPaperInvoiceSheet(invoiceDynamicObject, responseJson);
        //设置基础发票类型
        updateBaseInvoiceType(invoiceDynamicObject);

    }

    //设置基础发票类型（用于查询）
    @SdkDeprecated
    public static void updateBaseInvoiceType(DynamicObject invoiceDynamicObject) {
        try {
            // The invoice type's base code is mapped to a bd_invoicetype id. The id is cached
            // under imc_base_invoice_type_id_ plus that code, so later invoices of the same base
            // type skip the query.
            String baseCode = InvoiceType.getBaseCodeByInvoiceTypeCode(invoiceDynamicObject.getString("invoicetype"));
            String id = CacheHelper.get("imc_base_invoice_type_id_" + baseCode);
            if (id == null || StringUtils.isEmpty(id)) {
                QFilter qFilter = new QFilter("number", "=", baseCode);
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bd_invoicetype", "id", qFilter.toArray());
                id = String.valueOf(dynamicObject.getPkValue());
                CacheHelper.put("imc_base_invoice_type_id_" + baseCode, id);
            }
            // Any failure in the lookup, the caching or the parsing is swallowed and leaves
            // baseinvoicetype as it was. updateTaxOrg still runs afterwards.
            invoiceDynamicObject.set("baseinvoicetype", Long.parseLong(id));
        } catch (Exception e) {
        }

        updateTaxOrg(invoiceDynamicObject);
    }

    //获取基础发票类型（用于查询）
    public static Long getBaseInvoiceType(String invoiceType) {
        // Same lookup and cache as updateBaseInvoiceType, but it returns the id instead of setting
        // it. Any failure is logged and the method returns 0.
        try {
            String baseCode = InvoiceType.getBaseCodeByInvoiceTypeCode(invoiceType);
            String id = CacheHelper.get("imc_base_invoice_type_id_" + baseCode);
            if (id == null || StringUtils.isEmpty(id)) {
                QFilter qFilter = new QFilter("number", "=", baseCode);
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bd_invoicetype", "id", qFilter.toArray());
                id = String.valueOf(dynamicObject.getPkValue());
                CacheHelper.put("imc_base_invoice_type_id_" + baseCode, id);
            }
            return Long.parseLong(id);
        } catch (Exception ignore) {
            LOG.error("getBaseInvoiceType", ignore);
        }
        return 0L;
    }


    //设置税务组织
    public static void updateTaxOrg(DynamicObject dynamicObject) {
        try {
            // The seller tax number is matched against bastax_taxorg.unifiedsocialcode, and the
            // org id of that record is written to taxorg. If nothing matches, or any error occurs,
            // taxorg is left unchanged.
            QFilter qFilter = new QFilter("unifiedsocialcode", "=", dynamicObject.getString("salertaxno"));
            DynamicObject taxMain = BusinessDataServiceHelper.loadSingle("bastax_taxorg", "org", qFilter.toArray());
            if (taxMain != null) {
                dynamicObject.set("taxorg", DynamicObjectUtil.getDynamicObjectLongValue(taxMain.get("org")));
            }
        } catch (Exception e) {
        }
    }

    //获取税务组织
    public static Long getTaxOrgLongValue(String salerTaxNo) {
        try {
            // Returns 0 when no tax org matches the seller tax number or when the lookup throws.
            QFilter qFilter = new QFilter("unifiedsocialcode", "=", salerTaxNo);
            DynamicObject taxMain = BusinessDataServiceHelper.loadSingle("bastax_taxorg", "org", qFilter.toArray());
            if (taxMain != null) {
                return DynamicObjectUtil.getDynamicObjectLongValue(taxMain.get("org"));
            }
        } catch (Exception e) {
        }
        return 0L;
    }

    /**
     * 保存
     */
    public static void saveInvoice(DynamicObject invoiceDynamicObject) {
        // One new transaction holds the balance write-backs, the invoice save, the wide table
        // entry, the callback log creation and the issue-policy update. Any Throwable marks it for
        // rollback and is rethrown to the caller.
        try (TXHandle tx = TX.requiresNew()) {
            // Balances are written onto the invoice object before ImcSaveServiceHelper.save, so
            // that save stores them. setRemainRedAmount also updates and saves the original blue
            // invoice inside the same transaction.
            try {
                //回写剩余可红冲金额、折扣信息及红字信息
                setRemainRedAmount(invoiceDynamicObject);
                setBlueInvoiceRemainDiscountAmount(invoiceDynamicObject);
                setInvoiceNo2Red(invoiceDynamicObject);
                ImcSaveServiceHelper.save(invoiceDynamicObject);

                //添加宽表
                WideInvoiceSevice.addInvoiceToWide(invoiceDynamicObject);

                //创建回调
                String configValue = ImcConfigUtil.getValue(CacheKeyEnum.BDM_PRE_CREATE_CALLBACK_LOG);
                // Callback logs are created in advance unless BDM_PRE_CREATE_CALLBACK_LOG is
                // configured as 1.
                if (!"1".equals(configValue)) {
                    preCreateCallBackLog(invoiceDynamicObject);
                }

                //更新开票策略记录
                IssuePolicyHelper.updateLogIssueSuccess(invoiceDynamicObject);
            } catch (Throwable t) {
                tx.markRollback();
                throw t;
            }
        }
        try {
            // The afterissue operation runs only after the transaction has closed. Its failure is
            // logged and does not undo the saved invoice.
            OperationServiceHelper.executeOperate("afterissue", "sim_vatinvoice", new DynamicObject[]{invoiceDynamicObject}, null);
        } catch (Exception e) {
            LOG.error(String.format("执行开票后操作失败，流水号%s", invoiceDynamicObject.getString("orderno")), e);
        }
    }

    /**
     * 设置蓝票分录剩余可折扣金额
     *
     * @param invoice
     */
    private static void setBlueInvoiceRemainDiscountAmount(DynamicObject invoice) {
        // Applies only to blue invoices in invoicestatus 0. Red invoices, and invoices in any
        // other status, are left alone.
        if (!"0".equals(invoice.getString("invoicestatus"))) {
            return;
        }
        String issueType = invoice.getString("issuetype");
        if (IssueType.RED_INVOICE.getTypeCode().equals(issueType)) {
            return;
        }
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        boolean isFromIssue = isFromIssue(invoice);
        // Each row's discount ceiling is its amount times the configured rate, rounded half up to
        // 2 places. Example: amount 100.00 with rate 0.8 gives 80.00 remaining discount.
        BigDecimal discountRate = getDiscountRate();
        boolean isAllEle = InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype")) || "1".equals(invoice.getString("iselepaper"));
        for (int i = 0; i < items.size(); i++) {
            DynamicObject item = items.get(i);
            BigDecimal amount = item.getBigDecimal("amount");
            BigDecimal totalRemainDiscountAmount = amount.multiply(discountRate).setScale(2, RoundingMode.HALF_UP);
            BigDecimal remainRedAmount = item.getBigDecimal("itemremainredamount");
            BigDecimal remainNum = item.getBigDecimal("itemremainrednum");
            boolean numIsNotZero = !BigDecimalUtil.compareZero(remainNum);
            BigDecimal price = item.getBigDecimal("unitprice");
            String rowType = item.getString("rowtype");
            // redprice is the unit price that later red offsets use. For invoices issued here, a
            // rowtype 2 row with a nonzero remaining number gets a price from
            // PriceHelper.calcPriceOrNum using the remaining red amount and number, and a rowtype
            // 0 row keeps its unitprice.
            if (isFromIssue) {
                if ("2".equals(rowType) && numIsNotZero) {
                    item.set("redprice", PriceHelper.calcPriceOrNum(remainRedAmount, remainNum, isAllEle));
                } else if ("0".equals(rowType)) {
                    item.set("redprice", item.get("unitprice"));
                }
            } else if ("2".equals(rowType) && numIsNotZero) {
                item.set("redprice", PriceHelper.calcPriceOrNum(remainRedAmount, remainNum, isAllEle));
            } else if ("0".equals(rowType)) {
                if (amount.compareTo(remainRedAmount) == 0) {
                    //金额与剩余可红冲金额相等,沿用原单价
                    item.set("redprice", item.get("unitprice"));
                } else if (BigDecimalUtil.compareZero(price)) {
                    item.set("redprice", BigDecimal.ZERO);
                } else {
                    BigDecimal differ = remainNum.multiply(price).setScale(2, RoundingMode.HALF_UP).subtract(remainRedAmount).abs();
                    if (differ.compareTo(BigDecimalUtil.POINT_ZERO_ONE) < 0) {
                        item.set("redprice", item.get("unitprice"));
                    } else if (numIsNotZero) {
                        //误差不小于0.01且数量不为0,重计算价格
                        item.set("redprice", PriceHelper.calcPriceOrNum(remainRedAmount, remainNum, isAllEle));
                    }
                }
            }

            // Rows are visited in order, so the row before a rowtype 1 row has already been reset
            // to its ceiling. The discount row then adds its amount to that remainder and records
            // its absolute value as the row's discounted amount. Example: ceiling 100.00 then
            // discount -10.00 gives 90.00 and discounted 10.00.
            if ("1".equals(rowType)) {
                DynamicObject lastRow = items.get(i - 1);
                BigDecimal lastRowRemainDisCountAmount = lastRow.getBigDecimal("remaindiscountamount");
                lastRow.set("remaindiscountamount", lastRowRemainDisCountAmount.add(amount).setScale(2, RoundingMode.HALF_UP));
                lastRow.set("discountedamount", amount.abs());
            } else {
                item.set("remaindiscountamount", totalRemainDiscountAmount);
                item.set("discountedamount", BigDecimal.ZERO);
            }
        }
    }

    /**
     * 获取折扣率配置
     *
     * @return
     */
    public static BigDecimal getDiscountRate() {
        // Returns the configured INVOICE_DISCOUNT_RATE only when it parses and lies between 0 and
        // 1 inclusive. Empty, unparsable or out-of-range values give 1. Example: 0.5 gives 0.5,
        // while 1.2 or -0.1 give 1.
        BigDecimal discountRate = BigDecimal.ONE;
        // 配置0-1之间
        String discountRateStr = ImcConfigUtil.getValue(CacheKeyEnum.INVOICE_DISCOUNT_RATE);
        if (StringUtils.isNotEmpty(discountRateStr)) {
            try {
                discountRate = new BigDecimal(discountRateStr);
                if (discountRate.compareTo(BigDecimal.ONE) <= 0 && BigDecimal.ZERO.compareTo(discountRate) <= 0) {
                    return discountRate;
                }
            } catch (Exception e) {
            }
        }
        return BigDecimal.ONE;
    }

    /**
     * 是否由本系统开具（买方类型8、2及配置的买方类型除外）
     *
     * @param invoice 发票
     * @return
     */
    private static boolean isFromIssue(DynamicObject invoice) {
        String buyerType = invoice.getString("buyertype");
        // A configured list, split on commas without trimming, replaces the default set of 9 and
        // 10 rather than adding to it. Buyertypes 8 and 2 are excluded in every case. Example: a
        // config of 5 means buyertype 9 counts as issued here again.
        String value = ImcConfigUtil.getValue(CacheKeyEnum.INVOICE_NOT_FROM_ISSUE_BUYERTYPE);
        Set<String> buyerTypeSet = new HashSet<>();
        Collections.addAll(buyerTypeSet, new String[]{"9", "10"});
        if (StringUtils.isNotEmpty(value)) {
            try {
                buyerTypeSet = Arrays.stream(value.split(",")).collect(Collectors.toSet());
            } catch (Exception e) {
            }
        }
        return !"8".equals(buyerType) && !"2".equals(buyerType) && !buyerTypeSet.contains(buyerType);
    }

    /**
     * 发票入库时预先创建开票回调日志
     *
     * @param invoice
     */
    private static void preCreateCallBackLog(DynamicObject invoice) {
        // Exits unless CallbackHelperUtil says the invoice needs a callback, and also unless
        // either the configured callback type marks it as due on issue or its ofdstatus is 1.
        if (!CallbackHelperUtil.isNeedCallBack(invoice)) {
            return;
        }
        //当开票成功 或者 需要提供PDF时发送回调
        String systemSourceCallbackType = ConfigCacheHelper.getCacheValue("sim_system_source_callback_type");
        if (!CallbackHelperUtil.isIssuedCallBack(invoice, systemSourceCallbackType) && !"1".equals(invoice.getString("ofdstatus"))) {
            return;
        }

        String systemSource = invoice.getString("systemsource");
        // A blank systemsource can be recovered from the buyer's downloaded red information when
        // INVOICE_SYSTEMSOURCE_FROM_BUYER_RED_INFO is 1. If it is still blank, no log is created.
        if (StringUtils.isBlank(systemSource) && "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.INVOICE_SYSTEMSOURCE_FROM_BUYER_RED_INFO))) {
            systemSource = RelationHelper.getSystemSourceFromBuyerDownloadRedInfo(invoice);
        }
        if (StringUtils.isBlank(systemSource)) {
            return;
        }
        String businessType = OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode();
        // When isFromArIssueBill is true for the source, exactly one log is created. No log is
        // created for red-match bills or for invoices that isAllInv rejects, and no URL list is
        // read.
        if (CallbackHelperUtil.isFromArIssueBill(systemSource)) {
            InvoiceMatchVo matchVo = RelationHelper.getInvoiceMatchVo(invoice);
            if (matchVo.isFromRedMatchBill()) {
                return;
            }
            if (!CallbackHelperUtil.isAllInv(invoice)) {
                return;
            }
            CallBackProcessVo vo = new CallBackProcessVo(invoice, systemSource, businessType, "应收开票单");
            CallBackLogHelper.addCallbackLog(vo);
            return;
        }

        //eas默认地址推单
        DynamicObject callBackConfig = BusinessDataServiceHelper.loadSingle("invsm_callback_config", "url", new QFilter("business_system_code", "=", systemSource).toArray());
        // A business system that has an invsm_callback_config row gets one log, and the URL rules
        // below are not consulted.
        if (callBackConfig != null) {
            CallBackProcessVo vo = new CallBackProcessVo(invoice, systemSource, businessType, "EAS推单");
            CallBackLogHelper.addCallbackLog(vo);
            return;
        }

        List<String> urlList = new ArrayList<>(4);
        // The XKQJ source uses one fixed label as its only URL entry. Every other source reads its
        // URLs from the configured rules, and a null list means no logs are created.
        if ("XKQJ".equals(systemSource)) {
            //星空旗舰版默认回调配置
            urlList.add("星空旗舰版");
        } else {
            //根据配置规则获取回调地址
            urlList = CallbackHelperUtil.getCallBackUrlList(systemSource);
        }

        if (urlList == null) {
            return;
        }

        for (String callbackUrl : urlList) {
            // For sources starting with 3std1, each URL's log is tied to the first related bill
            // when one exists, and otherwise made for the invoice. All other sources get one plain
            // log per URL.
            if (String.valueOf(systemSource).startsWith("3std1")) {
                //按关联单据创建回调日志
                DynamicObject[] relationObjs = RelationHelper.getRelationByInvoice(invoice);
                if (relationObjs.length > 0) {
                    SendCallBackHelper.addBillCallBackLog(invoice, businessType, callbackUrl, null, relationObjs[0]);
                } else {
                    CallBackProcessVo vo = new CallBackProcessVo(invoice, invoice.getString("systemsource"), businessType, callbackUrl);
                    CallBackLogHelper.addCallbackLog(vo);
                }
            } else {
                //根据业务系统获取回调url
                CallBackProcessVo vo = new CallBackProcessVo(invoice, systemSource, businessType, callbackUrl);
                CallBackLogHelper.addCallbackLog(vo);
            }
        }
    }

    /**
     * 如果是红字发票
     * 回写发票号码到红字信息表或红字确认单
     * 并且将状态更新为已开具
     *
     * @param invoice
     */
    private static void setInvoiceNo2Red(DynamicObject invoice) {
        // Only zero or negative amounts continue, so a positive blue invoice never touches red
        // information or confirmation bills.
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) > 0) {
            // 非红字发票
            return;
        }
        String invoiceType = invoice.getString("invoicetype");
        // Special invoices that are not electronic paper update every sim_red_info row carrying
        // the invoice's infocode. Each row gets the code, number, issue time and status 4, and
        // nothing happens when no row exists.
        if (InvoiceUtils.isSpecialInvoice(invoiceType) && !AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"))) {
            // 专票
            // 更新红字信息表
            DynamicObject[] redInfoFromDBArr = BusinessDataServiceHelper.load("sim_red_info", String.join(",", "invoicecode", "invoiceno", "status", "issuetime"),
                    new QFilter("infocode", "=", invoice.get("infocode")).toArray());
            if (redInfoFromDBArr.length == 0) {
                return;
            }
            for (DynamicObject redInfoFromDB : redInfoFromDBArr) {
                redInfoFromDB.set("invoicecode", invoice.get("invoicecode"));
                redInfoFromDB.set("invoiceno", invoice.get("invoiceno"));
                redInfoFromDB.set("status", "4");
                redInfoFromDB.set("issuetime", invoice.get("issuetime"));
            }

            ImcSaveServiceHelper.update(redInfoFromDBArr);
        } else if (InvoiceUtils.isAllEInvoice(invoiceType) || AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"))) {
            // 全电
            QFilter qFilter;
            // Fully electronic and electronic-paper red invoices find their red confirmation bills
            // by govuuid when one is present, and otherwise by number equal to infocode.
            if (StringUtils.isNotEmpty(invoice.getString("govuuid"))) {
                qFilter = new QFilter("govuuid", "=", invoice.getString("govuuid"));
            } else {
                qFilter = new QFilter("number", "=", invoice.getString("infocode"));
            }

            DynamicObject[] redConfirmBills = BusinessDataServiceHelper.load("sim_red_confirm_bill",
                    String.join(",", "issuetime", "invoiceno", "issuestatus", "invoicetype", "confirmstatus", "failreason", "remark"),
                    qFilter.toArray());
            if (redConfirmBills.length == 0) {
                return;
            }

            for (DynamicObject redConfirmBill : redConfirmBills) {
                redConfirmBill.set("invoiceno", invoice.get("invoiceno"));
                redConfirmBill.set("failreason", "");
                redConfirmBill.set("issuestatus", "0");
                redConfirmBill.set("invoicetype", invoice.getString("invoicetype"));
                redConfirmBill.set("issuetime", invoice.get("issuetime"));
                // A bill confirmed by only the buyer or only the seller is moved to confirmed by
                // both. Bills in any other confirm state keep it, while number, type, time, status
                // and remark are written to every match.
                if (RedConfirmStatusEnum.BUYER_CONFIRM.getBillCode().equals(redConfirmBill.getString("confirmstatus"))
                        || RedConfirmStatusEnum.SELLER_CONFIRM.getBillCode().equals(redConfirmBill.getString("confirmstatus"))) {
                    //购方或销方已确认的改为双方已确认
                    redConfirmBill.set("confirmstatus", RedConfirmStatusEnum.ALL_CONFIRM.getBillCode());
                }
                redConfirmBill.set("remark", invoice.getString("remark"));
            }
            SaveServiceHelper.update(redConfirmBills);
        }
    }

    /**
     * 成功后操作
     * 1.回写原票
     * 2.回调用户业务系统
     * 3.推送邮箱和手机
     *
     * @param invoiceDynamicObject
     */
    public static void afterSaveInvoiceOperation(DynamicObject invoiceDynamicObject) {
        LOG.info("afterSaveInvoiceDB_" + invoiceDynamicObject.getString("orderno"));
        // Both pooled helpers only queue their work and return at once. The fail-record delete,
        // the order callback and the RPA file download then run on this thread, and any exception
        // is only logged, so a saved invoice is never reported as failed.
        try {
            //异步执行后任务：推送等
            asyncBackTask(invoiceDynamicObject);
            //回写到原单据&回调业务系统
            writeBack2OriginalAndCallBack(invoiceDynamicObject);
            DeleteServiceHelper.delete("sim_fail_auto_issue", new QFilter("orderno", "=", invoiceDynamicObject.getString("orderno")).toArray());
            EimInvoiceCallBackHelper.callBackOrder(invoiceDynamicObject);
            //RPA下载发票文件
            RpaInvoiceFileHelper.invokeRpaFileDown(invoiceDynamicObject);
        } catch (Exception e) {
            LOG.error("afterSaveInvoiceOperation_error ", e);
        }

    }

    private static void writeBack2OriginalAndCallBack(DynamicObject invoiceDynamicObject) {
        // On the pool thread the steps run in order: write issued amounts back to the source bill,
        // sync to rim, then send the business callback. An Exception stops the remaining steps and
        // is logged, while any other Throwable is logged and rethrown on the pool thread.
        RequestContext context = RequestContext.get();
        ThreadPoolsHelper.issueEndWriteBackThreadPool.execute(() -> {
            try {
                RequestContext.copyAndSet(context);
                IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(invoiceDynamicObject);
                invokeRimSaveInvoice(invoiceDynamicObject);
                callBackApiOrFI(invoiceDynamicObject);
            } catch (Exception e) {
                LOG.error(String.format("writeBack2OriginalAndCallBack:%s", e.getMessage()), e);
            } catch (Throwable t) {
                LOG.error(String.format("writeBack2OriginalAndCallBack:%s", t.getMessage()), t);
                throw t;
            }
        });
    }

    public static void callBackApiOrFI(DynamicObject invoiceDynamicObject) {
        // Continues when the invoice needs a callback, or when the buyer-red-info source setting
        // is 1. The second case lets an invoice with no systemsource qualify through the recovery
        // lookup below.
        boolean needSendCallBack = CallbackHelperUtil.isNeedCallBack(invoiceDynamicObject) ||
                "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.INVOICE_SYSTEMSOURCE_FROM_BUYER_RED_INFO));
        if (!needSendCallBack) {
            return;
        }
        LOG.info(String.format("callBackApiOrFI orderNo:[%s],invoiceNo:[%s]invoiceDynamicObject:%s", invoiceDynamicObject.getString("orderno"), invoiceDynamicObject.getString("invoiceno"), SerializationUtils.toJsonString(invoiceDynamicObject)));
        String systemSource = invoiceDynamicObject.getString("systemsource");
        if (StringUtils.isBlank(systemSource) && "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.INVOICE_SYSTEMSOURCE_FROM_BUYER_RED_INFO))) {
            systemSource = RelationHelper.getSystemSourceFromBuyerDownloadRedInfo(invoiceDynamicObject);
        }
        //卷票需生成PDF时，等PDF生成后再回调业务系统
        if ("1".equals(ImcConfigUtil.getValue(CacheKeyEnum.VOLUME_INVOICE_CREATE_PDF))
                && !"1".equals(invoiceDynamicObject.getString("ofdstatus"))
                && InvoiceType.PAPER_VOLUME_INVOICE.getTypeCode().equals(invoiceDynamicObject.getString("invoicetype"))) {
            return;
        }
        // After the roll-invoice wait above, a callback is sent only if the configured callback
        // type marks the invoice as due on issue or its ofdstatus is 1. The recovered or original
        // systemsource is passed as it stands, even when it is blank.
        String systemSourceCallbackType = ConfigCacheHelper.getCacheValue("sim_system_source_callback_type");
        if (CallbackHelperUtil.isIssuedCallBack(invoiceDynamicObject, systemSourceCallbackType) || "1".equals(invoiceDynamicObject.getString("ofdstatus"))) {
            //给第三方API发送回调
            CallbackHelperUtil.sendCallbackMessage(invoiceDynamicObject, systemSource, OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
        }
    }

    /**
     * 若尚无开票回调日志，则发送开票回调
     *
     * @param invoice
     */
    public static void syncInvoiceCallback(DynamicObject invoice) {
        // Sends an open-invoice callback only if none has been logged yet. Invoices without a
        // systemsource are skipped.
        String systemSource = invoice.getString("systemsource");
        if (StringUtils.isBlank(systemSource)) {
            return;
        }
        // When callback logs are cleared by configuration, invoices without an issue time are
        // skipped, as are invoices issued before today minus save_day plus 30 days. Example:
        // save_day 60 skips invoices older than 90 days, and an unparsable save_day keeps 60.
        if ("1".equals(ImcConfigUtil.getValue("invsm_callback_log", "clear"))) {
            Date issueTime = invoice.getDate("issuetime");
            if (issueTime == null) {
                return;
            }
            int day = 60;
            try {
                day = Integer.parseInt(ImcConfigUtil.getValue("api_log", "save_day"));
            } catch (Exception ignored) {
            }
            if (issueTime.before(DateUtils.addDay(new Date(), -day - 30))) {
                return;
            }
        }
        // Looks for any log of this org whose type is not invoice cancel and whose callback type
        // is not one of the two error types, matched on the business id chosen below.
        QFilter qFilter = new QFilter("business_type", "!=", OpenApiCallbackInterfaceCodeEnum.INVOICE_CANCEL.getCode())
                .and("org", "=", DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")))
                .and("callbacktype", "not in", new String[]{CallBackLogTypeEnum.invoiceError.getValue(), CallBackLogTypeEnum.billError.getValue()});
        // The business id is the sbillid from the fi bill relation for sources where
        // isFromArIssueBill is true, the first related bill's sbillid for 3std1 sources, and the
        // invoice's own pk otherwise. A missing relation ends the method without a callback.
        if (CallbackHelperUtil.isFromArIssueBill(systemSource)) {
            DynamicObject fiBillRelation = CallBackLogHelper.getFiBillRelation(invoice);
            if (fiBillRelation == null) {
                return;
            }
            qFilter.and("business_fid", "=", fiBillRelation.getLong("sbillid"));
        } else if (systemSource.startsWith("3std1")) {
            //按关联单据查询回调日志
            DynamicObject[] relationObjs = RelationHelper.getRelationByInvoice(invoice);
            if (relationObjs == null || relationObjs.length == 0) {
                return;
            }
            qFilter.and("business_fid", "=", relationObjs[0].getLong("sbillid"));
        } else {
            qFilter.and("business_fid", "=", invoice.getPkValue());
        }

        // callBackApiOrFI is called only when no matching log exists. Its own rules still decide
        // whether anything is actually sent.
        if (!QueryServiceHelper.exists("invsm_callback_log", qFilter.toArray())) {
            callBackApiOrFI(invoice);
        }
    }

    /**
     * 执行后续异步任务
     * 1.推送
     * 2.更新重开发票的原票状态
     * 3.推送发票到税控平台
     * 4.抬头、商品信息处理及账号校验
     *
     * @param invoiceDynamicObject
     */
    private static void asyncBackTask(DynamicObject invoiceDynamicObject) {
        // Runs on the issue-end async pool with the caller's context copied in. Any Throwable,
        // including Errors, is caught and logged, so one failing step skips every step after it
        // without affecting the saved invoice.
        RequestContext context = RequestContext.get();
        ThreadPoolsHelper.issueEndAsyncThreadPool.execute(() -> {
            RequestContext.copyAndSet(context);
            LOG.info(String.format("发票号码%s开始执行发票入库后操作", invoiceDynamicObject.getString("invoiceno")));
            // 推送邮箱短信
            try {
                //标识本次开票是否为红字匹配的蓝字专票,如果是不进行推送
                boolean isRedMatchBill = "10".equals(invoiceDynamicObject.getString("contraststatus"));
                // MATCH_RED_INV_SEND_MSG set to 1 turns off the exemption for red-match invoices,
                // so an invoice with contraststatus 10 is pushed like any other.
                if ("1".equals(ImcConfigUtil.getValue(CacheKeyEnum.MATCH_RED_INV_SEND_MSG))) {
                    isRedMatchBill = false;
                }

                // An exempt invoice has pushstatus none written to the database at once. That also
                // keeps it out of the push step below.
                if (isRedMatchBill) {
                    invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
                    ImcSaveServiceHelper.update(invoiceDynamicObject);
                }

                LOG.info("pushStatus:" + invoiceDynamicObject.get("pushstatus"));
                // 全电发票按推送策略发送
                if (InvoiceUtils.isAllEInvoice(invoiceDynamicObject.getString("invoicetype"))
                        && PushStatusEnum.underway.getCode().equals(invoiceDynamicObject.get("pushstatus"))
                        && !isRedMatchBill) {
                    // Only fully electronic invoices with pushstatus underway are pushed by this
                    // task. Other types are not sent from here, even when their pushstatus is
                    // underway.
                    DynamicObject pushMailStrategy = BatchPushMailSettingHelper.matchBatchPushMailSetting(invoiceDynamicObject);
                    InvoiceMailTimingHelper.sendSmsOrEmail(invoiceDynamicObject, pushMailStrategy);
                }
                //更新重开发票对应原票的重开状态
                updateInvalidInvoiceAlreadyIssue(invoiceDynamicObject);

                //推送发票到税控平台
                ImcPushInvoiceToIsmcService.componentInvoicePushToISMCRequest(invoiceDynamicObject, true);

                // 按设置处理发票抬头
                InvTitleSettingHelper.dealInvTitleBySetting(invoiceDynamicObject);

                // 按设置处理商品信息
                GoodsInfoEditHelp.dealGoodsInfoBySetting(invoiceDynamicObject);

                // 账号校验
                AccountCheckHelper.accountCheck(invoiceDynamicObject);
            } catch (Throwable e) {
                LOG.error(String.format("发票号码%s执行发票入库后操作失败，失败信息[%s]", invoiceDynamicObject.getString("invoiceno"), e.getMessage()), e);
            }
        });
    }


    private static void updateInvoiceInvalidApproval(DynamicObject invoiceDynamicObject) {
        try {
            //电子发票无需审批
            String billStatus = "";

            // Electronic types are set to no approval required. Other types take the bill status
            // configured for sim_invoice_valid_list and the buyertype, and a failure is logged
            // with billstatus left unchanged.
            if (InvoiceUtils.isEtcInvoice(invoiceDynamicObject.getString("invoicetype"))) {
                billStatus = BillStatusEnum.NO_APPROVAL_REQUIRED.getCode();
            } else {
                billStatus = BillHelper.getBillStatusByTableName("sim_invoice_valid_list", invoiceDynamicObject.getString("buyertype"));
            }
            invoiceDynamicObject.set("billstatus", billStatus);
        } catch (Exception e) {
            LOG.error("更新发票作废审批状态", e);
        }

    }

    private static void updateInvoiceDB(DynamicObject invoiceDynamicObject, JSONObject responseJson) {
        // Marks the invoice as normally issued, with invoicestatus 0 and issuestatus ok, and
        // stamps createtime with the server's current time rather than a time from the response.
        invoiceDynamicObject.set("invoicestatus", "0");
        invoiceDynamicObject.set("issuestatus", IssueStatusEnum.ok.getCode());
        invoiceDynamicObject.set("checkcode", responseJson.get("checkcode"));
        invoiceDynamicObject.set("createtime", new Date());
        String invoiceNo = responseJson.getString("invoiceno");
        String issueType = invoiceDynamicObject.getString("issuetype");
        // A red electronic-paper invoice whose new number is exactly 20 characters is stored as
        // the fully electronic normal or special type, and iselepaper is set to 0. String.valueOf
        // turns a missing number into the text null, which is too short to match.
        if (IssueType.RED_INVOICE.getTypeCode().equals(issueType) && String.valueOf(invoiceNo).length() == 20 && AllEleAuthHelper.isElePaper(invoiceDynamicObject.getString("iselepaper"))) {
            //电子化纸票红票返回20位号码时按全电票种入库
            String invoiceType = invoiceDynamicObject.getString("invoicetype");
            if (InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode().equals(invoiceType)) {
                invoiceDynamicObject.set("invoicetype", InvoiceType.ALL_E_NORMAL.getTypeCode());
                invoiceDynamicObject.set("iselepaper", "0");
            }
            if (InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode().equals(invoiceType)) {
                invoiceDynamicObject.set("invoicetype", InvoiceType.ALL_E_SPECIAL.getTypeCode());
                invoiceDynamicObject.set("iselepaper", "0");
            }
        }
        // Uses the type as possibly changed above. Fully electronic and electronic-paper responses
        // give issuetime in the form yyyy-MM-dd HH:mm:ss; all others are converted to a string and
        // passed to handleIssueTime.
        if (InvoiceUtils.isAllEInvoice(invoiceDynamicObject.getString("invoicetype")) || AllEleAuthHelper.isElePaper(invoiceDynamicObject.getString("iselepaper"))) {
            invoiceDynamicObject.set("issuetime", DateUtils.stringToDate(responseJson.getString("issuetime"), "yyyy-MM-dd HH:mm:ss"));
        } else {
            invoiceDynamicObject.set("issuetime", handleIssueTime(String.valueOf(responseJson.get("issuetime"))));
        }
        // kptime is set only when the entity has that field. Fully electronic and electronic-paper
        // invoices copy the response issue time, and all others get the server's current time.
        if (DynamicObjectUtil.checkDynamicObjectHasField(invoiceDynamicObject, "kptime")) {
            if (InvoiceUtils.isAllEInvoice(invoiceDynamicObject.getString("invoicetype")) || AllEleAuthHelper.isElePaper(invoiceDynamicObject.getString("iselepaper"))) {
                invoiceDynamicObject.set("kptime", invoiceDynamicObject.get("issuetime"));
            } else {
                invoiceDynamicObject.set("kptime", new Date());
            }
        }
        invoiceDynamicObject.set("invoicecode", responseJson.get("invoicecode"));
        invoiceDynamicObject.set("invoiceno", responseJson.get("invoiceno"));
        invoiceDynamicObject.set("skm", responseJson.get("skm"));
        // File and snapshot URLs are copied from the response only for issuesource 0. Other
        // sources keep the value that fillPreFileUrl or earlier steps left on the invoice.
        if ("0".equals(invoiceDynamicObject.getString("issuesource"))) {
            invoiceDynamicObject.set("fileurl", responseJson.get("fileurl"));
            invoiceDynamicObject.set("snapshoturl", responseJson.get("snapshoturl"));
        }
        // 清空开票失败原因
        invoiceDynamicObject.set("result", "");
        //是否走推送短信渠道
        warpPushStatus(invoiceDynamicObject);
        //设置版式文件状态
        handleOfdStatus(invoiceDynamicObject);
        // warpPushStatus ran after code, number and fileurl were set, because it reads them.
        // handleOfdStatus follows because it reads fileurl too, and the download, print and
        // reissue flags then start at 0.
        invoiceDynamicObject.set("downloadflag", "0");
        invoiceDynamicObject.set("printflag", "0");
        invoiceDynamicObject.set("reissuestatus", "0");
        // The swap runs before updateBaseInvoiceType calls updateTaxOrg. For specialtype 02 the
        // tax org is therefore looked up with the swapped seller tax number.
        reverseBuyerSellerByPurchase(invoiceDynamicObject);
    }


    private static void handleVehicleOfdStatus(DynamicObject invoice) {
        // An empty value becomes 0. Any type other than fully electronic vehicle or used car
        // becomes 3, and those two types become 1 once fileurl is non-empty; otherwise they keep
        // the existing or default value.
        String ofdStatus = invoice.getString("ofdstatus");
        if (StringUtils.isEmpty(ofdStatus)) {
            invoice.set("ofdstatus", "0");
        }
        if (!InvoiceUtils.isAllEVehicleOrAllEUsedCar(invoice.getString("invoicetype"))) {
            invoice.set("ofdstatus", "3");
        }
        if (InvoiceUtils.isAllEVehicleOrAllEUsedCar(invoice.getString("invoicetype")) && StringUtils.isNotEmpty(invoice.getString("fileurl"))) {
            invoice.set("ofdstatus", "1");
        }
    }

    private static void handleOfdStatus(DynamicObject invoiceDynamicObject) {
        // Starts from the stored value, or 0 when it is empty. The rules below run in sequence,
        // and each later match overwrites the earlier ones.
        String ofdStatus = invoiceDynamicObject.getString("ofdstatus");
        if (StringUtils.isEmpty(ofdStatus)) {
            invoiceDynamicObject.set("ofdstatus", "0");
        }
        //纸票
        if (InvoiceUtils.isPaperInvoice(invoiceDynamicObject.getString("invoicetype"))) {
            //电子化纸票不需要生成版式文件
            if ("1".equals(invoiceDynamicObject.getString("iselepaper"))) {
                invoiceDynamicObject.set("ofdstatus", "3");
            } else {
                //卷票按配置生成PDF
                if (InvoiceType.PAPER_VOLUME_INVOICE.getTypeCode().equals(invoiceDynamicObject.getString("invoicetype"))
                        && "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.VOLUME_INVOICE_CREATE_PDF))) {
                    // For paper invoices that are not electronic paper: a roll invoice with PDF
                    // creation configured gets 0, and an http fileurl gives 1. Otherwise the value
                    // becomes 3, unless the cached paperNeedPdf is 1; then the current value
                    // stays. Example: a paper special invoice with no URL and paperNeedPdf 1 keeps
                    // 0.
                    invoiceDynamicObject.set("ofdstatus", "0");
                } else if (StringUtils.isNotEmpty(invoiceDynamicObject.getString("fileurl"))
                        && invoiceDynamicObject.getString("fileurl").startsWith("http")) {
                    invoiceDynamicObject.set("ofdstatus", "1");
                } else if (!"1".equals(CacheHelper.get("paperNeedPdf"))) {
                    invoiceDynamicObject.set("ofdstatus", "3");
                }
            }
        }
        // Fully electronic invoices with any non-empty fileurl get 1, whatever the URL's form.
        if (InvoiceUtils.isAllEInvoice(invoiceDynamicObject.getString("invoicetype")) && StringUtils.isNotEmpty(invoiceDynamicObject.getString("fileurl"))) {
            invoiceDynamicObject.set("ofdstatus", "1");
        }

        // Checked last, so a roll invoice with PDF creation configured always ends at 0, even an
        // electronic-paper one that was set to 3 above.
        boolean isVolumnCreatePdf = "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.VOLUME_INVOICE_CREATE_PDF))
                && InvoiceType.PAPER_VOLUME_INVOICE.getTypeCode().equals(invoiceDynamicObject.getString("invoicetype"));
        if (isVolumnCreatePdf) {
            invoiceDynamicObject.set("ofdstatus", "0");
        }
    }


    public static Date handleIssueTime(String issueTimeStr) {
        // Blank input raises a KDBizException. Any other text is handed to DateUtils.handleDate
        // for parsing.
        if (StringUtils.isBlank(issueTimeStr)) {
            throw new KDBizException(ResManager.loadKDString("开票日期为空", "IssueInvoiceService_3", "imc-sim-common", new Object[]{}));
        }
        return DateUtils.handleDate(issueTimeStr);
    }

    /**
     * 收购发票（特殊票种02）
     * 交换购销方信息
     *
     * @param waitInvoice
     */
    public static void reverseBuyerSellerByPurchase(DynamicObject waitInvoice) {
        // Only specialtype 02 is swapped. The four buyer values are saved in locals first, because
        // the buyer fields are overwritten before the seller fields are filled from them.
        if ("02".equals(waitInvoice.getString("specialtype"))) {
            String buyerTaxNo = waitInvoice.getString("buyertaxno");
            String buyerName = waitInvoice.getString("buyername");
            String buyerAddr = waitInvoice.getString("buyeraddr");
            String buyerBank = waitInvoice.getString("buyerbank");

            waitInvoice.set("buyername", waitInvoice.get("salername"));
            waitInvoice.set("buyertaxno", waitInvoice.get("salertaxno"));
            waitInvoice.set("buyeraddr", waitInvoice.get("saleraddr"));
            waitInvoice.set("buyerbank", waitInvoice.get("salerbank"));

            waitInvoice.set("salername", buyerName);
            waitInvoice.set("salertaxno", buyerTaxNo);
            waitInvoice.set("saleraddr", buyerAddr);
            waitInvoice.set("salerbank", buyerBank);
        }
    }

    public static void warpVehiclePushStatus(DynamicObject invoiceDynamicObject) {
        // Any vehicle invoice fails a check, in order, unless it is fully electronic vehicle or
        // used car, has a stored file for its issue time and number, has ofdstatus 1 and an http
        // fileurl, and the not-upload-S3 switch is off. Failing any check sets pushstatus to none
        // and returns.
        String invoiceType = invoiceDynamicObject.getString("invoicetype");
        String invoiceNo = invoiceDynamicObject.getString("invoiceno");
        // 非全电机动车/二手车票不推送
        if (!InvoiceUtils.isAllEVehicleOrAllEUsedCar(invoiceType)) {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }
        // checkFileExists is keyed by issue time and number, so fillData must set issuetime and
        // invoiceno before this method runs.
        if (!InvoiceCallBackServiceImpl.checkFileExists(invoiceDynamicObject.getDate("issuetime"), invoiceNo)) {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }
        if (!"1".equals(invoiceDynamicObject.getString("ofdstatus"))) {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }
        //判断是否有文件地址
        String fileUrl = invoiceDynamicObject.getString("fileurl");
        if (StringUtils.isBlank(fileUrl) || !fileUrl.startsWith("http")) {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }
        //配置上传s3的判断
        String notUploadS3 = ImcConfigUtil.getValue("invoicefile_config", "not_upload_s3");
        if ("notUploadS3".equals(notUploadS3)) {
            LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s", 1, invoiceNo, invoiceDynamicObject.get("pushstatus")));
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }
        //是否发送短信的权限
        boolean sendMsgAuth = MsgSendAuthHelper.msgSendAuthByOrgId(DynamicObjectUtil.getDynamicObjectLongValue(invoiceDynamicObject.get("orgid")));
        //买家邮件和手机
        String email = invoiceDynamicObject.getString("buyeremail");
        // phone is always empty here, so only the buyer email can switch a vehicle push on.
        String phone = "";      //全电无此属性
        // issuetype must be an integer string. parseInt throws on a blank or non-numeric value,
        // and nothing here catches that.
        int issueType = Integer.parseInt(invoiceDynamicObject.getString("issuetype"));
        // Red invoices return without touching pushstatus unless RED_PUSH_SMS is 1 and an email
        // exists, in which case it becomes underway.
        if (IssueTypeEnum.red.getValue() == issueType) {    //红票
            //红票是否推送短信
            if (!"1".equals(ImcConfigUtil.getValue(CacheKeyEnum.RED_PUSH_SMS))) {
                return;
            }

            //有手机号或者邮箱则推送
            if (((StringUtils.isNotEmpty(phone) && sendMsgAuth) || StringUtils.isNotEmpty(email))) {
                invoiceDynamicObject.set("pushstatus", PushStatusEnum.underway.getCode());
            }
            return;
        }

        //有邮箱或有权限的手机号则推送
        if (StringUtils.isNotEmpty(email) || (StringUtils.isNotEmpty(phone) && sendMsgAuth)) {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.underway.getCode());
        } else {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
        }
    }

    /**
     * @description 设置推送状态：无文件地址或买家无邮件手机号码时不推送
     */
    public static void warpPushStatus(DynamicObject invoiceDynamicObject) {
        // Decides pushstatus through a chain of exits. The number in each log line records which
        // exit was taken, from 0 to 7.
        String invoiceType = invoiceDynamicObject.getString("invoicetype");
        String invoiceNo = invoiceDynamicObject.getString("invoiceno");
        // 非电子发票不推送（卷票生成PDF且有收票信息时除外）
        if (!InvoiceUtils.isEtcInvoice(invoiceType)) {
            // Types that are not electronic are not pushed. A roll invoice set to create a PDF
            // becomes underway, but only when the buyer has an email or a phone.
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            boolean isContainsBuyerReceiveInfo = StringUtils.isNotEmpty(invoiceDynamicObject.getString("buyeremail")) || StringUtils.isNotEmpty(invoiceDynamicObject.getString("buyerphone"));
            if (InvoiceUtils.isVolumeInvCreatePdf(invoiceDynamicObject) && isContainsBuyerReceiveInfo) {
                invoiceDynamicObject.set("pushstatus", PushStatusEnum.underway.getCode());
            }
            LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s", 0, invoiceNo, invoiceDynamicObject.get("pushstatus")));
            return;
        }

        //配置上传s3的判断
        String notUploadS3 = ImcConfigUtil.getValue("invoicefile_config", "not_upload_s3");
        // With the not_upload_s3 switch set, no electronic invoice is pushed, whatever its
        // contacts or file.
        if ("notUploadS3".equals(notUploadS3)) {
            LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s", 1, invoiceNo, invoiceDynamicObject.get("pushstatus")));
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }

        int issueType = Integer.parseInt(invoiceDynamicObject.getString("issuetype"));
        // Red invoices other than buyertype 4 default to none. With RED_PUSH_SMS set to 1 they
        // become underway, and, unless issued from a red confirmation bill, take email and phone
        // from the blue invoice when it is found. The contact checks below are not applied to
        // them.
        if (IssueTypeEnum.red.getValue() == issueType && !"4".equals(invoiceDynamicObject.getString("buyertype"))) { //红票
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());

            //红票是否推送短信
            if ("1".equals(ImcConfigUtil.getValue(CacheKeyEnum.RED_PUSH_SMS))) {
                QFilter qFilter = InvoiceQueryUtil.getInvoiceByCodeAndNo(invoiceDynamicObject.getString("originalinvoicecode"), invoiceDynamicObject.getString("originalinvoiceno"));
                DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "id,buyeremail,buyerphone", qFilter.toArray());
                //非红字确认单开具的红票沿用蓝票的邮箱和手机
                if (blueInvoice != null && !InvoiceUtils.isRedConfirmInvoice(invoiceDynamicObject.getString("issuetype"), invoiceDynamicObject.getString("invoicetype"))) {
                    invoiceDynamicObject.set("buyeremail", blueInvoice.getString("buyeremail"));
                    invoiceDynamicObject.set("buyerphone", blueInvoice.getString("buyerphone"));
                }
                invoiceDynamicObject.set("pushstatus", PushStatusEnum.underway.getCode());
            }
            LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s", 2, invoiceNo, invoiceDynamicObject.get("pushstatus")));
            return;
        }

        //买家邮件和手机都为空 则不推
        String email = invoiceDynamicObject.getString("buyeremail");
        String phone = invoiceDynamicObject.getString("buyerphone");
        // With neither email nor phone there is no one to push to, so pushstatus becomes none.
        if (StringUtils.isEmpty(email) && StringUtils.isEmpty(phone)) {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s", 3, invoiceNo, invoiceDynamicObject.get("pushstatus")));
            return;
        }
        //判断是否有文件地址
        String fileUrl = invoiceDynamicObject.getString("fileurl");
        //全电票且fileURL存在 非http开头不推送
        if (InvoiceUtils.isAllEInvoice(invoiceType) && StringUtils.isNotEmpty(fileUrl) && !fileUrl.startsWith("http")) {
            // A fully electronic invoice with a non-http fileurl is not pushed. An empty fileurl
            // passes this check and is handled by the file check below.
            LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s", 4, invoiceNo, invoiceDynamicObject.get("pushstatus")));
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }

        //是否发送短信的权限
        boolean sendMsgAuth = MsgSendAuthHelper.msgSendAuthByOrgId(DynamicObjectUtil.getDynamicObjectLongValue(invoiceDynamicObject.get("orgid")));
        //有手机号或者邮箱则推送
        if (StringUtils.isNotEmpty(email) || (StringUtils.isNotEmpty(phone) && sendMsgAuth)) {
            //非全电票不校验文件
            if (!InvoiceUtils.isAllEInvoice(invoiceType)) {
                // An email, or a phone together with the org's SMS permission, is required.
                // Invoices that are not fully electronic are then pushed without any file check.
                invoiceDynamicObject.set("pushstatus", PushStatusEnum.underway.getCode());
                LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s", 5, invoiceNo, invoiceDynamicObject.get("pushstatus")));
                return;
            }

            // mock环境放开限制
            boolean isAllEleMockInvoice = StringUtils.isNotEmpty(ImcConfigUtil.getValue("all_ele_mock_invoice", invoiceDynamicObject.getString("salertaxno")));
            //全电票文件不为空
            if (isAllEleMockInvoice || StringUtils.isNotEmpty(fileUrl)) {
                // A fully electronic invoice also needs a non-empty fileurl, unless
                // all_ele_mock_invoice holds a value for the seller tax number.
                invoiceDynamicObject.set("pushstatus", PushStatusEnum.underway.getCode());
                LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s", 6, invoiceNo, invoiceDynamicObject.get("pushstatus")));
                return;
            }
        }

        // Reached when the only contact is a phone without SMS permission, or when a fully
        // electronic invoice has no file and no mock entry.
        invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
        LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s", 7, invoiceNo, invoiceDynamicObject.get("pushstatus")));
    }

    private static void setPaperInvoiceSheet(DynamicObject invoiceDynamicObject, JSONObject json) {
        // Types that are not paper get -1. Paper types take the copy count from the invoice code
        // through getInvoiceFormsType; when that description is blank, normal paper falls back to
        // two copies, special paper to three, and other types to -1.
        String desc = "-1";
        String invoiceType = String.valueOf(invoiceDynamicObject.get("invoicetype"));
        if (InvoiceUtils.isPaperInvoice(invoiceType)) {
            desc = InvoiceUtils.getInvoiceFormsType(String.valueOf(json.get("invoicecode"))).getDesc();
            if (StringUtils.isBlank(desc)) {
                if (InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode().equals(invoiceType)) {
                    desc = InvoiceFormsEnum.TWOFORMS.getDesc();
                } else if (InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode().equals(invoiceType)) {
                    desc = InvoiceFormsEnum.THREEFORMS.getDesc();
                } else {
                    desc = "-1";
                }
            }
        }
        invoiceDynamicObject.set("invoicecopy", desc);
    }

    private static void updateInvalidInvoiceAlreadyIssue(DynamicObject invoiceObj) {
        String buyerType = invoiceObj.getString("buyertype");
        // Only buyertype 5 invoices are treated as reissues. The invoice whose reorderno equals
        // this orderno gets reissuestatus 1 and is saved.
        if ("5".equals(buyerType)) {
            String orderNo = invoiceObj.getString("orderno");
            QFilter qFilter = new QFilter("reorderno", "=", orderNo);
            DynamicObject originInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "id,reissuestatus", qFilter.toArray());
            originInvoice.set("reissuestatus", "1");
            ImcSaveServiceHelper.save(originInvoice);
        }
    }

    /**
     * 设置
     * 1.发票主表剩余可红冲金额
     * 2.发票分录中剩余可红冲的商品行
     *
     * @param dynamicObject 发票信息 单据属性
     */
    public static void setRemainRedAmount(DynamicObject dynamicObject) {
        try {
            // The amount is rounded half up to 2 places. A positive amount is a blue invoice and
            // only gets its own balances set; the rest of the method handles a red invoice against
            // its original blue invoice.
            BigDecimal invoiceAmount = dynamicObject.getBigDecimal("invoiceamount").setScale(2, BigDecimal.ROUND_HALF_UP);
            if (invoiceAmount.compareTo(BigDecimal.ZERO) > 0) {
                setBlueInvoiceRemainRedAmount(dynamicObject);
                return;
            }
            // 1. 原票 原发票代码和发票号码字段标识原蓝字发票
            // 2. 更新 本张红票剩余可红冲字段 为 0
            setRedInvoiceZero(dynamicObject);

            String originalInvoiceCode = dynamicObject.getString("originalinvoicecode");
            String originalInvoiceNo = dynamicObject.getString("originalinvoiceno");
            // The blue invoice is found by original code and number. For fully electronic and
            // electronic-paper invoices it can also be found through the red confirmation bill. If
            // none is found, only the red invoice's own balances are zeroed.
            DynamicObject originalInvoice = getOriInvoice(dynamicObject, originalInvoiceCode, originalInvoiceNo);
            if (originalInvoice == null) {
                return;
            }
            // 原蓝票占用状态置未占用
            originalInvoice.set("occupystatus", "0");
            // 原票剩余可红冲金额 = 原票剩余可红冲金额+本张红冲发票总金额
            BigDecimal remainRedAmount = originalInvoice.getBigDecimal("remainredamount").add(invoiceAmount);
            // The red amount and tax are zero or negative here, so adding them lowers the blue
            // balances, and both results are floored at 0. Example: remaining 1000.00 plus red
            // -300.00 leaves 700.00, while red -1200.00 would leave 0.
            BigDecimal canRedTaxAmount = originalInvoice.getBigDecimal("canredtaxamount").add(dynamicObject.getBigDecimal("totaltax").setScale(2, BigDecimal.ROUND_HALF_UP));
            originalInvoice.set("remainredamount", remainRedAmount.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : remainRedAmount);
            originalInvoice.set("canredtaxamount", canRedTaxAmount.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : canRedTaxAmount);
            // 原蓝票明细
            DynamicObjectCollection oriInvoiceItems = originalInvoice.getDynamicObjectCollection("items");

            // The red invoice is copied into a fresh sim_vatinvoice object, and the matching below
            // reads the copy's items. The originalinvoiceitemid fill-in further down writes to the
            // real red items instead.
            DynamicObject copyRedInvoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
            DynamicObjectUtil.copyDynamicObject(dynamicObject, copyRedInvoice);
            DynamicObjectCollection copyRedInvoiceItems = copyRedInvoice.getDynamicObjectCollection("items");
            //{seq:id}
            Map<Long, Long> blueItemSeqBlueItemPkMap = new HashMap<>();
            // Blue sequence numbers are shifted by 1 when the first one is 0. Example: blue rows
            // numbered 0, 1, 2 are keyed 1, 2, 3. An empty blue item list throws here, and the
            // outer catch only logs it.
            long firstSeq = oriInvoiceItems.get(0).getLong("seq");
            int seqAddNum = firstSeq == 0 ? 1 : 0;
            for (DynamicObject oriInvoiceItem : oriInvoiceItems) {
                blueItemSeqBlueItemPkMap.put(oriInvoiceItem.getLong("seq") + seqAddNum, oriInvoiceItem.getLong("id"));
            }
            // id: item
            Map<Long, DynamicObject> map = new HashMap<>();
            // 按原蓝票行号映射红字确认单明细
            Map<Long, DynamicObject> seqItemMap = getOriginalSeqMap(dynamicObject, copyRedInvoiceItems, blueItemSeqBlueItemPkMap);
            // For fully electronic red invoices whose first item has no blue link,
            // getOriginalSeqMap also returns red confirmation items keyed by original sequence and
            // fills the blue ids in on the bill.
            for (DynamicObject item : copyRedInvoiceItems) {
                long originalInvoiceItemId = item.getLong("originalinvoiceitemid");
                if (originalInvoiceItemId == 0) {
                    continue;
                }
                // Red items are indexed by their linked blue item id. Unlinked items, with id 0,
                // are skipped, and when several items share one id only the first counts.
                map.putIfAbsent(originalInvoiceItemId, item);
            }
            // 发票明细中剩余可红冲金额
            for (DynamicObject oriInvoiceItem : oriInvoiceItems) {
                DynamicObject redItem = map.get(oriInvoiceItem.getLong("id"));
                // 红票明细未关联蓝票明细id时按行号匹配
                if (map.size() == 0 && seqItemMap.size() != 0) {
                    // Matching by sequence is used only when no red item is linked by id at all
                    // and the confirmation map is not empty.
                    redItem = seqItemMap.get(oriInvoiceItem.getLong("seq") + seqAddNum);
                }
                if (redItem != null) {
                    // 发票明细中剩余可红冲金额 = 原票数据可红冲金额+本张发票对应明细金额
                    BigDecimal itemRemainRedAmount = oriInvoiceItem.getBigDecimal("itemremainredamount").add(redItem.getBigDecimal("amount"));
                    BigDecimal itemRemainRedTax = oriInvoiceItem.getBigDecimal("itemremainredtax").add(redItem.getBigDecimal("tax"));
                    BigDecimal redNum = redItem.getBigDecimal("num");
                    BigDecimal oriNum = oriInvoiceItem.getBigDecimal("num");
                    BigDecimal itemRemainRedNum = oriInvoiceItem.getBigDecimal("itemremainrednum");
                    // A null or zero remaining number falls back to the blue row's original num
                    // before the red num, which is zero or negative, is added. Example: num 10,
                    // remaining 0 and red -4 give 6.
                    if (MathUtils.isNullOrZero(itemRemainRedNum) && MathUtils.isNotZero(oriNum)) {
                        //蓝票明细可红冲数量为空或为0时取原数量
                        itemRemainRedNum = oriNum;
                    }
                    if (MathUtils.isNotZero(redNum)) {
                        //累加本张红票数量
                        itemRemainRedNum = itemRemainRedNum.add(redNum);
                    }
                    //剩余可红冲数量 = 原票可红冲数量 + 红票数量
                    oriInvoiceItem.set("itemremainredamount", itemRemainRedAmount.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : itemRemainRedAmount);
                    oriInvoiceItem.set("itemremainredtax", itemRemainRedTax.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : itemRemainRedTax);
                    oriInvoiceItem.set("itemremainrednum", itemRemainRedNum.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : itemRemainRedNum);
                } else {
                    // A blue row with no matching red row is zeroed only when the whole invoice's
                    // remaining amount has reached 0.
                    if (MathUtils.isZero(remainRedAmount)) {
                        oriInvoiceItem.set("itemremainredamount", BigDecimal.ZERO);
                        oriInvoiceItem.set("itemremainredtax", BigDecimal.ZERO);
                        oriInvoiceItem.set("itemremainrednum", BigDecimal.ZERO);
                    }
                }
                // Any row whose remaining amount is zero also gets a remaining number of 0, so
                // number and amount stay consistent.
                if (BigDecimalUtil.compareZero(oriInvoiceItem.getBigDecimal("itemremainredamount"))) {
                    oriInvoiceItem.set("itemremainrednum", BigDecimal.ZERO);
                }
            }

            DynamicObjectCollection items = dynamicObject.getDynamicObjectCollection("items");
            for (DynamicObject item : items) {
                long originalSeq = item.getLong("originseq");
                long origianlItemPk = item.getLong("originalinvoiceitemid");
                //将原蓝票明细行id赋值到红冲明细中
                Long blueItemPk = blueItemSeqBlueItemPkMap.get(originalSeq);
                // A red item that has an originseq but no blue item id gets the id from the
                // shifted sequence map. The discount update below checks the first red item for
                // this link, so it needs the fill-in first.
                if (0 != originalSeq && 0 == origianlItemPk && blueItemPk != null && 0 != blueItemPk) {
                    item.set("originalinvoiceitemid", blueItemPk);
                }
            }
            //剩余可红冲发票金额为0，说明是全额红冲。
            if (BigDecimalUtil.compareZero(remainRedAmount)) {
                // A remaining blue amount of exactly 0 sets the blue invoice to status 3; any
                // other value sets status 2.
                originalInvoice.set("invoicestatus", "3");
            } else {
                originalInvoice.set("invoicestatus", "2");
            }

            updateBlueInvoiceRemainDiscountAmount(dynamicObject, originalInvoice);
            // The blue invoice is written with SaveServiceHelper.update and added to the wide
            // table. Any exception in this method is only logged, so the caller still saves the
            // red invoice.
            SaveServiceHelper.update(originalInvoice);
            WideInvoiceSevice.addInvoiceToWide(originalInvoice);
        } catch (Exception e) {
            LOG.error("写入剩余可红冲金额失败", e);
        }
    }

    /**
     * 更新红字发票相关联蓝票的折扣剩余和已折扣信息
     *
     * @param invoice         红字发票
     * @param originalInvoice 蓝字发票
     */
    private static void updateBlueInvoiceRemainDiscountAmount(DynamicObject invoice, DynamicObject originalInvoice) {
        // Only the first red item is checked for a blue link. If that item is unlinked, the whole
        // method does nothing, even if later items are linked.
        DynamicObjectCollection redItems = invoice.getDynamicObjectCollection("items");
        // 红票明细未关联蓝票明细时不处理
        if (redItems.size() == 0 || redItems.get(0).getLong("originalinvoiceitemid") == 0L) {
            return;
        }
        BigDecimal discountRate = getDiscountRate();
        String redReason = invoice.getString("redreason");
        //蓝票明细id, 红票明细集合
        Map<Long, List<DynamicObject>> blueItemPkRedItemListMap = new HashMap<>();
        DynamicObjectCollection blueItems = originalInvoice.getDynamicObjectCollection("items");
        // 红票明细关联原蓝票明细id分组
        for (DynamicObject redItem : redItems) {
            // Red items are grouped by their linked blue item id, so several red rows for one blue
            // row are summed together below.
            long oriItemId = redItem.getLong("originalinvoiceitemid");
            List<DynamicObject> items = blueItemPkRedItemListMap.get(oriItemId);
            if (null == items) {
                blueItemPkRedItemListMap.put(oriItemId, new ArrayList<>());
                items = blueItemPkRedItemListMap.get(oriItemId);
            }
            items.add(redItem);
        }
        // A red invoice with a discount reason both recomputes the remainder and adds the red
        // amount to discountedamount. Other reasons only recompute the remainder.
        if (InvoiceUtils.isRedReasonDiscount(redReason)) {
            for (int i = 0; i < blueItems.size(); i++) {
                DynamicObject item = blueItems.get(i);
                long blueItemPk = item.getLong("id");
                List<DynamicObject> relateItems = blueItemPkRedItemListMap.get(blueItemPk);
                //红票有明细与该蓝票明细关联时，更新蓝票明细剩余可折扣金额和已折扣金额
                if (null != relateItems) {
                    BigDecimal redAmount = relateItems.stream().map(o -> o.getBigDecimal("amount")).reduce(BigDecimal.ZERO, BigDecimal::add);
                    BigDecimal itemRemainNum = item.getBigDecimal("itemremainrednum");
                    BigDecimal itemRemainAmount = item.getBigDecimal("itemremainredamount");
                    BigDecimal discountedAmount = item.getBigDecimal("discountedamount");
                    BigDecimal price = item.getBigDecimal("unitprice");
                    BigDecimal remainDiscountAmount;
                    // For a zero-price blue row, the base is its amount plus the next row's amount
                    // when that row is rowtype 1. Otherwise the base is remaining number times
                    // unit price, rounded to 2 places. The remainder is base times rate, minus the
                    // amount already discounted, minus the red amount. Example: num 10, price
                    // 10.00, rate 1, discounted 0 and red -20.00 give 80.00.
                    if (BigDecimalUtil.compareZero(price)) {
                        BigDecimal amount = item.getBigDecimal("amount");
                        if ((i + 1) < blueItems.size()) {
                            DynamicObject nextRow = blueItems.get(i + 1);
                            if ("1".equals(nextRow.getString("rowtype"))) {
                                amount = nextRow.getBigDecimal("amount").add(amount);
                            }
                        }
                        remainDiscountAmount = amount.multiply(discountRate).subtract(discountedAmount).subtract(redAmount.abs());
                    } else {
                        remainDiscountAmount = itemRemainNum.multiply(item.getBigDecimal("unitprice")).multiply(discountRate).subtract(discountedAmount).subtract(redAmount.abs()).setScale(2, RoundingMode.HALF_UP);
                    }
                    // 剩余可折扣金额不超过剩余可红冲金额
                    if (remainDiscountAmount.compareTo(itemRemainAmount) > 0) {
                        // The remainder is capped at the blue row's remaining red amount, which
                        // setRemainRedAmount has already lowered before calling this method.
                        remainDiscountAmount = itemRemainAmount;
                    }
                    item.set("remaindiscountamount", remainDiscountAmount);
                    item.set("discountedamount", item.getBigDecimal("discountedamount").add(redAmount.abs()));
                    // redprice is recomputed from the row's remaining amount and number, with the
                    // fully electronic flag always passed as true.
                    item.set("redprice", PriceHelper.calcPriceOrNum(itemRemainAmount, itemRemainNum, true));
                }
            }
        } else {
            for (int i = 0; i < blueItems.size(); i++) {
                DynamicObject item = blueItems.get(i);
                long blueItemPk = item.getLong("id");
                List<DynamicObject> relateItems = blueItemPkRedItemListMap.get(blueItemPk);
                //红票有明细与该蓝票明细关联时，重算蓝票明细剩余可折扣金额
                if (null != relateItems) {
                    BigDecimal itemRemainNum = item.getBigDecimal("itemremainrednum");
                    BigDecimal price = item.getBigDecimal("unitprice");
                    BigDecimal discountedAmount = item.getBigDecimal("discountedamount");
                    BigDecimal remainDiscountAmount;
                    if (BigDecimalUtil.compareZero(price)) {
                        BigDecimal amount = item.getBigDecimal("amount");
                        if ((i + 1) < blueItems.size()) {
                            DynamicObject nextRow = blueItems.get(i + 1);
                            if ("1".equals(nextRow.getString("rowtype"))) {
                                amount = nextRow.getBigDecimal("amount").add(amount);
                            }
                        }
                        // Uses the same base as the discount branch, but subtracts neither the red
                        // amount nor changes discountedamount. Only the nonzero-price result is
                        // rounded to 2 places.
                        remainDiscountAmount = amount.multiply(discountRate).subtract(discountedAmount);
                    } else {
                        remainDiscountAmount = itemRemainNum.multiply(price).multiply(discountRate).subtract(discountedAmount).setScale(2, RoundingMode.HALF_UP);
                    }
                    // 剩余可折扣金额不超过剩余可红冲金额
                    if (remainDiscountAmount.compareTo(item.getBigDecimal("itemremainredamount")) > 0) {
                        remainDiscountAmount = item.getBigDecimal("itemremainredamount");
                    }
                    item.set("remaindiscountamount", remainDiscountAmount);
                }
            }
        }
    }

    /**
     * 全电红票按原行号获取红字确认单明细，并补全确认单明细关联的原蓝票明细id
     */
    private static Map<Long, DynamicObject> getOriginalSeqMap(DynamicObject dynamicObject, DynamicObjectCollection copyRedInvoiceItems, Map<Long, Long> blueItemSeqBlueItemPkMap) {
        Map<Long, DynamicObject> seqItemMap = new HashMap<>(copyRedInvoiceItems.size());
        // Runs only for fully electronic red invoices whose first copied item has no blue link.
        // Every other case returns an empty map.
        if (InvoiceUtils.isAllEInvoice(dynamicObject.getString("invoicetype")) && copyRedInvoiceItems.size() != 0 && copyRedInvoiceItems.get(0).getLong("originalinvoiceitemid") == 0L) {
            QFilter filter = ImcBaseDataHelper.getRedConfirmFilter(DynamicObjectUtil.getDynamicObjectLongValue(dynamicObject.get("orgid"))).and(new QFilter("number", "=", dynamicObject.getString("infocode")));
            DynamicObject redConfirm = BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill", PropertieUtil.getAllPropertiesSplitByComma("sim_red_confirm_bill", true), filter.toArray());
            if (redConfirm == null) {
                return seqItemMap;
            }
            DynamicObject copyRedConfirm = BusinessDataServiceHelper.newDynamicObject("sim_red_confirm_bill");
            // The returned items come from a copy made before the fill-in below, so they keep
            // originalinvoiceitemid exactly as it was loaded.
            DynamicObjectUtil.copyDynamicObject(redConfirm, copyRedConfirm);
            DynamicObjectCollection items = copyRedConfirm.getDynamicObjectCollection("items");
            for (DynamicObject item : items) {
                // Items are keyed by originseq, and for repeated sequence numbers the first item
                // wins.
                seqItemMap.putIfAbsent(item.getLong("originseq"), item);
            }

            DynamicObjectCollection redConfirmItems = redConfirm.getDynamicObjectCollection("items");
            boolean isOriginalInvoiceItemIdisNull = false;
            for (DynamicObject redConfirmItem : redConfirmItems) {
                long originalSeq = redConfirmItem.getLong("originseq");
                //按原行号补全关联的蓝字明细
                if (redConfirmItem.getLong("originalinvoiceitemid") == 0L) {
                    isOriginalInvoiceItemIdisNull = true;
                    // An unlinked confirmation item takes the blue id from the shifted sequence
                    // map, which gives null if there is no such sequence. The bill is updated once
                    // if any item was unlinked.
                    Long blueItemPk = blueItemSeqBlueItemPkMap.get(originalSeq);
                    redConfirmItem.set("originalinvoiceitemid", blueItemPk);
                }
            }
            if (isOriginalInvoiceItemIdisNull) {
                SaveServiceHelper.update(redConfirm);
            }
            return seqItemMap;
        }
        return seqItemMap;
    }

    /**
     * 设置本张红字发票剩余可红冲金额为0
     *
     * @param dynamicObject
     */
    private static void setRedInvoiceZero(DynamicObject dynamicObject) {
        // The red invoice's header remaining amount and tax, and every item's remaining amount,
        // tax and number, are set to 0.
        dynamicObject.set("remainredamount", BigDecimal.ZERO);
        dynamicObject.set("canredtaxamount", BigDecimal.ZERO);
        DynamicObjectCollection items = dynamicObject.getDynamicObjectCollection("items");
        for (DynamicObject item : items) {
            item.set("itemremainredamount", BigDecimal.ZERO);
            item.set("itemremainredtax", BigDecimal.ZERO);
            item.set("itemremainrednum", BigDecimal.ZERO);
        }
    }

    public static void setBlueInvoiceRemainRedAmount(DynamicObject invoice) {
        // Red and zero-amount invoices return unchanged.
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }
        // An invoice already in status 3 gets zero balances on the header and every item. Any
        // other status starts with the full amount and tax, rounded half up to 2 places.
        String invoiceStatus = invoice.getString("invoicestatus");
        // 已全额红冲的发票剩余可红冲总金额字段置0
        if (StringUtils.equals(invoiceStatus, "3")) {
            invoice.set("remainredamount", BigDecimal.ZERO);
            invoice.set("canredtaxamount", BigDecimal.ZERO);
        } else {
            // 原票剩余可红冲金额初始为发票金额合计
            invoice.set("remainredamount", invoice.getBigDecimal("invoiceamount").setScale(2, BigDecimal.ROUND_HALF_UP));
            invoice.set("canredtaxamount", invoice.getBigDecimal("totaltax").setScale(2, BigDecimal.ROUND_HALF_UP));
        }
        //错误rowType处理 针对进项场景数据抽取时rowType错误兼容 其他场景基本无影响
        DynamicObjectCollection items = updateErrorRowType(invoice);
        // Rows before a discount row are first relabelled rowtype 2, so this loop merges each
        // discounted row with the discount row that follows it. Discount rows themselves get no
        // remaining values. Example: 100.00 followed by -10.00 leaves 90.00 and the row's full
        // num.
        for (int i = 0; i < items.size(); i++) {
            DynamicObject item = items.get(i);
            // 已全额红冲的发票 明细中剩余可红冲金额字段置0
            if (StringUtils.equals(invoiceStatus, "3")) {
                item.set("itemremainredamount", BigDecimal.ZERO);
                item.set("itemremainredtax", BigDecimal.ZERO);
                item.set("itemremainrednum", BigDecimal.ZERO);
            } else if ("0".equals(item.getString("rowtype"))) {
                // 正常行
                item.set("itemremainredamount", item.getBigDecimal("amount"));
                item.set("itemremainredtax", item.getBigDecimal("tax"));
                item.set("itemremainrednum", item.getBigDecimal("num"));
            } else if ("2".equals(item.getString("rowtype"))) {
                // 被折扣行，合并下一行折扣行
                DynamicObject discountItem = items.get(i + 1);
                item.set("itemremainredamount", item.getBigDecimal("amount").add(discountItem.getBigDecimal("amount")));
                item.set("itemremainredtax", item.getBigDecimal("tax").add(discountItem.getBigDecimal("tax")));
                item.set("itemremainrednum", item.getBigDecimal("num"));
            }
        }
    }

    private static DynamicObjectCollection updateErrorRowType(DynamicObject invoice) {
        // Each rowtype 1 row makes the row before it rowtype 2. Any exception ends the scan, and
        // the items are returned as changed up to that point.
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        try {
            for (int i = 0; i < items.size(); i++) {
                DynamicObject item = items.get(i);
                if ("1".equals(item.getString("rowtype"))) {
                    DynamicObject lastRow = items.get(i - 1);
                    lastRow.set("rowtype", "2");
                }
            }
        } catch (Exception ignored) {
        }
        return items;
    }

    /**
     * 获取原蓝字发票
     */
    private static DynamicObject getOriInvoice(DynamicObject dynamicObject, String originalInvoiceCode, String originalInvoiceNo) {
        // A non-empty original number is loaded directly, and the result may be null. Otherwise
        // only fully electronic or electronic-paper invoices look for the first red confirmation
        // bill of their infocode and org, and load the blue invoice by that bill's original code
        // and number.
        DynamicObject originalInvoice = null;
        if (StringUtils.isNotEmpty(originalInvoiceNo)) {
            return loadOriInvoice(dynamicObject, originalInvoiceCode, originalInvoiceNo);
        }
        if (InvoiceUtils.isAllEInvoice(dynamicObject.getString("invoicetype")) || AllEleAuthHelper.isElePaper(dynamicObject.getString("iselepaper"))) {
            QFilter filter = RedConfirmHelper.getFilter(dynamicObject.getString("infocode"), DynamicObjectUtil.getDynamicObjectLongValue(dynamicObject.getDynamicObject("orgid")));
            DynamicObject[] confirms = BusinessDataServiceHelper.load("sim_red_confirm_bill", PropertieUtil.getAllPropertiesSplitByComma("sim_red_confirm_bill", true), filter.toArray());
            if (confirms.length > 0 && StringUtils.isNotEmpty(confirms[0].getString("originalinvoiceno"))) {
                originalInvoiceNo = confirms[0].getString("originalinvoiceno");
                originalInvoiceCode = confirms[0].getString("originalinvoicecode");
                originalInvoice = loadOriInvoice(dynamicObject, originalInvoiceCode, originalInvoiceNo);
            }
        }
        return originalInvoice;
    }

    /**
     * 查询原票
     */
    private static DynamicObject loadOriInvoice(DynamicObject dynamicObject, String originalInvoiceCode, String originalInvoiceNo) {
        // Returns null when no sim_vatinvoice row matches both the original code and the original
        // number.
        DynamicObject originalInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),
                new QFilter("invoicecode", "=", originalInvoiceCode).and("invoiceno", "=", originalInvoiceNo).toArray());
        return originalInvoice;
    }

    /**
     * 调用税控平台判断生成发票需不需要生成PDF文件
     */
    public static String fetchPdfNeedCreateFromISMC() {
        Map<String, Object> reqMap = new HashMap<>();
        // Returns 0 when the call fails or does not succeed. On success it also caches
        // paperNeedPdf through the two-argument put, and pdfSignType with a timeout of 3600; a
        // response without pdfSignType returns null.
        String pdfSignType = "0";
        try {
            MsgResponse msgResponse = RequestUtils.doRequest(UUID.next(), "FetchSignType", reqMap);
            if (ErrorType.SUCCESS.getCode().equalsIgnoreCase(msgResponse.getErrorCode())) {
                String respData = msgResponse.getRespData();
                JSONObject jsonObject = JSONObject.parseObject(respData);
                pdfSignType = jsonObject.getString("pdfSignType");
                CacheHelper.put("paperNeedPdf", jsonObject.getString("paperNeedPdf"));
                CacheHelper.put("pdfSignType", pdfSignType, 3600);
            }
            if (LOG.isInfoEnabled()) {
                LOG.info("getFetchType pdfSignType=" + pdfSignType);
            }
        } catch (Exception e) {
            LOG.error("获取税控系统云签章失败", e);
        }
        return pdfSignType;
    }


    public static MsgResponse doIssueEleVehicleInvoice(DynamicObject vehicle){
        // Fully electronic vehicle invoices skip the factory and always use AllEleIssueInvoiceImpl
        // directly.
        return new AllEleIssueInvoiceImpl().issue(vehicle);
    }


    public static ComponentResponse<VehicleInvoiceIssueResponseDTO> doIssueVehicleInvoice(DynamicObject vehicle) {
        //根据机器编号获取设备类型, 全电机动车票及二手车票固定为设备类型12
        String equipmentType = DeviceUtil.getDevType(vehicle.getString("jqbh"));
        String invoiceType = vehicle.getString("invoicetype");
        // Fully electronic vehicle types and used-car types force device type 12, whatever device
        // jqbh maps to. The chosen type is then stored as issuesource.
        if (InvoiceUtils.isAllEVehicleInv(invoiceType)) {
            equipmentType = "12";
        }
        if (InvoiceUtils.isUsedCarInvoice(invoiceType)) {
            equipmentType = "12";
        }
        vehicle.set("issuesource", equipmentType);
        // For device type 3 no request is sent. It returns success with a random 10-character
        // code, an 8-character number, the current time and a generated check code.
        if ("3".equals(equipmentType)) {
            VehicleInvoiceIssueResponseDTO response = new VehicleInvoiceIssueResponseDTO();
            response.setFpdm(RandomString.nextString(10, true, false));
            response.setFphm(RandomString.nextString(8, true, false));
            response.setKprq(DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
            response.setJym(UUID.next());
            return new ComponentResponse<>("0000", ResManager.loadKDString("开具成功", "IssueInvoiceService_4", "imc-sim-common", new Object[]{}), 0, response, null);
        }

        VehicleInvoiceIssueRequestDTO request = DynamicObjectUtil.dynamicObject2Bean(VehicleInvoiceIssueRequestDTO.class, vehicle);
        // The tax rate is sent as a whole percentage: 0.13 becomes 13. intValue drops any
        // fraction, so 0.015 becomes 1.
        request.setTaxrate(vehicle.getBigDecimal("taxrate").multiply(new BigDecimal("100")).intValue());
        // The total is sent as the amount rounded half up to 2 places. A positive total also
        // clears the remark in the request.
        request.setTotal(vehicle.getBigDecimal("totalamount").setScale(2, RoundingMode.HALF_UP).toString());
        if (vehicle.getBigDecimal("totalamount").compareTo(BigDecimal.ZERO) > 0) {
            //蓝票清空备注
            request.setRemark("");
        }

        VehicleInvoiceTaxCodeDTO taxCode = new VehicleInvoiceTaxCodeDTO();
        taxCode.setCode(vehicle.getString("goodscode"));
        request.setTaxcode(taxCode);
        // The request is wrapped with the vehicle-open operation type and posted to the component
        // URL for the jqbh. The response is returned without being checked.
        ComponentRequest param = new ComponentRequest(ComponentInterfaceTypeEnum.VEHICLE_INVOICE_OPEN.getCzlx(), request, null, null);

        String requestJson = JSONObject.toJSONString(param);

        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("开具机动车票请求数据：[%s]", requestJson));
        }

        ComponentResponse<VehicleInvoiceIssueResponseDTO> response = ComponentServiceHelper.doPost(ComponentServiceHelper.getComponentRequestUrl(vehicle.getString("jqbh")), requestJson, VehicleInvoiceIssueResponseDTO.class);

        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("开具机动车票返回数据：[%s]", SerializationUtils.toJsonString(response)));
        }

        return response;
    }


    public static void openPrintDialog(AbstractFormPlugin formPlugin, DynamicObject vehicles){

        // Passes code, number, type, jqbh and org id to the sim_invoice_print_confirm form. The
        // result comes back to the plugin under callback_sim_invoice_print_confirm.
        Map<String, Object> customParams = new HashMap<>(8);
        customParams.put("invoicecode", vehicles.get("invoicecode"));
        customParams.put("invoiceno", vehicles.get("invoiceno"));
        customParams.put("invoicetype", vehicles.get("invoicetype"));
        customParams.put("jqbh", vehicles.get("jqbh"));
        customParams.put("orgid", DynamicObjectUtil.getDynamicObjectLongValue(vehicles.get("orgid")));
        ViewUtil.openDialog(
                formPlugin,
                customParams,
                "sim_invoice_print_confirm",
                "callback_sim_invoice_print_confirm"
        );
    }



    public static JSONObject doRedVehicleInvoice(DynamicObject vehicle) {
        // Device type 3 again sends nothing. It returns errcode 0, with sjd holding the random
        // code and number, a serial number and a check code as a JSON string.
        String equipmentType = DeviceUtil.getDevType(vehicle.getString("jqbh"));
        if ("3".equals(equipmentType)) {
            JSONObject json = new JSONObject();
            json.put("errcode", "0");
            JSONObject sjd = new JSONObject();
            sjd.put("fpdm", RandomString.nextString(10, true, false));
            sjd.put("fphm", RandomString.nextString(8, true, false));
            sjd.put("serialnum", UUID.next());
            sjd.put("jym", UUID.next());
            json.put("sjd", sjd.toString());
            return json;
        }

        Map<String, String> request = Maps.newHashMap();
        request.put("fpdm", vehicle.getString("invoicecode"));
        request.put("fphm", vehicle.getString("invoiceno"));
        // kpzl carries the issuetype. The request uses the vehicle red operation type, and the raw
        // JSON reply is returned unchanged.
        request.put("kpzl", vehicle.getString("issuetype"));

        ComponentRequest param = new ComponentRequest(ComponentInterfaceTypeEnum.VEHICLE_INVOICE_RED.getCzlx(), request, null, null);

        String requestJson = JSONObject.toJSONString(param);

        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("机动车票红冲请求数据：[%s]", requestJson));
        }

        String url = ComponentServiceHelper.getComponentRequestUrl(vehicle.getString("jqbh"));

        return ComponentServiceHelper.doPost(url, requestJson);
    }

    public static void handleVehicleInvoiceIssueResponse(VehicleInvoiceIssueResponseDTO response, DynamicObject vehicleInvoice) {
        // Success fills the code, number, status and file fields. Submitted sets underway, and any
        // other code sets failed with the description cut to 160. The update is written before
        // handlerVehicleIssueResult, which branches on the status set here.
        if (ErrorType.SUCCESS.getCode().equals(response.getErrorCode())) {
            //开票成功
            fillData(response, vehicleInvoice);
        } else if (ErrorType.SUBMITED.getCode().equals(response.getErrorCode())) {
            //异步开具全电票
            vehicleInvoice.set("issuestatus", IssueStatusEnum.underway.getCode());
        } else {
            //开票失败
            vehicleInvoice.set("issuestatus", IssueStatusEnum.failed.getCode());
            vehicleInvoice.set("result", GBKUtils.cutGBKString(response.getDescription(), 160));
        }
        ImcSaveServiceHelper.update(vehicleInvoice);
        handlerVehicleIssueResult(vehicleInvoice);
        // Submitted fully electronic vehicle or used-car invoices trigger an immediate best-effort
        // result query, and any error it throws is ignored.
        if (ErrorType.SUBMITED.getCode().equals(response.getErrorCode()) &&
                (InvoiceUtils.isAllEVehicleInv(vehicleInvoice.getString("invoicetype"))
                        || InvoiceUtils.isUsedCarInvoice(vehicleInvoice.getString("invoicetype")))) {
                try {
                DispatchServiceHelper.invokeBizService("imc", "sim", "AsyncIssueInvoiceQueryImpl", "queryAsyncIssueResult", new Object[]{vehicleInvoice.getString("orderno")});
                } catch (Exception ignore) {}
        }
    }

    private static void fillData(VehicleInvoiceIssueResponseDTO response, DynamicObject vehicleInvoice) {
        // Order matters below: handleVehicleOfdStatus runs before warpVehiclePushStatus, which
        // requires ofdstatus 1, and updateTaxOrg then reads the seller tax number.
        vehicleInvoice.set("invoicecode", response.getFpdm());
        vehicleInvoice.set("invoiceno", response.getFphm());
        vehicleInvoice.set("issuetime", DateUtils.stringToDate(response.getKprq(), "yyyy-MM-dd HH:mm:ss"));
        vehicleInvoice.set("alletaxinvoiceno", response.getAlletaxinvoiceno());
        vehicleInvoice.set("invoicestatus", "0");
        vehicleInvoice.set("issuestatus", IssueStatusEnum.ok.getCode());
        vehicleInvoice.set("skm", response.getJym());
        vehicleInvoice.set("result", null);

        handleVehicleOfdStatus(vehicleInvoice);
        warpVehiclePushStatus(vehicleInvoice);
        updateTaxOrg(vehicleInvoice);
    }


    public static VehicleInvoiceIssueResponseDTO wrapMsgResponse(MsgResponse msgResponse) {
        // Converts a generic issue response into the vehicle DTO. Code, number, fully electronic
        // number and issue time are read from respData only on success, compared ignoring case;
        // other codes carry just the code and message.
        String errorCode = msgResponse.getErrorCode();
        VehicleInvoiceIssueResponseDTO response = new VehicleInvoiceIssueResponseDTO();
        response.setErrorCode(errorCode);
        response.setDescription(msgResponse.getErrorMsg());
        if (ErrorType.SUCCESS.getCode().equalsIgnoreCase(errorCode)) {
            JSONObject responseJson = JSON.parseObject(msgResponse.getRespData());
            response.setFpdm(responseJson.getString("invoicecode"));
            response.setFphm(responseJson.getString("invoiceno"));
            response.setAlletaxinvoiceno(responseJson.getString("alletaxinvoiceno"));
            response.setKprq(responseJson.getString("issuetime"));
        }
        return response;
    }

    /**
     * 开票后更新折扣信息
     *
     * @param invoice 发票
     */
    public static void updateDiscountInfo(DynamicObject invoice) {
        // 设置蓝字发票可红冲折扣信息
        setBlueInvoiceRemainDiscountAmount(invoice);
        // The blue step returns at once for red invoices. For a red invoice in status 0 that has
        // an original number, the first matching blue invoice gets its discount balances
        // recomputed, is saved and is added to the wide table.
        String issueType = invoice.getString("issuetype");
        DynamicObject blueInvoice = null;
        // 红字发票成功后, 同步蓝票可红冲折扣信息
        if (IssueType.RED_INVOICE.getTypeCode().equals(issueType) && "0".equals(invoice.getString("invoicestatus"))) {
            String oriInvoiceCode = invoice.getString("originalinvoicecode");
            String oriInvoiceNo = invoice.getString("originalinvoiceno");
            if (StringUtils.isEmpty(oriInvoiceNo)) {
                return;
            }
            DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), InvoiceUtils.getInvoiceFilter(oriInvoiceCode, oriInvoiceNo).toArray());
            if (invoices.length == 0) {
                return;
            }
            blueInvoice = invoices[0];
            updateBlueInvoiceRemainDiscountAmount(invoice, blueInvoice);
            ImcSaveServiceHelper.save(blueInvoice);

            // 添加至宽表
            WideInvoiceSevice.addInvoiceToWide(blueInvoice);
        }
    }

    public static void dealInvoiceRemarkByIssueType(DynamicObject invoiceObj, AllEleFullInvoiceResponseDTO responseDTO) {
        //红票取返回的备注
        String issueType = invoiceObj.getString("issuetype");
        // Red invoices take the remark returned in the response, replacing the local remark even
        // when the returned one is null. Blue invoices keep their own remark.
        if (IssueType.RED_INVOICE.getTypeCode().equals(issueType)) {
            invoiceObj.set("remark", responseDTO.getRemark());
        }
    }

    public static void setBlueInvoiceItemRedPrice(DynamicObject invoice, AllEleFullInvoiceResponseDTO responseDTO) {
        try {
            // Only blue invoices that are neither fully electronic nor electronic paper are
            // handled, and only when the local and returned item lists are both non-empty and the
            // same size. Any error is logged and ignored.
            String issueType = invoice.getString("issuetype");
            if (IssueType.RED_INVOICE.getTypeCode().equals(issueType)) {
                // 非蓝票
                return;
            }
            if (InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype")) || AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"))) {
                // 全电票及电子化纸票不处理
                return;
            }
            DynamicObjectCollection oldItems = invoice.getDynamicObjectCollection("items");
            if (CollectionUtils.isEmpty(oldItems)) {
                return;
            }
            List<AllEleFullInvoiceItemDTO> rspItems = responseDTO.getItems();
            if (CollectionUtils.isEmpty(rspItems)) {
                return;
            }
            if (oldItems.size() != rspItems.size()) {
                return;
            }

            for (int i = 0; i < oldItems.size() ; i++){
                // Items are paired by position. A row takes the returned unit price only if amount
                // and tax match exactly, price and num are present, and price times num is within
                // 0.01 of the amount. Example: amount 100.00, num 3 and returned price 33.3333
                // give 99.9999, a gap of 0.0001, so the price is accepted.
                if (oldItems.get(i).getBigDecimal("amount").compareTo(new BigDecimal(rspItems.get(i).getDetailAmount())) == 0
                        && oldItems.get(i).getBigDecimal("tax").compareTo(new BigDecimal(rspItems.get(i).getTaxAmount())) == 0
                        && !StringUtils.isEmpty(rspItems.get(i).getUnitPrice())
                        && !StringUtils.isEmpty(rspItems.get(i).getNum())
                        && null != oldItems.get(i).getBigDecimal("num")
                        && new BigDecimal(rspItems.get(i).getUnitPrice()).multiply(oldItems.get(i).getBigDecimal("num"))
                                .subtract(oldItems.get(i).getBigDecimal("amount")).abs().compareTo(new BigDecimal("0.01")) < 0) {
                    oldItems.get(i).set("unitprice", new BigDecimal(rspItems.get(i).getUnitPrice()));
                    // redprice follows the new price when it is empty, or when the old redprice
                    // times num was within 0.01 inclusive of the amount. A redprice that no longer
                    // fits the amount is kept as it is.
                    if (null == oldItems.get(i).getBigDecimal("redprice")) {
                        oldItems.get(i).set("redprice", new BigDecimal(rspItems.get(i).getUnitPrice()));
                    } else {
                        // 原红冲单价与数量、金额吻合时同步更新
                        if (oldItems.get(i).getBigDecimal("redprice").multiply(oldItems.get(i).getBigDecimal("num"))
                                .subtract(oldItems.get(i).getBigDecimal("amount")).abs().compareTo(new BigDecimal("0.01")) <= 0) {
                            oldItems.get(i).set("redprice", new BigDecimal(rspItems.get(i).getUnitPrice()));
                        }
                    }
                }

            }
        } catch (Exception e) {
            LOG.error("setBlueInvoiceItemRedPrice error:", e);
        }
    }
}
