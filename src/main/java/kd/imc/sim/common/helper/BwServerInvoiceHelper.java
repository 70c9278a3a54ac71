/*
 * Talks to the server-type device through the tax platform: invoice voiding, red-letter form
 * upload and stock queries each turn data into JSON, send it through one shared call with an
 * action name, then map the reply into a MsgResponse. A call failure is written into the
 * MsgResponse and yields null, so callers skip reply handling; any non-blank reply counts as
 * success and is kept raw in respData. The public handle methods differ only in the message used
 * for a blank reply, which lets other device modes that share the same reply format reuse them.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.constant.table.RedInfoConstant;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.HTXXUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 百望金税设备（设备类型8）服务接口：通过税控平台调用 BwServerOpenInvoice。
 * 返回结果的处理也供主机模式、乐影服务器复用（同一套报文）
 */
public class BwServerInvoiceHelper {
    private static final Log log = LogFactory.getLog(BwServerInvoiceHelper.class);

    /**
     * Service name passed on every call; the action argument picks the operation within it.
     */
    private static final String BW_SERVER = "BwServerOpenInvoice";

    /**
     * 已开发票作废
     */
    public static void invoiceAbolish(DynamicObject invoiceDynamicObject, MsgResponse msgResponse) {
        JSONObject invoiceJson = new JSONObject();
        DynamicObjectUtil.dynamicObject2JsonContainItems(invoiceDynamicObject, invoiceJson);
        // Failures are reported only through msgResponse; this method returns nothing and leaves
        // the invoice object untouched.
        String res = callBwServer(invoiceJson, "invoice_abolish", msgResponse);
        if (res != null) {
            handleAbolishResponse(res, msgResponse);
        }
    }

    /**
     * 上传红字信息表（销方申请），成功时回填信息表编号和税局审核状态
     */
    public static MsgResponse redInfoUpload(DynamicObject redInfo) {
        MsgResponse msgResponse = new MsgResponse();
        JSONObject redInfoJson = new JSONObject();
        DynamicObjectUtil.dynamicObject2JsonContainItems(redInfo, redInfoJson);
        String res = callBwServer(redInfoJson, "redinfo_upload", msgResponse);
        // A null result means the call itself failed and msgResponse already holds that error, so
        // it is returned as is.
        if (res == null) {
            return msgResponse;
        }
        handleRedInfoSubmitResponse(res, msgResponse);
        // The form is updated only on success, and the raw reply is parsed a second time here
        // because handleResponse keeps it only as a string.
        if (ErrorType.SUCCESS.getCode().equals(msgResponse.getErrorCode())) {
            JSONObject retJson = JSONObject.parseObject(res);
            redInfo.set("infocode", retJson.getString("infocode"));
            redInfo.set("infostatus", retJson.getString("infostatus"));
            redInfo.set("statusdescribe", retJson.getString("ztms"));
            // Status becomes "3" when the returned audit status counts as approved by
            // RedInfoConstant, otherwise "2"; both are written to the in-memory object only and
            // are not saved here.
            redInfo.set("status", RedInfoConstant.isAuditSuccess(retJson.getString("infostatus")) ? "3" : "2");
        }
        return msgResponse;
    }

    /**
     * 查询某种发票的剩余份数
     */
    public static int getStockIntValue(String equipmentNo, String terminalNo, String invoiceType, String devNo, String taxNo) {
        JSONObject stockJson = new JSONObject();
        stockJson.put("terminalno", terminalNo);
        // The equipment number goes out as jqbh; devNo is used only in the failure log and
        // message, not in the request.
        stockJson.put("jqbh", equipmentNo);
        stockJson.put("invoicetype", invoiceType);
        stockJson.put("salertaxno", taxNo);
        MsgResponse msgResponse = new MsgResponse();
        String res = callBwServer(stockJson, "stock", msgResponse);
        if (res != null) {
            handleInvoiceStockResponse(res, msgResponse);
        }
        // When the call failed, res is null but the error code is not success, so parsing is
        // skipped and the exception below is thrown instead.
        if (ErrorType.SUCCESS.getCode().equals(msgResponse.getErrorCode())) {
            String remainder = JSONObject.parseObject(res).getString("remainder");
            // A missing or empty remainder reads as 0 rather than failing, so "no count returned"
            // and "none left" look the same to callers.
            return Integer.parseInt(StringUtils.isNotEmpty(remainder) ? remainder : "0");
        }
        log.info(String.format("设备编号：%s,发票种类：%s,查询库存失败:%s", devNo, invoiceType, msgResponse.getErrorMsg()));
        throw new MsgException(msgResponse.getErrorCode(), String.format(ResManager.loadKDString("查询库存失败：%s",
                "BwServerInvoiceHelper_0", "imc-sim-common"), msgResponse.getErrorMsg()));
    }

