/*
 * Converts a tax-control component's issue-invoice reply into a MsgResponse, passing failures
 * straight through and reshaping the nested sjd payload on success.
 */
package kd.imc.bdm.common.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;

/**
 * 税控组件返回结果处理
 */
public class ComponentResponseHandler {

    /**
     * 组件开票返回转为开票结果：成功时 respData 为 {invoicecode, invoiceno, issuetime, checkcode, skm, fileurl, snapshoturl}
     */
    public static MsgResponse handleComponentIssueInvoiceResponse(JSONObject response) {
        // Any errcode other than ErrorType.SUCCESS's code, including a missing one, returns an
        // error response built from the reply's description, and nothing else in the reply is
        // read.
        String errcode = response.getString("errcode");
        if (!ErrorType.SUCCESS.getCode().equals(errcode)) {
            return MsgResponse.valueOfError(errcode, response.getString("description"));
        }
        // sjd arrives as a JSON string rather than an object, so it is parsed on its own. Its
        // short keys are renamed to the respData names, e.g. fpdm becomes invoicecode and pdfurl
        // becomes fileurl.
        JSONObject sjd = JSON.parseObject(response.getString("sjd"));
        JSONObject data = new JSONObject();
        data.put("invoicecode", sjd.getString("fpdm"));
        data.put("invoiceno", sjd.getString("fphm"));
        data.put("issuetime", sjd.getString("kprq"));
        data.put("checkcode", sjd.getString("jym"));
        data.put("skm", sjd.getString("skm"));
        data.put("fileurl", sjd.getString("pdfurl"));
        data.put("snapshoturl", sjd.getString("jpgurl"));
        MsgResponse msgResponse = new MsgResponse();
        msgResponse.setErrorCode(errcode);
        msgResponse.setErrorMsg(response.getString("description"));
        // respData holds the serialized JSON text, not the JSONObject.
        msgResponse.setRespData(data.toJSONString());
        return msgResponse;
    }
}
