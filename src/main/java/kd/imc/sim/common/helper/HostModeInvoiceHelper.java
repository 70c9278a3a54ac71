/*
 * Sends local-mode invoice requests to the remote invoice service through HTXXUtil.callIsmcInvoice
 * under the HostModeOpenInvoice service name, with one action string per request: cancelling
 * issued and blank invoices, uploading, downloading and revoking red information forms, and
 * querying invoice stock. Most methods follow one pattern: build a JSON request, call the service,
 * log the raw reply, and turn a MsgException into its own error code and message and any other
 * exception into the FAIL code. Otherwise the raw reply goes to the matching BwServerInvoiceHelper
 * handler, which fills the MsgResponse. In unit-test mode, cancellation and stock queries use
 * fixed replies instead of the remote call. getStockIntValue builds on getInvoiceStock, and
 * revokeRedInfo reports through an OperationResult instead of a MsgResponse.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.helper.UnitTestHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.HTXXUtil;
import kd.imc.bdm.common.util.UUID;

/**
 * 本地开票相关接口操作
 */
public class HostModeInvoiceHelper {
    private static final Log logger = LogFactory.getLog(HostModeInvoiceHelper.class);

    /**
     * 发票作废请求
     *
     * @param invoiceDynamicObject
     * @param msgResponse
     * @return
     */
    public static MsgResponse invoiceAbolish(DynamicObject invoiceDynamicObject, MsgResponse msgResponse) {
        String res = "";
        try {
            JSONObject invoiceJson = new JSONObject();
            // Copies the invoice header and its item rows into invoiceJson, which is both the
            // request body and the source of the device number, tax number and invoice number
            // logged below.
            DynamicObjectUtil.dynamicObject2JsonContainItems(invoiceDynamicObject, invoiceJson);
            // In unit-test mode no remote call is made; res becomes a localized success text that
            // is then passed to the shared handler like a real reply.
            if (UnitTestHelper.isUnitTest()) {
                res = ResManager.loadKDString("单元测试作废发票成功", "HostModeInvoiceHelper_0", "imc-sim-common");
            } else {
                res = HTXXUtil.callIsmcInvoice(invoiceJson, "HostModeOpenInvoice", "invoice_abolish");
            }
            logger.info(String.format("设备编号：%s,税号：%s,发票号码：%s,已开作废返回结果:%s", invoiceJson.getString("jqbh"), invoiceJson.getString("salertaxno"), invoiceJson.getString("invoiceno"), res));
        } catch (MsgException e) {
            // Errors reported by the service keep their own code and message, and the early return
            // means the response handler never sees an empty res.
            msgResponse.setErrorCode(e.getErrorCode());
            msgResponse.setErrorMsg(e.getErrorMsg());
            return msgResponse;
        } catch (Exception e) {
            logger.error("请求作废异常：", e);
            // Any other failure is logged with its stack trace and reported as FAIL with the
            // exception message, which can be null.
            msgResponse.setErrorCode(ErrorType.FAIL.getCode());
            msgResponse.setErrorMsg(e.getMessage());
            return msgResponse;
        }
        //金税盘服务的直接复用，一套代码
        BwServerInvoiceHelper.handleAbolishResponse(res, msgResponse);
        // Returns the caller's own msgResponse instance on every path, filled here by the response
        // handler above from res.
        return msgResponse;
    }

    /**
     * 上传红字信息表申请
     *
     * @param invoiceJson
     * @return
     */
    public static MsgResponse redInfoUpload(JSONObject invoiceJson) {
        // A fresh response is created here, unlike invoiceAbolish, which fills one supplied by the
        // caller.
        MsgResponse msgResponse = new MsgResponse();
        String res = "";
        try {
            // invoiceJson is sent as given; no order number is added here, unlike
            // blankInvoiceAbolish and getInvoiceStock, so the caller must supply every field the
            // service needs.
            res = HTXXUtil.callIsmcInvoice(invoiceJson, "HostModeOpenInvoice", "redinfo_upload");
            logger.info(String.format("设备编号：%s,税号：%s,红字信息表上传返回结果:%s", invoiceJson.getString("jqbh"), invoiceJson.getString("salertaxno"), res));
        } catch (MsgException e) {
            msgResponse.setErrorCode(e.getErrorCode());
            msgResponse.setErrorMsg(e.getErrorMsg());
            return msgResponse;
        } catch (Exception e) {
            logger.error("请求红字信息表上传异常：", e);
            msgResponse.setErrorCode(ErrorType.FAIL.getCode());
            msgResponse.setErrorMsg(e.getMessage());
            return msgResponse;
        }
        //金税盘服务的直接复用，一套代码
        BwServerInvoiceHelper.handleRedInfoSubmitResponse(res, msgResponse);
        return msgResponse;
    }

