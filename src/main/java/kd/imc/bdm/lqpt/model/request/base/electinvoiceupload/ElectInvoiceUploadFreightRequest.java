/*
 * Extends ElectInvoiceUploadRequest with ysmxList, a list of ElecInvoiceUploadFreight entries that
 * is stored and returned as given, without copying, null checks or size limits.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.util.List;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadFreight;

/**
 * 乐企发票上传请求：货物运输服务
 */
public class ElectInvoiceUploadFreightRequest extends ElectInvoiceUploadRequest {

    private List<ElecInvoiceUploadFreight> ysmxList; // 运输明细

    public List<ElecInvoiceUploadFreight> getYsmxList() {
        return ysmxList;
    }

    public void setYsmxList(List<ElecInvoiceUploadFreight> ysmxList) {
        this.ysmxList = ysmxList;
    }
}
