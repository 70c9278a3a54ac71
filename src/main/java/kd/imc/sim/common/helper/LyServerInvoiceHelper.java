/*
 * Sends invoice operations such as voiding, red-info upload, download and revocation, stock
 * queries and invoice lookups through HTXXUtil.callIsmcInvoice. Each call goes to the
 * "LyServerOpenInvoice" endpoint with a different action name. Most methods build a request
 * JSONObject, make the call, log the raw reply, and hand the reply to a matching
 * BwServerInvoiceHelper handler that fills a MsgResponse. A MsgException copies its own code and
 * message into that response. Other exceptions map to ErrorType.FAIL, except in getInvoiceStock
 * and getInvoice, where they propagate. getInvoiceStock also starts a background task that fetches
 * the full stock and saves it through EquipmentHelper.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.imc.bdm.common.dto.MoudleDataDTO;
import kd.imc.bdm.common.helper.EquipmentHelper;
import kd.imc.bdm.common.helper.UnitTestHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.HTXXUtil;
import kd.imc.bdm.common.util.PropertieUtil;

import org.apache.commons.lang.StringUtils;

public class LyServerInvoiceHelper {

    /**
     * Shared static logger. Every request and raw reply is logged here, so the logs are the main
     * trace of what was sent and received.
     */
    private static final Log logger = LogFactory.getLog(LyServerInvoiceHelper.class);


    /**
     * 异步查询发票表余数量
     *
     * @param params invoiceJson
     */
    private static void asyncQueryInvoiceCount(JSONObject params) {
        // Exceptions are logged and dropped here. This method only runs inside the pool task
        // started by getInvoiceStock, so any exception that escaped would end that task with no
        // caller to receive it.
        try {
            syncQueryInvoiceCount(params);
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * 同步查询发票表余数量
     *
     * @param params invoiceJson
     */
    public static void syncQueryInvoiceCount(JSONObject params) throws Exception {
        // The raw "stockAll" reply is parsed straight into MoudleDataDTO. A reply that does not
        // fit that shape fails here, before anything is saved.
        String res = queryStock(params);
        logger.info(String.format("asyncQueryInvoiceCount res:%s", res));
        MoudleDataDTO moudleDataDTO = JSONObject.parseObject(res, MoudleDataDTO.class);
        logger.info(String.format("stockData:%s", JSONObject.toJSONString(moudleDataDTO)));
        // The equipment number is read from the same params under "jqbh". The stock record
        // returned for it is then persisted in a single save call.
        DynamicObject stock = EquipmentHelper.dealStock(params.getString("jqbh"), moudleDataDTO);
        SaveServiceHelper.save(new DynamicObject[]{stock});
        logger.info(String.format("asyncQueryInvoiceCount res:%s", res));
    }

    /**
     * Logs the params and returns the unparsed "stockAll" reply. Parsing and saving it is left to
     * the caller, as syncQueryInvoiceCount does.
     */
    public static String queryStock(JSONObject params) {
        logger.info(String.format("asyncQueryInvoiceCount params:%s", SerializationUtils.toJsonString(params)));
        String res = HTXXUtil.callIsmcInvoice(params,
                "LyServerOpenInvoice",
                "stockAll");
        return res;
    }

    /**
     * Fills and returns the MsgResponse passed in rather than a new one. The caller may have set
     * values on it before, and this method only writes the error fields or the handler's result.
     */
    public static MsgResponse invoiceAbolish(DynamicObject invoiceDynamicObject, String canceler,
                                             MsgResponse msgResponse) {
        String res;
        try {
            JSONObject invoiceJson = new JSONObject();
            invoiceJson.put("invoicecode", invoiceDynamicObject.getString("invoicecode"));
            invoiceJson.put("invoiceno", invoiceDynamicObject.getString("invoiceno"));
            invoiceJson.put("invoicetype", invoiceDynamicObject.getString("invoicetype"));

            // The amount is sent rounded to two decimals, half up. For example, 100.005 is sent as
            // 100.01 and 12.344 as 12.34.
            invoiceJson.put("invoiceamount", invoiceDynamicObject.getBigDecimal("invoiceamount").setScale(2, BigDecimal.ROUND_HALF_UP));
            invoiceJson.put("salertaxno", invoiceDynamicObject.getString("salertaxno"));
            invoiceJson.put("jqbh", invoiceDynamicObject.getString("jqbh"));
            invoiceJson.put("invalider", canceler);
            // Under unit test no remote call is made. The localized success text becomes res and
            // still goes through handleAbolishResponse below.
            if (UnitTestHelper.isUnitTest()) {
                res = ResManager.loadKDString("单元测试作废发票成功", "LyServerInvoiceHelper_0", "imc-sim-common");
            } else {

                res = HTXXUtil.callIsmcInvoice(invoiceJson,
                        "LyServerOpenInvoice",
                        "invoice_abolish");
            }
            logger.info(String.format("设备编号：%s,税号：%s,发票号码：%s,已开作废返回结果:%s", invoiceJson.getString("jqbh"),
                    invoiceJson.getString("salertaxno"), invoiceJson.getString("invoiceno"), res));
        } catch (MsgException e) {
            // A MsgException already carries a code and message, so both are copied unchanged, and
            // the response handler is skipped.
            msgResponse.setErrorCode(e.getErrorCode());
            msgResponse.setErrorMsg(e.getErrorMsg());
            return msgResponse;
        } catch (Exception e) {
            // Any other failure is reported with the generic FAIL code and the exception's own
            // message.
            logger.error("请求作废异常：", e);
            msgResponse.setErrorCode(ErrorType.FAIL.getCode());
            msgResponse.setErrorMsg(e.getMessage());
            return msgResponse;
        }
        // Reached only when the call returned without throwing. The handler then decides success
        // or failure from the reply text.
        BwServerInvoiceHelper.handleAbolishResponse(res, msgResponse);
        return msgResponse;
    }

    public static MsgResponse redInfoUpload(DynamicObject redInfo) {
        MsgResponse msgResponse = new MsgResponse();
        String res;
        try {
            JSONObject invoiceJson = new JSONObject();
            // Copies the red-info object into the request, including its entry rows. The fields
            // added below are merged into the same JSON.
            DynamicObjectUtil.dynamicObject2JsonContainItems(redInfo, invoiceJson);
            // Looks up the original blue invoice by both its number and its code. One of the two
            // alone is not enough for the lookup.
            QFilter allFilter = new QFilter("invoiceno", "=", redInfo.getString("originalinvoiceno"))
                    .and(new QFilter("invoicecode", "=", redInfo.getString("originalinvoicecode")));

            DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", false),
                    allFilter.toArray());
            // If no original invoice is found, the upload still goes ahead, just without taxedtype
            // and issuetime.
            if (invoice != null) {
                invoiceJson.put("taxedtype", invoice.getString("taxedtype"));
                invoiceJson.put("issuetime", invoice.getString("issuetime"));
            }
            logger.info(String.format("设备编号：%s,税号：%s,红字信息表上传请求参数:%s", invoiceJson.getString("jqbh"),
                    invoiceJson.getString("salertaxno"), SerializationUtils.toJsonString(invoiceJson)));
            res = HTXXUtil.callIsmcInvoice(invoiceJson,
                    "LyServerOpenInvoice",
                    "redinfo_upload");
            logger.info(String.format("设备编号：%s,税号：%s,红字信息表上传返回结果:%s", invoiceJson.getString("jqbh"),
                    invoiceJson.getString("salertaxno"), res));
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
        BwServerInvoiceHelper.handleRedInfoSubmitResponse(res, msgResponse);
        return msgResponse;
    }

    public static MsgResponse redInfoDownload(JSONObject redInfo) {
        MsgResponse msgResponse = new MsgResponse();
        String res;
        try {
            // Passes the caller's JSON through as is. The caller must already have set every field
            // "redinfo_download" needs, including jqbh and salertaxno, which are also logged.
            res = HTXXUtil.callIsmcInvoice(redInfo,
                    "LyServerOpenInvoice",
                    "redinfo_download");
            logger.info(String.format("设备编号：%s,税号：%s,红字信息表下载返回结果:%s", redInfo.getString("jqbh"),
                    redInfo.getString("salertaxno"), res));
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
        BwServerInvoiceHelper.handleRedInfoDownloadResponse(res, msgResponse);
        return msgResponse;
    }

    public static MsgResponse blankInvoiceAbolish(String taxNo, String invoiceCode, String invoiceType,
                                                  String invoiceNo, String equipmentNo) {
        MsgResponse msgResponse = new MsgResponse();
        String res;
        try {
            JSONObject invoiceJson = new JSONObject();
            invoiceJson.put("salertaxno", taxNo);
            invoiceJson.put("jqbh", equipmentNo);
            invoiceJson.put("invoicecode", invoiceCode);
            invoiceJson.put("invoicetype", invoiceType);
            invoiceJson.put("invoiceno", invoiceNo);
            // The voider is taken from the current request's user name, not from a parameter. A
            // request context must be active on the calling thread.
            invoiceJson.put("invalider", RequestContext.get().getUserName());
            res = HTXXUtil.callIsmcInvoice(invoiceJson,
                    "LyServerOpenInvoice",
                    "blank_invoice_abolish");
            logger.info(String.format("发票代码：%s，发票号码：%s,终端号：%s,空白作废返回结果:%s", invoiceCode, invoiceNo, equipmentNo, res));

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
        BwServerInvoiceHelper.handleBlankAbolishResponse(res, msgResponse);
        return msgResponse;
    }

    /**
     * devNo only appears in the log line. The request itself carries terminalno, jqbh, invoicetype
     * and salertaxno.
     */
    public static MsgResponse getInvoiceStock(String equipmentNo, String terminalNo, String invoiceType, String devNo,
                                              String taxNo) {
        MsgResponse msgResponse = new MsgResponse();
        String res;
        try {
            JSONObject invoiceJson = new JSONObject();
            invoiceJson.put("terminalno", terminalNo);
            invoiceJson.put("jqbh", equipmentNo);
            invoiceJson.put("invoicetype", invoiceType);
            invoiceJson.put("salertaxno", taxNo);
            // Captured on the calling thread so the pool task below can install the same context
            // before it saves data.
            RequestContext requestContext = RequestContext.get();
            if (UnitTestHelper.isUnitTest()) {
                // Canned reply used under unit test in place of the "stock" call. It still feeds
                // the background refresh and the handler.
                res = "{\"remainder\" : \"99999\", \"invoice_code\" : \"1111111111\", " +
                        "\"invoice_num\" : \"11111111\"}";
            } else {
                res = HTXXUtil.callIsmcInvoice(invoiceJson,
                        "LyServerOpenInvoice",
                        "stock");
            }
            logger.info(String.format("设备编号：%s,终端号：%s,税号：%s,请求发票领购信息返回结果:%s", devNo, terminalNo, taxNo, res));
            // Once the "stock" call has returned, a one-off pool task runs the full "stockAll"
            // query and saves the result. The response here does not wait for it. The task reuses
            // invoiceJson, whose "jqbh" value decides which equipment's stock gets saved.
            ThreadPools.executeOnceIncludeRequestContext("saveDeviceStockData", () -> {
                RequestContext.copyAndSet(requestContext);
                asyncQueryInvoiceCount(invoiceJson);
            });
        } catch (MsgException e) {
            // Only MsgException is caught in this method. Any other exception from the call or
            // from scheduling the task reaches the caller.
            msgResponse.setErrorCode(e.getErrorCode());
            msgResponse.setErrorMsg(e.getErrorMsg());
            return msgResponse;
        }
        BwServerInvoiceHelper.handleInvoiceStockResponse(res, msgResponse);
        return msgResponse;
    }

    public static MsgResponse getInvoice(JSONObject invoiceJson) {
        MsgResponse msgResponse = new MsgResponse();
        // There is no try block here, so a MsgException or any other failure from the call goes
        // straight to the caller. The reply is read by the same handler that getInvoiceStock uses.
        String response = HTXXUtil.callIsmcInvoice(invoiceJson, "LyServerOpenInvoice",
                "query_invoice");
        BwServerInvoiceHelper.handleInvoiceStockResponse(response, msgResponse);
        return msgResponse;
    }

    public static JSONObject getInvoiceByOrderNo(DynamicObject invoice) {
        JSONObject requestJson = new JSONObject();
        requestJson.put("jqbh", invoice.getString("jqbh"));
        requestJson.put("invoicetype", invoice.getString("invoicetype"));
        // thirdserialno is preferred. When it is blank, orderno is sent under the "thirdserialno"
        // key instead.
        String orderNo = invoice.getString("thirdserialno");
        if (StringUtils.isBlank(orderNo)) {
            orderNo = invoice.getString("orderno");
        }
        requestJson.put("thirdserialno", orderNo);
        String response;
        try {
            if (logger.isInfoEnabled()) {
                logger.info(String.format("发票流水号：[%s]请求联云查询是否成功开票", orderNo));
            }
            response = HTXXUtil.callIsmcInvoice(requestJson, "LyServerOpenInvoice",
                    "query_invoice_detail");
            if (logger.isInfoEnabled()) {
                logger.info(String.format("发票流水号：[%s]请求联云查询是否成功开票返回结果：[%s]", orderNo, response));
            }
        } catch (MsgException msg) {
            logger.error(msg.getErrorMsg(), msg);
            // The remote error message is rethrown as a KDBizException, so callers see a business
            // error instead of a MsgException.
            throw new KDBizException(msg.getErrorMsg());
        }
        // A blank reply means nothing was found, and the caller gets an empty object rather than
        // null.
        if (StringUtils.isBlank(response)) {
            return new JSONObject();
        }
        JSONObject invoiceJson = JSONObject.parseObject(response);
        JSONObject responseJson = new JSONObject();
        // fplsh always holds orderno, even when thirdserialno was sent. For example, with
        // thirdserialno "T1" and orderno "O1", the query uses "T1" but fplsh is "O1".
        responseJson.put("fplsh", invoice.getString("orderno"));
        responseJson.put("fpdm", invoiceJson.getString("invoicecode"));
        responseJson.put("fphm", invoiceJson.getString("invoiceno"));
        return responseJson;
    }

    public static void revokeRedInfo(List<DynamicObject> successObjs, DynamicObject redInfo,
                                     OperationResult operationResult) {
        JSONObject queryParams = new JSONObject();
        try {
            queryParams.put("infocode", redInfo.getString("infocode"));
            queryParams.put("jqbh", redInfo.getString("jqbh"));
            queryParams.put("invoicetype", redInfo.getString("invoicetype"));
            // The reply is ignored. Success means only that the call did not throw.
            HTXXUtil.callIsmcInvoice(queryParams, "LyServerOpenInvoice",
                    "redinfo_revocation");
            // 修改红字信息表
            RedInfoHelper.revokeRedInfo(redInfo);
            successObjs.add(redInfo);
        } catch (MsgException e) {
            logger.error("税局撤销失败", e);
            // Failures are recorded on operationResult per red-info record instead of thrown, so a
            // batch caller can carry on with the other records. The message names the record's
            // infoserialno.
            operationResult.addErrorInfo(RedInfoHelper.buildValidationErrorInfo(redInfo, String.format(
                    ResManager.loadKDString("流水号%1$s税局撤销失败，%2$s", "LyServerInvoiceHelper_1",
                            "imc-sim-common"),
                    redInfo.getString("infoserialno"), e.getErrorMsg())));
        } catch (Exception e) {
            logger.error("税局撤销失败", e);
            // Same localized message as the MsgException branch. The only difference is that the
            // detail comes from getMessage().
            operationResult.addErrorInfo(RedInfoHelper.buildValidationErrorInfo(redInfo, String.format(
                    ResManager.loadKDString("流水号%1$s税局撤销失败，%2$s", "LyServerInvoiceHelper_1",
                            "imc-sim-common"),
                    redInfo.getString("infoserialno"), e.getMessage())));
        }
    }

}