    /**
     * 红字信息表申请下载
     *
     * @param invoiceJson
     * @return
     */
    public static MsgResponse redInfoDownload(JSONObject invoiceJson) {
        MsgResponse msgResponse = new MsgResponse();
        String res = "";
        try {
            // Same flow as redInfoUpload, with the redinfo_download action and the download
            // handler.
            res = HTXXUtil.callIsmcInvoice(invoiceJson, "HostModeOpenInvoice", "redinfo_download");
            logger.info(String.format("设备编号：%s,税号：%s,红字信息表下载返回结果:%s", invoiceJson.getString("jqbh"), invoiceJson.getString("salertaxno"), res));
        } catch (MsgException e) {
            msgResponse.setErrorCode(e.getErrorCode());
            msgResponse.setErrorMsg(e.getErrorMsg());
            return msgResponse;
        } catch (Exception e) {
            logger.error("请求红字信息表下载异常：", e);
            msgResponse.setErrorCode(ErrorType.FAIL.getCode());
            msgResponse.setErrorMsg(e.getMessage());
            return msgResponse;
        }
        //金税盘服务的直接复用，一套代码
        BwServerInvoiceHelper.handleRedInfoDownloadResponse(res, msgResponse);
        return msgResponse;
    }

    /**
     * 空白发票作废请求
     *
     * @param taxNo
     * @param invoiceType
     * @param devNo
     * @return
     */
    public static MsgResponse blankInvoiceAbolish(String taxNo, String invoiceType,String devNo) {
        MsgResponse msgResponse = new MsgResponse();
        String res = "";
        try {
            // The request carries only the seller tax number, invoice type, device number and an
            // order number generated by UUID.next() on each call.
            JSONObject invoiceJson = new JSONObject();
            invoiceJson.put("salertaxno", taxNo);
            invoiceJson.put("invoicetype", invoiceType);
            invoiceJson.put("jqbh", devNo);
            invoiceJson.put("orderno", UUID.next());
            res = HTXXUtil.callIsmcInvoice(invoiceJson, "HostModeOpenInvoice", "blank_invoice_abolish");
            logger.info(String.format("设备编号：%s,税号：%s,空白作废返回结果:%s", devNo, taxNo, res));
        } catch (MsgException e) {
            msgResponse.setErrorCode(e.getErrorCode());
            msgResponse.setErrorMsg(e.getErrorMsg());
            return msgResponse;
        } catch (Exception e) {
            logger.error("请求空白作废异常：", e);
            msgResponse.setErrorCode(ErrorType.FAIL.getCode());
            msgResponse.setErrorMsg(e.getMessage());
            return msgResponse;
        }
        //金税盘服务的直接复用，一套代码
        BwServerInvoiceHelper.handleBlankAbolishResponse(res, msgResponse);
        return msgResponse;
    }

    /**
     * 获取库存余票
     *
     * @param taxNo
     * @param invoiceType
     * @param devNo
     * @return
     */
    public static MsgResponse getInvoiceStock(String taxNo, String invoiceType, String devNo) {

        MsgResponse msgResponse = new MsgResponse();
        String res = "";
        // Unlike the other request methods, only MsgException is caught, so any other exception
        // from building the request or from the remote call propagates to the caller.
        try {
            JSONObject invoiceJson = new JSONObject();
            invoiceJson.put("salertaxno", taxNo);
            invoiceJson.put("invoicetype", invoiceType);
            invoiceJson.put("jqbh", devNo);
            invoiceJson.put("orderno", UUID.next());
            // In unit-test mode res is a fixed JSON reply with a remainder of 99999, which the
            // stock handler parses like a real one.
            if (UnitTestHelper.isUnitTest()) {
                res = "{\"remainder\" : \"99999\", \"invoice_code\" : \"1111111111\", \"invoice_num\" : \"11111111\"}";
            } else {
                res = HTXXUtil.callIsmcInvoice(invoiceJson, "HostModeOpenInvoice", "stock");
            }
            logger.info(String.format("设备编号：%s,税号：%s,请求余票返回结果:%s", devNo, taxNo, res));
        } catch (MsgException e) {
            msgResponse.setErrorCode(e.getErrorCode());
            msgResponse.setErrorMsg(e.getErrorMsg());
            return msgResponse;
        }
        //金税盘服务的直接复用，一套代码
        BwServerInvoiceHelper.handleInvoiceStockResponse(res, msgResponse);
        return msgResponse;
    }

