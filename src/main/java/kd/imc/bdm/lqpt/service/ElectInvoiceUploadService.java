/*
 * Sends one invoice to the platform's /invoice/upload path, wrapped together with an upload flag.
 */
package kd.imc.bdm.lqpt.service;

import com.alibaba.fastjson.JSONObject;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.electinvoiceupload.ElectInvoiceUploadResponse;

/**
 * 乐企数电发票上传
 */
public class ElectInvoiceUploadService {

    /**
     * 上传发票数据，返回受理流水号
     *
     * @param firstUpload 是否首次上传（新申请的发票号码）；否则为同一发票号码的重新上传
     */
    public LqptResponse uploadInvoiceData(ElectInvoiceUploadRequest request, boolean firstUpload) {
        JSONObject data = new JSONObject();
        // firstUpload true sends scbz as "Y" and false sends "N"; the invoice itself goes under
        // the key fpxx.
        data.put("scbz", firstUpload ? "Y" : "N");
        data.put("fpxx", request);
        // When the reply's data is a JSON object, it becomes an ElectInvoiceUploadResponse inside
        // the returned LqptResponse.
        return LqptService.request("/invoice/upload", data, ElectInvoiceUploadResponse.class);
    }
}