    /**
     * Each of these handlers passes a different text for a blank reply into handleResponse;
     * everything else about them is identical.
     */
    public static void handleAbolishResponse(String res, MsgResponse msgResponse) {
        handleResponse(res, msgResponse, ResManager.loadKDString("发票作废失败，服务未返回结果", "BwServerInvoiceHelper_1", "imc-sim-common"));
    }

    public static void handleBlankAbolishResponse(String res, MsgResponse msgResponse) {
        handleResponse(res, msgResponse, ResManager.loadKDString("空白发票作废失败，服务未返回结果", "BwServerInvoiceHelper_2", "imc-sim-common"));
    }

    public static void handleInvoiceStockResponse(String res, MsgResponse msgResponse) {
        handleResponse(res, msgResponse, ResManager.loadKDString("查询失败，服务未返回结果", "BwServerInvoiceHelper_3", "imc-sim-common"));
    }

    public static void handleRedInfoSubmitResponse(String res, MsgResponse msgResponse) {
        handleResponse(res, msgResponse, ResManager.loadKDString("红字信息表上传失败，服务未返回结果", "BwServerInvoiceHelper_4", "imc-sim-common"));
    }

    public static void handleRedInfoDownloadResponse(String res, MsgResponse msgResponse) {
        handleResponse(res, msgResponse, ResManager.loadKDString("红字信息表下载失败，服务未返回结果", "BwServerInvoiceHelper_5", "imc-sim-common"));
    }

    /**
     * 服务失败时税控平台已抛出异常；有返回数据即成功，返回数据原样放入 respData
     */
    private static void handleResponse(String res, MsgResponse msgResponse, String emptyMsg) {
        // Blank covers both null and whitespace-only replies; since callBwServer turns a null
        // result into "", a service that returns nothing lands here as a failure with the given
        // message.
        if (StringUtils.isBlank(res)) {
            msgResponse.setErrorCode(ErrorType.FAIL.getCode());
            msgResponse.setErrorMsg(emptyMsg);
            return;
        }
        msgResponse.setErrorCode(ErrorType.SUCCESS.getCode());
        msgResponse.setErrorMsg(ErrorType.SUCCESS.getName());
        msgResponse.setRespData(res);
    }

    /**
     * 调用百望服务器，失败时把错误写入 msgResponse 并返回 null
     */
    private static String callBwServer(JSONObject params, String action, MsgResponse msgResponse) {
        try {
            String res = HTXXUtil.callIsmcInvoice(params, BW_SERVER, action);
            log.info(String.format("设备编号：%s,税号：%s,百望服务器[%s]返回结果:%s", params.getString("jqbh"),
                    params.getString("salertaxno"), action, res));
            // Null becomes an empty string so that a null return from this method always means an
            // exception was caught, never an empty reply.
            return StringUtils.defaultString(res);
        } catch (MsgException e) {
            msgResponse.setErrorCode(e.getErrorCode());
            msgResponse.setErrorMsg(e.getErrorMsg());
        } catch (Exception e) {
            log.error(String.format("请求百望服务器[%s]异常：", action), e);
            msgResponse.setErrorCode(ErrorType.FAIL.getCode());
            msgResponse.setErrorMsg(e.getMessage());
        }
        return null;
    }
}