    /**
     * 获取库存余票 int
     *
     * @param taxNo
     * @param invoiceType
     * @param devNo
     * @return
     */
    public static int getStockIntValue(String taxNo, String invoiceType, String devNo) {
        // On the SUCCESS code, respData is parsed as JSON and its remainder field is read. For
        // example, a remainder of "25" returns 25, while an absent or empty remainder returns 0. A
        // non-numeric remainder makes Integer.parseInt throw NumberFormatException.
        MsgResponse response = getInvoiceStock(taxNo, invoiceType, devNo);
        if (ErrorType.SUCCESS.getCode().equals(response.getErrorCode())) {
            String res = response.getRespData();
            JSONObject retJson = JSONObject.parseObject(res);
            String remainder = retJson.getString("remainder");
            return Integer.parseInt(StringUtils.isNotEmpty(remainder) ? remainder : "0");
        }
        // Any non-success code is logged with the invoice type and raised as a KDBizException, so
        // a count is only ever returned on success.
        logger.info(String.format("invoicetype:%s", invoiceType));
        throw new KDBizException(ResManager.loadKDString("查询库存失败，请稍后再试。", "HostModeInvoiceHelper_1", "imc-sim-common"));
    }

    /**
     * Revokes one red information form at the tax side and records the outcome in the caller's
     * collections instead of returning it. On success, the form is revoked locally through
     * RedInfoHelper and added to successObjs. On failure, an error naming its serial number is
     * added to operationResult, and no exception leaves this method.
     */
    public static void revokeRedInfo(List<DynamicObject> successObjs, DynamicObject redInfo, OperationResult operationResult) {
        try {
            JSONObject invoiceJson = new JSONObject();
            invoiceJson.put("infocode", redInfo.getString("infocode"));
            invoiceJson.put("jqbh", redInfo.getString("jqbh"));
            invoiceJson.put("salertaxno", redInfo.getString("salertaxno"));
            invoiceJson.put("applytaxno", redInfo.getString("applytaxno"));
            invoiceJson.put("invoicetype", redInfo.getString("invoicetype"));
            invoiceJson.put("orderno", UUID.next());
            // The local revoke and the success entry happen only after this call returns without
            // exception; if the local revoke itself throws, the form is reported as failed even
            // though the remote call succeeded.
            String res = HTXXUtil.callIsmcInvoice(invoiceJson, "HostModeOpenInvoice", "redinfo_revoke");
            logger.info(String.format("红字信息表编号：%s,撤销返回结果:%s", redInfo.getString("infocode"), res));
            RedInfoHelper.revokeRedInfo(redInfo);
            successObjs.add(redInfo);
        } catch (MsgException e) {
            // The error text combines the form's infoserialno with the message from the service.
            operationResult.addErrorInfo(RedInfoHelper.buildValidationErrorInfo(redInfo, String.format(ResManager.loadKDString("流水号%1$s税局撤销失败，%2$s", "HostModeInvoiceHelper_2", "imc-sim-common"), redInfo.getString("infoserialno"), e.getErrorMsg())));
        } catch (Exception e) {
            logger.error("请求空白作废异常：", e);
            operationResult.addErrorInfo(RedInfoHelper.buildValidationErrorInfo(redInfo, String.format(ResManager.loadKDString("流水号%1$s税局撤销失败，%2$s", "HostModeInvoiceHelper_2", "imc-sim-common"), redInfo.getString("infoserialno"), e.getMessage())));
        }
    }
}
